/*
 * Exercises the driver's translation of JDBC escape syntax into the server's SQL by comparing
 * nativeSQL output with expected text and by running translated statements against tables created
 * on the connection. It covers fn, d, ts, t, oj, limit, call and LIKE escape clauses, nested and
 * braceless functions, quoted text and comments, and unknown escapes left for the server to
 * reject. Callable statements are run for a stored procedure with no result and for a server
 * routine with one input parameter.
 */
package com.talrotix.jdbc;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/** Job 6: JDBC escapes and callable statements. */
public class EscapeTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/escapetest;UID=admin;PWD=admin";

    @Test
    public void escapesAndCallsRunAndAnUnknownEscapeIsLeftToTheServer() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            st.execute("CREATE TABLE emp (id INT PRIMARY KEY, name VARCHAR(16), hired DATE, seen TIMESTAMP)");
            st.execute("CREATE TABLE dept (eid INT, dname VARCHAR(16))");
            st.execute("INSERT INTO emp VALUES (1, 'ann', {d '2024-01-02'}, {ts '2024-01-02 03:04:05'})");
            st.execute("INSERT INTO emp VALUES (2, 'bob', {d '2024-05-06'}, {ts '2024-05-06 07:08:09'})");
            st.execute("INSERT INTO dept VALUES (1, 'ops')");

            // The expected text shows each fn escape reduced to its call, SQL_VARCHAR mapped to
            // VARCHAR, the oj wrapper removed around its join, and the d and ts escapes turned
            // into DATE and TIMESTAMP literals.
            String sql = "SELECT {fn UCASE(name)}, {fn CONVERT(id, SQL_VARCHAR)}, dname "
                + "FROM {oj emp LEFT OUTER JOIN dept ON emp.id = dept.eid} "
                + "WHERE hired >= {d '2024-01-01'} AND seen < {ts '2024-12-31 00:00:00'} ORDER BY id";
            assertEquals("SELECT UCASE(name), CONVERT(id, VARCHAR), dname FROM emp LEFT OUTER JOIN dept ON "
                + "emp.id = dept.eid WHERE hired >= DATE '2024-01-01' AND seen < TIMESTAMP '2024-12-31 00:00:00' "
                + "ORDER BY id", conn.nativeSQL(sql));
            // Rows are ordered by id: ann has dept row 1 and gets 'ops', bob has none so the left
            // outer join gives null for dname, and CONVERT to VARCHAR makes id 1 read as the
            // string "1".
            try (ResultSet rs = st.executeQuery(sql))
            {
                assertTrue(rs.next());
                assertEquals("ANN", rs.getString(1));
                assertEquals("1", rs.getString(2));
                assertEquals("ops", rs.getString(3));
                assertTrue(rs.next());
                assertEquals("BOB", rs.getString(1));
                assertNull(rs.getString(3));
                assertFalse(rs.next());
            }

            // A kept procedure through {call}, and a server routine with a parameter
            st.execute("CREATE PROCEDURE addemp BEGIN INSERT INTO emp (id, name) VALUES (3, 'cy'); END");
            // addemp returns no result set, so execute is false and the update count is its one
            // inserted row; the next query confirms row 3 was written.
            try (CallableStatement call = conn.prepareCall("{call addemp}"))
            {
                assertFalse(call.execute());
                assertEquals(1, call.getUpdateCount());
            }
            try (ResultSet rs = st.executeQuery("SELECT name FROM emp WHERE id = 3"))
            {
                assertTrue(rs.next());
                assertEquals("cy", rs.getString(1));
            }
            // Blanks inside the braces are accepted. abs hands its value back as a result set
            // rather than an output parameter, so execute is true and -5 reads back as 5.
            try (CallableStatement call = conn.prepareCall("{ call abs(?) }"))
            {
                call.setInt(1, -5);
                assertTrue(call.execute());
                try (ResultSet rs = call.getResultSet())
                {
                    assertTrue(rs.next());
                    assertEquals(5, rs.getInt(1));
                }
                // The server's parameters are input only
                try
                {
                    // Registering any output parameter must throw SQLException whose message says
                    // "output parameter".
                    call.registerOutParameter(1, Types.INTEGER);
                    fail("output parameter accepted");
                }
                catch (SQLException e)
                {
                    assertTrue(e.getMessage(), e.getMessage().contains("output parameter"));
                }
            }

            // Mistake: an unknown escape is passed on unchanged, with the rest of the text, and the server refuses it
            assertEquals("SELECT {xyz 'a'}, {d '2024-01-01'}", conn.nativeSQL("SELECT {xyz 'a'}, {d '2024-01-01'}"));
            try
            {
                st.executeQuery("SELECT {xyz 'a'}");
                fail("unknown escape ran");
            }
            catch (SQLException e)
            {
                // The server's error must name the unknown keyword, and the isValid check with a
                // 5-second timeout then shows the refused statement left the connection usable.
                assertTrue(e.getMessage(), e.getMessage().contains("xyz"));
            }
            assertTrue(conn.isValid(5));
        }
    }

    @Test
    public void likeEscapesTakeParameterMarkers() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement())
        {
            // Each translated literal gains a trailing blank, which is why these expected strings
            // end in a space, and {escape ?} becomes ESCAPE ? whether the pattern is a marker or a
            // quoted literal.
            assertEquals("SELECT id FROM t WHERE n LIKE ? ESCAPE ? AND d = DATE '2024-01-02' ",
                conn.nativeSQL("SELECT id FROM t WHERE n LIKE ? {escape ?} AND d = {d '2024-01-02'}"));
            assertEquals("SELECT id FROM t WHERE n LIKE 'a!_%' ESCAPE ? AND d = DATE '2024-01-02' ",
                conn.nativeSQL("SELECT id FROM t WHERE n LIKE 'a!_%' {escape ?} AND d = {d '2024-01-02'}"));
            // An ESCAPE clause already written without braces passes through unchanged; only the
            // date escape is rewritten.
            assertEquals("WHERE n like ? ESCAPE '!' AND m = DATE '2024-01-02' ",
                conn.nativeSQL("WHERE n like ? ESCAPE '!' AND m = {d '2024-01-02'}"));
            // A LIKE without an escape clause leaves a later escape to be replaced
            assertEquals("WHERE a LIKE 'x%' AND UCASE(b) LIKE 'Y' ESCAPE '!'",
                conn.nativeSQL("WHERE a LIKE 'x%' AND {fn UCASE(b)} LIKE 'Y' {escape '!'}"));
            // LIKE inside an outer join or a function's arguments stays in place
            assertEquals("SELECT * FROM a LEFT OUTER JOIN b ON b.n LIKE ? ESCAPE '!' AND b.d = DATE '2024-01-01' "
                + "WHERE UCASE(CASE WHEN n LIKE 'a' THEN 'y' END) = 'Y'",
                conn.nativeSQL("SELECT * FROM {oj a LEFT OUTER JOIN b ON b.n LIKE ? {escape '!'} AND b.d = {d '2024-01-01'}} "
                    + "WHERE {fn UCASE(CASE WHEN n LIKE 'a' THEN 'y' END)} = 'Y'"));

            st.execute("CREATE TABLE words (id INT, w VARCHAR(16))");
            st.execute("INSERT INTO words VALUES (1, 'a_b'), (2, 'axb')");
            // With escape '!' the pattern 'a!_b' makes '_' literal, so only 'a_b' (id 1) matches;
            // an unescaped '_' would also match 'axb' (id 2).
            try (PreparedStatement ps = conn.prepareStatement("SELECT id FROM words WHERE w LIKE ? {escape '!'}"))
            {
                ps.setString(1, "a!_b");
                try (ResultSet rs = ps.executeQuery())
                {
                    assertTrue(rs.next());
                    assertEquals(1, rs.getInt(1));
                    assertFalse(rs.next());
                }
            }
        }
    }

    @Test
    public void textAroundEscapesIsKeptWhole() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL))
        {
            // Quoted text and comments are not scanned for escapes
            assertEquals("SELECT '{d x}', \"{fn\" /* { */ FROM t", conn.nativeSQL("SELECT '{d x}', \"{fn\" /* { */ FROM t"));
            // A closing brace inside a quoted argument does not end the fn escape.
            assertEquals("SELECT CONCAT('}', 'a')", conn.nativeSQL("SELECT {fn CONCAT('}', 'a')}"));
            // Text whose case mapping changes its length does not shift the escapes after it
            assertEquals("SELECT 'Straße', UCASE('a')", conn.nativeSQL("SELECT 'Straße', {fn UCASE('a')}"));
            assertEquals("SELECT 'İx', DATE '2024-01-02' ", conn.nativeSQL("SELECT 'İx', {d '2024-01-02'}"));
            // Keywords in any case, blanks inside the braces, literals run into the next word
            assertEquals("select ucase('a') , TIME '01:02:03' x",
                conn.nativeSQL("select { FN ucase('a') }, {T '01:02:03'}x"));
        }
    }

    @Test
    public void nestedAndBracelessFunctionsAreTranslated() throws Exception
    {
        try (Connection conn = DriverManager.getConnection(URL))
        {
            // Inner fn escapes are rewritten inside the outer call's arguments, and SQL_BIGINT
            // still maps to BIGINT after a nested escape.
            assertEquals("SELECT CONCAT(UCASE('a'), 'b'), CONVERT(ABS(-1), BIGINT)",
                conn.nativeSQL("SELECT {fn CONCAT({fn UCASE('a')}, 'b')}, {fn CONVERT({fn ABS(-1)}, SQL_BIGINT)}"));
            // A CONVERT written without braces has its SQL_ type name mapped as well.
            assertEquals("SELECT CONVERT(id, VARCHAR) FROM t WHERE d = DATE '2024-01-01' ",
                conn.nativeSQL("SELECT CONVERT(id, SQL_VARCHAR) FROM t WHERE d = {d '2024-01-01'}"));
            assertEquals("SELECT UCASE(CONVERT(CONVERT(a, INTEGER), CHAR)), 2",
                conn.nativeSQL("SELECT {fn UCASE(CONVERT(CONVERT(a, SQL_INTEGER), SQL_CHAR))}, 2"));
            // The limit escape becomes LIMIT 5 OFFSET 2 with a trailing blank, and a date escape
            // nested inside oj is rewritten.
            assertEquals("SELECT * FROM a LEFT OUTER JOIN b ON a.d = DATE '2024-01-01' LIMIT 5 OFFSET 2 ",
                conn.nativeSQL("SELECT * FROM {oj a LEFT OUTER JOIN b ON a.d = {d '2024-01-01'}} {limit 5 offset 2}"));
            // The call escape loses its braces and its keyword is upper-cased.
            assertEquals("? = CALL f(?, 1)", conn.nativeSQL("{? = call f(?, 1)}"));
        }
    }
}
