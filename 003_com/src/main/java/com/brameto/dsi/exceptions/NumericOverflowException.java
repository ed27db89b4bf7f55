/*
 * An ErrorException with the SQLSTATE fixed to 22003 for numeric values outside their target
 * range. Both constructors end in the same super call, so only the message varies. Callers that
 * already declare ErrorException need no extra throws clause for it.
 */
package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.ErrorException;

/**
 * Thrown when a numeric value is outside the range of the type it is read or converted as
 * (SQLSTATE 22003). An ErrorException, so it passes through methods that declare
 * ErrorException; unrelated to IncorrectTypeException, so the two can share a multi-catch.
 */
public class NumericOverflowException extends ErrorException
{
    private static final long serialVersionUID = 4407160335839326551L;

    /** SQLSTATE of a numeric value out of range. */
    private static final String NUMERIC_OUT_OF_RANGE = "22003";

    /**
     * Constructs a NumericOverflowException with the generic message.
     */
    public NumericOverflowException()
    {
        this("Numeric value out of range");
    }

    /**
     * Constructs a NumericOverflowException with a message.
     *
     * @param message The message, naming the value or the target type.
     */
    public NumericOverflowException(String message)
    {
        super(NUMERIC_OUT_OF_RANGE, message, 0);
    }
}
