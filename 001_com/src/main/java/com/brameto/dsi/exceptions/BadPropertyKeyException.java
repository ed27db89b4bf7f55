package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Represents an invalid optional attribute or option identifier error.
 */
public final class BadPropertyKeyException extends ErrorException {

    private static final long serialVersionUID = 1259531785459247757L;

    /**
     * Constructs an invalid optional attribute/option identifier exception
     * with a user supplied message.
     *
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public BadPropertyKeyException(final String message, final int errorCode) {
        // Both constructors report the invalid attribute or option identifier state.
        super(DiagState.DIAG_INVALID_ATTR_OPT_IDENT, message, errorCode);
    }

    /**
     * Constructs an invalid optional attribute/option identifier exception
     * with a resource key containing a single formatting substitution.
     *
     * @param errorNumber - the component id.
     * @param key - the resource key.
     * @param param - the formatting parameter.
     */
    public BadPropertyKeyException(final int errorNumber, final String key, final String param) {
        // The single parameter is wrapped so it is formatted the same way as a parameter array.
        super(DiagState.DIAG_INVALID_ATTR_OPT_IDENT, errorNumber, key, new String[] {param});
    }
}
