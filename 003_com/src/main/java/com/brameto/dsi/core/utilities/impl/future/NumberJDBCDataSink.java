package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * Abstract class for implementing JDBC data sinks to sit on-top of SQL data sinks and handle converting values to only supported
 * types.
 * Derived classes implement the strongly-typed {@link #doSet} and receive values that have already been converted to the number
 * type; a null value represents SQL NULL.
 *
 * @param <T> the number data type
 * @see ConvertingJDBCDataSink
 */
public abstract class NumberJDBCDataSink<T extends Number>
    extends
        ConvertingJDBCDataSink
{
    /**
     * Receives the value already converted to T; null stands for SQL NULL and is passed through
     * unchanged.
     */
    protected abstract void doSet (final T value) throws ErrorException, ConversionFailed;

    /**
     * Create a new number data sink
     * 
     * @param warning_listener nullable warning listener
     */
    public NumberJDBCDataSink (IWarningListener warning_listener)
    {
        super(warning_listener);
    }

    /**
     * Turns the status left on the listener by the last conversion into a warning or failure;
     * SUCCESS and any other status fall through with no action.
     */
    protected final void handleConversionResult (Object source_value,
                                                 String setterMethod) throws ConversionFailed
    {
        switch (getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                // The 0 is passed as the scale argument to onFractionalTruncation.
                onFractionalTruncation(source_value, 0, setterMethod);
                break;
            case OVERFLOW:
                onOverflow(source_value, setterMethod);
                break;
        }
    }

    /**
     * @return True iff the warning listener just used indicates success.
     */
    protected final boolean conversionSuccessful ()
    {
        return NonTrivialJDBCConversions.ConversionStatus.SUCCESS == getListener().getStatus();
    }

    /**
     * @return True iff the passed in source type is supported by this sink. The source type is what SQL type at the source/origin.
     *         Unsupported source types return false.
     */
    protected boolean isSupportedSourceType (int in_sqlType)
    {
        // Whitelist of java.sql.Types codes accepted by setNull; any code not listed, such as date
        // or time types, is rejected.
        switch (in_sqlType)
        {
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 16:
            case 2000:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setNull (int sql_type) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // A NULL of an unsupported source type is rejected before doSet, so the wrapped sink never
        // sees it.
        if (false == isSupportedSourceType(sql_type))
        {
            throw new IncorrectTypeException();
        }

        doSet(null);
    }

    /*
     * Booleans are set as a byte of 1 or 0.
     */
    @Override
    public void setBoolean (boolean x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Routed through setByte so each subclass applies its own widening; true stores 1, false
        // stores 0.
        setByte(x ? (byte) 1 : (byte) 0);
    }
}
