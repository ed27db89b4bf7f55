/*
 * Checks that two DataSource implementations refuse to connect until a URL is set, then open
 * connections that answer a trivial query, directly and through a pooled connection. Credentials
 * come either from the URL, from the getPooledConnection arguments, or from setUser and
 * setPassword on the driver. Every connection is handed to assertWorks, which checks the single
 * 'ok' row and closes it.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

import com.talrotix.jdbc.core.jdbc42.KiJDBC42DataSource;

/** Job 2: data sources. */
public class DataSourceTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/datasourcetest;UID=admin;PWD=admin";

    /**
     * Takes ownership of the connection: binding it in try-with-resources closes both it and the
     * result set even when an assertion throws, so callers pass freshly opened connections inline.
     */
    private static void assertWorks(Connection conn) throws SQLException
    {
        try (Connection c = conn; ResultSet rs = c.createStatement().executeQuery("SELECT 'ok'"))
        {
            assertTrue(rs.next());
            assertEquals("ok", rs.getString(1));
        }
    }

    @Test
    public void connectsThroughEachDataSourceOnlyOnceAUrlIsSet() throws Exception
    {
        KiJDBC42DataSource kiDataSource = new KiJDBC42DataSource();
        Driver driver = new Driver();
        // Neither object has a URL yet, so each getConnection must throw SQLException; reaching
        // fail means a connection opened without one.
        for (DataSource dataSource : new DataSource[] { kiDataSource, driver })
        {
            try
            {
                dataSource.getConnection();
                fail("connected without a URL");
            }
            catch (SQLException expected)
            {
            }
        }
        kiDataSource.setUrl(URL);
        assertWorks(kiDataSource.getConnection());

        driver.setUrl(URL);
        assertWorks(driver.getConnection());
        // The pooled connection uses the URL already set on the driver, and its logical connection
        // must answer like the direct one.
        assertWorks(driver.getPooledConnection().getConnection());
    }

    @Test
    public void connectsWithTheCredentialsGivenToAPooledConnectionOrSetOnTheDriver() throws Exception
    {
        Driver driver = new Driver();
        // This URL has no UID or PWD, so the pooled connection gets them as arguments and the
        // plain getConnection gets them from the driver's user and password.
        driver.setUrl("jdbc:talrotix:URL=http://127.0.0.1:9191/pooledtest");
        assertWorks(driver.getPooledConnection("admin", "admin").getConnection());
        driver.setUser("admin");
        driver.setPassword("admin");
        assertWorks(driver.getConnection());
    }
}
