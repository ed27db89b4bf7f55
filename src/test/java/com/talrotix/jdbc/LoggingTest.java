/*
 * Checks that LogLevel and LogPath in the connection URL write log files named with a TalrotixJDBC
 * prefix into the given folder, rotated by the maxFileSize and maxFileCount system properties, and
 * that a log path that cannot be created makes the connection fail. Each test sets the properties
 * before connecting, clears them in finally, and then connects once with LogLevel=OFF.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 9: the LogLevel and LogPath settings write the driver's logs, rotated by size. */
public class LoggingTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/loggingtest;UID=admin;PWD=admin";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesRotatedLogsAndRefusesAPathThatCannotBeCreated() throws Exception
    {
        File logDir = new File(folder.getRoot(), "logs");
        // The properties are system-wide, so the finally block clears them even when the
        // connection fails.
        System.setProperty("maxFileSize", "2k");
        System.setProperty("maxFileCount", "3");
        try (Connection conn = DriverManager.getConnection(URL + ";LogLevel=TRACE;LogPath=" + logDir);
             Statement stmt = conn.createStatement())
        {
            // Twenty traced statements must write more than the 2k limit, so rotation must leave
            // more than one file but never more than maxFileCount, three.
            for (int i = 0; i < 20; ++i)
                stmt.execute("SELECT " + i);
        }
        finally
        {
            System.clearProperty("maxFileSize");
            System.clearProperty("maxFileCount");
        }
        File[] logs = logDir.listFiles((dir, name) -> name.startsWith("TalrotixJDBC"));
        assertNotNull(logs);
        assertTrue("rotated files: " + logs.length, logs.length > 1 && logs.length <= 3);
        // The base file is new and may still be empty when the last line written filled the one before it.
        for (File log : logs)
            assertTrue(log.getName() + ": " + log.length(),
                (log.getName().equals("TalrotixJDBC.log") || log.length() > 0) && log.length() < 4096);

        File notADirectory = folder.newFile("plain-file");
        try
        {
            // A plain file cannot be a parent directory, so creating logs under it cannot succeed
            // and getConnection must throw SQLException.
            DriverManager.getConnection(URL + ";LogLevel=TRACE;LogPath=" + new File(notADirectory, "logs")).close();
            fail("connected with a log path that cannot be created");
        }
        catch (SQLException expected)
        {
        }
        finally
        {
            DriverManager.getConnection(URL + ";LogLevel=OFF").close();
        }
    }

    @Test
    public void aSizeAboveTwoGigabytesDoesNotRotateEveryLine() throws Exception
    {
        File logDir = new File(folder.getRoot(), "big");
        // 3g is about 3.2 billion bytes, above Integer.MAX_VALUE (about 2.1 billion), so an int
        // limit would overflow; one statement must still leave exactly one file.
        System.setProperty("maxFileSize", "3g");
        System.setProperty("maxFileCount", "3");
        try (Connection conn = DriverManager.getConnection(URL + ";LogLevel=TRACE;LogPath=" + logDir);
             Statement stmt = conn.createStatement())
        {
            stmt.execute("SELECT 1");
        }
        finally
        {
            System.clearProperty("maxFileSize");
            System.clearProperty("maxFileCount");
            DriverManager.getConnection(URL + ";LogLevel=OFF").close();
        }
        File[] logs = logDir.listFiles((dir, name) -> name.startsWith("TalrotixJDBC"));
        assertNotNull(logs);
        assertEquals(1, logs.length);
    }
}
