/*
 * Writes double-valued data. Every typed setter and set(Object) ends in the abstract doSet(Double)
 * that subclasses implement. Integer, float and BigDecimal inputs are converted to double, and
 * strings are trimmed and parsed. A null BigDecimal becomes setNull with DECIMAL and a null string
 * becomes setNull with CHAR. No precision or range check is made on any input.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Utility class for implementing an {@link ISqlDataSink} where the JDBC type is a double.
 * 
 */
public abstract class DoubleJDBCDataSink extends NumberJDBCDataSink<Double>
{
    public DoubleJDBCDataSink(IWarningListener in_listener)
    {
        super(in_listener);
    }

    /**
     * {@inheritDoc}
     */
    public void set(Object in_toSet) throws IncorrectTypeException, ErrorException
    {
        // This method does not declare ConversionFailed, so any ConversionFailed raised while
        // storing is rethrown below as an unchecked RuntimeException.
        try
        {
            if (in_toSet == null)
            {
                doSet((Double)null);
            }
            else if (in_toSet instanceof Double)
            {
                doSet((Double)in_toSet);
            }
            else if (in_toSet instanceof Number)
            {
                // Other Number types go through doubleValue, so a long above 2^53 loses precision.
                // For example, 9007199254740993L is stored as 9007199254740992.0.
                doSet(((Number)in_toSet).doubleValue());
            }
            else
            {
                // Non-numeric objects, Strings included, are rejected here instead of being parsed
                // as setString does.
                throw new IncorrectTypeException();
            }
        }
        catch (ConversionFailed e)
        {
            throw new RuntimeException("Should never happen!", e); //$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Widening a byte to double is exact, and the same holds for short, int and float below.
        setDouble(x);
    }

    /**
     * {@inheritDoc}
     */
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setDouble(x);
    }

    /**
     * {@inheritDoc}
     */
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setDouble(x);
    }

    /**
     * {@inheritDoc}
     */
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // A long that needs more than 53 bits of precision is rounded by the widening to double.
        setDouble(x);
    }

    /**
     * {@inheritDoc}
     */
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setDouble(x);
    }

    /**
     * {@inheritDoc}
     */
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        doSet(x);
    }

    /**
     * {@inheritDoc}
     */
    public void setBigDecimal(BigDecimal x) throws IncorrectTypeException, ConversionFailed, SQLException,
        ErrorException
    {
        if (x == null)
        {
            setNull(Types.DECIMAL);
        }
        else
        {
            // doubleValue may round, and it gives infinity when x is beyond double range; no
            // warning is raised.
            setDouble(x.doubleValue());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (x == null)
        {
            setNull(Types.CHAR);
        }
        else
        {
            try
            {
                // Trimming lets padded input such as " 1.5 " parse. Unparseable text is reported
                // as ConversionFailed.
                setDouble(Double.parseDouble(x.trim()));
            }
            catch (NumberFormatException e)
            {
                throw new ConversionFailed(e);
            }
        }
    }
}
