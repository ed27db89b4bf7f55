/*
 * Narrows values of many Java types to the unsigned 16-bit range held in an int and passes each
 * result to the subclass through doSet. Typed setters call getAndClearListener and convert with
 * the NonTrivialJDBCConversions toUInt16 routines. When the conversionSuccessful check fails, they
 * pass the source value and method name to handleConversionResult before doSet. Null goes to
 * doSet(null) or to setNull with DECIMAL or CHAR, and strings try Integer.parseInt before a
 * decimal parse.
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
 * Integer is the intermediate type because Java has no unsigned 16-bit primitive.
 */
public abstract class UnsignedSmallIntJDBCDataSink extends NumberJDBCDataSink<Integer>
{

    public UnsignedSmallIntJDBCDataSink(IWarningListener warningListener)
    {
        super(warningListener);
    }
    
    @Override
    protected abstract void doSet(Integer value) throws ErrorException;

    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException, ConversionFailed
    {
        if(toSet == null)
        {
            doSet(null);
        }
        else
        {
            // Any object becomes a BigDecimal first, so a single decimal-to-UInt16 routine handles
            // every input type.
            BigDecimal asBD = NonTrivialJDBCConversions.objectToBigDecimal(toSet, null, getAndClearListener());
            int asInt = NonTrivialJDBCConversions.DecimalConverter.toUInt16(asBD, getAndClearListener());
            // This call runs on every non-null set, without the conversionSuccessful check the
            // typed setters use.
            handleConversionResult(toSet, "set");
            doSet(asInt);
        }
    }

    @Override
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // byte, short, int and long all widen and share the long-to-UInt16 conversion.
        int toSet = NonTrivialJDBCConversions.LongConverter.toUInt16(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setByte");
        }
        doSet(toSet);
    }

    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        int toSet = NonTrivialJDBCConversions.LongConverter.toUInt16(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setShort");
        }
        doSet(toSet);

    }

    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        int toSet = NonTrivialJDBCConversions.LongConverter.toUInt16(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setInt");
        }
        doSet(toSet);
    }

    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        int toSet = NonTrivialJDBCConversions.LongConverter.toUInt16(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setLong");
        }
        doSet(toSet);
    }

    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // float and double go through the floating-point converter instead.
        int toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt16(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setFloat");
        }
        doSet(toSet);
    }

    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        int toSet = NonTrivialJDBCConversions.DoubleConverter.toUInt16(x, getAndClearListener());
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
            // A null BigDecimal is stored as a NULL of type DECIMAL.
            setNull(java.sql.Types.DECIMAL);
        }
        else
        {
            int toSet = NonTrivialJDBCConversions.DecimalConverter.toUInt16(x, getAndClearListener());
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
            // A null string is stored as a NULL of type CHAR.
            setNull(java.sql.Types.CHAR);
        }
        else
        {
            x = x.trim();
            try
            {
                // Example: " 123 " trims to "123", parses, and is range-checked by setInt.
                setInt(Integer.parseInt(x));
            }
            catch (NumberFormatException ex)
            {
                // Not a plain int, so try converting to a BigDecimal.
                int toSet = NonTrivialJDBCConversions.DecimalConverter.toUInt16(
                    NonTrivialJDBCConversions.stringToBigDecimal(x), getAndClearListener());
                // Example: "9999999999" overflows int and "1.5" is not an integer, so both take
                // this decimal path.
                if (!conversionSuccessful())
                {
                    handleConversionResult(x, "setString");
                }
                doSet(toSet);
            }
        }
    }

}
