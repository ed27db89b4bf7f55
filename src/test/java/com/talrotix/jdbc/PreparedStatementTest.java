package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** Job 5: prepared statements. */
public class PreparedStatementTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/preparedtest;UID=admin;PWD=admin";

    @Test
    public void bulkInsertsAndQueriesWithParametersAndRefusesAMissingOne() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.executeUpdate("CREATE TABLE people (id INT, name VARCHAR(20), score DOUBLE)");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO people VALUES (?, ?, ?)"))
            {
                ParameterMetaData pmd = ps.getParameterMetaData();
                assertEquals(3, pmd.getParameterCount());
                assertEquals(Types.VARCHAR, pmd.getParameterType(1));
                assertEquals(ParameterMetaData.parameterModeIn, pmd.getParameterMode(1));
                for (int i = 1; i <= 3; i++)
                {
                    ps.setDouble(1, i + 0.4); // rounded by the ingester, with a warning
                    ps.setString(2, "n" + i);
                    ps.setDouble(3, i * 1.5);
                    ps.addBatch();
                }
                int[] counts = ps.executeBatch();
                assertEquals(3, counts.length);
                assertNotNull("the rows did not go through the ingester", ps.getWarnings());
                assertTrue(ps.getWarnings().getMessage(), ps.getWarnings().getMessage().contains("rounded"));
            }
            try (PreparedStatement ps = conn.prepareStatement("SELECT id, name FROM people WHERE id > ? AND name <> ? ORDER BY id"))
            {
                assertEquals(2, ps.getParameterMetaData().getParameterCount());
                assertEquals("name", ps.getMetaData().getColumnName(2));
                ps.setInt(1, 1);
                ps.setString(2, "n3");
                try (ResultSet rs = ps.executeQuery())
                {
                    assertTrue(rs.next());
                    assertEquals(2, rs.getInt(1));
                    assertEquals("n2", rs.getString(2));
                    assertFalse(rs.next());
                }
                ps.clearParameters();
                ps.setInt(1, 0);
                try
                {
                    ps.executeQuery();
                    fail("a query ran with a parameter missing");
                }
                catch (SQLException e)
                {
                    assertEquals("07001", e.getSQLState());
                }
            }
        }
    }

    @Test
    public void eachStatementOfATextTakesItsOwnParameters() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.executeUpdate("CREATE TABLE pairs (id INT, v VARCHAR(10))");
            st.executeUpdate("INSERT INTO pairs VALUES (1, 'x'), (2, 'y')");
            try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE pairs SET v = ? WHERE id = 1; UPDATE pairs SET v = ? WHERE id = ?"))
            {
                assertEquals(3, ps.getParameterMetaData().getParameterCount());
                ps.setString(1, "a");
                ps.setString(2, "b");
                ps.setInt(3, 2);
                ps.execute();
            }
            try (ResultSet rs = st.executeQuery("SELECT v FROM pairs ORDER BY id"))
            {
                assertTrue(rs.next());
                assertEquals("a", rs.getString(1));
                assertTrue(rs.next());
                assertEquals("b", rs.getString(1));
            }
        }
    }

    @Test
    public void bulkInsertedValuesReadBackUnderATimeZoneOverride() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL + ";TimeZoneOverride=Asia/Tokyo");
            Statement st = conn.createStatement())
        {
            st.executeUpdate("CREATE TABLE typed (id INT, amount DECIMAL(10,2), d DATE, ts TIMESTAMP(3), bin VARBINARY(4))");
            Timestamp ts = Timestamp.valueOf("2024-01-02 10:11:12.345");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO typed (id, amount, d, ts, bin) VALUES (?, ?, ?, ?, ?)"))
            {
                ps.setInt(1, 1);
                ps.setBigDecimal(2, new BigDecimal("12.25"));
                ps.setDate(3, Date.valueOf("2024-01-02"));
                ps.setTimestamp(4, ts);
                ps.setBytes(5, new byte[] { 1, -2 });
                ps.addBatch();
                ps.setInt(1, 2);
                for (int i = 2; i <= 5; i++)
                {
                    ps.setNull(i, Types.NULL);
                }
                ps.addBatch();
                ps.executeBatch();

                // A value that does not fit its column stops the whole batch
                ps.setString(1, "three");
                ps.addBatch();
                try
                {
                    ps.executeBatch();
                    fail("text was stored in an integer column");
                }
                catch (BatchUpdateException expected)
                {
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT * FROM typed ORDER BY id"))
            {
                assertTrue(rs.next());
                assertEquals(new BigDecimal("12.25"), rs.getBigDecimal(2));
                assertEquals("2024-01-02", rs.getDate(3).toString());
                assertEquals(ts, rs.getTimestamp(4));
                assertArrayEquals(new byte[] { 1, -2 }, rs.getBytes(5));
                assertTrue(rs.next());
                assertNull(rs.getDate(3));
                assertNull(rs.getTimestamp(4));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    public void aBinaryParameterKeepsTheOthersInPlace() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.executeUpdate("CREATE TABLE blobs (id INT, bin VARBINARY(4))");
            st.executeUpdate("INSERT INTO blobs VALUES (1, X'00')");
            try (PreparedStatement ps = conn.prepareStatement("UPDATE blobs SET bin = ? WHERE id = ?"))
            {
                ps.setBytes(1, new byte[] { 9, -1 });
                ps.setInt(2, 1);
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("SELECT bin FROM blobs"))
            {
                assertTrue(rs.next());
                assertArrayEquals(new byte[] { 9, -1 }, rs.getBytes(1));
            }
        }
    }
}
