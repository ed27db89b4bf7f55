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
 * Converting sink that implements SQL_TINYINT
 *
 */
public abstract class SignedTinyIntJDBCDataSink extends NumberJDBCDataSink<Byte>
{
    /**
     * SignedTinyIntJDBCDataSink constructor.
     * @param warningListener The warning listener to be told about conversion notices.
     */
    public SignedTinyIntJDBCDataSink(IWarningListener warningListener)
    {
        super(warningListener);
    }
    
    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException, ConversionFailed
    {   //If this is a byte then we can pass directly into doSet(), then if this is a number we trigger the upconvert so we can add metatdata
        //on fractional truncation / overflow / etc. -- but for anything else, we throw an exception.
        if(toSet == null || toSet instanceof Byte)
        {
            // A null is passed through as a null Byte, so the sink stores NULL.
            doSet((Byte)toSet);
        }
        else if(toSet instanceof Number)
        {
            // Only Number types are converted; anything else is rejected below with no conversion
            // attempt.
            byte asByte = NonTrivialJDBCConversions.objectToByte(toSet, getAndClearListener());
            handleConversionResult(toSet, "set");
            doSet(asByte);
        }
        else 
        {
            // Unlike the smallint sink, non-numeric objects such as strings are refused here.
            throw new IncorrectTypeException();
        }
    }
    
    /**
     * setByte implementation that dispatches to doSet.
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // The base path for every setter in this class; all narrowing conversions end here after
        // their checks.
        doSet(x);
    }
    
    
    /**
     * setShort implementation that calls setByte
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // A short outside -128..127, such as 300, is flagged as an overflow by the converter.
        byte toSet = NonTrivialJDBCConversions.LongConverter.toByte(x, getAndClearListener());
        if(!conversionSuccessful())
        {
            handleConversionResult(x, "setShort");
        }
        setByte(toSet);
    }

    /**
     * setInt implementation that calls setByte
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Same byte range rule as setShort, applied to an int.
        byte toSet = NonTrivialJDBCConversions.LongConverter.toByte(x, getAndClearListener());
        if(!conversionSuccessful())
        {
            handleConversionResult(x, "setInt");
        }
        setByte(toSet);
    }

    /**
     * setLong implementation that calls setByte
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Same byte range rule, applied to a long.
        byte toSet = NonTrivialJDBCConversions.LongConverter.toByte(x, getAndClearListener());
        if(!conversionSuccessful())
        {
            handleConversionResult(x, "setLong");
        }
        setByte(toSet);
    }

    /**
     * setFloat implementation that calls setByte
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // A float can truncate or overflow; 2.5f gives fractional truncation and 500f gives an
        // overflow.
        byte toSet = NonTrivialJDBCConversions.DoubleConverter.toByte(x, getAndClearListener());
        if(!conversionSuccessful())
        {
            handleConversionResult(x, "setFloat");
        }
        setByte(toSet);
    }
    /**
     * setDouble implementation that calls setByte
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Same as setFloat but for a double input.
        byte toSet = NonTrivialJDBCConversions.DoubleConverter.toByte(x, getAndClearListener());
        if(!conversionSuccessful())
        {
            handleConversionResult(x, "setDouble");
        }
        setByte(toSet);
    }


    /**
     * setBigDecimal implementation that calls setByte
     * {@inheritDoc}
     * @throws ConversionFailed 
     */
    @Override
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if(x == null)
        {
            // A null BigDecimal is stored as SQL NULL and reported as DECIMAL.
            setNull(Types.DECIMAL);
        }
        else
        {
            byte toSet = NonTrivialJDBCConversions.DecimalConverter.toByte(x, getAndClearListener());
            // Always called; the handler decides whether the notice becomes a warning or an
            // exception.
            handleConversionResult(x, "setBigDecimal");
            setByte(toSet);
        }
    }

    /**
     * setString implementation that calls setByte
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
            // Whitespace is trimmed so padded numeric text still takes the fast parseByte path.
            x = x.trim();
            try 
            {
                setByte(Byte.parseByte(x));
            }
            catch(NumberFormatException e)
            {
                //try to parse the string as a big decimal, which could be a 
                //"real" decimal placed in exponent form (i.e. 1E6)
                byte toSet = NonTrivialJDBCConversions.DecimalConverter.toByte(NonTrivialJDBCConversions.stringToBigDecimal(x), getAndClearListener());
                // Reached only on the decimal fallback; "1E1" gives 10, while "1E6" overflows and
                // is reported here.
                handleConversionResult(x, "setString");
                setByte(toSet);
            }
        }
    }

}
