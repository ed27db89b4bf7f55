package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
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
 * to this type with get(), getString(), getDate(), getTime() and getTimestamp(), although final
 * derived classes must still support (documented) "get" methods for other types.
 */
abstract public class TimestampJDBCDataSource extends ConvertingJDBCDataSource
{

    /**
     * The original maximum number of digits to return in the fractional-second portion of the
     * timestamp.
     */
    private final int m_fracSecPrec;

    public TimestampJDBCDataSource(final IWarningListener warningListener, final TypeMetadata meta)
    {
        super(warningListener);
        // Unlike the other classes here, the precision is stored without any range check.
        m_fracSecPrec = meta.getPrecision();
    }

    final protected int getFractionalSecondsPrecision()
    {
        return m_fracSecPrec;
    }

    /**
     * Retrieves the timestamp by setting its fields (down to seconds, with milliseconds cleared) in
     * the given calendar.<br>
     * Meant to be used in implementations of {@link #get}, {@link #getDate(Calendar)},
     * {@link #getTime(Calendar)}, and {@link #getTimestamp(Calendar)}.
     * 
     * @param cal
     *        required calendar
     * @return nanoseconds of the timestamp value, or -1 if it's null
     * @throws ErrorException
     *         if an unexpected error occurs
     */
    protected abstract int get(final Calendar cal) throws ErrorException;

    /**
     * Builds the result from the calendar fields filled by get(cal) plus the returned nanos. A
     * negative return means NULL and sets the wasNull flag.
     */
    protected Timestamp doGetTimestamp(final Calendar cal) throws ErrorException
    {
        assert (cal != null);
        final int nanos = get(cal);
        if (nanos < 0)
        {
            setWasNull(true);
            return null;
        }

        assert (nanos <= 999999999);
        // Milliseconds must be cleared, because setNanos overwrites the whole fractional part
        // anyway.
        assert (cal.get(Calendar.MILLISECOND) == 0);

        setWasNull(false);
        final Timestamp result = new Timestamp(cal.getTimeInMillis());
        result.setNanos(nanos);
        return result;
    }

    @Override
    public Timestamp get() throws ErrorException
    {
        return doGetTimestamp(getLocalCalendarForConversions());
    }

    @Override
    public String getString()
        throws ErrorException,
            IncorrectTypeException,
            ConversionFailed,
            SQLException
    {
        final Timestamp value = get();
        if (value == null)
        {
            return null;
        }
        return NonTrivialJDBCConversions.timestampToString(value, getLocalCalendarForConversions(), m_fracSecPrec);
    }

    @Override
    public Date getDate(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        // Passing the same calendar to getTimestamp and the conversion keeps both in the same time
        // zone.
        cal = (cal != null ? cal : getLocalCalendarForConversions());
        final Timestamp value = getTimestamp(cal);
        if (value == null)
        {
            return null;
        }

        return NonTrivialJDBCConversions.timestampToDate(value, cal);
    }

    @Override
    public Time getTime(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        cal = (cal != null ? cal : getLocalCalendarForConversions());
        final Timestamp value = getTimestamp(cal);
        if (value == null)
        {
            return null;
        }

        final Time result = NonTrivialJDBCConversions.timestampToTime(value, m_fracSecPrec, cal);

        // Check for truncation to the millisecond precision of java.sql.Time:
        final int JAVA_TIME_SCALE = 3;
        // The check applies only above 3 digits. At precision 3 or less the millisecond value
        // cannot lose digits.
        if (m_fracSecPrec > JAVA_TIME_SCALE)
        {
            // Reuses the caller's calendar as scratch, so its fields are overwritten.
            cal.clear();
            cal.setTimeInMillis(result.getTime());
            final int MILLIS_PER_NANO = 1000000;
            final int nanosInResult = cal.get(Calendar.MILLISECOND) * MILLIS_PER_NANO;
            // For example, at precision 6 with 123456000 nanos, Time keeps 123 ms, which is
            // 123000000 nanos. The two differ, so a truncation warning is reported.
            if (nanosInResult != value.getNanos())
            {
                onFractionalTruncation(value, JAVA_TIME_SCALE, "getTime");
            }
        }

        return result;
    }

    @Override
    public Timestamp getTimestamp(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed,
        SQLException
    {
        cal = (cal != null ? cal : getLocalCalendarForConversions());
        return doGetTimestamp(cal);
    }

    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration in_registration)
    {
        int sqlType = getSqlTypeFromRegistration(in_registration);
        switch (sqlType)
        {
            case 91:
            case 92:
            case 93:
            case 2000:
                return true;
            default:
                return isCharType(sqlType);
        }
    }

}
