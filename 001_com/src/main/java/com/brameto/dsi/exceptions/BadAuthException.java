package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Represents an invalid authentication error.
 */
public final class BadAuthException extends ErrorException {

    private static final long serialVersionUID = 5489609470389078613L;

    /**
     * Constructs a bad authentication exception with a
     * resource key and no formatting parameters.
     *
     * @param errorNumber - the component id.
     * @param key - the resource key.
     */
    public BadAuthException(final int errorNumber, final String key) {
        // All four constructors report the invalid authorization specification state.
        super(DiagState.DIAG_INVALID_AUTH_SPEC, errorNumber, key);
    }

    /**
     * Constructs a bad authentication exception with a
     * resource key containing a single formatting substitution.
     *
     * @param errorNumber - the component id.
     * @param key - the resource key.
     * @param param - the formatting parameter.
     */
    public BadAuthException(final int errorNumber, final String key, final String param) {
        // The single parameter is wrapped in a one-element array so it takes the same formatting
        // path as the array form.
        super(DiagState.DIAG_INVALID_AUTH_SPEC, errorNumber, key, new String[] {param});
    }

    /**
     * Constructs a bad authentication exception with a
     * resource key containing formatting substitutions.
     *
     * @param errorNumber - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters.
     */
    public BadAuthException(final int errorNumber, final String key, final String[] params) {
        super(DiagState.DIAG_INVALID_AUTH_SPEC, errorNumber, key, params);
    }

    /**
     * Constructs a bad authentication exception with a
     * user supplied message.
     *
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public BadAuthException(final String message, final int errorCode) {
        // The message is used as given, with no key lookup. The int is the native error code.
        super(DiagState.DIAG_INVALID_AUTH_SPEC, message, errorCode);
    }
}
