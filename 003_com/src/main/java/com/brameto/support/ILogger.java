package com.brameto.support;

import java.util.Locale;

/**
 * Logger contract of the SDK.
 * <p>
 * Every log call names the package, class and method the message comes from; the logger writes
 * the message only when its level includes the level of the call.
 */
public interface ILogger
{
    /**
     * @return the level of the logger; OFF when logging is disabled.
     */
    LogLevel getLogLevel();

    /**
     * Sets the level of the logger.
     *
     * @param level the new level; OFF disables logging.
     */
    void setLogLevel(LogLevel level);

    /**
     * @return the locale of the logger.
     */
    Locale getLocale();

    /**
     * Sets the locale of the logger.
     *
     * @param locale the new locale.
     */
    void setLocale(Locale locale);

    /**
     * @return true if the logger writes any messages (its level is not OFF).
     */
    boolean isEnabled();

    /**
     * Logs the entrance into a function, at TRACE level.
     */
    void logFunctionEntrance(String packageName, String className, String methodName);

    /**
     * Logs a message at FATAL level.
     */
    void logFatal(String packageName, String className, String methodName, String msg);

    /**
     * Logs a message at ERROR level.
     */
    void logError(String packageName, String className, String methodName, String msg);

    /**
     * Logs a message at WARNING level.
     */
    void logWarning(String packageName, String className, String methodName, String msg);

    /**
     * Logs a message at INFO level.
     */
    void logInfo(String packageName, String className, String methodName, String msg);

    /**
     * Logs a message at DEBUG level.
     */
    void logDebug(String packageName, String className, String methodName, String msg);

    /**
     * Logs a message at TRACE level.
     */
    void logTrace(String packageName, String className, String methodName, String msg);
}
