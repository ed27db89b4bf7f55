/*
 * Checked exception for a value read or written as a type it does not have; callers must catch or
 * declare it, and the message, when given, is passed unchanged to Exception.
 */
package com.brameto.dsi.exceptions;

/**
 * Thrown when a value is read or written as a type it does not have, e.g. a VARCHAR value read
 * as an INTEGER from a DataWrapper, or a String given to a data sink that takes only times.
 */
public class IncorrectTypeException extends Exception
{
    private static final long serialVersionUID = -2391846729021739473L;

    /**
     * Constructs an IncorrectTypeException without a message.
     */
    public IncorrectTypeException()
    {
        super();
    }

    /**
     * Constructs an IncorrectTypeException with a message.
     *
     * @param message The message, naming the types involved.
     */
    public IncorrectTypeException(String message)
    {
        super(message);
    }
}
