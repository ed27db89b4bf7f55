package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Data source for unsigned BIGINT values.  The value is held internally as a signed long; negative longs stand
 * for values of 2^63 and above, and are mapped back by adding 2^64.
 */
public abstract class UnsignedBigIntJDBCDataSource extends NumericJDBCDataSource
{
    /**
     * 2^64 = 18446744073709551616; adding it to a negative long recovers the unsigned value, e.g.
     * -1 maps to 18446744073709551615.
     */
    private static final BigInteger s_twoTo64 = BigInteger.valueOf(2L).pow(64);

    /**
     * ctor; see superclass.
     * @param warningListener
     */
    public UnsignedBigIntJDBCDataSource(IWarningListener warningListener)
    {
        super(warningListener);
    }


    /**
     * Reacts to the listener's conversion status: overflow is reported, fractional truncation is unexpected.
     */
    protected final void handleConversionResult(long source, String conversionMethod) throws ConversionFailed
    {
        // Any other status, including no problem, falls through and the conversion result stands.
        switch(getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                throw new RuntimeException("Unexpected fractional truncation!");
            case OVERFLOW:
                // The source is first mapped back to its unsigned form, so the overflow report
                // shows the value the user sees rather than the raw negative long.
                onOverflow(toNumber(source), conversionMethod);
                break;
        }        
    }

    /**
     * @return the value as a signed long; 0 with wasNull() set when the value is null.
     * @throws ErrorException
     */
    protected abstract long doGet() throws ErrorException; 
    
    /**
     * Conversion to Java object is get().
     */
    @Override
    public Number get() throws ErrorException
    {
        try
        {
            final long value = doGet();
            // A null is stored as 0, so the wasNull() check is needed only when the value is 0; a
            // real 0 has wasNull() false.
            if(value == 0 && wasNull())
            {
                return null;
            }
            else
            {
                return toNumber(value);
            }
        }
        catch(ErrorException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // get() declares only ErrorException, so any other failure is wrapped unchecked
            // here.
            throw new RuntimeException(e);
        }
    }

    protected final Number toNumber(long value)
    {
        // Non-negative longs are already the correct unsigned value; only the upper half of the
        // range needs a BigInteger.
        if(value < 0)
        {
            return negativeToUnsigned(value);
        }
        else
        {
            // The caller may receive either a Long or a BigInteger, depending on whether the value
            // is below 2^63.
            return value; // auto boxing; return type Number allows it.
        }
    }
    
    protected final BigInteger negativeToUnsigned(long negative)
    {
        assert negative < 0;
        // Example: -9223372036854775808 + 2^64 = 9223372036854775808, which is 2^63.
        return BigInteger.valueOf(negative).add(s_twoTo64);
    }

    /**
     * Conversion to Java string; null values give null.
     * @return
     * @throws ErrorException
     * @throws IncorrectTypeException
     * @throws ConversionFailed
     * @throws SQLException
     */
    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = doGet();
        if(value == 0 && wasNull())
        {
            return null;
        }
        else
        {
            if(value < 0)
            {
                return negativeToUnsigned(value).toString();
            }
            else
            {
                return Long.toString(value);
            }
        }
    }

    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // A null reads as 0 here, so it gives false.
        return doGet() != 0;
    }

    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = doGet();
        // A negative long stands for a value of 2^63 or more, so it always overflows a byte.
        if(result > Byte.MAX_VALUE || result < 0)
        {
            onOverflow(result, "getByte");
        }
        return (byte) result;
    }

    @Override
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = doGet();
        if(result > Short.MAX_VALUE || result < 0)
        {
            onOverflow(result, "getShort");
        }
        return (short) result;
    }

    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = doGet();
        if(result > Integer.MAX_VALUE || result < 0)
        {
            onOverflow(result, "getInt");
        }
        return (int) result;
    }

    @Override
    public long getLong() throws ErrorException, SQLException, ConversionFailed
    {
        final long result = doGet();
        if(result < 0)
        {
            // Negative longs exceed Long.MAX_VALUE as unsigned values, so they are reported as
            // overflow using the true value; the raw negative long is still returned after
            // onOverflow.
            onOverflow(negativeToUnsigned(result), "getLong");
        }
        return result;
    }

    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        return (float) getDouble();
    }

    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = doGet();
        if(result < 0)
        {
            // The double conversion may round, since values near 2^64 have more digits than a
            // double can hold exactly.
            return negativeToUnsigned(result).doubleValue();
        }
        return result;
    }

    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = doGet();
        if(result == 0 && wasNull())
        {
            return null;
        }
        else
        {
            if(result < 0)
            {
                return new BigDecimal(negativeToUnsigned(result));
            }
            else
            {
                return BigDecimal.valueOf(result);
            }
        }
    }
}
