/*
 * Extends java.sql.Timestamp with a private copy of the calendar the value was read in, cloned on
 * the way in and on the way out so that callers cannot alter it. getAdjustedTimestamp rebuilds a
 * plain Timestamp that keeps the full nanoseconds and hands it, with that calendar, to
 * CalendarSetter.getTimestamp.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.utilities.CalendarSetter;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A TIMESTAMP value that carries the calendar (time zone) it was read in. Its adjusted timestamp
 * shows, in the default time zone, the date and time the value has in that calendar's zone.
 */
public class TimestampTz extends Timestamp
{
    private static final long serialVersionUID = 3101497318458370717L;

    /** The calendar the value was read in. */
    private final Calendar m_calendar;

    /**
     * Constructor.
     *
     * @param millis   The instant, in milliseconds since the epoch.
     * @param calendar The calendar whose time zone the value belongs to; it is copied.
     */
    public TimestampTz(long millis, Calendar calendar)
    {
        super(millis);
        m_calendar = (Calendar) calendar.clone();
    }

    /**
     * @return A copy of the calendar the value belongs to.
     */
    public Calendar getCalendar()
    {
        return (Calendar) m_calendar.clone();
    }

    /**
     * @return A plain Timestamp showing, in the default time zone, this value's date and time in
     *         its calendar's zone; the nanoseconds are kept.
     */
    public Timestamp getAdjustedTimestamp()
    {
        Timestamp plain = new Timestamp(getTime());
        // The millisecond constructor keeps only whole milliseconds, so the nanoseconds are
        // restored here; without this step nanos of 123456789 would come back as 123000000.
        plain.setNanos(getNanos());
        return CalendarSetter.getTimestamp(plain, m_calendar);
    }
}
