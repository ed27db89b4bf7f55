/*
 * Immutable holder of a year-month interval: a type code, years, months and a separate sign flag.
 * Equality and hashing use all four fields, so two spans with the same years and months but
 * different type codes are different values. Nothing is checked or normalised, so the caller is
 * responsible for supplying fields that fit the type code.
 */
package com.brameto.dsi.dataengine.utilities;

import java.util.Objects;

/**
 * A year-month interval value: INTERVAL YEAR (101), MONTH (102) or YEAR TO MONTH (107). The
 * fields are non-negative; the sign is kept apart.
 */
public class DSIMonthSpan
{
    /** The interval type code. */
    private final int m_intervalType;

    /** The years. */
    private final int m_year;

    /** The months. */
    private final int m_month;

    /** Whether the interval is negative. */
    private final boolean m_isNegative;

    /**
     * Constructor.
     *
     * @param intervalType The interval type code (101, 102 or 107).
     * @param year         The years.
     * @param month        The months.
     * @param isNegative   Whether the interval is negative.
     */
    public DSIMonthSpan(int intervalType, int year, int month, boolean isNegative)
    {
        // Stored exactly as given: a month count of 14 is not carried into the years and no field
        // is checked against the type code.
        m_intervalType = intervalType;
        m_year = year;
        m_month = month;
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
     * @return The years.
     */
    public int getYear()
    {
        return m_year;
    }

    /**
     * @return The months.
     */
    public int getMonth()
    {
        return m_month;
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
        if (!(other instanceof DSIMonthSpan))
        {
            return false;
        }
        DSIMonthSpan span = (DSIMonthSpan) other;
        // The type code takes part, so a YEAR interval of 1 year and a YEAR TO MONTH interval of 1
        // year 0 months are not equal.
        return (m_intervalType == span.m_intervalType)
            && (m_year == span.m_year)
            && (m_month == span.m_month)
            && (m_isNegative == span.m_isNegative);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields equals compares, so equal spans always hash alike.
        return Objects.hash(m_intervalType, m_year, m_month, m_isNegative);
    }

    @Override
    public String toString()
    {
        // Sign, years and months with no padding and no type code: a negative 1 year 2 months
        // prints "-1-2", and a span built with 0 years and 14 months prints "0-14".
        return (m_isNegative ? "-" : "") + m_year + "-" + m_month;
    }
}
