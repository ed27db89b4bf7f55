/*
 * Serves a double-valued column through the JDBC getter methods, with getDouble as the single
 * abstract read that subclasses implement. The null checks rely on getDouble updating the wasNull
 * flag. Every other getter calls getDouble. Object-returning getters treat a 0 together with
 * wasNull() as NULL, while primitive getters pass the 0 through. Integer getters clear the
 * listener, convert with NonTrivialJDBCConversions.DoubleConverter, and then call
 * handleConversionResult, which reports fractional truncation or overflow.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class DoubleJDBCDataSource extends NumericJDBCDataSource
{

    public DoubleJDBCDataSource(IWarningListener in_listener)
    {
        super(in_listener);
    }

    /**
     * Reads the listener status set by the conversion just made, so call it right after a
     * converter that was given getAndClearListener(). The target scale is always 0 here because
     * every caller converts to an integer type.
     */
    protected final void handleConversionResult(double io_sourceValue,
        String in_getterMethod)
            throws ConversionFailed
    {
        switch (getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                onFractionalTruncation(io_sourceValue, 0, in_getterMethod);
                break;

            case OVERFLOW:
                onOverflow(io_sourceValue, in_getterMethod);
                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Double get() throws ErrorException
    {
        try
        {
            double result = getDouble();
            // A real 0.0 and NULL both come back as 0, and the wasNull flag set by getDouble tells
            // them apart. Testing the value first skips the flag for nonzero results.
            if (result == 0 && wasNull())
            {
                return null;
            }
            return result;
        }
        catch (Exception e)
        {
            // any failure, including SQLException, is rethrown unchecked
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        double value = getDouble();
        if (value == 0 && wasNull())
        {
            return null;
        }

        // Double.toString may use exponent form; for example, ten billion gives 1.0E10.
        return Double.toString(value);
    }

    /**
     * {@inheritDoc}
     */
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // NULL reads as false because getDouble returns 0 for it. NaN reads as true, since NaN ==
        // 0 is false.
        return !(getDouble() == 0);
    }

    /**
     * {@inheritDoc}
     */
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // NULL is not checked here, so it is converted as the 0 that getDouble returns.
        double value = getDouble();

        // The listener is cleared first, so the status checked next comes only from this
        // conversion.
        byte result = NonTrivialJDBCConversions.DoubleConverter.toByte(value, getAndClearListener());
        handleConversionResult(value, "getByte");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        double value = getDouble();

        short result = NonTrivialJDBCConversions.DoubleConverter.toShort(value, getAndClearListener());
        handleConversionResult(value, "getShort");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        double value = getDouble();

        int result = NonTrivialJDBCConversions.DoubleConverter.toInt(value, getAndClearListener());
        handleConversionResult(value, "getInt");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        double value = getDouble();

        long result = NonTrivialJDBCConversions.DoubleConverter.toLong(value, getAndClearListener());
        handleConversionResult(value, "getLong");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // The cast rounds, and values beyond float range become infinity; no warning is raised.
        return (float)getDouble();
    }

    /**
     * {@inheritDoc}
     */
    public abstract double getDouble() throws ErrorException, SQLException;

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed,
        SQLException
    {
        double value = getDouble();
        if (value == 0 && wasNull())
        {
            return null;
        }
        // valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than its binary
        // expansion. NaN or infinity throws NumberFormatException here.
        return BigDecimal.valueOf(value);
    }

}
