package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An implementation of {@link NumberJDBCDataSink} hiding the need to handle nulls and conversions for unsigned tiny int (i.e. 8 bit values with no sign bit).
 *
 *
 */
public abstract class UnsignedTinyIntJDBCDataSink extends NumberJDBCDataSink<Short>
{
    /**
     * @param warningListener the listener which should be notified when a warning is raised
     */
    public UnsignedTinyIntJDBCDataSink(IWarningListener warningListener)
    {
        super(warningListener);
    }

    /**
     * Set the value
     *
     * @param in_value the value to set the parameter to
     * @throws ErrorException for internal service errors
     */
    @Override
    protected abstract void doSet(Short in_value)
            throws ErrorException;

    @Override
    public void set(Object toSet)
            throws IncorrectTypeException, ErrorException, ConversionFailed
    {
        if (null == toSet)
        {
            // A null object is passed straight through as a null value; no conversion or warning
            // handling is involved.
            doSet(null);
        }
        else
        {
            // Each conversion step is given a fresh listener from getAndClearListener so warnings
            // from one read don't leak into the next.
            final BigDecimal asBD = NonTrivialJDBCConversions.objectToBigDecimal(toSet, null, getAndClearListener());
            final short asShort = NonTrivialJDBCConversions.DecimalConverter.toUInt8(asBD, getAndClearListener());
            
            // Unlike the typed setters, this always calls handleConversionResult, whether or not
            // the conversion succeeded.
            handleConversionResult(toSet, "set");
            doSet(asShort);
        }
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setByte(byte x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // The byte is sign-extended, so -1 reaches toUInt8 as -1L rather than as 255; the
        // conversion decides how negative input is treated.
        final short toSet = NonTrivialJDBCConversions.LongConverter.toUInt8((long) x, getAndClearListener());
        if (!conversionSuccessful())
        {
            // handleConversionResult raises or records the failure; if it returns, toSet is still
            // written below.
            handleConversionResult(x, "setByte");
        }

        doSet(toSet);
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setShort(short x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final short toSet = NonTrivialJDBCConversions.LongConverter.toUInt8((long) x, getAndClearListener());

        if (!conversionSuccessful())
        {
            // Short input 300 exceeds the 0..255 range, so the conversion fails and this branch is
            // taken.
            handleConversionResult(x, "setShort");
        }

        doSet(toSet);
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setInt(int x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final short toSet = NonTrivialJDBCConversions.LongConverter.toUInt8((long) x, getAndClearListener());

        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setInt");
        }

        doSet(toSet);
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setLong(long x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Longs go straight to toUInt8 without a widening cast.
        final short toSet = NonTrivialJDBCConversions.LongConverter.toUInt8(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setLong");
        }

        doSet(toSet);
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setFloat(float x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Floats are widened to double so a single converter serves both float and double input.
        final short toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt8((double) x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setFloat");
        }

        doSet(toSet);
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setDouble(double x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final short toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt8(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setDouble");
        }

        doSet(toSet);
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setBigDecimal(BigDecimal x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (null == x)
        {
            // A null BigDecimal is stored as a typed SQL null rather than passed to the converter.
            setNull(Types.DECIMAL);
        }
        else
        {
            final short toSet = NonTrivialJDBCConversions.DecimalConverter.toUInt8(x, getAndClearListener());
            if (!conversionSuccessful())
            {
                handleConversionResult(x, "setBigDecimal");
            }

            doSet(toSet);
        }
    }

    /**
     * {@inheritDoc}
     *
     * The passed in value is treated as unsigned byte.
     */
    @Override
    public void setString(String x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // surrounding whitespace is trimmed before parsing
        if (null == x)
        {
            // A null string is written as a CHAR-typed null.
            setNull(Types.CHAR);
        }
        else
        {
            // Trimming first lets " 12 " parse as 12 instead of falling into the decimal path.
            x = x.trim();
            try
            {
                // The fast path handles plain integers such as "200"; range checking then happens
                // in setShort.
                setShort(Short.parseShort(x));
            }
            catch (NumberFormatException e)
            {
                // Strings that aren't plain shorts, e.g. "12.0", "1e2" or "70000", are parsed as
                // decimals and range-checked as UInt8.
                final short toSet = NonTrivialJDBCConversions.DecimalConverter.toUInt8(NonTrivialJDBCConversions.stringToBigDecimal(x), getAndClearListener());
                if (!conversionSuccessful())
                {
                    handleConversionResult(x, "setString");
                }

                doSet(toSet);
            }
        }
    }
}
