/*
 * Checks connection settings: setSchema makes unqualified table names resolve in that schema, and
 * the connection starts with auto-commit on, read-only off and a valid state. A client-info value
 * has a length limit, and the schema and read-only state can also be given as URL settings. The
 * first connection creates the schema, table and row that the second connection, opened with
 * Schema and ReadOnly in the URL, reads.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.Statement;

import org.junit.Test;

/** Job 8: connection settings. */
public class ConnectionSettingsTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/settingstest;UID=admin;PWD=admin";

    @Test
    public void appliesSchemaReadOnlyAutoCommitAndClientInfo() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL))
        {
            conn.createStatement().execute("CREATE SCHEMA sales");
            conn.createStatement().execute("CREATE TABLE sales.orders (id INT)");
            conn.createStatement().execute("INSERT INTO sales.orders VALUES (7)");

            conn.setSchema("sales");
            assertEquals("sales", conn.getSchema());
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT id FROM orders"))
            {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
            }

            assertTrue(conn.getAutoCommit());
            assertFalse(conn.isReadOnly());
            assertTrue(conn.isValid(5));

            // Application_name has a default value before any setClientInfo call.
            assertEquals("Talrotix", conn.getClientInfo("Application_name"));
            conn.setClientInfo("Application_name", "settings test");
            assertEquals("settings test", conn.getClientInfo("Application_name"));
            try
            {
                // The rejected value leaves the earlier value in place, as the catch block checks.
                conn.setClientInfo("Application_name", "a name longer than twenty-five characters");
                fail("an over-long client info value was taken");
            }
            catch (SQLClientInfoException expected)
            {
                assertEquals("settings test", conn.getClientInfo("Application_name"));
            }
            // No warnings are left on the connection, even after the rejected client-info value.
            assertNull(conn.getWarnings());
        }
        // Schema=sales lets the unqualified name orders resolve, and ReadOnly=1 makes isReadOnly
        // true while reads still work.
        try (Connection conn = DriverManager.getConnection(URL + ";Schema=sales;ReadOnly=1"))
        {
            assertEquals("sales", conn.getSchema());
            assertTrue(conn.isReadOnly());
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM orders"))
            {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
        }
    }
}
