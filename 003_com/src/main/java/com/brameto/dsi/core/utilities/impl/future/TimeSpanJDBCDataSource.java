/*
 * Base for data sources that read interval values. The constructor checks the SQL type from the
 * metadata and captures the leading-field and fractional-seconds precisions. Subclasses supply the
 * value through get(). getString formats that value using those three settings and the converter
 * from getIntervalConverter. supportsConversionToRegisteredType decides which registered output
 * parameter types this source may be converted to.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.IntervalConverter;
import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

abstract public class TimeSpanJDBCDataSource extends ConvertingJDBCDataSource
{

    /** The original SQL type given to the constructor. */
    private final int m_sqlType;

    /** The original leading field precision given to the constructor. */
    private final int m_leadingFieldPrecision;

    /**
     * The original maximum number of digits to return in the fractional-second portion of the interval.
     */
    private final int m_fractionalSecondsPrecision;

    /**
     * Any type outside the accepted set is rejected with IllegalArgumentException before either
     * precision is read, so a constructed instance always holds one of the eleven listed codes.
     */
    public TimeSpanJDBCDataSource(final IWarningListener warningListener, final TypeMetadata meta)
    {
        super(warningListener);
        m_sqlType = meta.getType();
        // Only the interval SQL types are accepted:
        switch (m_sqlType)
        {
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
                break;

            default:
                throw new IllegalArgumentException("Unexpected SQL type " + m_sqlType);
        }

        // Leading field precision:
        m_leadingFieldPrecision = meta.getIntervalPrecision();
        // These range checks only run when assertions are enabled: 1 to 9 for the leading
        // precision and 0 to 9 for the fractional precision. Otherwise out-of-range metadata is
        // stored as given.
        assert m_leadingFieldPrecision > 0;
        assert m_leadingFieldPrecision <= 9;

        // Fractional seconds precision:
        m_fractionalSecondsPrecision = meta.getPrecision();
        assert m_fractionalSecondsPrecision >= 0;
        assert m_fractionalSecondsPrecision <= 9;
    }

    final protected int getSqlType()
    {
        return m_sqlType;
    }

    final protected int getLeadingFieldPrecision()
    {
        return m_leadingFieldPrecision;
    }

    final protected int getFractionalSecondsPrecision()
    {
        return m_fractionalSecondsPrecision;
    }

    /**
     * Overridable hook; getString uses whatever converter this returns, which is the shared
     * instance by default.
     */
    protected IntervalConverter getIntervalConverter()
    {
        return IntervalConverter.INSTANCE;
    }

    @Override
    public abstract DSITimeSpan get() throws ErrorException;

    @Override
    public String getString()
        throws ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException
    {
        final DSITimeSpan value = get();
        // A null from get() yields null rather than a formatted string, and the converter is never
        // called.
        if (value == null)
        {
            return null;
        }
        return NonTrivialJDBCConversions.timeSpanToString(value, m_sqlType, getIntervalConverter(),
            m_leadingFieldPrecision, m_fractionalSecondsPrecision);
    }

    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration in_registration)
    {
        // The interval codes listed here, plus 2000, are accepted directly. Any other code is
        // accepted only if isCharType reports it as a character type.
        int sqlType = getSqlTypeFromRegistration(in_registration);
        switch (sqlType)
        {
            case 103:
            case 104:
            case 105:
            case 106:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 2000:
                return true;
            default:
                return isCharType(sqlType);
        }
    }

}
