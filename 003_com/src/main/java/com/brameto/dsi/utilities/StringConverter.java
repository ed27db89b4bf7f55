/*
 * Parses JDBC escape-format dates, times and timestamps as strict fixed-shape text and builds the
 * java.sql values in a given calendar's time zone. Each parser trims the text, splits it into
 * numeric fields with parseFields, and checks ranges while setting them on the calendar with
 * setDate and setTime. Any failure in shape or range ends in a null result rather than an
 * exception. The calendar passed in is cleared and reused, so it must not be shared across threads
 * during a call.
 */
package com.brameto.dsi.utilities;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Parses the JDBC escape forms of dates (yyyy-mm-dd), times (hh:mm:ss) and timestamps
 * (yyyy-mm-dd hh:mm:ss[.f...]) in the time zone of a caller calendar. The parse methods return
 * null when the text does not have the form or names no valid date/time.
 */
public final class StringConverter
{
    /**
     * Multiplier that turns a fraction of n digits into nanoseconds: index n gives 10^(9 - n),
     * e.g. ".5" (1 digit) is 5 * 10^8 ns.
     */
    public static final int[] s_fractionalMultiplier =
    {
        1000000000, 100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10, 1
    };

    private StringConverter()
    {
    }

    /**
     * Parses the digits value[begin..end) as a non-negative int. An empty range gives 0.
     *
     * @param value The text.
     * @param begin Index of the first digit.
     * @param end   Index after the last digit.
     * @return The number.
     * @throws NumberFormatException If a character of the range is not a digit.
     */
    public static int parseInt(String value, int begin, int end)
    {
        // There is no overflow check; the callers here pass at most 9 digits, so the result always
        // fits in an int.
        int result = 0;
        for (int i = begin; i < end; ++i)
        {
            char c = value.charAt(i);
            if (('0' > c) || ('9' < c))
            {
                throw new NumberFormatException("Not a digit at " + i + " in \"" + value + "\"");
            }
            // Example: "0042" gives ((0 * 10 + 0) * 10 + 4) * 10 + 2 = 42.
            result = (result * 10) + (c - '0');
        }
        return result;
    }

    /**
     * Parses a date of the form yyyy-mm-dd (the month and day may have one digit).
     *
     * @param value The text.
     * @param cal   The calendar whose time zone the date is in; null for the default zone.
     *              It is changed by the call.
     * @return The date at midnight in that zone, or null if the text is not a valid date.
     */
    public static Date parseDate(String value, GregorianCalendar cal)
    {
        // The caller's calendar is used as is, so its time zone decides which instant the date
        // denotes.
        GregorianCalendar aCal = calendar(cal);
        int[] fields = parseFields(value.trim(), '-', 3);
        if ((null == fields) || !setDate(aCal, fields))
        {
            return null;
        }
        return new Date(aCal.getTimeInMillis());
    }

    /**
     * Parses a time of the form hh:mm:ss, without fraction.
     *
     * @param value The text.
     * @param cal   The calendar whose time zone the time is in; null for the default zone.
     *              It is changed by the call.
     * @return The time on 1970-01-01 in that zone, or null if the text is not a valid time.
     */
    public static Time parseTime(String value, GregorianCalendar cal)
    {
        GregorianCalendar aCal = calendar(cal);
        int[] fields = parseFields(value.trim(), ':', 3);
        // The date is pinned to 1970-01-01 before the time is set, so the Time holds only the time
        // of day; for example, "10:30:00" in a UTC calendar gives 37800000 ms.
        if ((null == fields) || !setDate(aCal, new int[] { 1970, 1, 1 }) || !setTime(aCal, fields))
        {
            return null;
        }
        return new Time(aCal.getTimeInMillis());
    }

    /**
     * Parses a timestamp of the form yyyy-mm-dd hh:mm:ss[.f...] (a 'T' may separate the date
     * and the time), with up to 9 fraction digits.
     *
     * @param value The text.
     * @param cal   The calendar whose time zone the timestamp is in; null for the default zone.
     *              It is changed by the call.
     * @return The timestamp, or null if the text is not a valid timestamp.
     */
    public static Timestamp parseTimestamp(String value, GregorianCalendar cal)
    {
        String aValue = value.trim();
        // A space is preferred as the separator, and 'T' is tried only when there is none, so both
        // "2020-01-05 10:00:00" and "2020-01-05T10:00:00" are accepted.
        int separator = aValue.indexOf(' ');
        if (-1 == separator)
        {
            separator = aValue.indexOf('T');
        }
        if (-1 == separator)
        {
            return null;
        }

        String timePart = aValue.substring(separator + 1).trim();
        int nanos = 0;
        int dot = timePart.indexOf('.');
        if (-1 != dot)
        {
            // Example: in "10:00:00.25" the dot is at index 8 of 11 characters, so there are 2
            // digits, which give 25 * 10^7 = 250000000 ns.
            int digits = timePart.length() - dot - 1;
            // The digits are checked before parseInt runs, so a malformed fraction such as ".2x"
            // returns null instead of throwing NumberFormatException; more than 9 digits would be
            // finer than a nanosecond.
            if ((0 == digits) || (9 < digits) || !isDigits(timePart, dot + 1, timePart.length()))
            {
                return null;
            }
            nanos = parseInt(timePart, dot + 1, timePart.length()) * s_fractionalMultiplier[digits];
            // The fraction is removed before the time fields are parsed, because parseFields takes
            // the last field to the end of the text.
            timePart = timePart.substring(0, dot);
        }

        GregorianCalendar aCal = calendar(cal);
        int[] dateFields = parseFields(aValue.substring(0, separator), '-', 3);
        int[] timeFields = parseFields(timePart, ':', 3);
        if ((null == dateFields) || (null == timeFields)
            || !setDate(aCal, dateFields) || !setTime(aCal, timeFields))
        {
            return null;
        }

        // The calendar's milliseconds are always 0 after setTime, so setNanos supplies the whole
        // sub-second part.
        Timestamp result = new Timestamp(aCal.getTimeInMillis());
        result.setNanos(nanos);
        return result;
    }

    /**
     * @return The caller's calendar, or a new default zone calendar.
     */
    private static GregorianCalendar calendar(GregorianCalendar cal)
    {
        // A missing calendar means a new one in the default time zone and locale for each call.
        return (null == cal) ? new GregorianCalendar() : cal;
    }

    /**
     * Splits text into count numbers separated by separator; the first field may have up to 4
     * digits (a year), the others 1 or 2.
     *
     * @return The numbers, or null if the text does not have the form.
     */
    private static int[] parseFields(String value, char separator, int count)
    {
        int[] fields = new int[count];
        int start = 0;
        for (int i = 0; i < count; ++i)
        {
            // The last field runs to the end of the text, so trailing text after it, such as
            // "2020-01-05x", fails the digit check.
            int end = (count - 1 == i) ? value.length() : value.indexOf(separator, start);
            // Only the year of a date may have up to 4 digits; every time field and the month and
            // day are limited to 2.
            int maxDigits = ((0 == i) && ('-' == separator)) ? 4 : 2;
            // Missing separators such as "2020-01", empty fields such as "2020--05", and over-long
            // fields all give null.
            if ((-1 == end) || (start == end) || (maxDigits < end - start) || !isDigits(value, start, end))
            {
                return null;
            }
            // Example: "2020-1-5" gives {2020, 1, 5}, so single-digit months and days are
            // accepted.
            fields[i] = parseInt(value, start, end);
            // Skips the separator; the next field starts just after it.
            start = end + 1;
        }
        return fields;
    }

    private static boolean isDigits(String value, int begin, int end)
    {
        for (int i = begin; i < end; ++i)
        {
            char c = value.charAt(i);
            if (('0' > c) || ('9' < c))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the calendar and sets year, month (1-based) and day, checking their ranges.
     */
    private static boolean setDate(GregorianCalendar cal, int[] ymd)
    {
        // The month is checked first because the day's upper bound depends on the month and year;
        // the year itself is not checked here.
        if ((1 > ymd[1]) || (12 < ymd[1]) || (1 > ymd[2]))
        {
            return false;
        }
        // Clearing removes any fields left from earlier use, and setting day 1 first makes
        // getActualMaximum describe the target month.
        cal.clear();
        cal.set(ymd[0], ymd[1] - 1, 1);
        // Example: 2021-02-29 fails because February 2021 has 28 days, while 2020-02-29 passes.
        if (cal.getActualMaximum(Calendar.DAY_OF_MONTH) < ymd[2])
        {
            return false;
        }
        cal.set(Calendar.DAY_OF_MONTH, ymd[2]);
        return true;
    }

    /**
     * Sets hour, minute and second on a calendar whose date is set, checking their ranges.
     */
    private static boolean setTime(GregorianCalendar cal, int[] hms)
    {
        // Only upper bounds are needed, because parseFields accepts digits only and so never
        // yields negative numbers.
        if ((23 < hms[0]) || (59 < hms[1]) || (59 < hms[2]))
        {
            return false;
        }
        cal.set(Calendar.HOUR_OF_DAY, hms[0]);
        cal.set(Calendar.MINUTE, hms[1]);
        cal.set(Calendar.SECOND, hms[2]);
        cal.set(Calendar.MILLISECOND, 0);
        return true;
    }
}
