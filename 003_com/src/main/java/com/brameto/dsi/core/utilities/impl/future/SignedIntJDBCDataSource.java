package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Base data source implementation for signed integer (int) data
 * <p>
 * Simply override {@link #getInt()} to provide the int data and flag the "was null" status. All other types are handled
 * by this super class for you.
 */
public abstract class SignedIntJDBCDataSource
    extends
        NumericJDBCDataSource
{

    public SignedIntJDBCDataSource (IWarningListener warning_listener)
    {
        super(warning_listener);
    }

    /**
     * Provides the value as a strongly-typed int.
     *
     * @return the value as an int, or 0 if sql null. Implementations flag the "was null" status so that {@link #wasNull()}
     *         reports it.
     * @throws ErrorException for connector errors (dependent on implementation), will be propagated
     * @throws SQLException for SQL errors (dependent on implementation), will be propagated
     */
    @Override
    public abstract int getInt () throws ErrorException, SQLException;

    /**
     * Handle the warning status of the last conversion
     * 
     * @param in_valueJustSet the source value that was converted
     * @param getterMethod the name of the getter method for intelligible warning messages.
     * @throws ConversionFailed if the listener is synchronous and an overflow has occurred.
     */
    protected final void handleConversionResult (int in_valueJustSet,
                                                 String getterMethod) throws ConversionFailed
    {
        // Only OVERFLOW is expected when narrowing an int; any other status besides
        // FRACTIONAL_TRUNCATION is ignored.
        switch (this.getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                // An int source never has a fractional part.
                throw new RuntimeException("Unexpected fractional truncation!");
            case OVERFLOW:
                onOverflow(in_valueJustSet, getterMethod);
                break;
        }
    }

    @Override
    public Integer get () throws ErrorException
    {
        try
        {
            final int result = this.getInt();
            // A 0 result is only NULL when wasNull is set; it is checked straight after getInt,
            // which sets the flag.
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
            // Other checked exceptions are wrapped unchecked to fit the narrower signature.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getString () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final int value = this.getInt();
        if (0 == value && this.wasNull())
        {
            return null;
        }
        return Integer.toString(value);
    }

    @Override
    public boolean getBoolean () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Any non-zero number is true
        return this.getInt() != 0;
    }

    @Override
    public byte getByte () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final int value = this.getInt();
        // The int is widened to long for the shared converter; for example 200 overflows a byte.
        final byte result = NonTrivialJDBCConversions.LongConverter.toByte(value, getAndClearListener());
        handleConversionResult(value, "getByte");
        return result;
    }

    @Override
    public short getShort () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final int value = this.getInt();
        final short result = NonTrivialJDBCConversions.LongConverter.toShort(value, getAndClearListener());
        handleConversionResult(value, "getShort");
        return result;
    }

    @Override
    public long getLong () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // No conversions needed here, we can always get long from int
        return this.getInt();
    }

    /**
     * ints above 2^24 in magnitude may round as a float despite the widening.
     */
    @Override
    public float getFloat () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Widening conversion from int, no overflow check needed
        return this.getInt();
    }

    @Override
    public double getDouble () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // No conversions needed here, we can always get double from int
        return this.getInt();
    }

    @Override
    public BigDecimal getBigDecimal () throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        final int value = this.getInt();
        if (0L == value && this.wasNull())
        {
            return null;
        }
        // Exact; SQL NULL returns null instead of zero.
        return new BigDecimal(value);
    }

}
