/*
 * Base for unchecked DSI errors whose text comes only from the subclass: both message methods are
 * abstract, so every concrete subclass must produce its own message.
 */
package com.brameto.dsi.exceptions;

/**
 * Base of the unchecked DSI errors. Subclasses wrap an ErrorException that carries the message
 * key and its parameters, and return its text from getMessage/getLocalizedMessage.
 */
public abstract class DSIRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = -3533120436361016452L;

    /**
     * Constructs a DSIRuntimeException; the message comes from the subclass.
     */
    protected DSIRuntimeException()
    {
        super();
    }

    @Override
    public abstract String getLocalizedMessage();

    @Override
    public abstract String getMessage();
}
