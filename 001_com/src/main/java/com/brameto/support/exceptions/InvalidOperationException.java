package com.brameto.support.exceptions;

/**
 * Exception thrown when the specified operation is not supported.
 */
public class InvalidOperationException extends ErrorException
{
    /** Defines the serial version ID for the exception class. */
    private static final long serialVersionUID = 6439046145313070136L;

    /**
     * Constructs a new InvalidOperationException with a general diagnostic
     * state and the specified cause.
     *
     * @param componentId
     *               The unique ID of the component that constructed the exception.
     * @param msgKey
     *               The unique key of the message.
     * @param msgParams
     *               The parameters used by the message.
     * @param cause
     *               The Throwable that caused the original exception.
     */
    public InvalidOperationException (final int componentId, 
                                      final String msgKey,
                                      final String[] msgParams, 
                                      final Throwable cause) 
    {
        // Only the general diagnostic state is reachable through this class, and row and column
        // are always -1. No overload lets the caller choose a state or a position.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams, -1, -1, cause);
    }

    /**
     * Constructs a new InvalidOperationException with a general diagnostic
     * state.
     *
     * @param componentId
     *               The unique ID of the component that constructed the exception.
     * @param msgKey
     *               The unique key of the message.
     * @param msgParams
     *               The parameters used by the message.
     */
    public InvalidOperationException (final int componentId, 
                                      final String msgKey,
                                      final String[] msgParams) 
    {
        // Each constructor here has a different number of parameters, so a bare null for msgParams
        // or cause resolves without a cast.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams, -1, -1);
    }
}
