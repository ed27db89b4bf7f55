package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.utilities.TimeTz;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * JDBC specific implementation of DataSink that handles TIME columns.
 *
 */
public abstract class TimeJDBCDataSink extends ConvertingJDBCDataSink {

    /**
     * The fractional second precision (0-3) for the destination.
     */
    private final int m_fractionalSecondsPrecision;

    /**
     * Creates a new TimeJDBCDataSink using the database version.
     *
     * @param warningListener
     *        Data source for handling warnings.
     * @param meta
     *        The destination meta data.
     */
    public TimeJDBCDataSink (IWarningListener warningListener, TypeMetadata meta) {
        super(warningListener);
        // The TIME precision taken from metadata becomes the fractional-second precision of this
        // sink.
        m_fractionalSecondsPrecision = meta.getPrecision();

        // Only 0 to 3 digits are expected, because java.sql.Time holds only milliseconds.
        assert m_fractionalSecondsPrecision >= 0 && m_fractionalSecondsPrecision <= 3;
    }

    /**
     * @return The fractional second precision (0-3) for the destination.
     */
    protected final int getFractionalSecondsPrecision () {
        return m_fractionalSecondsPrecision;
    }

    /**
     * @see JDBCDataSink#set(Time, Calendar)
     * @param toSet
     *        The time to set, or null.
     * @param cal
     *        The calendar for conversion, or null.
     * @throws ErrorException
     */
    abstract protected void doSet (/* @Nullable */Time toSet,
                                                          /* @Nullable */Calendar cal)
        throws
            ErrorException;

    /**
     * {@inheritDoc}
     *
     * @see DataSink#set(Object)
     */
    @Override
    public void set (/* @Nullable */Object toSet)
        throws
            IncorrectTypeException,
            ErrorException {

        // Null passes through to doSet as a null time; any other non-Time object is rejected.
        if (toSet != null && !(toSet instanceof Time)) {
            throw new IncorrectTypeException();
        }

        doSet((Time) toSet, getLocalCalendarForConversions());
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
            // These are all the accepted JDBC types for setting to a time
            case -10:
            case -9:
            case -8:
            case -1:
            case 0:
            case 1:
            case 12:
            case 92:
            case 93:
            case 2000: {
                // Null is accepted for the string types, the time and timestamp types, and the
                // object type, all written the same way.
                doSet(null, null);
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
            // A null string is treated as setNull with type 1 (CHAR), which the list above
            // accepts.
            setNull(1);
        }
        else {
            // The string is parsed at this sink's precision, then goes through setTime so TimeTz
            // handling and calendar defaults apply.
            setTime(
                NonTrivialJDBCConversions.stringToTime(x, m_fractionalSecondsPrecision, getLocalCalendarForConversions()),
                getLocalCalendarForConversions());
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see JDBCDataSink#setTime(Time, Calendar)
     */
    @Override
    public void setTime (/* @Nullable */Time x,
                         /* @Nullable */Calendar cal)
        throws
            IncorrectTypeException,
            ConversionFailed,
            SQLException,
            ErrorException {

        // A time-zone-aware time is replaced by its adjusted value before it is written.
        if (x instanceof TimeTz) {
            x = ((TimeTz) x).getAdjustedTime();
        }

        // Note: calendar ignored if value is null.
        if (cal == null) {
            cal = getLocalCalendarForConversions();
        }
        doSet(x, cal);
    }

    /**
     * {@inheritDoc}
     *
     * @throws ErrorException
     * @throws SQLException
     * @throws ConversionFailed
     * @throws IncorrectTypeException
     * @see JDBCDataSink#setTimestamp(Timestamp, Calendar)
     */
    @Override
    public void setTimestamp (/* @Nullable */Timestamp x,
                              /* @Nullable */Calendar cal)
        throws
            IncorrectTypeException,
            ConversionFailed,
            SQLException,
            ErrorException {

        if (x == null) {
            // Type 93 is TIMESTAMP, which the null list accepts.
            setNull(93);
        }
        else {
            if (cal == null) {
                cal = getLocalCalendarForConversions();
            }
            // The date part is dropped and fractions are cut to this sink's precision before the
            // value goes through setTime.
            setTime(NonTrivialJDBCConversions.timestampToTime(x, m_fractionalSecondsPrecision, cal),
                cal);
        }
    }
}
