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
 * Converting sink that implements SQL_SMALLINT.
 * This implementation is a JDBC object sink. 
 * The base sink handles Sql Data Engine type conversions, and this sink handles JDBC conversions.
 * The set(Object) method is overridden to catch conversion notices and throw the proper exception.
 */
public abstract class SignedSmallIntJDBCDataSink extends NumberJDBCDataSink<Short>
{
    /**
     * SignedSmallIntJDBCDataSink constructor.
     * @param warningListener The warning listener to be told about conversion notices.
     */
    public SignedSmallIntJDBCDataSink(IWarningListener warningListener)
    {
        super(warningListener);
    }
    
    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException, ConversionFailed
    {
        //If this is a java.lang.Short then we can pass directly into doSet().
        if(toSet == null || toSet instanceof Short)
        {
            // A null goes through as a null Short, so the wrapped sink receives null rather than a
            // zero.
            doSet((Short)toSet);
        }
        else // For everything else, we need to trigger the conversion so it can add metadata in case we get a fractional truncation warning.
        {
            // Any non-Short object goes through the generic converter, which reports truncation or
            // overflow to the freshly cleared listener.
            short asShort = NonTrivialJDBCConversions.objectToShort(toSet, getAndClearListener());
            // Checked every time, unlike the primitive setters, so conversion notices for
            // arbitrary objects get the value and the "set" method name attached.
            handleConversionResult(toSet, "set");
            // Reached only if handleConversionResult did not throw; the converted short is stored.
            doSet(asShort);
        }
    }
    
    /**
     * setByte implementation that upconverts to short and calls setShort.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Widening a byte to a short is lossless, so no conversion check is needed.
        setShort((short)x);
    }
    
    /**
     * setShort implementation that dispatches to doSet.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // The base path for every setter in this class; all narrowing conversions end here after
        // their checks.
        doSet(x);
    }
    
    /**
     * setInt implementation that calls setShort with a boxed/regular override detection.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // The int widens to long; values outside -32768..32767, such as 40000, are flagged by the
        // converter on the listener.
        short toSet = NonTrivialJDBCConversions.LongConverter.toShort(x, getAndClearListener());
        // The result is handled only when the listener reports a problem, so clean conversions
        // skip the extra call.
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setInt");
        }
        setShort(toSet);
    }

    /**
     * setLong implementation that calls setShort with a boxed/regular override detection.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Same range rule as setInt; 70000L does not fit in a short and is flagged.
        short toSet = NonTrivialJDBCConversions.LongConverter.toShort(x, getAndClearListener());
        if(!conversionSuccessful())
        {
            handleConversionResult(x, "setLong");
        }
        setShort(toSet);
    }

    /**
     * setFloat implementation that calls setShort with a boxed/regular override detection.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // A float can lose its fraction or exceed the short range; 3.7f gives a fractional
        // truncation notice and 1e6f gives an overflow.
        short toSet = NonTrivialJDBCConversions.DoubleConverter.toShort(x, getAndClearListener());
        if(!conversionSuccessful() )
        {
            handleConversionResult(x, "setFloat");
        }
        setShort(toSet);
    }

    /**
     * setDouble implementation that calls setShort with a boxed/regular override detection.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Same as setFloat but for a double input.
        short toSet = NonTrivialJDBCConversions.DoubleConverter.toShort(x, getAndClearListener());
        if (!conversionSuccessful())
        {
            handleConversionResult(x, "setDouble");
        }
        setShort(toSet);
    }

    /**
     * setBigDecimal implementation that calls setShort with a boxed/regular override detection.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // A null BigDecimal is stored as SQL NULL and reported as DECIMAL.
        if(x == null)
        {
            setNull(Types.DECIMAL);
        }
        else
        {
            short toSet = NonTrivialJDBCConversions.DecimalConverter.toShort(x, getAndClearListener());
            // Called whether or not the conversion succeeded; the handler decides whether to warn
            // or throw.
            handleConversionResult(x, "setBigDecimal");
            setShort(toSet);
        }
    }
    
    /**
     * setString that parses the string. If the string cannot be parsed as a short, we try pull out a BigDecimal and let the BigDecimal converter handle it.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if(x == null)
        {
            setNull(Types.CHAR);
        }
        else
        {
            // Surrounding whitespace is dropped so " 12 " parses as 12 rather than falling through
            // to the decimal path.
            x = x.trim();
            try 
            {
                setShort(Short.parseShort(x));
            }
            catch(NumberFormatException e)
            {
                // Try to parse the string as a big decimal, which could be a "real" decimal placed in exponent form (i.e. 1E6).
                short toSet = NonTrivialJDBCConversions.DecimalConverter.toShort(NonTrivialJDBCConversions.stringToBigDecimal(x), getAndClearListener());
                // Only the decimal fallback is checked; a direct parseShort success cannot
                // truncate or overflow.
                handleConversionResult(x, "setString");
                // "1E2" fails parseShort, becomes BigDecimal 100 and is stored as 100.
                setShort(toSet);
            }
        }
    }

}
