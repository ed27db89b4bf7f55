/*
 * Adapts a signed tinyint column to the JDBC getters on top of the abstract getByte, which
 * subclasses supply. Every wider type is reached by plain widening, so no getter here needs a
 * conversion check or the warning listener. The object-returning getters map the 0-plus-wasNull
 * pair back to null, while the primitive getters pass the byte through.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
*
* JDBC intermediate class used to implement a signed tinyint.
* It reads the bytes from the Sql Data Engine and returns them as the requested type.
*/
public abstract class SignedTinyIntJDBCDataSource extends NumericJDBCDataSource
{
    /**
     * SignedTinyIntJDBCDataSource constructor.
     * @param warningListener The warning listener to tell about fractional truncation notices
     */
    public SignedTinyIntJDBCDataSource(IWarningListener warningListener)
    {
        super(warningListener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Byte get() throws ErrorException
    {
        try
        {
            final byte result = getByte();
            // A stored 0 has wasNull false and stays Byte 0. Only a 0 with wasNull set becomes
            // null.
            if(result == 0 && wasNull())
            {
                return null;
            }
            return result;
        }
        catch (ErrorException e)
        {
            // Rethrown unchanged so that only other exceptions reach the wrapping catch below.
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
    public String getString() throws ErrorException, IncorrectTypeException, SQLException
    {
        final byte result = getByte();
        if(result == 0 && wasNull())
        {
            return null;
        }
        return Byte.toString(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean() throws ErrorException, IncorrectTypeException, SQLException
    {
        // Any nonzero value, including negatives such as -128, maps to true. wasNull is not
        // consulted here.
        return getByte() != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract byte getByte() throws ErrorException, SQLException;

    /**
     * {@inheritDoc}
     */
    @Override
    public short getShort() throws ErrorException, IncorrectTypeException, SQLException
    {
        // Every byte value in -128..127 fits exactly in a short, int, long, float and double, so
        // the widening getters in this class need no overflow handling.
        return (short)getByte();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt() throws ErrorException, IncorrectTypeException, SQLException
    {
        return getByte();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong() throws ErrorException, IncorrectTypeException, SQLException
    {
        return getByte();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getFloat() throws ErrorException, IncorrectTypeException, SQLException
    {
        return getByte();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble() throws ErrorException, IncorrectTypeException, SQLException
    {
        return getByte();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        byte result = getByte();
        if(result == 0 && wasNull())
        {
            return null;
        }
        // BigDecimal.valueOf widens the byte to long and gives scale 0, so -5 becomes BigDecimal
        // -5.
        return BigDecimal.valueOf(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getObject() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // The byte is widened to int, so getObject returns an Integer rather than a Byte; for
        // example, byte 12 comes back as Integer 12.
        final int maybeNull = getByte();
        if(maybeNull == 0 && wasNull())
        {
            return null;
        }
        return maybeNull;
    }
}
