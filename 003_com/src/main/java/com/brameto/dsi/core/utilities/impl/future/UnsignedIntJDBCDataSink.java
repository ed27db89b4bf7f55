/*
 * Accepts values of many Java types, narrows each to the unsigned 32-bit range held in a long, and
 * passes the result to the subclass through doSet. Each typed setter calls getAndClearListener
 * before converting through NonTrivialJDBCConversions. It checks conversionSuccessful afterwards
 * and, on failure, passes the source value and method name to handleConversionResult before doSet
 * is reached. Null input goes either to doSet(null) or to setNull with a SQL type code. Strings
 * are parsed as a long first and as a decimal only when that parse fails.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The intermediate datatype for this sink is long, as there is no primitive unsigned int type.
 */
public abstract class UnsignedIntJDBCDataSink extends NumberJDBCDataSink<Long>
{
    /**
     * This is 2^32, the first value beyond the unsigned INTEGER range, and subclasses can see it.
     */
    protected static final long TWO_TO_32 = 4294967296L;

    public UnsignedIntJDBCDataSink(IWarningListener warningListener)
    {
        super(warningListener);
    }
    
    /**
     * Receives the narrowed value, or null for SQL NULL.
     */
    @Override
    protected abstract void doSet(Long value) throws ErrorException;

    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException, ConversionFailed
    {
        if(toSet == null)
        {
            doSet(null);
        }
        else
        {
            // Any object is first turned into a BigDecimal so that one decimal-to-UInt32 routine
            // covers every input type; each step calls getAndClearListener afresh.
            BigDecimal asBD = NonTrivialJDBCConversions.objectToBigDecimal(toSet, null, getAndClearListener());
            long asLong = NonTrivialJDBCConversions.DecimalConverter.toUInt32(asBD, getAndClearListener());
            // Here handleConversionResult is called on every non-null set, while the typed setters
            // call it only when conversionSuccessful reports a failure.
            handleConversionResult(toSet, "set");
            doSet(asLong);
        }
    }

    @Override
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // byte, short and int all widen to long and share the same long-to-UInt32 conversion.
        long toSet = NonTrivialJDBCConversions.LongConverter.toUInt32(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setByte");
        }
        doSet(toSet);
    }

    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        long toSet = NonTrivialJDBCConversions.LongConverter.toUInt32(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setShort");
        }
        doSet(toSet);
        
    }

    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        long toSet = NonTrivialJDBCConversions.LongConverter.toUInt32(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setInt");
        }
        doSet(toSet);
    }

    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        long toSet = NonTrivialJDBCConversions.LongConverter.toUInt32(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setLong");
        }
        doSet(toSet);
    }

    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // float and double share the floating-point conversion rather than the long one.
        long toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt32(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setFloat");
        }
        doSet(toSet);
    }

    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        long toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt32(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setDouble");
        }
        doSet(toSet);
    }

    @Override
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (x == null)
        {
            // A null BigDecimal becomes a NULL of type DECIMAL rather than a doSet(null).
            setNull(java.sql.Types.DECIMAL);
        }
        else
        {
            long toSet = NonTrivialJDBCConversions.DecimalConverter.toUInt32(x, getAndClearListener());
            if (!conversionSuccessful())
            {
                handleConversionResult(x, "setBigDecimal");
            }
            doSet(toSet);
        }
    }

    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (x == null)
        {
            // A null string becomes a NULL of type CHAR.
            setNull(java.sql.Types.CHAR);
        }
        else
        {
            // Trimming lets input such as " 42 " parse as 42 and go through setLong and its range
            // check.
            x = x.trim();
            try
            {
                setLong(Long.parseLong(x));
            }
            catch (NumberFormatException ex)
            {
                // Not a plain long, so try converting to a BigDecimal.
                long toSet = NonTrivialJDBCConversions.DecimalConverter.toUInt32(
                    NonTrivialJDBCConversions.stringToBigDecimal(x), getAndClearListener());
                // Example: "12.5" or "1e3" fails Long.parseLong, so it reaches this point after
                // stringToBigDecimal and DecimalConverter.toUInt32.
                if (!conversionSuccessful())
                {
                    handleConversionResult(x, "setString");
                }
                doSet(toSet);
            }
        }
    }

}
