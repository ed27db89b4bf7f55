/*
 * Adapts a signed smallint column to the JDBC getters. Every other getter calls the abstract
 * getShort, which subclasses supply and which signals a null column as 0 with wasNull set. The
 * object-returning getters (get, getString, getBigDecimal, getObject) turn that 0-plus-wasNull
 * pair back into null, while the primitive getters widen the short directly. Only getByte narrows,
 * so only it runs a checked conversion, reading the status from the warning listener it passed to
 * that conversion.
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
*
* JDBC intermediate class used to implement a signed smallint.
* It reads the shorts from the Sql Data Engine and then uses JDBC conversion functions to convert the short to the
* requested type.
*/
public abstract class SignedSmallIntJDBCDataSource extends NumericJDBCDataSource
{
    /**
     * SignedSmallIntJDBCDataSource constructor.
     * @param warningListener The warning listener to tell about fractional truncation notices
     */
    public SignedSmallIntJDBCDataSource(IWarningListener warningListener)
    {
        super(warningListener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Short get() throws ErrorException
    {
        try
        {   
            short result = getShort();
            // Both tests are needed. A stored 0 has wasNull false and must come back as Short 0,
            // while a null column also reads as 0. Testing the value first skips the wasNull call
            // for every nonzero result.
            if(result == 0 && wasNull())
            {
                return null;
            }
            return result;
        }
        catch (ErrorException e)
        {
            // Rethrown unchanged so the catch-all below does not wrap it in a RuntimeException.
            throw e;
        }
        catch (Exception e)
        {   
            // Other checked exceptions are wrapped because get() declares only ErrorException.
            throw new RuntimeException(e);          
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final short value = getShort();
        if(value == 0 && wasNull())
        {
            return null;
        } 
        return Short.toString(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Any nonzero value, negatives included, maps to true, so -1 gives true and 0 gives false.
        // wasNull is not consulted here.
        return getShort() != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final short value = getShort();
        
        // The status switched on below is read from the listener obtained here, so it describes
        // this conversion.
        byte result = NonTrivialJDBCConversions.LongConverter.toByte(value, getAndClearListener());
        switch(getListener().getStatus())
        {
            // A short has no fractional part, so this status cannot arise from a whole-number
            // input. It is treated as an internal error rather than a user warning.
            case FRACTIONAL_TRUNCATION:
                throw new RuntimeException("Unexpected fractional truncation!");
            // Example: 300 lies outside the byte range -128..127, so the conversion reports
            // OVERFLOW and onOverflow is given the source value 300 and the name getByte.
            case OVERFLOW:
                onOverflow(value, "getByte");
                break;
            default:
                break;
        }
        
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract short getShort() throws ErrorException, SQLException;

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Widening a short to int, long, float or double is exact for every value, so these
        // getters need no listener check. They return whatever getShort returned, without
        // consulting wasNull.
        return getShort();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        return getShort();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        return getShort();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        return getShort();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final short result =  getShort();
        if(result == 0 && wasNull())
        {
            return null;
        }
        // new BigDecimal(int) is exact with scale 0, so -42 gives BigDecimal -42.
        return new BigDecimal(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getObject() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // The value is held in an int, so a non-null result is boxed as an Integer, not a Short;
        // for example, 7 is returned as Integer 7.
        final int maybeNull = getShort();
        if(maybeNull == 0 && wasNull())
        {
            return null;
        }
        return maybeNull;
    }
}
