/*
 * Lets code log with only a message, an exception or its own arguments. Every public method first
 * asks shouldLogLevel whether the logger is present, enabled and verbose enough. Only then does it
 * walk the current thread's stack to find the first frame outside this class. That frame is split
 * into package, class and method names, which go with the text to the matching ILogger method.
 * Entrance logging goes through entrance, which writes the method name with its arguments, and
 * exceptions go through describe, which adds the stack trace when asked.
 */
package com.brameto.support;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logging helpers.
 * <p>
 * The helpers find the package, class and method of their caller on the stack, so callers only
 * pass the message (or the arguments of the function they entered) and the logger. A null logger
 * is allowed: nothing is logged.
 */
public final class LogUtilities
{
    private LogUtilities()
    {
    }

    /**
     * Logs the entrance into the calling function, with its arguments, at TRACE level.
     *
     * @param logger the logger.
     * @param args the arguments of the calling function (may be empty).
     */
    public static void logFunctionEntrance(ILogger logger, Object... args)
    {
        // The level check comes first, so the stack walk and the string building in entrance are
        // skipped when tracing is off or the logger is null. entrance itself assumes a non-null
        // logger.
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, args);
        }
    }

    /**
     * Logs the entrance into the calling function with one argument.
     */
    public static void logFunctionEntranceOneObj(ILogger logger, Object arg)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, new Object[] { arg });
        }
    }

    /**
     * Logs the entrance into the calling function with two arguments.
     */
    public static void logFunctionEntranceTwoObj(ILogger logger, Object arg1, Object arg2)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, new Object[] { arg1, arg2 });
        }
    }

    /**
     * Logs the entrance into the calling function with one long argument.
     */
    public static void logFunctionEntranceOneLong(ILogger logger, long arg)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            // The long is boxed into a Long, so it prints the same as it would through the varargs
            // form.
            entrance(logger, new Object[] { arg });
        }
    }

    /**
     * Logs the entrance into the calling function with two long arguments.
     */
    public static void logFunctionEntranceTwoLong(ILogger logger, long arg1, long arg2)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, new Object[] { arg1, arg2 });
        }
    }

    /**
     * Logs the entrance into the calling function with a long and an object argument.
     */
    public static void logFunctionEntranceOneLongOneObj(ILogger logger, long arg1, Object arg2)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, new Object[] { arg1, arg2 });
        }
    }

    /**
     * Logs the entrance into the calling function with an object and a long argument.
     */
    public static void logFunctionEntranceOneObjOneLong(ILogger logger, Object arg1, long arg2)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, new Object[] { arg1, arg2 });
        }
    }

    /**
     * Logs the entrance into the calling function with an object, a long and an object argument.
     */
    public static void logFunctionEntranceOneObjOneLongOneObj(
        ILogger logger,
        Object arg1,
        long arg2,
        Object arg3)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, new Object[] { arg1, arg2, arg3 });
        }
    }

    /**
     * Logs the entrance into the calling function with two long and an object argument.
     */
    public static void logFunctionEntranceTwoLongOneObj(
        ILogger logger,
        long arg1,
        long arg2,
        Object arg3)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            entrance(logger, new Object[] { arg1, arg2, arg3 });
        }
    }

    /**
     * Logs a message at TRACE level.
     */
    public static void logTrace(String msg, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.TRACE, logger))
        {
            StackTraceElement caller = getCaller();
            // This frame belongs to the code that called logTrace, because getCaller skips every
            // frame of this class.
            logger.logTrace(packageOf(caller), classOf(caller), caller.getMethodName(), msg);
        }
    }

    /**
     * Logs a message at DEBUG level.
     */
    public static void logDebug(String msg, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.DEBUG, logger))
        {
            StackTraceElement caller = getCaller();
            logger.logDebug(packageOf(caller), classOf(caller), caller.getMethodName(), msg);
        }
    }

    /**
     * Logs an exception at DEBUG level, with its stack trace.
     */
    public static void logDebug(Throwable e, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.DEBUG, logger))
        {
            StackTraceElement caller = getCaller();
            // The stack trace is always added here: a logger that writes DEBUG messages is already
            // verbose enough to get it.
            logger.logDebug(
                packageOf(caller),
                classOf(caller),
                caller.getMethodName(),
                describe(e, true));
        }
    }

    /**
     * Logs a message at INFO level.
     */
    public static void logInfo(String msg, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.INFO, logger))
        {
            StackTraceElement caller = getCaller();
            logger.logInfo(packageOf(caller), classOf(caller), caller.getMethodName(), msg);
        }
    }

    /**
     * Logs a message at WARNING level.
     */
    public static void logWarning(String msg, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.WARNING, logger))
        {
            StackTraceElement caller = getCaller();
            logger.logWarning(packageOf(caller), classOf(caller), caller.getMethodName(), msg);
        }
    }

    /**
     * Logs an exception at WARNING level; the stack trace is added when the logger is at DEBUG
     * level or more verbose.
     */
    public static void logWarning(Throwable e, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.WARNING, logger))
        {
            StackTraceElement caller = getCaller();
            // The trace is attached only when the logger also writes DEBUG messages. A logger at
            // WARNING gets just the single toString line of the exception.
            logger.logWarning(
                packageOf(caller),
                classOf(caller),
                caller.getMethodName(),
                describe(e, logger.getLogLevel().includes(LogLevel.DEBUG)));
        }
    }

    /**
     * Logs a message at ERROR level.
     */
    public static void logError(String msg, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.ERROR, logger))
        {
            StackTraceElement caller = getCaller();
            logger.logError(packageOf(caller), classOf(caller), caller.getMethodName(), msg);
        }
    }

    /**
     * Logs an exception at ERROR level; the stack trace is added when the logger is at DEBUG
     * level or more verbose.
     */
    public static void logError(Throwable e, ILogger logger)
    {
        if (shouldLogLevel(LogLevel.ERROR, logger))
        {
            StackTraceElement caller = getCaller();
            logger.logError(
                packageOf(caller),
                classOf(caller),
                caller.getMethodName(),
                describe(e, logger.getLogLevel().includes(LogLevel.DEBUG)));
        }
    }

    /**
     * @param level the level of a message.
     * @param logger the logger, may be null.
     * @return true if the logger writes messages of the given level.
     */
    public static boolean shouldLogLevel(LogLevel level, ILogger logger)
    {
        // A null logger, a null level or a disabled logger all mean no logging, and the check
        // returns before the logger's level is read.
        if ((null == logger) || (null == level) || !logger.isEnabled())
        {
            return false;
        }
        LogLevel loggerLevel = logger.getLogLevel();
        // A logger that reports a null level logs nothing. Asking about OFF always gives false,
        // because includes never accepts OFF.
        return (null != loggerLevel) && loggerLevel.includes(level);
    }

    /**
     * Writes the function entrance line for the first caller outside this class.
     */
    private static void entrance(ILogger logger, Object[] args)
    {
        StackTraceElement caller = getCaller();
        StringBuilder method = new StringBuilder(caller.getMethodName());
        method.append('(');
        // A null array, which a caller can pass as (Object[]) null to the varargs method, still
        // gives "name()".
        if (null != args)
        {
            for (int i = 0; i < args.length; i++)
            {
                if (0 < i)
                {
                    method.append(", ");
                }
                // String.valueOf prints a null argument as "null" instead of throwing. With
                // arguments 7 and "x" the text becomes "name(7, x)".
                method.append(String.valueOf(args[i]));
            }
        }
        method.append(')');
        // The method name with its arguments takes the place of the plain method name that the
        // other log calls pass.
        logger.logFunctionEntrance(packageOf(caller), classOf(caller), method.toString());
    }

    /**
     * @return the stack frame of the first caller outside this class.
     */
    private static StackTraceElement getCaller()
    {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String self = LogUtilities.class.getName();
        // Frame 0 is Thread.getStackTrace; skip it and every frame of this class.
        for (int i = 1; i < stack.length; i++)
        {
            // The exact class name is compared, so nested calls within this class, such as
            // logFunctionEntrance into entrance into getCaller, are all skipped.
            if (!self.equals(stack[i].getClassName()))
            {
                return stack[i];
            }
        }
        // When only this class is on the stack, a placeholder frame is returned so callers never
        // get null. It splits into package "com.brameto.support", class "LogUtilities" and method
        // "unknown".
        return new StackTraceElement(self, "unknown", null, -1);
    }

    private static String packageOf(StackTraceElement frame)
    {
        String name = frame.getClassName();
        int dot = name.lastIndexOf('.');
        // For "a.b.Foo" this gives "a.b". A class in the default package has no dot and gets an
        // empty package.
        return (-1 == dot) ? "" : name.substring(0, dot);
    }

    private static String classOf(StackTraceElement frame)
    {
        String name = frame.getClassName();
        // lastIndexOf gives -1 when there is no dot, so adding 1 starts at 0 and keeps the whole
        // name. "a.b.Foo" gives "Foo", and nested classes keep their "Outer$Inner" form.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String describe(Throwable e, boolean withStackTrace)
    {
        // A null throwable is written as the text "null", so the logging call does not fail on it.
        if (null == e)
        {
            return "null";
        }
        if (!withStackTrace)
        {
            return e.toString();
        }
        StringWriter out = new StringWriter();
        // printStackTrace writes the toString line, the frames and any cause chain into the
        // buffer, and the whole text becomes one log message.
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
