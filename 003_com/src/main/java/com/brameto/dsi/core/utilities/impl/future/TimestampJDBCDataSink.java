/*
 * Base for sinks that write timestamps. Every setter ends in the abstract doSet(Timestamp,
 * Calendar). setString, setDate and setTime first turn their argument into a Timestamp and then go
 * through setTimestamp. setTimestamp unwraps a TimestampTz, falls back to the local calendar when
 * none is given, and rounds the nanoseconds to the stored fractional precision, reporting any
 * truncation, before calling doSet. Null arguments are routed to setNull with a type code, and
 * only accepted codes reach doSet(null, null).
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.utilities.TimestampTz;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base class for converting JDBC traits to one for type {@link Timestamp}. Only supports conversion
 * to this type with set(), setNull(), setString(), setDate(), setTime() and setTimestamp(), although
 * final derived classes must still support (documented) "set" methods for other types.
 */
abstract public class TimestampJDBCDataSink extends ConvertingJDBCDataSink
{

    /**
     * The original maximum number of digits to return in the fractional-second portion of the
     * timestamp.
     */
    private final int m_fractionalSecondsPrecision;

    public TimestampJDBCDataSink(final IWarningListener warningListener, final TypeMetadata meta)
    {
        super(warningListener);
        m_fractionalSecondsPrecision = meta.getPrecision();
        assert (m_fractionalSecondsPrecision >= 0 && m_fractionalSecondsPrecision <= 9);
    }

    final protected int getFractionalSecondsPrecision()
    {
        return m_fractionalSecondsPrecision;
    }

    /**
     * Receives null for both arguments when a null is set through setNull. Otherwise it receives
     * the Timestamp to write and the calendar to interpret it with.
     */
    protected abstract void doSet(Timestamp toSet, Calendar cal) throws ErrorException;

    @Override
    public void set(Object toSet) throws IncorrectTypeException, ErrorException
    {
        // A null passes this check, so set(null) reaches doSet with a null Timestamp. Values go
        // straight to doSet, without the TimestampTz unwrapping or precision rounding done in
        // setTimestamp.
        if (toSet != null && !(toSet instanceof Timestamp))
        {
            throw new IncorrectTypeException();
        }
        doSet(Timestamp.class.cast(toSet), getLocalCalendarForConversions());
    }

    @Override
    public void setNull(int sqlType) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Only these type codes are accepted for a null, including the ones setString, setDate,
        // setTime and setTimestamp pass. Any other code raises IncorrectTypeException and nothing
        // is written.
        switch (sqlType)
        {
            case -10:
            case -9:
            case -8:
            case -1:
            case 0:
            case 1:
            case 12:
            case 91:
            case 92:
            case 93:
            case 2000:
                doSet(null, null);
                break;

            default:
                throw new IncorrectTypeException();
        }
    }

    @Override
    public void setString(String x) throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (x == null)
        {
            setNull(1);
        }
        else
        {
            // Parsing uses the stored precision and the local calendar, and the result still goes
            // through setTimestamp for rounding.
            final Timestamp toSet =
                NonTrivialJDBCConversions.stringToTimestamp(x, m_fractionalSecondsPrecision,
                    getLocalCalendarForConversions());
            setTimestamp(toSet, getLocalCalendarForConversions());
        }
    }

    @Override
    public void setDate(Date x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException,
        ErrorException
    {
        if (x == null)
        {
            setNull(91);
        }
        else
        {
            cal = (cal != null ? cal : getLocalCalendarForConversions());
            setTimestamp(NonTrivialJDBCConversions.dateToTimestamp(x, cal), cal);
        }
    }

    @Override
    public void setTime(Time x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException,
        ErrorException
    {
        if (x == null)
        {
            setNull(92);
        }
        else
        {
            // Here cal may still be null; it is handed on as is, and setTimestamp substitutes the
            // local calendar. Warnings from the conversion go to the listener returned by
            // getAndClearListener.
            final Timestamp toSet =
                NonTrivialJDBCConversions.timeToTimestamp(x, 3, cal,
                    getAndClearListener());
            setTimestamp(toSet, cal);
        }
    }

    @Override
    public void setTimestamp(Timestamp x, Calendar cal) throws IncorrectTypeException, ConversionFailed, SQLException,
        ErrorException
    {
        if (x == null)
        {
            setNull(93);
        }
        else
        {
            if (x instanceof TimestampTz)
            {
                // A TimestampTz is replaced by its adjusted timestamp before rounding and writing.
                x = TimestampTz.class.cast(x).getAdjustedTimestamp();
            }

            cal = (cal != null ? cal : getLocalCalendarForConversions());

            // Round according to fractional seconds precision, if needed:
            final int roundedNanos =
                NonTrivialJDBCConversions
                    .roundNanosecondsToPrecision(x.getNanos(), m_fractionalSecondsPrecision);
            // Example: with precision 3, nanos of 123456789 become 123000000. The values differ,
            // so truncation is reported and the nanos are replaced.
            if (roundedNanos != x.getNanos())
            {
                // Truncation is reported before setNanos, so the notification sees the unrounded
                // value. setNanos then changes the object x refers to, which may be the caller's
                // own Timestamp.
                onFractionalTruncation(x, m_fractionalSecondsPrecision, "setTimestamp");
                x.setNanos(roundedNanos);
            }

            doSet(x, cal);
        }

    }

}
