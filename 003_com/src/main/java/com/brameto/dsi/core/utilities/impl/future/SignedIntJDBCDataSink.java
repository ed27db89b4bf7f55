/*
 * Turns the value from any JDBC setter into an int or null, then hands it to the subclass's doSet.
 * Byte and short widen into setInt, which passes its value straight to doSet. Long, float, double,
 * BigDecimal and String values go through NonTrivialJDBCConversions with a freshly cleared
 * listener. handleConversionResult then reports truncation or overflow before setInt runs. A null
 * BigDecimal or String becomes setNull, which checks the source type before calling doSet(null).
 */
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
 * Base data sink implementation for signed integer (int) data. Any conversions are handled before the value is passed on.
 * <br>
 * Note: Unlike the data source, you must implement {@link #doSet(Integer)}.
 *
 * @see SignedIntJDBCDataSource
 */
public abstract class SignedIntJDBCDataSink
    extends
        NumberJDBCDataSink<Integer>
{

    public SignedIntJDBCDataSink (IWarningListener warningListener)
    {
        super(warningListener);
    }

    @Override
    public void set (final Object in_value) throws IncorrectTypeException, ErrorException, ConversionFailed
    {
        // A null passes straight to doSet, skipping the source-type check that setNull makes. An
        // Integer needs no conversion.
        if (null == in_value || in_value instanceof Integer)
        {
            // no conversion needed
            doSet((Integer) in_value);
            return;
        }

        // Convert the object to an int, reporting any conversion warnings.
        final int intValue = NonTrivialJDBCConversions.objectToInt(in_value, getAndClearListener());
        // Reports fractional truncation or overflow from the conversion above, and may throw
        // ConversionFailed before doSet is reached.
        handleConversionResult(in_value, "set");
        doSet(intValue);
    }

    @Override
    public void setByte (byte in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Widening a byte to an int is exact, so no listener is involved.
        setInt(in_value);
    }

    @Override
    public void setShort (short in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setInt(in_value);
    }

    @Override
    public void setInt (int in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // All numeric setters end here, so doSet receives only values that are already ints.
        doSet(in_value);
    }

    @Override
    public void setLong (long in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // The listener is cleared inside this call, so the status that conversionSuccessful reads
        // next belongs to this conversion alone.
        final int converted = NonTrivialJDBCConversions.LongConverter.toInt(in_value, getAndClearListener());
        // On SUCCESS the handler is skipped. For any other status the handler acts only on
        // FRACTIONAL_TRUNCATION or OVERFLOW.
        if (false == conversionSuccessful())
        {
            handleConversionResult(in_value, "setLong");
        }
        setInt(converted);
    }

    @Override
    public void setFloat (float in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final int converted = NonTrivialJDBCConversions.DoubleConverter.toInt(in_value, getAndClearListener());
        if (false == conversionSuccessful())
        {
            handleConversionResult(in_value, "setFloat");
        }
        setInt(converted);
    }

    @Override
    public void setDouble (double in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        final int converted = NonTrivialJDBCConversions.DoubleConverter.toInt(in_value, getAndClearListener());
        if (false == conversionSuccessful())
        {
            handleConversionResult(in_value, "setDouble");
        }
        setInt(converted);
    }

    @Override
    public void setBigDecimal (BigDecimal in_value) throws IncorrectTypeException, ConversionFailed, SQLException,
        ErrorException
    {
        if (null == in_value)
        {
            // DECIMAL is among the supported source types in the base check, so this always
            // reaches doSet(null).
            setNull(Types.DECIMAL);
            return;
        }

        // Convert using the decimal converter, which is more specific.
        final int converted = NonTrivialJDBCConversions.DecimalConverter.toInt(in_value, getAndClearListener());
        // Called even on success. For SUCCESS the switch has no matching case, so nothing happens.
        handleConversionResult(in_value, "setBigDecimal");
        setInt(converted);
    }

    @Override
    public void setString (String in_value) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (null == in_value)
        {
            // CHAR passes the base source-type check, so a null string is stored as NULL.
            setNull(Types.CHAR);
            return;
        }
        // Trimming lets padded input parse directly; for example, " 42 " becomes "42", and
        // parseInt gives 42.
        in_value = in_value.trim();
        try
        {
            // Try to parse directly to int first.
            final int parsed = Integer.parseInt(in_value);
            // Strings that parseInt rejects, such as "4.5" or "3000000000" (above
            // Integer.MAX_VALUE), fall through to the decimal path below. There, truncation or
            // overflow gets reported.
            setInt(parsed);
            return;
        }
        catch (final NumberFormatException e)
        {
            // intentionally ignored
        }

        // The string couldn't be parsed as an int, lets see if we can get a number out of this thing.
        final int converted = NonTrivialJDBCConversions.DecimalConverter.toInt(NonTrivialJDBCConversions
            .stringToBigDecimal(in_value), getAndClearListener());
        // The trimmed string, not the intermediate BigDecimal, is reported as the source value in
        // warnings.
        handleConversionResult(in_value, "setString");
        setInt(converted);
    }

}
