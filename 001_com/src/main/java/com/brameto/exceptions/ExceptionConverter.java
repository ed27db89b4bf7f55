package com.brameto.exceptions;

import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.support.exceptions.FailedPropertiesReason;

import java.sql.SQLException;
import java.util.Map;

/**
 * Utility to convert exceptions into SQLExceptions.
 * <p>
 * A driver supplies a subclass of ExceptionConverter and registers an instance of it
 * through {@link #setInstance(ExceptionConverter)}.
 */
 // This is effectively the abstract factory design pattern.
public abstract class ExceptionConverter {
    /**
     * Instance of ExceptionConverter responsible for creating exceptions.
     */
    private static ExceptionConverter s_converter = null;

    /**
     * Protected so that only subclasses can be created; the single shared instance is the one
     * registered through setInstance.
     */
    protected ExceptionConverter() {
    }

    /**
     * Gets the registered ExceptionConverter.
     * @return the ExceptionConverter, or null if none has been set
     */
    public static ExceptionConverter getInstance() {
        // Callers must handle null, because nothing is registered until setInstance receives a
        // non-null converter.
        return ExceptionConverter.s_converter;
    }

    /**
     * Sets the ExceptionConverter to use. A null converter is ignored.
     * @param converter ExceptionConverter to set
     */
    public static void setInstance(ExceptionConverter converter) {

        // A null argument leaves the current converter in place, so a converter that is registered
        // once can't be cleared through this method.
        if (null != converter) {
            // The static field is written without synchronization, so registration is expected to
            // happen before the converter is used from other threads.
            ExceptionConverter.s_converter = converter;
        }
    }

    /**
     * Converts an Exception to an SQLException.
     * @param exception The Exception to convert
     * @param warningListener listener to add the reported exception as a warning
     * @return The SQLException equivalent of the given Exception
     */
    public abstract SQLException toSQLException(Exception exception, IWarningListener warningListener);

    /**
     * Converts an Exception to an SQLException.
     * @param exception The Exception to convert
     * @param warningListener listener to add the reported exception as a warning
     * @param logger logger used to log the exception as an error
     * @return The SQLException equivalent of the given Exception
     */
    public SQLException toSQLException(Exception exception, IWarningListener warningListener, ILogger logger) {
        // Get the SQLException.
        SQLException se = toSQLException(exception, warningListener);

        // Log the SQLException.
        LogUtilities.logError(se, logger);

        // The same SQLException that was logged is returned, so the caller throws exactly what
        // appears in the log.
        return se;
    }

    /**
     * Creates an SQLException from the given message key and message arguments.
     * @param messageKey translation lookup identifier
     * @param warningListener listener supplying the message source and locale
     * @param exceptionType type of the SQLException being created
     * @param arguments arguments to insert into the resolved message
     * @return The created SQLException
     */
    public SQLException toSQLException(JDBCMessageKey messageKey, IWarningListener warningListener,
        ExceptionType exceptionType, Object... arguments) {
        // A null failedProperties map is passed on unchanged to createSQLException.
        return toSQLException(messageKey, warningListener, exceptionType, null, arguments);
    }

    /**
     * Creates an SQLException from the given message key and message arguments.
     * @param messageKey translation lookup identifier
     * @param warningListener listener supplying the message source and locale
     * @param exceptionType type of the SQLException being created
     * @param failedProperties mapping of failed properties and the reason for failure if
     *                         applicable (i.e. failure to set),
     *                         null will be propagated to method
     * @param arguments arguments to insert into the resolved message
     * @return The created SQLException
     */
    public SQLException toSQLException(JDBCMessageKey messageKey, IWarningListener warningListener,
        ExceptionType exceptionType, Map<String, FailedPropertiesReason> failedProperties,
        Object... arguments) {

        // Uses message lookup to populate the message.
        String errorMsg =
            warningListener.getMessageSource().loadMessage(warningListener.getLocale(), 1,
                messageKey.name(), arguments);

        // Finds the error code and converts it to int type if it exists.
        // The error code is enclosed in "(" and ")".
        int nativeErrorCode = 0;
        // Only the first '(' and the first ')' are examined, so a message such as "Bad value (x)
        // (42)" yields "x" and the code stays 0.
        int indexOfOpeningParen = errorMsg.indexOf('(');
        int indexOfClosingParen = errorMsg.indexOf(')');
        // The closing parenthesis must come after the opening one and both must exist; a ')' of -1
        // can never pass because the '(' check also requires a non-negative index.
        if (indexOfOpeningParen < indexOfClosingParen && -1 != indexOfOpeningParen) {
            // Skips past the '(' so the substring holds only the characters between the two
            // parentheses; "()" gives an empty string, which fails parsing and leaves 0.
            indexOfOpeningParen += 1;
            String errorCode = errorMsg.substring(indexOfOpeningParen, indexOfClosingParen);
            try {
                // For a message like "Failed (1234) to connect" the text between the parentheses
                // is "1234" and the native code becomes 1234; whitespace or a sign other than a
                // leading '-' or '+' makes parsing fail.
                nativeErrorCode = Integer.valueOf(errorCode);
            }
            catch (NumberFormatException e) {
                // The error number is not an int.  Do not assign it.
            }
        }

        // Exclude Stack Trace for this method.
        StackTraceElement[] sourceStackTrace = Thread.currentThread().getStackTrace();
        // Dropping the first two frames removes Thread.getStackTrace and this method, so the trace
        // starts at the caller; an overload that delegates here adds its own frame, which stays in
        // the trace.
        StackTraceElement[] stackTrace = new StackTraceElement[sourceStackTrace.length - 2];
        // Copies from index 2 onward, so the new array is exactly two shorter than the captured
        // trace.
        System.arraycopy(sourceStackTrace, 2, stackTrace, 0, stackTrace.length);

        // The SQLState comes from the enum key, never from the loaded message text.
        return createSQLException(messageKey.getSQLState(), errorMsg, nativeErrorCode, stackTrace, exceptionType,
            failedProperties);
    }

    /**
     * Creates an SQLException from the given SQLState, error message, native error code, and exception type.
     * @param sqlState SQLState representing the generic description for this message
     * @param message message to be associated with the SQLException
     * @param nativeErrorCode the database provider specific error code for the error associated with message
     * @param exceptionType type of the SQLException being created
     * @return created SQLException
     */
    public SQLException toSQLException(String sqlState, String message, int nativeErrorCode,
        ExceptionType exceptionType) {
        // A null failedProperties map is passed on unchanged, just as in the message-key overload.
        return toSQLException(sqlState, message, nativeErrorCode, exceptionType, null);
    }

    /**
     * Creates an SQLException from the given SQLState, error message, native error code, and exception type.
     * @param sqlState SQLState representing the generic description for this message
     * @param message message to be associated with the SQLException
     * @param nativeErrorCode the database provider specific error code for the error associated with message
     * @param exceptionType type of the SQLException being created
     * @param failedProperties mapping of failed properties and the reason for failure if
     *                         applicable (i.e. failure to set),
     *                         null will be propagated to method
     * @return created SQLException
     */
    public SQLException toSQLException(String sqlState, String message, int nativeErrorCode,
        ExceptionType exceptionType, Map<String, FailedPropertiesReason> failedProperties) {
        // Exclude Stack Trace for this method.
        StackTraceElement[] sourceStackTrace = Thread.currentThread().getStackTrace();
        // Same two-frame trim as the message-key overload, so the reported trace starts at whoever
        // called this method.
        StackTraceElement[] stackTrace = new StackTraceElement[sourceStackTrace.length - 2];
        System.arraycopy(sourceStackTrace, 2, stackTrace, 0, stackTrace.length);

        // The native error code is passed through exactly as given; no parsing of the message
        // happens on this path.
        return createSQLException(sqlState, message, nativeErrorCode, stackTrace, exceptionType,
            failedProperties);
    }

    /**
     * Create a SQLException.
     * @param sqlState the SQL state of the message
     * @param message the main message of the SQLException
     * @param nativeErrorCode the native error number in the database system
     * @param callerStackTrace the StackTrace where this SQLException was created
     * @param exceptionType the type of the exception
     * @param failedProperties mapping of failed properties and the reason for failure if
     *                         applicable (i.e. failure to set),
     *                         null will be propagated to method
     * @return the exception if created
     */
    protected abstract SQLException createSQLException(String sqlState, String message, int nativeErrorCode,
        StackTraceElement[] callerStackTrace, ExceptionType exceptionType,
        Map<String, FailedPropertiesReason> failedProperties);
}
