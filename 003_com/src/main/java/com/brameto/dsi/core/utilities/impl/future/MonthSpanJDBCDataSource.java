package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.IntervalConverter;
import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Types;

/** A {@link ConvertingJDBCDataSource} for month spans. */
public abstract class MonthSpanJDBCDataSource extends ConvertingJDBCDataSource {
    /** The SQL type with which this method is configured. */
    private final int m_sqlType;

    /** The leading field precision with which this method is configured. */
    private final int m_leadingFieldPrecision;

    /**
     * Create a new instance.
     *
     * @param warningListener The warning listener to use.
     * @param meta The metadata describing the type that will be obtained.
     */
    public MonthSpanJDBCDataSource(IWarningListener warningListener,
            TypeMetadata meta) {
        super(warningListener);

        m_sqlType = meta.getType();
        switch (m_sqlType) {
        // Year, month and year-to-month intervals.
        case 101:
        case 102:
        case 107:
            m_leadingFieldPrecision = meta.getIntervalPrecision();
            assert m_leadingFieldPrecision > 0 && m_leadingFieldPrecision <= 9;
            break;
        default:
            throw new IllegalArgumentException(
                "Unexpected SQL type " + m_sqlType);
        }
    }

    /**
     * @return the {@link IntervalConverter} with which this method is
     *         configured. This is implemented to return
     *         {@link IntervalConverter#INSTANCE}; override this to return a
     *         converter of your choice.
     */
    protected IntervalConverter getIntervalConverter() {
        return IntervalConverter.INSTANCE;
    }

    /** @return The SQL type with which this method is configured. */
    protected final int getSqlType() {
        return m_sqlType;
    }

    /**
     * @return The leading field precision with which this method is
     *         configured.
     */
    protected final int getLeadingFieldPrecision() {
        return m_leadingFieldPrecision;
    }

    @Override
    public abstract DSIMonthSpan get() throws ErrorException;

    @Override
    public String getString()
            throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException {
        DSIMonthSpan value = get();
        if (null == value) {
            return null;
        } else {
            // The span is formatted with the same type, converter and precision used by the sink,
            // so the text keeps the configured interval layout.
            return NonTrivialJDBCConversions.monthSpanToString(
                value,
                m_sqlType,
                getIntervalConverter(),
                m_leadingFieldPrecision);
        }
    }

    @Override
    protected boolean supportsConversionToRegisteredType(
            IJDBCExecution.OutputParameterRegistration in_registration) {
        // Besides the three month-interval types and JAVA_OBJECT, only character types are
        // accepted as registered output types.
        int sqlType = getSqlTypeFromRegistration(in_registration);
        switch (sqlType) {
        case 101:
        case 102:
        case 107:
        case Types.JAVA_OBJECT:
            return true;
        default:
            return isCharType(sqlType);
        }
    }
}
