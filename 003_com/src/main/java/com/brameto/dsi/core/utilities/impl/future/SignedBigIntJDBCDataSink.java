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
 * Base data sink implementation for signed big int (long) data. Any conversions are handled before the value is passed on.
 * <br>
 * Note: Unlike the data source, you must implement {@link #doSet(Long)}.
 *
 * @see SignedBigIntJDBCDataSource
 */
public abstract class SignedBigIntJDBCDataSink
    extends
        NumberJDBCDataSink<Long>
{

    public SignedBigIntJDBCDataSink (IWarningListener warning_listener)
    {
        super(warning_listener);
    }

    @Override
    public void set (final Object in_value) throws IncorrectTypeException, ConversionFailed, ErrorException
    {
        // A null or an exact Long needs no conversion; null is handed to doSet as SQL NULL without
        // a type check.
        if (null == in_value || in_value instanceof Long)
        {
            // no conversion needed
            doSet((Long) in_value);
            return;
        }

        // Convert the object to a long, reporting any conversion warnings.
        final long longValue = NonTrivialJDBCConversions.objectToLong(in_value, getAndClearListener());
        handleConversionResult(in_value, "set");
        doSet(longValue);
    }

    @Override
    public void setByte (byte in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // byte, short and int widen to long without loss, so no status check is needed.
        setLong(in_value);
    }

    @Override
    public void setShort (short in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setLong(in_value);
    }

    @Override
    public void setInt (int in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setLong(in_value);
    }

    @Override
    public void setLong (long in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        doSet(in_value);
    }

    @Override
    public void setFloat (float in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final long converted = NonTrivialJDBCConversions.DoubleConverter.toLong(in_value, getAndClearListener());
        // Status is only acted on when not SUCCESS; for example 3.7f becomes 3 and reports
        // fractional truncation.
        if (false == conversionSuccessful())
        {
            handleConversionResult(in_value, "setFloat");
        }
        setLong(converted);
    }

    @Override
    public void setDouble (double in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final long converted = NonTrivialJDBCConversions.DoubleConverter.toLong(in_value, getAndClearListener());
        if (false == conversionSuccessful())
        {
            handleConversionResult(in_value, "setDouble");
        }
        setLong(converted);
    }

    @Override
    public void setBigDecimal (BigDecimal in_value) throws IncorrectTypeException, ConversionFailed, SQLException,
        ErrorException
    {
        if (null == in_value)
        {
            // A null decimal is stored as SQL NULL with DECIMAL as the source type.
            setNull(Types.DECIMAL);
            return;
        }

        // Convert using the decimal converter, which is more specific.
        final long converted = NonTrivialJDBCConversions.DecimalConverter.toLong(in_value, getAndClearListener());
        handleConversionResult(in_value, "setBigDecimal");
        setLong(converted);
    }

    @Override
    public void setString (String in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (null == in_value)
        {
            // A null string is stored as SQL NULL with CHAR as the source type.
            setNull(Types.CHAR);
            return;
        }
        // Trimmed so surrounding whitespace, as in " 42 ", parses as 42.
        in_value = in_value.trim();
        try
        {
            // Try to parse directly to long first.
            final long parsed = Long.parseLong(in_value);
            setLong(parsed);
            return;
        }
        catch (final NumberFormatException e)
        {
            // intentionally ignored
        }

        // The string couldn't be parsed as a long, lets see if we can get a number out of this thing.
        final long converted = NonTrivialJDBCConversions.DecimalConverter.toLong(NonTrivialJDBCConversions
            .stringToBigDecimal(in_value), getAndClearListener());
        handleConversionResult(in_value, "setString");
        setLong(converted);
    }

}
