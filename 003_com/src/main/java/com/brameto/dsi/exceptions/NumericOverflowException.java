package com.brameto.dsi.exceptions;

/**
 * Thrown when a numeric value is outside the range of the type it is converted to.
 * Unrelated to IncorrectTypeException, so the two can be caught in one multi-catch.
 */
public class NumericOverflowException extends Exception
{
    private static final long serialVersionUID = 4407160335839326551L;

    /**
     * Constructs a NumericOverflowException without a message.
     */
    public NumericOverflowException()
    {
        super();
    }

    /**
     * Constructs a NumericOverflowException with a message.
     *
     * @param message The message, naming the value or the target type.
     */
    public NumericOverflowException(String message)
    {
        super(message);
    }
}
