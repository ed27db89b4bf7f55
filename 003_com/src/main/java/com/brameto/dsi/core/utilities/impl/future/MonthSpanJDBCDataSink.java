package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.IntervalConverter;
import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Types;

/** A {@link ConvertingJDBCDataSink} for month spans. */
public abstract class MonthSpanJDBCDataSink extends ConvertingJDBCDataSink {
    /** The SQL type with which this method is configured. */
    private final int m_sqlType;

    /** The leading field precision with which this method is configured. */
    private final int m_leadingFieldPrecision;

    /**
     * Create a new instance.
     *
     * @param warningListener The warning listener to use.
     * @param meta The metadata describing the type to which data will be set.
     */
    public MonthSpanJDBCDataSink(IWarningListener warningListener,
            TypeMetadata meta) {
        super(warningListener);

        m_sqlType = meta.getType();
        // Only the three month-based interval types are accepted; any other type fails at
        // construction, so every later call can rely on m_sqlType being one of them.
        switch (m_sqlType) {
        // Year, month and year-to-month intervals.
        case 101:
        case 102:
        case 107:
            m_leadingFieldPrecision = meta.getIntervalPrecision();
            // The leading precision must lie between 1 and 9. This is checked only when assertions
            // are enabled.
            assert m_leadingFieldPrecision > 0 && m_leadingFieldPrecision <= 9;
            break;
        default:
            throw new IllegalArgumentException(
                "Unexpected SQL type " + m_sqlType);
        }
    }

    @Override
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

    /**
     * Handle the result of attempting to convert an interval value.
     *
     * @param sourceValue The original value.
     * @param setterMethod The JDBC method from which conversion was attempted.
     * @throws ConversionFailed if the result of conversion indicates a failure.
     */
    protected final void handleConversionResult(Object sourceValue,
            String setterMethod)
            throws ConversionFailed {
        switch (getListener().getStatus()) {
        case FRACTIONAL_TRUNCATION:
            onFractionalTruncation(sourceValue, 0, setterMethod);
            break;
        case OVERFLOW:
            onOverflow(sourceValue, setterMethod);
            break;
        default:
            break;
        }
    }

    /**
     * Set the month span value, converted to a {@link DSIMonthSpan} of the
     * specified type.
     *
     * @param toSet The month span, converted to the required type.
     *
     * @throws ErrorException if there is an error.
     * @throws ConversionFailed if a conversion error occurs.
     */
    protected abstract void doSet(DSIMonthSpan toSet)
            throws ErrorException, ConversionFailed;

    @Override
    public void set(Object toSet)
            throws IncorrectTypeException, ErrorException, ConversionFailed {
        if (null == toSet) {
            // A null value bypasses normalization and goes straight to doSet as a SQL null.
            doSet((DSIMonthSpan) null);
        } else if (!(toSet instanceof DSIMonthSpan)) {
            throw new IncorrectTypeException();
        } else {
            // The span is normalized to the configured interval type and precision. The listener
            // is cleared first so that the status read next comes from this call alone.
            DSIMonthSpan normalized = getIntervalConverter().normalize(
                (DSIMonthSpan) toSet,
                m_sqlType,
                m_leadingFieldPrecision,
                getWarningListener(),
                getAndClearListener());
            // Truncation or overflow is reported against the caller's original value before the
            // normalized span is stored; if reporting throws, nothing is stored.
            handleConversionResult(toSet, "set");
            doSet(normalized);
        }
    }

    @Override
    public void setNull(int sqlType)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        // Null is accepted for character, null, object and the three month-interval types; any
        // other type is rejected.
        switch (sqlType) {
        case -10:
        case -9:
        case -8:
        case Types.LONGVARCHAR:
        case Types.NULL:
        case Types.CHAR:
        case Types.VARCHAR:
        case 101:
        case 102:
        case 107:
        case Types.JAVA_OBJECT:
            doSet((DSIMonthSpan) null);
            break;
        default:
            throw new IncorrectTypeException();
        }
    }

    @Override
    public void setString(String x)
            throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException {
        if (null == x) {
            setNull(Types.CHAR);
        } else {
            // The text is parsed against the configured interval type and precision, and the
            // listener is cleared first so that the next status check reflects this parse alone.
            DSIMonthSpan toSet = NonTrivialJDBCConversions.stringToMonthSpan(
                x,
                m_sqlType,
                getIntervalConverter(),
                m_leadingFieldPrecision,
                getWarningListener(),
                getAndClearListener());
            // The original string is reported in any warning or failure, and the value is stored
            // only after the check passes.
            handleConversionResult(x, "setString");
            doSet(toSet);
        }
    }
}
