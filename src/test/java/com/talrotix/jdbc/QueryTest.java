package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;

/** Job 3: query and read. */
public class QueryTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/querytest;UID=admin;PWD=admin";

    @Test
    public void readsEveryMappedColumnTypeAndRefusesAMissingTable() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE TABLE types (ti TINYINT, si SMALLINT, i INT, bi BIGINT, de DECIMAL(10,3), r REAL, "
                + "d DOUBLE, v VARCHAR(20), b BOOLEAN, dt DATE, ts TIMESTAMP(3), bin VARBINARY(8), arr INTEGER ARRAY, "
                + "j JSON)");
            st.execute("INSERT INTO types VALUES (1, 2, 3, 12345678901, 12.345, 1.5, 2.25, 'hello', TRUE, DATE '2024-02-29', "
                + "TIMESTAMP '2024-02-29 13:14:15.456', X'0102FF', ARRAY[1,2], JSON '{\"a\":1}')");
            st.execute("INSERT INTO types (i) VALUES (NULL)");
            try (ResultSet rs = st.executeQuery("SELECT * FROM types ORDER BY i NULLS LAST"))
            {
                ResultSetMetaData md = rs.getMetaData();
                int[] types = { Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.REAL,
                    Types.DOUBLE, Types.VARCHAR, Types.INTEGER, Types.DATE, Types.TIMESTAMP, Types.BINARY, Types.VARCHAR,
                    Types.VARCHAR };
                assertEquals(types.length, md.getColumnCount());
                for (int c = 1; c <= types.length; c++)
                {
                    assertEquals(md.getColumnName(c), types[c - 1], md.getColumnType(c));
                }
                assertEquals("de", md.getColumnName(5));

                assertTrue(rs.next());
                assertEquals(1, rs.getByte(1));
                assertEquals(2, rs.getShort(2));
                assertEquals(3, rs.getInt(3));
                assertEquals(12345678901L, rs.getLong(4));
                assertEquals(new BigDecimal("12.345"), rs.getBigDecimal(5));
                assertEquals(1.5f, rs.getFloat(6), 0f);
                assertEquals(2.25, rs.getDouble(7), 0.0);
                assertEquals("hello", rs.getString("v"));
                assertTrue(rs.getBoolean(9));
                assertEquals("2024-02-29", rs.getDate(10).toString());
                // Datetimes are UTC on the server unless TimeZoneOverride says otherwise
                assertEquals(Instant.parse("2024-02-29T13:14:15.456Z").toEpochMilli(), rs.getTimestamp(11).getTime());
                assertArrayEquals(new byte[] { 1, 2, -1 }, rs.getBytes(12));
                assertEquals("[1,2]", rs.getString(13));
                assertEquals("{\"a\":1}", rs.getString(14));

                assertTrue(rs.next());
                for (int c = 1; c <= types.length; c++)
                {
                    assertNull(md.getColumnName(c), rs.getObject(c));
                    assertTrue(rs.wasNull());
                }
                assertEquals(0, rs.getInt(3));
                assertFalse(rs.next());
            }

            try
            {
                st.executeQuery("SELECT * FROM nosuch");
                fail("a query on a missing table returned rows");
            }
            catch (SQLException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
            }
        }
    }

    @Test
    public void gettersConvertBetweenColumnTypes() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE TABLE conv (de DECIMAL(12,4), d DOUBLE, n VARCHAR(10), w VARCHAR(10), b BOOLEAN, "
                + "dt DATE, ts TIMESTAMP(3))");
            st.execute("INSERT INTO conv VALUES (-12.5678, 2.25, '42', 'hello', FALSE, DATE '2024-03-04', "
                + "TIMESTAMP '2024-03-04 05:06:07.890')");
            try (ResultSet rs = st.executeQuery("SELECT * FROM conv"))
            {
                assertTrue(rs.next());
                // Numbers: fractions are cut off toward zero, text gives the plain value
                assertEquals(-12, rs.getInt(1));
                assertEquals(-12.5678, rs.getDouble(1), 0.0);
                assertEquals("-12.5678", rs.getString(1));
                assertEquals("2.25", rs.getString(2));
                assertEquals(new BigDecimal("2.25"), rs.getBigDecimal(2));
                // Text that holds a number converts; other text is a data error
                assertEquals(42, rs.getInt(3));
                try
                {
                    rs.getInt(4);
                    fail("'hello' was read as a number");
                }
                catch (SQLException e)
                {
                    assertTrue(e.getMessage(), e.getMessage().contains("INTEGER"));
                }
                // Booleans are integer columns
                assertFalse(rs.getBoolean(5));
                assertEquals(0, rs.getInt(5));
                // Dates and timestamps convert into each other, not into a time or a number
                assertEquals(LocalDateTime.parse("2024-03-04T00:00"), rs.getTimestamp(6).toLocalDateTime());
                assertEquals(LocalDate.parse("2024-03-04"), rs.getObject(6, LocalDate.class));
                assertEquals("2024-03-04", rs.getDate(7).toString());
                assertEquals("2024-03-04", rs.getString(6));
                for (int c : new int[] { 6, 7 })
                {
                    try
                    {
                        if (6 == c)
                        {
                            rs.getTime(c);
                        }
                        else
                        {
                            rs.getLong(c);
                        }
                        fail("column " + c + " converted");
                    }
                    catch (SQLException expected)
                    {
                    }
                }
                try
                {
                    rs.getInt("nosuch");
                    fail("an unknown column label was read");
                }
                catch (SQLException expected)
                {
                }
            }
        }
    }

    @Test
    public void timeZoneOverrideShiftsTimesAndTimestampsButNotDates() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE TABLE zoned (dt DATE, tm TIME(3), ts TIMESTAMP(3))");
            st.execute("INSERT INTO zoned VALUES (DATE '2024-02-29', TIME '13:14:15.123', "
                + "TIMESTAMP '2024-02-29 13:14:15.456')");
        }
        for (String zone : new String[] { null, "Asia/Tokyo" })
        {
            ZoneId zoneId = ZoneId.of(null == zone ? "UTC" : zone);
            try (Connection conn = DriverManager.getConnection(null == zone ? URL : URL + ";TimeZoneOverride=" + zone);
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM zoned"))
            {
                assertTrue(rs.next());
                assertEquals(zoneId.toString(), "2024-02-29", rs.getDate(1).toString());
                long time = LocalDateTime.parse("1970-01-01T13:14:15.123").atZone(zoneId).toInstant().toEpochMilli();
                assertEquals(zoneId.toString(), new Time(time).toString(), rs.getTime(2).toString());
                long ts = LocalDateTime.parse("2024-02-29T13:14:15.456").atZone(zoneId).toInstant().toEpochMilli();
                assertEquals(zoneId.toString(), new Timestamp(ts), rs.getTimestamp(3));
                assertEquals(zoneId.toString(), new Timestamp(ts).toString(), rs.getString(3));
            }
        }
    }

    @Test
    public void pagesThroughResultsUpToTheLimit() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE TABLE numbers (n INT)");
            st.execute("INSERT INTO numbers SELECT * FROM SYSTEM_RANGE(1, 25)");
        }
        // settings -> rows read: several pages, a limit inside the last page, below one page, on a page edge
        String[][] cases = { { ";RowsPerFetch=10", "25" }, { ";RowsPerFetch=10;Limit=15", "15" },
            { ";RowsPerFetch=10;Limit=5", "5" }, { ";RowsPerFetch=10;Limit=20", "20" }, { ";RowsPerFetch=1", "25" } };
        for (String[] c : cases)
        {
            try (Connection conn = DriverManager.getConnection(URL + c[0]);
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT n FROM numbers ORDER BY n"))
            {
                int count = 0;
                while (rs.next())
                {
                    assertEquals(c[0], ++count, rs.getInt(1));
                }
                assertEquals(c[0], Integer.parseInt(c[1]), count);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void unicodeStreamReadsPastAPairSplitAtTheBufferEdge() throws Exception
    {
        String text = "a".repeat(511) + "\uD83D\uDE00tail";
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE TABLE longtext (v VARCHAR(1000))");
            st.execute("INSERT INTO longtext VALUES ('" + text + "')");
            try (ResultSet rs = st.executeQuery("SELECT v FROM longtext"))
            {
                assertTrue(rs.next());
                assertEquals(text, new String(rs.getUnicodeStream(1).readAllBytes(), StandardCharsets.UTF_16));
            }
        }
    }

    @Test
    public void textWithFractionalSecondsReadsAsTimeAndTimestamp() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT '12:30:00.5', '12:30:00.25', '12:30:00.1234567891'"))
        {
            assertTrue(rs.next());
            assertEquals(500, Math.floorMod(rs.getTime(1).getTime(), 1000L));
            assertEquals(250, Math.floorMod(rs.getTime(2).getTime(), 1000L));
            assertEquals(123456789, rs.getTimestamp(3).getNanos());
        }
    }

    @Test
    public void wholeNumberColumnsHaveNoScale() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT CAST(1 AS INT), CAST(2 AS BIGINT)"))
        {
            assertEquals(0, rs.getMetaData().getScale(1));
            assertEquals(0, rs.getMetaData().getScale(2));
        }
    }
}
