package com.brameto.support;

import com.brameto.utilities.FunctionID;

import java.util.Locale;

/**
 * Receives the warnings raised while a JDBC function runs.
 * <p>
 * The listener knows the function being run (for the warnings it records), the locale and the
 * message source the warning texts are loaded from.
 */
public interface IWarningListener
{
    /**
     * Records a warning.
     *
     * @param warning the warning.
     */
    void postWarning(Warning warning);

    /**
     * @return the locale warnings and errors are reported in.
     */
    Locale getLocale();

    /**
     * Sets the locale warnings and errors are reported in.
     *
     * @param locale the locale.
     */
    void setLocale(Locale locale);

    /**
     * @return the message source warning and error texts are loaded from.
     */
    IMessageSource getMessageSource();

    /**
     * Sets the function being run.
     *
     * @param functionId the function.
     */
    void setCurrentFunction(FunctionID functionId);

    /**
     * Drops the recorded warnings and sets the function being run.
     *
     * @param functionId the function.
     */
    void clearAndSetFunction(FunctionID functionId);
}
