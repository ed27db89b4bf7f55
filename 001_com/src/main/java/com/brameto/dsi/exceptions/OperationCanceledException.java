package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Represents a canceled operation exception.
 */
public final class OperationCanceledException extends ErrorException {

    private static final long serialVersionUID = 5489609470389078613L;

    /**
     * Constructs a canceled operation exception with a
     * resource key and no formatting parameters.
     *
     * @param componentId - the component id.
     * @param key - the resource key.
     */
    public OperationCanceledException(final int componentId, final String key) {
        // All constructors report the operation canceled state. Only the message source differs
        // between them.
        super(DiagState.DIAG_OPER_CANCELED, componentId, key);
    }

    /**
     * Constructs a canceled operation exception with a
     * user supplied message.
     *
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public OperationCanceledException(final String message, final int errorCode) {
        // The message is used as given, and the int is the native error code.
        super(DiagState.DIAG_OPER_CANCELED, message, errorCode);
    }

    /**
     * Constructs a canceled operation exception with a
     * resource key containing formatting substitutions.
     *
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters.
     */
    public OperationCanceledException(final int componentId, final String key, final String[] params) {
        // The params fill the substitutions in the key's message.
        super(DiagState.DIAG_OPER_CANCELED, componentId, key, params);
    }
}
