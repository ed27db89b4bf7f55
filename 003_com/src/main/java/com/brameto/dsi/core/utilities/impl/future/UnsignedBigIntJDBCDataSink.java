package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Base class for converting JDBC traits to one for type <code>UNSIGNED BIGINT</code>. Only supports
 * conversion to this type with numeric types and strings, although final derived classes must still
 * support (documented) "set" methods for other types.
 */
abstract public class UnsignedBigIntJDBCDataSink extends NumberJDBCDataSink<BigInteger>
{

    /**
     * These bounds decide whether a BigDecimal can take the cheaper long path in setBigDecimal.
     */
    final static private BigDecimal LONG_MAX = BigDecimal.valueOf(Long.MAX_VALUE);
    final static private BigDecimal LONG_MIN = BigDecimal.valueOf(Long.MIN_VALUE);
    final static private BigInteger TWO_TO_64 = BigInteger.valueOf(2).pow(64);

    public UnsignedBigIntJDBCDataSink(final IWarningListener warningListener)
    {
        super(warningListener);
    }

    /**
     * Last leg in implementing a "set" operation. The value is guaranteed to be in range except for
     * potential length-based constraints.
     * 
     * @param in_value
     *        value to write.
     * @throws ErrorException
     *         if something goes wrong.
     */
    @Override
    abstract protected void doSet(final BigInteger in_value) throws ErrorException;

    /**
     * Last leg in implementing the "set" operation used to handle values from
     * {@link #set(Object)}.<br>
     * Callers pass only non-negative values or null, though implementers should still range-check
     * for the UNSIGNED length constraints.
     * 
     * @param in_value
     *        non-negative value to write, or null.
     * @throws ErrorException
     *         if something goes wrong.
     */
    abstract protected void doSet(final Long in_value) throws ErrorException;

    /**
     * Non-negative values go straight to the Long overload. Negative values are wrapped modulo
     * 2^64 with an overflow report.
     */
    private void setFromLong(final long in_value, final String setterMethod)
        throws ErrorException,
            ConversionFailed
    {
        if (in_value >= 0)
        {
            doSet(Long.valueOf(in_value));
        }
        else
        {
            setBigInteger(BigInteger.valueOf(in_value), setterMethod);
        }
    }

    protected void setBigInteger(final BigInteger in_value, final String setterMethod)
        throws ErrorException,
            ConversionFailed
    {
        if (in_value == null)
        {
            doSet((BigInteger)null);
        }
        else
        {
            // Wraps into the unsigned 64-bit range. For example, -1 becomes 18446744073709551615,
            // and 2^64 becomes 0.
            final BigInteger toSet = in_value.mod(TWO_TO_64);

            // Any change made by wrapping counts as overflow. onOverflow runs before the wrapped
            // value is written.
            if (!toSet.equals(in_value))
            {
                onOverflow(in_value, setterMethod);
            }

            doSet(toSet);
        }
    }

    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException, ConversionFailed
    {
        if (toSet == null)
        {
            // A null value is sent through the Long overload.
            doSet((Long)null);
        }
        else if (toSet instanceof Long)
        {
            setFromLong((Long)toSet, "set");
        }
        else if (toSet instanceof BigInteger)
        {
            setBigInteger((BigInteger)toSet, "set");
        }
        else
        {
            // Other object types are converted through BigDecimal. Problems found by the converter
            // are reported by handleConversionResult before the write.
            final BigDecimal asBD = NonTrivialJDBCConversions.objectToBigDecimal(toSet, null, getAndClearListener());
            final BigInteger asBigInt =
                NonTrivialJDBCConversions.DecimalConverter.toUInt64(asBD, getAndClearListener());
            handleConversionResult(toSet, "set");
            doSet(asBigInt);
        }
    }

    @Override
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Narrow integer types widen to long, so negative values follow the same wrapping path.
        setLong(x);
    }

    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setLong(x);
    }

    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setLong(x);
    }

    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setFromLong(x, "setLong");
    }

    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final BigInteger toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt64(x, getAndClearListener());
        handleConversionResult(x, "setFloat");
        doSet(toSet);
    }

    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final BigInteger toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt64(x, getAndClearListener());
        handleConversionResult(x, "setDouble");
        doSet(toSet);
    }

    @Override
    public void setBigDecimal(final BigDecimal x) throws IncorrectTypeException, ConversionFailed, SQLException,
        ErrorException
    {
        if (x == null)
        {
            setNull(3);
        }
        else if (x.compareTo(LONG_MIN) < 0 || x.compareTo(LONG_MAX) > 0)
        {
            final BigInteger asBigInt = NonTrivialJDBCConversions.DecimalConverter.toUInt64(x, getAndClearListener());
            handleConversionResult(x, "setBigDecimal");
            doSet(asBigInt);
        }
        else
        {
            setLong(x.longValue());
        }
    }

    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (x == null)
        {
            setNull(1);
        }
        else
        {
            // Surrounding whitespace is ignored. A plain integer string, such as "-5", takes the
            // long path and wraps, while "5.7" or values above the long range use decimal
            // conversion.
            x = x.trim();
            try
            {
                final Long setMe = Long.parseLong(x);
                setFromLong(setMe, "setString");
            }
            catch (NumberFormatException e)
            {
                // Not parseable as a long; convert through a decimal value:
                final BigInteger asBigInt =
                    NonTrivialJDBCConversions.DecimalConverter.toUInt64(
                        NonTrivialJDBCConversions.stringToBigDecimal(x), getAndClearListener());
                handleConversionResult(x, "setString");
                doSet(asBigInt);
            }
        }
    }

}
