/*
 * Checked exception used by the future data sources and sinks to say that a conversion or
 * operation is not supported for a value; the optional message is passed unchanged to Exception.
 */
package com.brameto.dsi.exceptions.future;

/**
 * Thrown by the data sources and sinks of the future API when a conversion or an operation is
 * not supported for the value at hand.
 */
public class UnsupportedException extends Exception
{
    private static final long serialVersionUID = -6602935711652118893L;

    /**
     * Constructs an UnsupportedException without a message.
     */
    public UnsupportedException()
    {
        super();
    }

    /**
     * Constructs an UnsupportedException naming what is not supported.
     *
     * @param message The message, e.g. the name of the unsupported target class.
     */
    public UnsupportedException(String message)
    {
        super(message);
    }
}
