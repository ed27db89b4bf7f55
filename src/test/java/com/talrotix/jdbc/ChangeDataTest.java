/*
 * Checks statements that change data through Statement. It covers update counts from executeUpdate
 * and execute, several ';'-separated statements stepped through with getMoreResults, batches with
 * an empty entry and a failing entry, and the split rules for quotes and comments. It also checks
 * the same calls on a connection opened while a version system property is set. The contents
 * helper renders a table as id=v pairs sorted by id, so a whole table can be compared with one
 * string. Each test uses its own table name on the shared server.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/** Job 4: change data. */
public class ChangeDataTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/changetest;UID=admin;PWD=admin";

    /**
     * The pairs are joined by spaces and trimmed, so an empty table gives the empty string.
     */
    private static String contents(Statement st, String table) throws SQLException
    {
        StringBuilder text = new StringBuilder();
        try (ResultSet rs = st.executeQuery("SELECT id, v FROM " + table + " ORDER BY id"))
        {
            while (rs.next())
            {
                text.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(' ');
            }
        }
        return text.toString().trim();
    }

    @Test
    public void changesDataWithCountsSeveralStatementsAndABatch() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            assertEquals(0, st.executeUpdate("CREATE TABLE items (id INT PRIMARY KEY, v VARCHAR(10))"));
            assertEquals(3, st.executeUpdate("INSERT INTO items VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
            assertEquals(2, st.executeUpdate("UPDATE items SET v = 'z' WHERE id >= 2"));
            // execute returns false when the result is an update count, which getUpdateCount then
            // reports.
            assertFalse(st.execute("DELETE FROM items WHERE id = 3"));
            assertEquals(1, st.getUpdateCount());

            // Several statements in one execute: each result in turn
            assertFalse(st.execute("INSERT INTO items VALUES (4, 'd'); SELECT COUNT(*) FROM items; UPDATE items SET v = 'y'"));
            // The insert's count comes first; getMoreResults returns true when the next result is
            // a ResultSet.
            assertEquals(1, st.getUpdateCount());
            assertTrue(st.getMoreResults());
            try (ResultSet rs = st.getResultSet())
            {
                assertTrue(rs.next());
                // Trace: ids 1, 2 and 4 remain, since 3 was deleted above.
                assertEquals(3, rs.getInt(1));
            }
            // getMoreResults also returns false for an update count; only the count of -1 below
            // marks the end of the results.
            assertFalse(st.getMoreResults());
            // The unconditional update touches all three rows.
            assertEquals(3, st.getUpdateCount());
            assertFalse(st.getMoreResults());
            assertEquals(-1, st.getUpdateCount());

            // A batch with an empty entry: the empty entry is skipped, the others run
            st.addBatch("INSERT INTO items VALUES (5, 'e')");
            st.addBatch("");
            st.addBatch("DELETE FROM items WHERE id = 1");
            int[] counts = st.executeBatch();
            // Only the first and last counts are checked, so the test holds whether or not the
            // skipped empty entry leaves a slot in the array.
            assertEquals(1, counts[0]);
            assertEquals(1, counts[counts.length - 1]);
            // The batch is cleared after it runs, so a second executeBatch runs nothing and
            // returns an empty array.
            assertEquals(0, st.executeBatch().length);
            // Trace: the batch deleted 1 and added 5, 2 and 4 were set to y, and 3 was deleted
            // earlier.
            assertEquals("2=y 4=y 5=e", contents(st, "items"));

            assertEquals(0, st.executeUpdate("DROP TABLE items"));
        }
    }

    @Test
    public void aFailingBatchEntryIsReportedAndTheOthersRun() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.executeUpdate("CREATE TABLE keyed (id INT PRIMARY KEY, v VARCHAR(10))");
            st.addBatch("INSERT INTO keyed VALUES (1, 'a')");
            st.addBatch("INSERT INTO keyed VALUES (1, 'dup')");
            st.addBatch("INSERT INTO keyed VALUES (2, 'b')");
            try
            {
                st.executeBatch();
                fail("a duplicate key was inserted");
            }
            catch (BatchUpdateException e)
            {
                // The duplicate entry gets EXECUTE_FAILED and the third insert still counts 1, so
                // execution continues past a failed entry, as the table contents below confirm.
                assertArrayEquals(new int[] { 1, Statement.EXECUTE_FAILED, 1 }, e.getUpdateCounts());
            }
            assertEquals("1=a 2=b", contents(st, "keyed"));

            // A query is no batch entry and no update; a change is no query
            st.addBatch("SELECT * FROM keyed");
            try
            {
                st.executeBatch();
                fail("a query ran in a batch");
            }
            catch (BatchUpdateException expected)
            {
            }
            try
            {
                st.executeUpdate("SELECT * FROM keyed");
                fail("executeUpdate ran a query");
            }
            catch (SQLException expected)
            {
            }
            try
            {
                st.executeQuery("DELETE FROM keyed");
                fail("executeQuery ran a change");
            }
            catch (SQLException expected)
            {
            }
        }
    }

    @Test
    public void semicolonsInQuotesAndCommentsDoNotSplitStatements() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.executeUpdate("CREATE TABLE texts (id INT, v VARCHAR(20))");
            // Trace of the split: the ';' inside 'a;b', inside the line comment, inside the block
            // comment and inside 'it''s; ok' do not split, so exactly two inserts run, and the
            // empty statement from ';;' gives no result.
            assertFalse(st.execute("INSERT INTO texts VALUES (1, 'a;b') -- one; two\n;"
                + "/* x; y */ INSERT INTO texts VALUES (2, 'it''s; ok');;"));
            assertEquals(1, st.getUpdateCount());
            // Both statements are updates, so getMoreResults returns false each time and the count
            // of -1 ends the sequence.
            assertFalse(st.getMoreResults());
            assertEquals(1, st.getUpdateCount());
            assertFalse(st.getMoreResults());
            assertEquals(-1, st.getUpdateCount());
            assertEquals("1=a;b 2=it's; ok", contents(st, "texts"));
            try
            {
                // The quote opened before 'open' never closes, so the whole text is rejected with
                // an error about the quote.
                st.execute("INSERT INTO texts VALUES (3, 'open); SELECT 1");
                fail("an unmatched quote ran");
            }
            catch (SQLException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("quote"));
            }
        }
    }

    @Test
    public void runsStatementsOnAServerWithoutPrepareMode() throws Exception
    {
        Connection conn;
        // The property is set only around getConnection and cleared in finally so that other tests
        // connect without it; the statements below still work on the connection made while it was
        // set.
        System.setProperty("gpudb.stub.version", "7.0.0.0");
        try
        {
            conn = DriverManager.getConnection(URL.replace("changetest", "noprepare"));
        }
        finally
        {
            System.clearProperty("gpudb.stub.version");
        }
        // Declaring conn as a resource makes sure it is closed after the statements run.
        try (Connection c = conn; Statement st = c.createStatement())
        {
            assertEquals(0, st.executeUpdate("CREATE TABLE old (id INT)"));
            assertEquals(1, st.executeUpdate("INSERT INTO old VALUES (7)"));
            try (ResultSet rs = st.executeQuery("SELECT id FROM old"))
            {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
            }
        }
    }
}
