/*
 * Adapts an ISqlDataSource whose get() yields a java.sql.Date or null to DateJDBCDataSource. The
 * date's year, month and day are copied into the caller's calendar at midnight. A private calendar
 * in the default time zone is reused to split the stored millis into fields, so concurrent calls
 * on one instance share it.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Date;
import java.util.Calendar;

public class DateJDBCDataSourceAdapter extends DateJDBCDataSource
{
    private final ISqlDataSource m_wrapped;
    private final Calendar m_localCalendar = Calendar.getInstance();

    public DateJDBCDataSourceAdapter(ISqlDataSource in_toWrap, IWarningListener in_warningListener)
    {
        super(in_warningListener);
        if (in_toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = in_toWrap;
    }

    protected final ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean get(Calendar in_calendar) throws ErrorException
    {
        assert in_calendar != null;
        // The cast throws ClassCastException for any value that is not a java.sql.Date. A null
        // value reports NULL and leaves in_calendar untouched.
        Date value = (Date) m_wrapped.get();
        if (value == null)
        {
            return false;
        }

        m_localCalendar.clear();
        m_localCalendar.setTimeInMillis(value.getTime());

        // Fields are read in the default zone and set again in in_calendar's zone, so the calendar
        // date is kept even when the zones differ. For example, a date stored as the 5th stays the
        // 5th, with the time cut to 00:00:00.
        in_calendar.set(m_localCalendar.get(Calendar.YEAR), m_localCalendar.get(Calendar.MONTH), m_localCalendar
            .get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Don't mess around with milliseconds!
        in_calendar.set(Calendar.MILLISECOND, 0);

        return true;
    }
}
