/*
 * Serves an unsigned 32-bit value, held in a long, through every JDBC getter type. Each getter
 * reads through getAndCheck, which calls the subclass's getLong and asserts the range, so getLong
 * must set wasNull before it returns. A NULL arrives as 0 with wasNull set: getters that return
 * objects map that case to null, while primitive getters see 0. The narrowing getters call
 * onOverflow when the value is above the target type's maximum.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The intermediate datatype for this source is long, as there is no primitive unsigned int type.
 */
public abstract class UnsignedIntJDBCDataSource extends NumericJDBCDataSource
{
    /**
     * This is 2^32, the bound used by the assertion in getAndCheck.
     */
    private static final long TWO_TO_32 = 4294967296L;

    public UnsignedIntJDBCDataSource(IWarningListener warningListener)
    {
        super(warningListener);
    }

    @Override
    public Long get() throws ErrorException
    {
        try
        {
            long value = getAndCheck();
            // The value is 0 both for a stored zero and for a NULL, so wasNull is consulted only
            // in that case.
            if(value == 0 && wasNull())
            {
                return null;
            }
            else
            {
                return value;
            }
        }
        catch(ErrorException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // get declares only ErrorException, so other checked failures such as SQLException are
            // wrapped unchecked.
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = getAndCheck();
        if(value == 0 && wasNull())
        {
            return null;
        }
        else
        {
            return Long.toString(value);
        }
    }
    
    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // A NULL reads as 0 and so gives false.
        return getAndCheck() != 0;
    }

    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = getAndCheck();
        if(result > Byte.MAX_VALUE)
        {
            onOverflow(result, "getByte");
        }
        // The cast keeps only the low 8 bits, so reaching it with 200 gives -56.
        return (byte) result;
    }

    @Override
    public short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = getAndCheck();
        if(result > Short.MAX_VALUE)
        {
            onOverflow(result, "getShort");
        }
        return (short) result;
    }

    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long result = getAndCheck();
        if(result > Integer.MAX_VALUE)
        {
            onOverflow(result, "getInt");
        }
        return (int) result;
    }

    @Override
    public abstract long getLong() throws ErrorException, SQLException;

    protected final long getAndCheck() throws ErrorException, SQLException
    {
        final long result = getLong();
        // This is checked only when assertions are enabled.
        assert result >= 0 && result <= TWO_TO_32;
        return result;
    }

    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Widening to float can round: 4294967295 becomes 4.294967296E9 because a float keeps 24
        // bits of precision.
        return getAndCheck();
    }

    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        return getAndCheck();
    }

    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = getAndCheck();
        if(value == 0 && wasNull())
        {
            return null;
        }
        else
        {
            return new BigDecimal(value);
        }
    }
    
    /**
     * Returns an Integer when the value fits in an int, a Long otherwise, and null for null values.
     */
    @Override
    public Object getObject() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = getAndCheck();
        if(value == 0 && wasNull())
        {
            return null;
        }
        else if(value <= Integer.MAX_VALUE)
        {
            // Example: 5 comes back as an Integer and 3000000000 as a Long.
            return (int) value;
        }
        else
        {
            return value;
        }
    }
}
