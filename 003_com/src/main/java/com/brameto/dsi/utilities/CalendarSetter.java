/*
 * Moves a Date, Time or Timestamp from a caller's calendar to the default time zone while keeping
 * the wall-clock fields. Each public method returns the input unchanged when the value or the
 * calendar is null. Otherwise it passes the instant to rebase, which reads the fields in the
 * calendar's zone and sets them on a fresh default-zone calendar; the public method then trims or
 * adds what its type needs.
 */
package com.brameto.dsi.utilities;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Re-bases Date/Time/Timestamp values between a caller Calendar and the default time zone: the
 * result shows, in the default time zone, the same date and time of day that the value shows
 * in the calendar's time zone. This is what a data sink does with setDate/setTime/setTimestamp
 * (value, cal), since DSI values are read with the default calendar.
 */
public final class CalendarSetter
{
    private CalendarSetter()
    {
    }

    /**
     * @param value The date.
     * @param cal   The calendar whose time zone the value is read in, or null for none.
     * @return Midnight, in the default time zone, of the day the value falls on in cal's zone.
     */
    public static Date getDate(Date value, Calendar cal)
    {
        if ((null == value) || (null == cal))
        {
            return value;
        }
        // Example with the default zone at UTC+2 and cal in UTC: the instant 2020-01-01T23:30Z
        // reads as 2020-01-01 23:30, is rebuilt as 23:30 at UTC+2, and is then cut to midnight of
        // 2020-01-01 at UTC+2.
        Calendar local = rebase(value.getTime(), cal);
        local.set(Calendar.HOUR_OF_DAY, 0);
        local.set(Calendar.MINUTE, 0);
        local.set(Calendar.SECOND, 0);
        local.set(Calendar.MILLISECOND, 0);
        return new Date(local.getTimeInMillis());
    }

    /**
     * @param value The time.
     * @param cal   The calendar whose time zone the value is read in, or null for none.
     * @return The time showing, in the default time zone, the time of day value has in cal's zone.
     */
    public static Time getTime(Time value, Calendar cal)
    {
        if ((null == value) || (null == cal))
        {
            return value;
        }
        // No fields are cleared here, so a Time keeps the date part its instant had in cal's zone,
        // along with the time of day.
        return new Time(rebase(value.getTime(), cal).getTimeInMillis());
    }

    /**
     * @param value The timestamp.
     * @param cal   The calendar whose time zone the value is read in, or null for none.
     * @return The timestamp showing, in the default time zone, the date and time value has in
     *         cal's zone; the nanoseconds are kept.
     */
    public static Timestamp getTimestamp(Timestamp value, Calendar cal)
    {
        if ((null == value) || (null == cal))
        {
            return value;
        }
        // Calendar holds only milliseconds, so the nanoseconds are copied back afterwards;
        // setNanos replaces the whole sub-second part, including the milliseconds the rebase
        // carried.
        Timestamp result = new Timestamp(rebase(value.getTime(), cal).getTimeInMillis());
        result.setNanos(value.getNanos());
        return result;
    }

    /**
     * Reads the fields of an instant in cal's time zone and sets them in a default zone calendar.
     *
     * @param millis The instant.
     * @param cal    The calendar giving the time zone to read in; it is not changed.
     * @return A default time zone calendar holding the same fields.
     */
    private static Calendar rebase(long millis, Calendar cal)
    {
        // Working on a clone leaves the caller's calendar untouched and lets the instant be set
        // without changing its time zone.
        Calendar source = (Calendar) cal.clone();
        source.setTimeInMillis(millis);

        Calendar local = Calendar.getInstance();
        // Clearing first keeps fields such as the current time from leaking into the result; every
        // field that matters is set explicitly below.
        local.clear();
        // The era is copied so that a year before year 1 in cal's zone stays on the same side of
        // it, since YEAR alone counts from 1 in each era.
        local.set(Calendar.ERA, source.get(Calendar.ERA));
        local.set(
            source.get(Calendar.YEAR),
            source.get(Calendar.MONTH),
            source.get(Calendar.DAY_OF_MONTH),
            source.get(Calendar.HOUR_OF_DAY),
            source.get(Calendar.MINUTE),
            source.get(Calendar.SECOND));
        local.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
        return local;
    }
}
