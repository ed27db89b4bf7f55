package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Represents an invalid attribute value error.
 */
public final class BadAttrValException extends ErrorException {

    private static final long serialVersionUID = -7030180004437025106L;

    /**
     * Constructs an invalid attribute value exception with a
     * user supplied message.
     *
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public BadAttrValException(final String message, final int errorCode) {
        // Every constructor fixes the diagnostic state to invalid attribute value, so callers
        // supply only the text or key and the code.
        super(DiagState.DIAG_INVALID_ATTR_VAL, message, errorCode);
    }

    /**
     * Constructs an invalid attribute value exception with a
     * resource key containing formatting substitutions.
     *
     * @param errorNumber - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters.
     */
    public BadAttrValException(final int errorNumber, final String key, final String[] params) {
        // Here the int is a component id for the message lookup, not a native error code as in the
        // message form.
        super(DiagState.DIAG_INVALID_ATTR_VAL, errorNumber, key, params);
    }
}
