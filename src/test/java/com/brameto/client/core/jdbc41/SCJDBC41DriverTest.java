/*
 * Checks the client/server JDBC driver in four ways. Loading its class registers it with
 * DriverManager. It accepts URLs of its own sub-protocol and rejects others. Its sub-name parser
 * splits the server list from the settings. A connect to a port with no listener ends in a connect
 * error that names the host and port. The class load in the before-class hook must run before any
 * DriverManager lookup, because getDriver only finds drivers that are already registered.
 */
package com.brameto.client.core.jdbc41;

import static org.junit.Assert.*;

import com.brameto.client.core.SCCoreUtils;

import java.net.ServerSocket;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: the client/server driver registers, takes its URLs, and reports a server that is not there. */
public class SCJDBC41DriverTest
{
    @BeforeClass
    public static void load() throws Exception
    {
        // Loading the class by name runs its static initialiser; nothing else here constructs the
        // driver before DriverManager.getDriver is called, so the tests depend on this load.
        Class.forName("com.brameto.client.core.jdbc41.SCJDBC41Driver");
    }

    @Test
    public void acceptsItsUrlsAndParsesServersAndSettings() throws Exception
    {
        Driver driver = DriverManager.getDriver("jdbc:simba://127.0.0.1:5000");
        assertTrue(driver instanceof SCJDBC41Driver);
        assertFalse(driver.acceptsURL("jdbc:talrotix:URL=http://127.0.0.1:9191"));

        Properties props = new Properties();
        // Worked example: the part after '//' up to the first ';' is the server list, and the rest
        // is KEY=VALUE pairs. The value is split only at its first '=', so PWD=a=b yields a=b, and
        // the trailing ';' adds nothing.
        assertTrue(SCCoreUtils.parseSubName("//127.0.0.1:5000,[::1]:5001;UID=u;PWD=a=b;", props));
        assertEquals("127.0.0.1:5000,[::1]:5001", props.getProperty("URLServers"));
        assertEquals("u", props.getProperty("UID"));
        assertEquals("a=b", props.getProperty("PWD"));
        // False covers three cases: no '//' server part at all, an empty server list before the
        // first ';', and a setting with no '='.
        assertFalse(SCCoreUtils.parseSubName("", new Properties()));
        assertFalse(SCCoreUtils.parseSubName("//;UID=u", new Properties()));
        assertFalse(SCCoreUtils.parseSubName("//127.0.0.1:5000;UID", new Properties()));

        try
        {
            driver.connect("jdbc:simba:", new Properties());
            fail("an empty URL was taken");
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid connection URL"));
        }
    }

    @Test
    public void connectingWhereNothingListensFailsWithTheConnectionError() throws Exception
    {
        int port;
        // Binding port 0 lets the operating system choose a free port. Closing the socket when the
        // try block ends leaves that port with no listener, so the connect below has nothing to
        // reach.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        try
        {
            DriverManager.getConnection("jdbc:simba://127.0.0.1:" + port + ";UID=u;PWD=p");
            fail("connected where nothing listens");
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(),
                e.getMessage().contains("Cannot connect to the server at: 127.0.0.1:" + port));
        }
    }
}
