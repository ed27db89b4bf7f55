/*
 * Adapts an ISqlDataSource holding Timestamp values to the calendar-based get(Calendar) contract.
 * The wrapped value is broken into fields in the default time zone, and those fields are written
 * into the caller's calendar. The nanoseconds are returned separately, with -1 standing for null.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wrapper for an existing {@link ISqlDataSource} instance that makes it look like a
 * {@link TimestampJDBCDataSource}.
 */
public class TimestampJDBCDataSourceAdapter extends TimestampJDBCDataSource
{

    private final ISqlDataSource m_wrapped;

    /**
     * Scratch calendar in the default time zone, reused and cleared on each get call.
     */
    final private Calendar m_localCalendar = Calendar.getInstance();

    public TimestampJDBCDataSourceAdapter(final ISqlDataSource toWrap, final TypeMetadata meta,
        final IWarningListener warningListener)
    {
        super(warningListener, meta);
        if (toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    final protected ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    @Override
    protected int get(final Calendar cal) throws ErrorException
    {
        assert (cal != null);
        // Class.cast throws ClassCastException if the wrapped source returns anything other than a
        // Timestamp or null.
        final Timestamp value = Timestamp.class.cast(m_wrapped.get());
        if (value == null)
        {
            return -1;
        }
        else
        {
            // Copy the fields as resolved in the default time zone into the given calendar:
            m_localCalendar.clear();
            m_localCalendar.setTimeInMillis(value.getTime());
            // Copying fields rather than the instant keeps the wall-clock time. For example, a
            // value read as 10:15:30 in the default zone is set as 10:15:30 in cal, whatever zone
            // cal uses.
            cal.set(m_localCalendar.get(Calendar.YEAR), m_localCalendar.get(Calendar.MONTH), m_localCalendar
                .get(Calendar.DAY_OF_MONTH), m_localCalendar.get(Calendar.HOUR_OF_DAY), m_localCalendar
                .get(Calendar.MINUTE), m_localCalendar.get(Calendar.SECOND));
            // Milliseconds are cleared because the whole fraction travels as the returned nanos,
            // and the base class asserts this field is zero.
            cal.set(Calendar.MILLISECOND, 0);

            return value.getNanos();
        }
    }

}
