/*
 * Serves a BigDecimal-valued column through the JDBC getter methods. Subclasses supply get(), and
 * every getter reads through it. When get() yields null, object results are null, numeric
 * primitives are 0 and getBoolean is false. Integer getters clear the listener with
 * getAndClearListener, convert with NonTrivialJDBCConversions.DecimalConverter, and then call
 * handleConversionResult, which reports fractional truncation or overflow from the status that
 * conversion left. Float and double results come straight from doubleValue and get no such check.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class DecimalJDBCDataSource extends NumericJDBCDataSource
{

    public DecimalJDBCDataSource(IWarningListener in_listener)
    {
        super(in_listener);
    }

    /**
     * Call this directly after a conversion that was handed getAndClearListener(), because it
     * reads the status that conversion set. Any status other than the two handled here is ignored.
     * in_targetScale is the scale the value was cut to, which is 0 for the integer getters.
     */
    protected final void handleConversionResult(BigDecimal io_sourceValue, int in_targetScale, String in_getterMethod)
        throws ConversionFailed
    {
        switch (getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                onFractionalTruncation(io_sourceValue, in_targetScale, in_getterMethod);
                break;

            case OVERFLOW:
                onOverflow(io_sourceValue, in_getterMethod);
                break;

            default:
                break;
        }
    }

    /**
     * Returns null for SQL NULL; every getter below relies on that.
     */
    public abstract BigDecimal get() throws ErrorException;

    /**
     * {@inheritDoc}
     */
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        BigDecimal value = get();
        if (value == null)
        {
            return null;
        }
        // toPlainString avoids exponent notation, so a value of 1E+3 is returned as 1000.
        return value.toPlainString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        BigDecimal value = get();
        // NULL reads as false. signum ignores scale, so a zero with a nonzero scale such as
        // 0.00 also reads as false.
        return !(value == null || value.signum() == 0);
    }

    /**
     * {@inheritDoc}
     */
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        BigDecimal value = get();
        if (value == null)
        {
            // NULL maps to 0 with no warning and no conversion.
            return 0;
        }

        // The listener is cleared before converting, so the status read next reflects only this
        // conversion.
        byte result = NonTrivialJDBCConversions.DecimalConverter.toByte(value, getAndClearListener());
        // Scale 0 is passed because a byte holds no fractional digits; the other integer getters
        // do the same.
        handleConversionResult(value, 0, "getByte");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        BigDecimal value = get();
        if (value == null)
        {
            return 0;
        }

        short result = NonTrivialJDBCConversions.DecimalConverter.toShort(value, getAndClearListener());
        handleConversionResult(value, 0, "getShort");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        BigDecimal value = get();
        if (value == null)
        {
            return 0;
        }

        int result = NonTrivialJDBCConversions.DecimalConverter.toInt(value, getAndClearListener());
        handleConversionResult(value, 0, "getInt");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        BigDecimal value = get();
        if (value == null)
        {
            return 0;
        }

        long result = NonTrivialJDBCConversions.DecimalConverter.toLong(value, getAndClearListener());
        handleConversionResult(value, 0, "getLong");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Narrowed from getDouble, so the NULL-as-0 rule carries over. Values beyond float range
        // become infinity in the cast, and no warning is raised.
        return (float)getDouble();
    }

    /**
     * {@inheritDoc}
     */
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        BigDecimal value = get();
        if (value == null)
        {
            return 0;
        }

        // No overflow or truncation status is reported here. doubleValue rounds, and magnitudes
        // beyond double range become infinity.
        return value.doubleValue();
    }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Returned as is, so NULL stays null and the scale is unchanged.
        return get();
    }

}
