/*
 * Immutable holder of a day-time interval: a type code, the day, hour, minute and second fields, a
 * nanosecond fraction and a separate sign flag. All seven values take part in equality and
 * hashing. The constructor stores each field as given without carrying or checking, and toString
 * prints every field in one fixed layout whatever fields the type code actually uses.
 */
package com.brameto.dsi.dataengine.utilities;

import java.util.Objects;

/**
 * A day-time interval value: INTERVAL DAY (103) to MINUTE TO SECOND (113), other than YEAR TO
 * MONTH. The fields are non-negative; the sign is kept apart. The fraction is in nanoseconds.
 */
public class DSITimeSpan
{
    /** The interval type code. */
    private final int m_intervalType;

    /**
     * Each field is kept as passed: 90 minutes is not carried into an hour, and no field is
     * compared with the type code.
     */
    private final int m_day;
    private final int m_hour;
    private final int m_minute;
    private final int m_second;

    /** The fraction of the second, in nanoseconds. */
    private final int m_fraction;

    /** Whether the interval is negative. */
    private final boolean m_isNegative;

    /**
     * Constructor.
     *
     * @param intervalType The interval type code.
     * @param day          The days.
     * @param hour         The hours.
     * @param minute       The minutes.
     * @param second       The seconds.
     * @param fraction     The fraction of the second, in nanoseconds.
     * @param isNegative   Whether the interval is negative.
     */
    public DSITimeSpan(
        int intervalType,
        int day,
        int hour,
        int minute,
        int second,
        int fraction,
        boolean isNegative)
    {
        m_intervalType = intervalType;
        m_day = day;
        m_hour = hour;
        m_minute = minute;
        m_second = second;
        m_fraction = fraction;
        m_isNegative = isNegative;
    }

    /**
     * @return The interval type code.
     */
    public int getIntervalType()
    {
        return m_intervalType;
    }

    /**
     * @return The days.
     */
    public int getDay()
    {
        return m_day;
    }

    /**
     * @return The hours.
     */
    public int getHour()
    {
        return m_hour;
    }

    /**
     * @return The minutes.
     */
    public int getMinute()
    {
        return m_minute;
    }

    /**
     * @return The seconds.
     */
    public int getSecond()
    {
        return m_second;
    }

    /**
     * @return The fraction of the second, in nanoseconds.
     */
    public int getFraction()
    {
        return m_fraction;
    }

    /**
     * @return Whether the interval is negative.
     */
    public boolean isNegative()
    {
        return m_isNegative;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof DSITimeSpan))
        {
            return false;
        }
        DSITimeSpan span = (DSITimeSpan) other;
        // The type code takes part, so two spans with identical fields but different interval
        // types are unequal.
        return (m_intervalType == span.m_intervalType)
            && (m_day == span.m_day)
            && (m_hour == span.m_hour)
            && (m_minute == span.m_minute)
            && (m_second == span.m_second)
            && (m_fraction == span.m_fraction)
            && (m_isNegative == span.m_isNegative);
    }

    @Override
    public int hashCode()
    {
        // Uses the same seven fields equals compares, keeping hashing consistent with equality.
        return Objects.hash(m_intervalType, m_day, m_hour, m_minute, m_second, m_fraction, m_isNegative);
    }

    @Override
    public String toString()
    {
        // Always prints day and clock fields: the day unpadded, clock fields two digits, fraction
        // nine; a negative span of 2 days 3 h 4 min 5 s and 500000000 ns gives "-2
        // 03:04:05.500000000".
        return String.format("%s%d %02d:%02d:%02d.%09d",
            m_isNegative ? "-" : "", m_day, m_hour, m_minute, m_second, m_fraction);
    }
}
