package com.brameto.dsi.exceptions;

import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.IMessageSource;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

import java.util.Locale;

/**
 * Represents errors coming from faulty arguments.
 */
public final class InvalidArgumentException extends DSIRuntimeException {

    private static final long serialVersionUID = 5547653333445247686L;
    /**
     * Nulls are never stored here, because every constructor assigns this field.
     */
    private ErrorException m_exception = null;
    private int m_errorCode = 0;

    /**
     * Constructs an invalid argument exception for a null argument.
     *
     * @param componentId - the component id.
     * @param argument - the name of the argument.
     */
    public InvalidArgumentException(final int componentId, final String argument) {
        // The fixed null-argument key is used, with the argument name as its only substitution.
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId,
            DSIMessageKey.INVALID_NULL_ARG.name(), new String[] {argument});
    }

    /**
     * Constructs an invalid argument exception with a resource key and formatting
     * parameters.
     *
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters, may be null.
     */
    public InvalidArgumentException(final int componentId, final String key, final String[] params) {
        // A null params selects the constructor without params instead of passing null on.
        if (null == params) {
            m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, key);
        } else {
            m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, key, params);
        }
    }

    /**
     * Constructs an invalid argument exception with a user supplied message.
     *
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public InvalidArgumentException(final String message, final int errorCode) {
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, message, errorCode);
        m_errorCode = errorCode;
    }

    /**
     * Returns the error code.
     * @return The error code.
     */
    public int getErrorCode() {
        // For a keyed message this is 0 until loadMessage runs; a preformatted message sets it at
        // construction.
        return m_errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        // Message text comes from the wrapped error, not from the runtime exception's own state.
        return m_exception.getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return m_exception.getMessage();
    }

    /**
     * Load the message within the exception from the message source.
     */
    public void loadMessage(final IMessageSource resourceBundle, final Locale locale) {

        // Preformatted messages skip the lookup, so their error code stays as constructed.
        if (m_exception.hasPreformattedMessage()) {
            return;
        }
        m_exception.loadMessage(resourceBundle, locale);
        // The code is copied only after the message has loaded.
        m_errorCode = m_exception.getNativeErrorCode(null, null);
    }
}
