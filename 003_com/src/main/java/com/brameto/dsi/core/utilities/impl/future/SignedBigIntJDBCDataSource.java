package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Base data source implementation for signed big int (long) data
 * <p>
 * Simply override {@link #getLong()} to provide the long data and flag the "was null" status. All other types are handled
 * by this super class for you.
 */
public abstract class SignedBigIntJDBCDataSource
    extends
        NumericJDBCDataSource
{

    public SignedBigIntJDBCDataSource (IWarningListener warning_listener)
    {
        super(warning_listener);
    }

    /**
     * Provides the value as a strongly-typed long.
     *
     * @return the value as a long, or 0 if sql null. Implementations flag the "was null" status so that {@link #wasNull()}
     *         reports it.
     * @throws ErrorException for connector errors (dependent on implementation), will be propagated
     * @throws SQLException for SQL errors (dependent on implementation), will be propagated
     */
    @Override
    public abstract long getLong () throws ErrorException, SQLException;

    /**
     * Handle the warning status of the last conversion
     * 
     * @param in_valueJustSet the source value that was converted
     * @param getterMethod the name of the getter method for intelligible warning messages.
     * @throws ConversionFailed if the listener is synchronous and an overflow has occurred.
     */
    protected final void handleConversionResult (long in_valueJustSet,
                                                 String getterMethod) throws ConversionFailed
    {
        // Only OVERFLOW is expected when narrowing a long; any other status besides
        // FRACTIONAL_TRUNCATION is ignored.
        switch (this.getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                // A long source never has a fractional part.
                throw new RuntimeException("Unexpected fractional truncation!");
            case OVERFLOW:
                onOverflow(in_valueJustSet, getterMethod);
                break;
        }
    }

    @Override
    public Long get () throws ErrorException
    {
        try
        {
            final long result = this.getLong();
            // A 0 result is only NULL when wasNull is set, so wasNull is read only for 0, straight
            // after getLong.
            if (0 == result && this.wasNull())
            {
                return null;
            }
            return result;
        }
        catch (ErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Other checked exceptions from getLong are wrapped unchecked because get declares only
            // ErrorException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = this.getLong();
        if (0 == value && this.wasNull())
        {
            return null;
        }
        return Long.toString(value);
    }

    /**
     * SQL NULL reads as 0 and so yields false.
     */
    @Override
    public boolean getBoolean () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Any non-zero number is true
        return this.getLong() != 0L;
    }

    @Override
    public byte getByte () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = this.getLong();
        // Narrowing may overflow, for example 300 to byte; the listener is cleared first so the
        // status reflects only this call.
        final byte result = NonTrivialJDBCConversions.LongConverter.toByte(value, getAndClearListener());
        handleConversionResult(value, "getByte");
        return result;
    }

    @Override
    public short getShort () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = this.getLong();
        final short result = NonTrivialJDBCConversions.LongConverter.toShort(value, getAndClearListener());
        handleConversionResult(value, "getShort");
        return result;
    }

    @Override
    public int getInt () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = this.getLong();
        final int result = NonTrivialJDBCConversions.LongConverter.toInt(value, getAndClearListener());
        handleConversionResult(value, "getInt");
        return result;
    }

    @Override
    public float getFloat () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Implicit widening; a long above 2^24 in magnitude may lose precision as a float without
        // any warning.
        return this.getLong();
    }

    @Override
    public double getDouble () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Longs above 2^53 in magnitude may be rounded as a double without any warning.
        return this.getLong();
    }

    @Override
    public BigDecimal getBigDecimal () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final long value = this.getLong();
        if (0L == value && this.wasNull())
        {
            return null;
        }
        // Exact for every long value.
        return BigDecimal.valueOf(value);
    }

}
