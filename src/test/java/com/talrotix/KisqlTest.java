/*
 * Drives the kisql command-line shell in-process and checks the text it prints. The run helper
 * swaps standard input and output for byte buffers around a call to main. It then restores the
 * real streams and the shell's static time-zone option, even if main throws. The statements create
 * tables on the server at the URL, so a later query in a test relies on tables made by an earlier
 * run call.
 */
package com.talrotix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.Test;

/** Job 12: the kisql shell reads SQL from standard input and prints each result. */
public class KisqlTest
{
    static final String URL = "jdbc:talrotix:URL=http://127.0.0.1:9191/kisqltest;UID=admin;PWD=admin";

    /**
     * Returns everything main printed, decoded as UTF-8 to match the encoding the PrintStream
     * writes.
     */
    private static String run(String input, String... args) throws Exception
    {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        TimeZone zone = kisql.optTZ;
        try
        {
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on, so printed lines reach the buffer without an explicit flush.
            System.setOut(new PrintStream(buffer, true, "UTF-8"));
            kisql.main(args);
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
            // kisql.optTZ is static and the -tz argument changes it, so it is put back here so
            // that later runs do not inherit it.
            kisql.optTZ = zone;
        }
        return buffer.toString("UTF-8");
    }

    @Test
    public void printsEachResultAndGoesOnAfterAnError() throws Exception
    {
        String output = run("CREATE TABLE t (id INT, name VARCHAR(16), price DECIMAL(8,2), ok BOOLEAN,\n"
            + "  at TIMESTAMP, bin VARBINARY(4));\n"
            + "INSERT INTO t VALUES (1, 'pear', 2.5, TRUE, '2024-05-06 07:08:09.123', X'0AFF');\n"
            + "SELECT * FROM missing_table;\n"
            + "SELECT id, name, price, at, bin FROM t;\n",
            URL);
        assertTrue(output, output.contains("1 rows affected"));
        // The missing table gives an error line, and the last statement still prints its rows, so
        // the shell keeps going after a failed statement.
        assertTrue(output, output.contains("Error: "));
        assertTrue(output, output.contains("pear"));
        assertTrue(output, output.contains("2024-05-06 07:08:09.123"));
        assertTrue(output, output.contains("x'0AFF'"));
        // The row count of the final query is the last thing printed.
        assertTrue(output, output.trim().endsWith("1 rows"));

        // With -isql, timestamps show six fractional digits and binary values print as bare hex
        // with no x'' wrapper.
        String isql = run("SELECT at, bin FROM t", "-isql", URL);
        assertTrue(isql, isql.contains("2024-05-06 07:08:09.123000"));
        assertTrue(isql, isql.contains("0AFF") && !isql.contains("x'"));
    }

    @Test
    public void printsDatesAndTimesInTheTimeZoneOption() throws Exception
    {
        // The create and the insert run in one call; the select runs in a second call that passes
        // the -tz option.
        run("CREATE TABLE zoned (d DATE, t TIME, x DOUBLE);\n"
            + "INSERT INTO zoned VALUES ('2024-05-06', '07:08:09', 1.2345678901e-100);\n", URL);
        String output = run("SELECT d, t, x FROM zoned;\n", "-tz", "Asia/Tokyo", URL);
        // Expected line: the columns joined by ' | ', the time with milliseconds, and the double
        // in lower-case exponent form with all its digits.
        assertTrue(output, output.contains("2024-05-06 | 07:08:09.000 | 1.2345678901e-100"));
    }
}
