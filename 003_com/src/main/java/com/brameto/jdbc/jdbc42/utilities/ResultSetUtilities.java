/*
 * Converts the date and time values of an indexed JDBC data source into java.time types, with one
 * getter per target class. Each getter reads the column through getDate, getTime or getTimestamp,
 * converts the result, and returns null when the column value is null. getGetters adds all six
 * getters to a caller's map keyed by the class they return, so looking up a requested class finds
 * its conversion. The getters hold no state and are shared by every caller.
 */
package com.brameto.jdbc.jdbc42.utilities;

import com.brameto.jdbc.interfaces.IndexedJDBCDataSource;
import com.brameto.jdbc.jdbc41.utilities.ResultSetUtilities.Getter;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;

/**
 * Additional extensions to ResultSetUtilities for JDBC42.
 */
public class ResultSetUtilities
{
    /**
     * Zone id for UTC.
     */
    private static final ZoneId s_utcZoneId = ZoneId.of("UTC");

    /**
     * Getter for LocalDate values.
     */
    private static Getter<LocalDate> s_localDateGetter = new Getter<LocalDate>()
    {
        @Override
        public LocalDate get(
            final IndexedJDBCDataSource rs,
            final int columnIndex,
            final Class<LocalDate> type) throws SQLException
        {
            // This checks only that the getter was looked up by its own class, and it runs only
            // when assertions are enabled.
            assert type == LocalDate.class;
            final Date date = rs.getDate(columnIndex);
            // java.sql.Date.toLocalDate keeps the year, month and day fields, so no time zone
            // conversion is applied.
            return date == null ? null : date.toLocalDate();
        }
    };

    /**
     * Getter for LocalDateTime values.
     */
    private static Getter<LocalDateTime> s_localDateTimeGetter = new Getter<LocalDateTime>()
    {
        @Override
        public LocalDateTime get(
            final IndexedJDBCDataSource rs,
            final int columnIndex,
            final Class<LocalDateTime> type) throws SQLException
        {
            assert type == LocalDateTime.class;
            final Timestamp ts = rs.getTimestamp(columnIndex);
            // toLocalDateTime copies the timestamp's field values, including nanoseconds, and
            // attaches no zone.
            return ts == null ? null : ts.toLocalDateTime();
        }
    };

    /**
     * Getter for LocalTime values.
     */
    private static Getter<LocalTime> s_localTimeGetter = new Getter<LocalTime>()
    {
        @Override
        public LocalTime get(
            final IndexedJDBCDataSource rs,
            final int columnIndex,
            final Class<LocalTime> type) throws SQLException
        {
            assert type == LocalTime.class;
            final Time t = rs.getTime(columnIndex);
            // toLocalTime keeps the hour, minute and second fields and attaches no zone.
            return t == null ? null : t.toLocalTime();
        }
    };

    /**
     * Getter for OffsetDateTime values.  This uses UTC.
     */
    private static Getter<OffsetDateTime> s_offsetDateTimeGetter = new Getter<OffsetDateTime>()
    {
        @Override
        public OffsetDateTime get(
            final IndexedJDBCDataSource rs,
            final int columnIndex,
            final Class<OffsetDateTime> type) throws SQLException
        {
            assert type == OffsetDateTime.class;
            final Timestamp ts = rs.getTimestamp(columnIndex);
            // The instant is fixed at offset zero, so a timestamp whose instant is 12:00Z gives
            // 12:00Z whatever the JVM default zone is.
            return ts == null ? null : OffsetDateTime.ofInstant(ts.toInstant(), s_utcZoneId);
        }
    };

    /**
     * Getter for ZonedDateTime values.  This uses UTC.
     */
    private static Getter<ZonedDateTime> s_zonedDateTimeGetter = new Getter<ZonedDateTime>()
    {
        @Override
        public ZonedDateTime get(
            final IndexedJDBCDataSource rs,
            final int columnIndex,
            final Class<ZonedDateTime> type) throws SQLException
        {
            assert type == ZonedDateTime.class;
            final Timestamp ts = rs.getTimestamp(columnIndex);
            // This works like the offset getter, but the result carries the UTC region id rather
            // than a bare offset.
            return ts == null ? null : ts.toInstant().atZone(s_utcZoneId);
        }
    };

    /**
     * Getter for Instant values.
     */
    private static Getter<Instant> s_instantGetter = new Getter<Instant>()
    {
        @Override
        public Instant get(
            IndexedJDBCDataSource rs,
            int columnIndex,
            Class<Instant> type) throws SQLException
        {
            assert type == Instant.class;
            Timestamp ts = rs.getTimestamp(columnIndex);
            // toInstant keeps the timestamp's nanosecond precision.
            return ts == null ? null : ts.toInstant();
        }
    };

    /**
     * Provide new getters up to com.brameto.jdbc.jdbc41.utilities.ResultSetUtilities by adding
     * them to the given map, keyed by the class they return.
     */
    public static void getGetters(Map<Class<?>, Getter<?>> out_toAddTo)
    {
        // Map.put replaces any getter already stored for these classes, so calling this after
        // other registrations overrides them for these six types.
        out_toAddTo.put(LocalDate.class, s_localDateGetter);
        out_toAddTo.put(LocalDateTime.class, s_localDateTimeGetter);
        out_toAddTo.put(LocalTime.class, s_localTimeGetter);
        out_toAddTo.put(OffsetDateTime.class, s_offsetDateTimeGetter);
        out_toAddTo.put(ZonedDateTime.class, s_zonedDateTimeGetter);
        out_toAddTo.put(Instant.class, s_instantGetter);
    }
}
