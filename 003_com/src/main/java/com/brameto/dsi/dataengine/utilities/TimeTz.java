/*
 * Extends java.sql.Time with a private copy of the calendar the value was read in. The calendar is
 * cloned both on the way in and on the way out, so callers can never change the stored one.
 * getAdjustedTime hands the same instant and that calendar to CalendarSetter.getTime and returns
 * its result.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.utilities.CalendarSetter;

import java.sql.Time;
import java.util.Calendar;

/**
 * A TIME value that carries the calendar (time zone) it was read in. Its adjusted time shows, in
 * the default time zone, the time of day the value has in that calendar's zone.
 */
public class TimeTz extends Time
{
    private static final long serialVersionUID = -8309203646436413347L;

    /** The calendar the value was read in. */
    private final Calendar m_calendar;

    /**
     * Constructor.
     *
     * @param millis   The instant, in milliseconds since the epoch.
     * @param calendar The calendar whose time zone the value belongs to; it is copied.
     */
    public TimeTz(long millis, Calendar calendar)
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
     * @return A plain Time showing, in the default time zone, this value's time of day in its
     *         calendar's zone.
     */
    public Time getAdjustedTime()
    {
        // A fresh plain Time with the same instant is passed, so CalendarSetter receives a plain
        // Time rather than this subclass.
        return CalendarSetter.getTime(new Time(getTime()), m_calendar);
    }
}
