/*
 * Drives the JDBC client driver end to end against a local protocol server started once for the
 * class, then checks the wire encodings that the driver relies on (variable-length integers,
 * attribute maps and row blocks) directly on the protocol classes. The class setup registers the
 * driver and builds one URL that every connection test shares; the TLS test starts its own servers
 * and rewrites the port in that URL. Each connection test opens and closes its own connection, and
 * tests that create tables drop them first, so the tests do not depend on the order they run in.
 */
package com.brameto.client;

import static org.junit.Assert.*;

import com.brameto.client.communication.Message;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.RazorVariantKey;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.client.protocol.RowsDiagRecord;
import com.brameto.client.protocol.SerializerV1;
import com.brameto.client.protocol.slick.IDeslicker;
import com.brameto.client.protocol.slick.IEnslicker;
import com.brameto.client.protocol.slick.SlickUtils;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.Pair;
import com.talrotix.stubs.scserver.ScServer;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 11: the client/server driver against the protocol server stand-in, and the wire rules it rests on. */
public class ClientServerTest
{
    /**
     * JUnit creates this folder before the class and deletes it afterwards; only the TLS test
     * writes to it, for its keystore and exported certificate.
     */
    @ClassRule
    public static TemporaryFolder s_dir = new TemporaryFolder();

    /**
     * Started in start and closed in stop, so every test that uses s_url talks to this one server
     * and shares its tables.
     */
    private static ScServer s_server;
    /**
     * The port is followed directly by ";", which the TLS test relies on when it replaces ":port;"
     * to point the URL at another server or the relay.
     */
    private static String s_url;

    @BeforeClass
    public static void start() throws Exception
    {
        // Loads the driver class by name before any getConnection call, so DriverManager can find
        // a driver for the URL.
        Class.forName("com.brameto.client.core.jdbc41.SCJDBC41Driver");
        // Port 0 lets the server take any free port; the real port is read back with getPort when
        // the URL is built.
        s_server = new ScServer(0, Collections.<String, String>emptyMap());
        s_url = "jdbc:simba://127.0.0.1:" + s_server.getPort() + ";URL=http://127.0.0.1:9191/clientserver;UID=admin;PWD=admin";
    }

    @AfterClass
    public static void stop()
    {
        s_server.close();
    }

    @Test
    public void connectsAndClosesThroughTheDriverAndTheDataSource() throws Exception
    {
        Connection c = DriverManager.getConnection(s_url);
        assertFalse(c.isClosed());
        c.close();
        // The connection must report itself closed after close, not only before.
        assertTrue(c.isClosed());

        // The same URL also works through the data source, so both connection paths are covered.
        com.brameto.client.core.jdbc41.SCJDBC41DataSource ds = new com.brameto.client.core.jdbc41.SCJDBC41DataSource();
        ds.setURL(s_url);
        try (Connection dc = ds.getConnection(); Statement s = dc.createStatement(); ResultSet rs = s.executeQuery("SELECT 40 + 2 AS answer"))
        {
            assertTrue(rs.next());
            assertEquals(42, rs.getInt("answer"));
        }
    }

    /**
     * The 2500 generated rows plus one row of NULLs are enough to make the driver fetch in several
     * blocks, which is what this test checks.
     */
    @Test
    public void queryRowsComeOverSeveralFetchesWithTypedGetters() throws Exception
    {
        try (Connection c = DriverManager.getConnection(s_url); Statement s = c.createStatement())
        {
            s.execute("DROP TABLE IF EXISTS q");
            s.execute("CREATE TABLE q (id INT, name VARCHAR(20), price DECIMAL(10,2), ratio DOUBLE, big BIGINT, d DATE, ts TIMESTAMP, bin VARBINARY(4))");
            // SYSTEM_RANGE yields the numbers 1 to 2500 in column X; each expression makes one
            // typed column from x.
            assertEquals(2500, s.executeUpdate("INSERT INTO q SELECT x, 'n' || x, x * 1.25, x / 4.0, x * 10000000000, "
                + "DATEADD(DAY, x, DATE '2024-01-01'), TIMESTAMP '2024-05-06 07:08:09.5', X'0102' FROM (SELECT \"X\" AS x FROM SYSTEM_RANGE(1, 2500)) r"));
            // Only id is set, so the other seven columns of this row are NULL.
            s.execute("INSERT INTO q (id) VALUES (0)");
            try (ResultSet rs = s.executeQuery("SELECT * FROM q ORDER BY id"))
            {
                ResultSetMetaData md = rs.getMetaData();
                assertEquals(8, md.getColumnCount());
                assertEquals("name", md.getColumnName(2));
                assertEquals(Types.DECIMAL, md.getColumnType(3));
                // ORDER BY id puts the id 0 row first, so the NULL handling of getString and
                // wasNull is checked before the loop.
                assertTrue(rs.next());
                assertNull(rs.getString(2));
                assertTrue(rs.wasNull());
                long sum = 0;
                while (rs.next())
                {
                    sum += rs.getInt(1);
                    // For x = 2500: price 2500 * 1.25 = 3125.00 at scale 2, ratio 2500 / 4.0 =
                    // 625.0, big 2500 * 10000000000 = 25000000000000.
                    if (2500 == rs.getInt(1))
                    {
                        assertEquals("n2500", rs.getString(2));
                        assertEquals(new BigDecimal("3125.00"), rs.getBigDecimal(3));
                        assertEquals(625.0, rs.getDouble(4), 0);
                        assertEquals(25000000000000L, rs.getLong(5));
                        assertEquals("2030-11-05", rs.getDate(6).toString());
                        assertEquals("2024-05-06 07:08:09.5", rs.getTimestamp(7).toString());
                        assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(8));
                    }
                }
                // The loop sums ids 1 to 2500, which is 2500 * 2501 / 2 = 3126250, so every row is
                // checked to have been fetched exactly once.
                assertEquals(2500L * 2501 / 2, sum);
            }
        }
    }

    @Test
    public void updateCountsAndMoreResults() throws Exception
    {
        try (Connection c = DriverManager.getConnection(s_url); Statement s = c.createStatement())
        {
            s.execute("DROP TABLE IF EXISTS u");
            s.execute("CREATE TABLE u (id INT, v VARCHAR(10))");
            assertEquals(7, s.executeUpdate("INSERT INTO u SELECT x, 'v' FROM (SELECT \"X\" AS x FROM SYSTEM_RANGE(1, 7)) r"));
            // The UPDATE hits ids 1, 2 and 3, the DELETE removes ids 6 and 7, and 5 rows remain to
            // count; execute returns false because the first result is an update count.
            assertFalse(s.execute("UPDATE u SET v = 'w' WHERE id < 4; DELETE FROM u WHERE id > 5; SELECT COUNT(*) FROM u"));
            assertEquals(3, s.getUpdateCount());
            // getMoreResults returns false when the next result is an update count (the DELETE's
            // 2) and true when it is a result set.
            assertFalse(s.getMoreResults());
            assertEquals(2, s.getUpdateCount());
            assertTrue(s.getMoreResults());
            try (ResultSet rs = s.getResultSet())
            {
                assertTrue(rs.next());
                assertEquals(5, rs.getInt(1));
            }
            assertFalse(s.getMoreResults());
            // No result left is reported as false from getMoreResults together with an update
            // count of -1.
            assertEquals(-1, s.getUpdateCount());
        }
    }

    @Test
    public void preparedStatementWithParametersAndABatch() throws Exception
    {
        try (Connection c = DriverManager.getConnection(s_url); Statement s = c.createStatement())
        {
            s.execute("DROP TABLE IF EXISTS p");
            s.execute("CREATE TABLE p (id INT, name VARCHAR(20), amount DOUBLE)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO p VALUES (?, ?, ?)"))
            {
                ParameterMetaData pmd = ps.getParameterMetaData();
                assertEquals(3, pmd.getParameterCount());
                assertEquals(ParameterMetaData.parameterModeIn, pmd.getParameterMode(1));
                for (int i = 1; i <= 5; i++)
                {
                    ps.setInt(1, i);
                    ps.setString(2, "n" + i);
                    // Row 3 gets a NULL amount so the query below can check wasNull after
                    // getDouble.
                    if (3 == i)
                    {
                        ps.setNull(3, Types.DOUBLE);
                    }
                    else
                    {
                        ps.setDouble(3, i * 1.5);
                    }
                    ps.addBatch();
                }
                assertEquals(5, ps.executeBatch().length);
            }
            try (PreparedStatement ps = c.prepareStatement("SELECT id, amount FROM p WHERE id >= ? AND name <> ? ORDER BY id"))
            {
                assertEquals(2, ps.getMetaData().getColumnCount());
                ps.setInt(1, 2);
                ps.setString(2, "n4");
                StringBuilder sb = new StringBuilder();
                try (ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                    {
                        sb.append(rs.getInt(1)).append('=').append(rs.getDouble(2)).append(rs.wasNull() ? "null" : "").append(' ');
                    }
                }
                // Ids 2 and up except name n4 leave 2, 3 and 5; amounts are 2 * 1.5 = 3.0, NULL
                // (read as 0.0 with wasNull true) and 5 * 1.5 = 7.5.
                assertEquals("2=3.0 3=0.0null 5=7.5 ", sb.toString());
            }
        }
    }

    @Test
    public void databaseMetaDataAndNativeSql() throws Exception
    {
        try (Connection c = DriverManager.getConnection(s_url); Statement s = c.createStatement())
        {
            s.execute("DROP TABLE IF EXISTS m");
            s.execute("CREATE TABLE m (k INT PRIMARY KEY, label VARCHAR(30))");
            DatabaseMetaData md = c.getMetaData();
            assertEquals(1, count(md.getCatalogs()));
            assertTrue(count(md.getSchemas()) >= 1);
            // A table name pattern without wildcards matches only m; the % pattern below matches
            // nothing.
            assertEquals(1, count(md.getTables(null, null, "m", null)));
            assertEquals(0, count(md.getTables(null, null, "no_such%", null)));
            assertEquals(2, count(md.getColumns(null, null, "m", null)));
            try (ResultSet rs = md.getPrimaryKeys(null, null, "m"))
            {
                assertTrue(rs.next());
                assertEquals("k", rs.getString("COLUMN_NAME"));
            }
            assertTrue(count(md.getTypeInfo()) > 5);
            // nativeSQL removes the {fn ...} escape and keeps the function call.
            assertEquals("SELECT UCASE('x')", c.nativeSQL("SELECT {fn UCASE('x')}"));
        }
    }

    /**
     * Reads the result set to its end and closes it, so callers can pass a catalog call straight
     * in.
     */
    private static int count(ResultSet rs) throws SQLException
    {
        int n = 0;
        while (rs.next())
        {
            n++;
        }
        rs.close();
        return n;
    }

    @Test
    public void cancelAndQueryTimeoutStopALongQuery() throws Exception
    {
        try (Connection c = DriverManager.getConnection(s_url); Statement s = c.createStatement())
        {
            // The alias lets SQL call Thread.sleep, taking milliseconds, so SLEEP(30000) runs for
            // 30 seconds unless stopped.
            s.execute("CREATE ALIAS IF NOT EXISTS SLEEP FOR \"java.lang.Thread.sleep\"");
            // This thread cancels the first query after half a second from outside the executing
            // thread.
            new Thread(() -> {
                try
                {
                    Thread.sleep(500);
                    s.cancel();
                }
                catch (Exception e)
                {
                    // the query then runs out and the assertion below fails
                }
            }).start();
            long start = System.currentTimeMillis();
            assertCanceled(s);
            // The second query is stopped by the one-second timeout, with no cancel from another
            // thread.
            s.setQueryTimeout(1);
            assertCanceled(s);
            // Both queries together must end well before either one's 30 seconds, so neither was
            // allowed to run to the end.
            assertTrue(System.currentTimeMillis() - start < 15000);
            // Clears the timeout and shows the statement still runs queries after both
            // interruptions.
            s.setQueryTimeout(0);
            try (ResultSet rs = s.executeQuery("SELECT 1"))
            {
                assertTrue(rs.next());
            }
        }
    }

    /**
     * HY008 is the SQLSTATE for a canceled operation; both cancel and timeout must report it.
     */
    private static void assertCanceled(Statement s)
    {
        try
        {
            s.executeQuery("SELECT SLEEP(30000)");
            fail("not canceled");
        }
        catch (SQLException e)
        {
            assertEquals("HY008", e.getSQLState());
        }
    }

    /**
     * The timeout turns a hang on a dropped TLS connection into a failure instead of a stuck
     * build.
     */
    @Test(timeout = 60000)
    public void tlsWithTheServersCertificateTrusted() throws Exception
    {
        File keyStore = new File(s_dir.getRoot(), "server.p12");
        File cert = new File(s_dir.getRoot(), "server.pem");
        // Uses keytool from the running Java installation, so no other tool needs to be on the
        // path.
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        String host = InetAddress.getLocalHost().getHostName();
        run(keytool, "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=" + host, "-ext",
            "SAN=dns:" + host + ",dns:localhost,ip:127.0.0.1", "-keystore", keyStore.getPath(), "-storepass", "secret1");
        // Exports only the certificate, in PEM form, which the client is then given as the
        // certificate authority to trust.
        run(keytool, "-exportcert", "-rfc", "-alias", "s", "-keystore", keyStore.getPath(), "-storepass", "secret1", "-file", cert.getPath());
        Map<String, String> settings = new LinkedHashMap<String, String>();
        settings.put("KeyStore", keyStore.getPath());
        settings.put("KeyStorePassword", "secret1");
        try (ScServer tls = new ScServer(0, settings))
        {
            // Points the URL at the TLS server and makes TLS required, trusting the exported
            // certificate.
            String url = s_url.replace(":" + s_server.getPort() + ";", ":" + tls.getPort() + ";") + ";UseSsl=required;SSLCACertFile=" + cert.getPath();
            try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT 'tls'"))
            {
                assertTrue(rs.next());
                assertEquals("tls", rs.getString(1));
            }
            // A connection the server drops without closing TLS ends in an error, not in a wait.
            List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
            // The relay forwards bytes between the driver and the TLS server, so the test can
            // later cut the connection without either side closing TLS.
            try (ServerSocket relay = new ServerSocket(0))
            {
                Thread accept = new Thread(() -> {
                    try
                    {
                        while (true)
                        {
                            // Each accepted client gets its own socket to the TLS server, and two
                            // pump threads copy the two directions.
                            Socket client = relay.accept();
                            Socket server = new Socket(InetAddress.getLoopbackAddress(), tls.getPort());
                            sockets.add(client);
                            sockets.add(server);
                            pump(client, server);
                            pump(server, client);
                        }
                    }
                    catch (Exception e)
                    {
                        // the relay is closed
                    }
                });
                accept.setDaemon(true);
                accept.start();
                try (Connection c = DriverManager.getConnection(url.replace(":" + tls.getPort() + ";", ":" + relay.getLocalPort() + ";"));
                    Statement s = c.createStatement())
                {
                    // Closing the relay makes accept throw and ends the loop; closing the recorded
                    // sockets then drops the open connection with no TLS close.
                    relay.close();
                    for (Socket socket : sockets.toArray(new Socket[0]))
                    {
                        socket.close();
                    }
                    // This query runs over the cut connection and must fail with an error rather
                    // than wait.
                    s.executeQuery("SELECT 1");
                    fail("a query ran over a dropped connection");
                }
                catch (SQLException e)
                {
                    assertConnectionLost(e);
                }
            }
        }
        // Without a keystore the server declines: a required SSL fails, an optional one goes on in plain text.
        try
        {
            // The shared server has no keystore, so a required TLS connection to it must fail.
            DriverManager.getConnection(s_url + ";UseSsl=required;SSLCACertFile=" + cert.getPath());
            fail("connected without TLS");
        }
        catch (SQLException e)
        {
            assertConnectionLost(e);
        }
        // With TLS only enabled, not required, the connection goes on without it and opens
        // normally.
        DriverManager.getConnection(s_url + ";UseSsl=ENABLED;SSLCACertFile=" + cert.getPath()).close();
    }

    // Whether the driver saw the connection end before or while it sent the request.
    private static void assertConnectionLost(SQLException e)
    {
        // Either message is accepted because the loss can be seen while sending the request or
        // while reading the reply.
        assertTrue(e.getMessage(), e.getMessage().contains("Communication error") || e.getMessage().contains("connection to the server is closed"));
    }

    private static void run(String... command) throws Exception
    {
        // Starts the command, waits for it and requires exit code 0; stderr is merged into stdout.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    private static void pump(Socket from, Socket to)
    {
        Thread t = new Thread(() -> {
            try
            {
                // Copies until the source ends or a socket closes; the thread is a daemon so a
                // copy blocked in a read does not keep the JVM alive.
                from.getInputStream().transferTo(to.getOutputStream());
            }
            catch (Exception e)
            {
                // a side is closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void theHostedDriversErrorsComeBack() throws Exception
    {
        try
        {
            // The wrong password is rejected by the hosted driver behind the server, and its
            // message must reach the client.
            DriverManager.getConnection(s_url.replace("PWD=admin", "PWD=wrong"));
            fail("connected with a wrong password");
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong user name or password"));
        }
        try (Connection c = DriverManager.getConnection(s_url); Statement s = c.createStatement())
        {
            try
            {
                s.executeQuery("SELECT * FROM no_such_table");
                fail("a missing table was queried");
            }
            catch (SQLException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("no_such_table"));
            }
            // After the failed query the same statement still runs queries, so an error does not
            // spoil the connection.
            try (ResultSet rs = s.executeQuery("SELECT 7"))
            {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
            }
        }
    }

    // The wire rules the jobs rest on.

    @Test
    public void varintsAreSevenBitGroupsMostSignificantFirstWithZigZagSigns()
    {
        ResizableByteBuffer b = new ResizableByteBuffer();
        b.putVarUInt32(0).putVarUInt32(1).putVarUInt32(300).putVarSInt32(-1).putVarSInt32(2).putVarSInt32(-2).putVarUInt64(Long.MIN_VALUE);
        byte[] bytes = Arrays.copyOf(b.getBuffer().array(), b.position());
        assertArrayEquals(new byte[] { 0, 1, 0x04, 0x59, 0x05, 0x07, 0x09 }, Arrays.copyOf(bytes, 7));
        assertEquals(2, bytes[7]);
        b.flip();
        // Reading back in the same order and width must return every value, including the negative
        // ones written as signed.
        assertEquals(0, b.getVarUInt32());
        assertEquals(1, b.getVarUInt32());
        assertEquals(300, b.getVarUInt32());
        assertEquals(-1, b.getVarSInt32());
        assertEquals(2, b.getVarSInt32());
        assertEquals(-2, b.getVarSInt32());
        // Long.MIN_VALUE, written as unsigned, comes back unchanged, so the top bit survives the
        // 64-bit encoding.
        assertEquals(Long.MIN_VALUE, b.getVarUInt64());
        // Nothing may be left after the reads, so each read used exactly the bytes its write
        // produced.
        assertFalse(b.hasRemaining());
    }

    @Test
    public void attributeMapsCarryFlagsByRevisionAndNullsAsX() throws Exception
    {
        ProtocolTools v5 = new ProtocolTools("5.0", null);
        Map<RazorVariantKey, Variant> map = new LinkedHashMap<RazorVariantKey, Variant>();
        map.put(new RazorVariantKey(1004, false, true), new Variant(Variant.TYPE_WSTRING, "Y"));
        map.put(new RazorVariantKey(-3, true, false), new Variant(Variant.TYPE_INT32, -7));
        ResizableByteBuffer b = new ResizableByteBuffer();
        v5.getSerializer().serializeAttrMap(b, map);
        // A NULL value is tag 'X' with no payload.
        b.putVarUInt64(2).putVarSInt32(5).putVarBoolean(false).putVarBoolean(false).putVarUInt32(Razor.ATTR_DATA_TYPE_NULL);
        b.flip();
        // The count is twice the entries: 4.
        assertEquals(0x09, b.getBuffer().get(0));
        Map<RazorVariantKey, Variant> back = v5.getSerializer().deserializeAttrMap(b);
        // The lookup uses the two-argument key and still finds the entry written with three
        // arguments, so the third flag does not keep the entry from being found.
        assertEquals("Y", back.get(new RazorVariantKey(1004, false)).getString());
        RazorVariantKey custom = back.keySet().stream().filter(k -> -3 == k.m_key).findFirst().get();
        assertTrue(custom.m_isCustom);
        assertFalse(custom.m_isKnown);
        assertEquals(-7, back.get(custom).getInt());
        Variant x = v5.getSerializer().deserializeAttrMap(b).values().iterator().next();
        assertEquals(Variant.TYPE_NULL, x.getType());

        // Protocol 1.0 writes neither flag.
        ResizableByteBuffer v1 = new ResizableByteBuffer();
        // The version 1.0 serializer is built on the 5.0 tools, and its bytes are compared exactly
        // against the expected layout.
        new SerializerV1(v5).serializeAttrMap(v1, Collections.singletonMap(new RazorVariantKey(23, false), new Variant(Variant.TYPE_UINT32, 30L)));
        assertArrayEquals(new byte[] { 0x05, 0x5B, (byte) 0x93, 0x3D }, Arrays.copyOf(v1.getBuffer().array(), v1.position()));
    }

    @Test
    public void fetchBlocksSayWhetherTheyAreLastAndCarryNullCells() throws Exception
    {
        ProtocolTools v5 = new ProtocolTools("5.0", null);
        List<SCColumn> cols = SlickUtils.createSCColumns(Arrays.asList(
            TypeMetadata.createTypeMetadata(Types.INTEGER, true), TypeMetadata.createTypeMetadata(Types.VARCHAR)));
        IEnslicker enslicker = v5.getSlickFactory().createEnslicker(cols);
        DataWrapper id = new DataWrapper();
        id.setInteger(7);
        DataWrapper name = new DataWrapper();
        name.setVarChar("seven");
        // The second row repeats the id and has a null cell in place of the name, to check how
        // NULL cells travel in a block.
        enslicker.enslickRow(Arrays.asList(id, name));
        enslicker.enslickRow(Arrays.asList(id, (DataWrapper) null));
        ResizableByteBuffer b = new ResizableByteBuffer();
        v5.getSerializer().serializeEnslick(b, enslicker);
        int size = b.getBuffer().getInt(0);
        // The block begins with a 4-byte length that counts every byte after it.
        assertEquals(b.position() - 4, size);
        // Fields are appended after the block because both response parsers read on past it.
        b.putUInt32(0).putUInt32(0).putVarBoolean(false);
        b.flip();

        Message rows = new Message(Razor.OpCode.ROWS, 1);
        rows.attach(b);
        // Both parsers read the same message, so the position is marked here and reset before the
        // second parse.
        b.mark();
        Pair<Boolean, Boolean> lastAndFlags = v5.getProtocol().parseRowCacheResponse(rows);
        // False for the first value means this block is not the last one of the result.
        assertFalse(lastAndFlags.key());
        assertFalse(lastAndFlags.value());
        b.reset();
        IDeslicker data = v5.getSlickFactory().createDeslicker(cols);
        IDeslicker flags = v5.getSlickFactory().createDeslicker(Collections.<SCColumn>emptyList());
        assertFalse(v5.getProtocol().parseRowsResponse(rows, data, flags, new ArrayDeque<RowsDiagRecord>()));
        // One list of wrappers is reused for every row; the NULL in the second row shows that
        // deslickRow overwrites the earlier "seven" instead of leaving it.
        List<DataWrapper> row = SlickUtils.createDataWrappers(2);
        assertEquals(2, data.getNumRows());
        assertTrue(data.move());
        data.deslickRow(row);
        assertEquals("seven", row.get(1).getVarChar());
        assertTrue(data.move());
        data.deslickRow(row);
        assertEquals(7, row.get(0).getInteger().intValue());
        assertTrue(row.get(1).isNull());
        // Exactly two rows were sent, so a third move must fail.
        assertFalse(data.move());
    }
}
