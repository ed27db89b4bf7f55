package com.brameto.dsi.exceptions;

import com.brameto.support.IMessageSource;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.util.Locale;

/**
 * Represents a File I/O error, networking error, etc.
 */
public class InputOutputException extends IOException{

    private static final long serialVersionUID = 8964924464604877510L;
    /**
     * The error details live in this wrapped object, not in IOException's own message. That lets
     * the class extend IOException.
     */
    private ErrorException m_exception;
    /**
     * For a keyed exception this stays 0 until loadMessage runs.
     */
    private int m_errorCode = 0;

    /**
     * Constructs an input/output exception with a resource key and no formatting
     * parameters.
     *
     * @param componentId - the component id.
     * @param key - the resource key.
     */
    public InputOutputException(final int componentId, final String key) {
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, key);
    }

    /**
     * Constructs an input/output exception with a resource key and
     * formatting parameters.
     *
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters.
     */
    public InputOutputException(final int componentId, final String key, final String[] params) {
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, key, params);
    }

    /**
     * Constructs an input/output exception with a user supplied message.
     *
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public InputOutputException(final String message, final int errorCode) {
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, message, errorCode);
        m_errorCode = errorCode;
    }

    /**
     * Returns the error code.
     * @return The error code.
     */
    public int getErrorCode() {
        // A preformatted message sets this at construction.
        return m_errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        // Both message getters defer to the wrapped error, so the text depends on whether
        // loadMessage has run.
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
        // A message supplied by the caller needs no lookup. Returning early also leaves the error
        // code as constructed.
        if (m_exception.hasPreformattedMessage()) {
            return;
        }
        m_exception.loadMessage(resourceBundle, locale);
        // The native code is read only after the message has loaded.
        m_errorCode = m_exception.getNativeErrorCode(null, null);
    }
}
