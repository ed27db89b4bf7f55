package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Utility class for implementing a data sink where the JDBC type is a {@link BigDecimal}.
 * 
 */
public abstract class DecimalJDBCDataSink extends NumberJDBCDataSink<BigDecimal>
{
    /**
     * The number of digits in a maximum byte; used for performance.
     */
    private static final int MAX_BYTE_DIGITS = 3;
    /**
     * The number of digits in a maximum short; used for performance.
     */
    private static final int MAX_SHORT_DIGITS = 5;
    /**
     * The number of digits in a maximum int; used for performance.
     */
    private static final int MAX_INT_DIGITS = 10;
    /**
     * The number of digits in a maximum long; used for performance.
     */
    private static final int MAX_LONG_DIGITS = 19;

    /**
     * The precision of the underlying data type.
     */
    private final short m_precision;
    /**
     * The scale of the underlying data type.
     */
    private final short m_scale;

    /**
     * Constructor.
     * 
     * @param in_listener
     *            The data conversion warning listener.
     * @param in_meta
     *            The type metadata of the column.
     */
    public DecimalJDBCDataSink(IWarningListener in_listener, TypeMetadata in_meta)
    {
        super(in_listener);

        m_precision = in_meta.getPrecision();
        m_scale = in_meta.getScale();
        if (m_precision <= 0)
        {
            throw new IllegalArgumentException("Precision must be positive");
        }
        if (m_scale < 0)
        {
            throw new IllegalArgumentException("Scale must be non-negative");
        }
        if (m_scale > m_precision)
        {
            throw new IllegalArgumentException("Scale cannot be greater than precision");
        }
    }

    protected final int getPrecision()
    {
        return m_precision;
    }

    protected final int getScale()
    {
        return m_scale;
    }

    /**
     * Fits the value to the column precision and scale, reports truncation or overflow, then
     * stores the adjusted value.
     */
    protected void setFromBigDecimal(BigDecimal in_toSet, String in_setterMethod) throws ErrorException,
        ConversionFailed
    {
        assert in_toSet != null;

        // The listener is cleared before the check so the status read next belongs to this
        // conversion only.
        BigDecimal toActuallySet = NonTrivialJDBCConversions.checkPrecisionAndLimitScale(in_toSet, m_precision, m_scale,
            getAndClearListener());

        switch (getListener().getStatus())
        {
            case FRACTIONAL_TRUNCATION:
                // Both handlers may throw ConversionFailed; if they return, the adjusted value is
                // still stored.
                onFractionalTruncation(in_toSet, m_scale, in_setterMethod);
                break;

            case OVERFLOW:
                onOverflow(in_toSet, in_setterMethod);
                break;

            default:
                break;
        }

        doSet(toActuallySet);
    }

    /**
     * {@inheritDoc}
     */
    public void set(Object in_toSet) throws IncorrectTypeException, ConversionFailed, ErrorException
    {
        if (in_toSet == null)
        {
            doSet(null);
        }
        else if (in_toSet instanceof BigDecimal)
        {
            setFromBigDecimal((BigDecimal)in_toSet, "set"); //$NON-NLS-1$
        }
        else if (in_toSet instanceof BigInteger)
        {
            setFromBigDecimal(new BigDecimal((BigInteger)in_toSet), "set"); //$NON-NLS-1$
        }
        else if (in_toSet instanceof Number)
        {
            // Other Number types go through toString so a float or double keeps its printed
            // decimal digits, for example 0.1 becomes 0.1 and not the long binary expansion.
            setFromBigDecimal(new BigDecimal(in_toSet.toString()), "set"); //$NON-NLS-1$
        }
        else
        {
            throw new IncorrectTypeException();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setByte(byte x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        BigDecimal toSet = BigDecimal.valueOf(x);
        // A byte has at most 3 digits, so with 3 or more integer digits (precision minus scale) it
        // always fits and the check is skipped; for example precision 2 still checks 127.
        if ((m_precision - m_scale) < MAX_BYTE_DIGITS)
        {
            setFromBigDecimal(toSet, "setByte"); //$NON-NLS-1$
        }
        else
        {
            doSet(toSet);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setShort(short x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        BigDecimal toSet = BigDecimal.valueOf(x);
        if ((m_precision - m_scale) < MAX_SHORT_DIGITS)
        {
            setFromBigDecimal(toSet, "setShort"); //$NON-NLS-1$
        }
        else
        {
            doSet(toSet);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setInt(int x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        BigDecimal toSet = BigDecimal.valueOf(x);
        if ((m_precision - m_scale) < MAX_INT_DIGITS)
        {
            setFromBigDecimal(toSet, "setInt"); //$NON-NLS-1$
        }
        else
        {
            doSet(toSet);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setLong(long x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        BigDecimal toSet = BigDecimal.valueOf(x);
        // With 19 or more integer digits (precision minus scale) any long fits unchecked; below
        // that the check can report overflow.
        if ((m_precision - m_scale) < MAX_LONG_DIGITS)
        {
            setFromBigDecimal(toSet, "setLong"); //$NON-NLS-1$
        }
        else
        {
            doSet(toSet);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setFloat(float x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Floats and doubles are always checked, since they can carry fractional digits beyond the
        // scale.
        setFromBigDecimal(BigDecimal.valueOf(x), "setFloat"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public void setDouble(double x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        setFromBigDecimal(BigDecimal.valueOf(x), "setDouble"); //$NON-NLS-1$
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
            setFromBigDecimal(x, "setBigDecimal"); //$NON-NLS-1$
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
            BigDecimal asBD;
            try
            {
                // Surrounding whitespace is allowed; any other text that BigDecimal cannot parse
                // becomes ConversionFailed.
                asBD = new BigDecimal(x.trim());
            }
            catch (NumberFormatException e)
            {
                throw new ConversionFailed(e);
            }

            setFromBigDecimal(asBD, "setString"); //$NON-NLS-1$
        }
    }

}
