package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Represents an optional feature not implemented error.
 */
public final class OptionalFeatureNotImplementedException extends ErrorException {

    private static final long serialVersionUID = -7744849359086725296L;

    /**
     * Constructs an optional feature not implemented exception with a
     * user supplied message.
     *
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public OptionalFeatureNotImplementedException(final String message, final int errorCode) {
        // Both constructors report the optional feature not implemented state.
        super(DiagState.DIAG_OPTL_FEAT_NOT_IMPLD, message, errorCode);
    }

    /**
     * Constructs an optional feature not implemented exception with a resource
     * key containing a single formatting substitution.
     *
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param param - the formatting parameter.
     */
    public OptionalFeatureNotImplementedException(final int componentId, final String key, final String param) {
        // The single parameter is wrapped in an array for formatting.
        super(DiagState.DIAG_OPTL_FEAT_NOT_IMPLD, componentId, key, new String[] {param});
    }
}
