/*
 * Checks that each driver class opens a working connection, that DriverManager finds a driver for
 * the URL, and that a wrong password fails with a message mentioning the password. It also checks
 * which URLs are accepted, the property list getPropertyInfo reports for a URL, and that a
 * password containing '=' works whether written plainly or percent-encoded. selectOne runs one
 * query, so every connection is shown to be usable and not just opened.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** Job 1: connect through each entry driver. */
public class ConnectTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/connecttest;UID=admin;PWD=admin";

    private static int selectOne(Connection conn) throws SQLException
    {
        try (ResultSet rs = conn.createStatement().executeQuery("SELECT 41 + 1"))
        {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    public void connectsThroughEachDriverAndRefusesAWrongPassword() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL))
        {
            assertEquals(42, selectOne(conn));
        }
        // Driver, Driver41 and Driver42 are constructed directly and bypass DriverManager, so the
        // connect method of each class is exercised.
        for (java.sql.Driver driver : new java.sql.Driver[] { new Driver(), new Driver41(), new Driver42() })
        {
            try (Connection conn = driver.connect(URL, new Properties()))
            {
                assertEquals(driver.getClass().getSimpleName(), 42, selectOne(conn));
            }
        }
        try
        {
            DriverManager.getConnection(URL.replace("PWD=admin", "PWD=wrong"));
            fail("a wrong password connected");
        }
        catch (SQLException e)
        {
            // The message is lower-cased so the check holds for any capitalisation of the word.
            assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("password"));
        }
    }

    @Test
    public void acceptsOnlyItsSubProtocolAndDescribesItsProperties() throws Exception
    {
        Driver driver = new Driver();
        assertTrue(driver.acceptsURL(URL));
        assertFalse(driver.acceptsURL("jdbc:other:URL=http://127.0.0.1:9191"));
        // connect returns null for a URL it does not accept, as JDBC requires, so that
        // DriverManager can try other drivers.
        assertNull(driver.connect("jdbc:other:URL=http://127.0.0.1:9191", new Properties()));

        DriverPropertyInfo[] info = driver.getPropertyInfo(URL, new Properties());
        // Settings the URL leaves out are listed as optional; those it gives are not.
        assertTrue(Arrays.stream(info).anyMatch(p -> p.name.equals("RowsPerFetch") && !p.required));
        // UID is given in the URL, so it is missing from the list.
        assertFalse(Arrays.stream(info).anyMatch(p -> p.name.equals("UID")));
    }

    @Test
    public void keepsAnEqualsSignInAPassword() throws Exception
    {
        String url = "jdbc:talrotix:URL=http://127.0.0.1:9191/equalstest;UID=admin;PWD=a=b";
        // The first connection opens this new database path with the plain password a=b; the
        // second writes the '=' as %3D, which must decode to the same password to log in.
        DriverManager.getConnection(url).close();
        try (Connection conn = DriverManager.getConnection(url.replace("a=b", "a%3Db")))
        {
            assertEquals(42, selectOne(conn));
        }
    }
}
