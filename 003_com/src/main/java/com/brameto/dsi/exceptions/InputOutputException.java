package com.brameto.dsi.exceptions;

import com.brameto.support.IMessageSource;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.util.Locale;

/**
 * <p>
 * This class defines an InputOutputException.
 * </p>
 */
public class InputOutputException extends IOException {

    /**
     * This is SUID for <code>InputOutputException</code>. This ID is to show the version of this class so that it is deserailzable
     */
    private static final long serialVersionUID = 8964924464604877510L;

    /** Exception that this exception is based off */
    private ErrorException m_exception;
    /** Error code of this error */
    private int m_errorCode = 0;

    /** Constructor for an InputOutputException with no cause */
    public InputOutputException(int componentId, String messageKey) {
        // The message key is only resolved later by loadMessage; until then getMessage reflects
        // the unresolved wrapped exception.
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey);
    }

    /** Constructor for an InputOutputException with a cause*/
    public InputOutputException(int componentId, String messageKey, Throwable cause) {
        // The cause is kept on this IOException itself, while the message text always comes from
        // the wrapped ErrorException.
        super(cause);

        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey);
    }

    /** Constructor for an InputOutputException with message parameters */
    public InputOutputException(int componentId, String messageKey, String[] messagePlaceholders) {
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messagePlaceholders);
    }

    /** Constructor for an InputOutputException with a preformatted message and a native error code */
    public InputOutputException(String message, int errorCode) {
        // This exception only supports preformatted messages
        m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, message, errorCode);
        m_errorCode = errorCode;
    }


    /** Get the error code associated with this exception */
    public int getErrorCode() {
        return m_errorCode;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // Both message getters delegate to the wrapped ErrorException, so the text set by
        // super(cause) is never returned.
        return m_exception.getLocalizedMessage();
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        return m_exception.getMessage();
    }

    /**
     * {@brief Load an exception message using locale-specific resources.}
     *
     * <p>
     * This method also modifies the error code exposed via getErrorCode().
     * </p>
     *
     * @param msgSource Message source providing resources
     * @param locale The locale to load resources for
     */
    public void loadMessage(IMessageSource msgSource, Locale locale) {
        // Preformatted messages carry their own text and code from construction, so reloading
        // would be pointless and getErrorCode stays at its current value.
        if (m_exception.hasPreformattedMessage()) {
            // This exception was created from an already formatted string,
            // so there is nothing for this method to do.
            return;
        }

        m_exception.loadMessage(msgSource, locale);
        // Until loadMessage runs on a keyed message, getErrorCode returns 0, so callers must load
        // the message before reading the code.
        m_errorCode = m_exception.getNativeErrorCode(null, null);
    }
}
