package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.IntervalConverter;
import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
* Implementation of DataSink to handle setting by sources of INTERVAL types.
*
*/
public abstract class TimeSpanJDBCDataSink extends ConvertingJDBCDataSink {

    /**
     * The destination interval SQL type.
     */
    private final int m_sqlType;

    /**
     * The leading field precision for the destination type.
     */
    private final int m_leadingFieldPrecision;

    /**
     * The fractional second precision for the destination type.
     */
    private final int m_fractionalSecondsPrecision;

    /**
     * Creates a new TimeSpanJDBCDataSink with the given warning listener and meta data. Converts
     * timestamps to datatypes of this type, assumes a JDBC model to the data sink.
     *
     * @param warningListener
     *        The listener for warnings.
     * @param meta
     *        Meta data for destination type (declares leading field precision, fractional second
     *        precision).
     */
    public TimeSpanJDBCDataSink (IWarningListener warningListener , TypeMetadata meta) {
        super(warningListener);
        m_sqlType = meta.getType();
        // Only the interval types 103 to 113 are accepted; any other type fails at construction.
        switch (m_sqlType) {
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
            case 113: {
                break;
            }
            default: {
                throw new IllegalArgumentException("Unexpected SQL type " + m_sqlType);
            }
        }
        m_leadingFieldPrecision = meta.getIntervalPrecision();
        m_fractionalSecondsPrecision = meta.getPrecision();

        // Leading precision must be 1 to 9 and fractional precision 0 to 9, as SQL intervals
        // allow.
        assert m_leadingFieldPrecision > 0 && m_leadingFieldPrecision <= 9;
        assert m_fractionalSecondsPrecision >= 0 && m_fractionalSecondsPrecision <= 9;
    }

    @Override
    protected IntervalConverter getIntervalConverter () {
        return IntervalConverter.INSTANCE;
    }

    /**
     * @return The destination interval SQL type.
     */
    protected final int getSqlType () {
        return m_sqlType;
    }

    /**
     * @return The leading field precision for the destination type.
     */
    protected final int getLeadingFieldPrecision () {
        return m_leadingFieldPrecision;
    }

    /**
     * @return The fractional second precision for the destination type.
     */
    protected final int getFractionalSecondsPrecision () {
        return m_fractionalSecondsPrecision;
    }

    /**
     * Handles the result from a conversion, by creating a warning if the conversion was not
     * perfect.
     *
     * @param sourceValue
     *        The source value.
     * @param setterMethod
     *        Description of the current setter, if an error occurs. (e.g. "setInt")
     * @throws ConversionFailed
     */
    protected final void handleConversionResult (Object sourceValue, String setterMethod)
        throws
            ConversionFailed {

        switch (getListener().getStatus()) {
            case FRACTIONAL_TRUNCATION: {
                // Scale 0 is passed because the interval precision is already applied by the
                // converter.
                onFractionalTruncation(sourceValue, 0, setterMethod);
                break;
            }

            case OVERFLOW: {
                onOverflow(sourceValue, setterMethod);
                break;
            }

            default: {
                break;
            }
        }

        return;
    }

    /**
     * Sets the timespan to the data sink.
     *
     * @param toSet
     *        The object. The type is guaranteed to match the destination type (e.g. a YTM sink
     *        will only ever be given a YTM).
     * @throws ErrorException
     * @throws ConversionFailed
     */
    abstract protected void doSet (/* @Nullable */DSITimeSpan toSet)
        throws
            ErrorException,
            ConversionFailed;

    /**
     * {@inheritDoc}
     *
     * @see DataSink#set(Object)
     */
    @Override
    public void set (/* @Nullable */Object toSet)
        throws
            IncorrectTypeException,
            ErrorException,
            ConversionFailed {

        if (toSet == null) {
            doSet(null);
        }
        else {
            if (!(toSet instanceof DSITimeSpan)) {
                // TODO: handle casting Java types to YTM (e.g. integer->YTM)
                throw new IncorrectTypeException();
            }

            // The value is normalized to this sink's type and precisions before writing; the
            // listener is cleared first so its status reflects only this call.
            DSITimeSpan normalized = getIntervalConverter().normalize((DSITimeSpan) toSet,
                m_sqlType,
                m_leadingFieldPrecision,
                m_fractionalSecondsPrecision,
                getWarningListener(),
                getAndClearListener());
            // Warnings are raised before doSet, so an overflow that throws stops the write.
            handleConversionResult(toSet, "set");

            doSet(normalized);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see JDBCDataSink#setNull(int)
     */
    // TODO: reuse more of this
    @Override
    public void setNull (int sqlType)
        throws
            IncorrectTypeException,
            ConversionFailed,
            SQLException,
            ErrorException {

        // The JDBC spec hasn't kept up with the ODBC spec in doing this (e.g. ODBC defines lots of
        // SQL types for each possible C type), so rather than using a hard-to-define 'compatible'
        // relationship we just assume the application is using a sensible type.
        switch (sqlType) {
            // These are all the accepted JDBC types for setting to an interval
            case -10:
            case -9:
            case -8:
            case -1:
            case 0:
            case 1:
            case 12:
            // Besides the string and object types, only the interval types 103 to 113 are accepted
            // for null.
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
            case 2000: {
                doSet(null);
                break;
            }

            default: {
                throw new IncorrectTypeException();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see JDBCDataSink#setString(String)
     */
    @Override
    public void setString (/* @Nullable */String x)
        throws
            IncorrectTypeException,
            ConversionFailed,
            SQLException,
            ErrorException {

        if (x == null) {
            // A null string becomes setNull with CHAR (1), which the list above accepts.
            setNull(1);
        }
        else {
            DSITimeSpan asTimeSpan = NonTrivialJDBCConversions.stringToTimeSpan(x,
                m_sqlType,
                getIntervalConverter(),
                m_leadingFieldPrecision,
                m_fractionalSecondsPrecision,
                getWarningListener(),
                getAndClearListener());
            // The status check must follow the parse directly, before anything else resets the
            // listener.
            handleConversionResult(x, "set");
            doSet(asTimeSpan);
        }
    }
}
