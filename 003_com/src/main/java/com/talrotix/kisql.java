/*
 * Runs a SQL shell over one JDBC connection and one statement. main reads the flags, collects
 * lines from standard input and passes each finished statement to run. run walks every result and
 * hands result sets to print, which buffers all rows to size the columns before format lays out
 * each line. optTZ is static so that myResultSet can read the -tz zone.
 */
package com.talrotix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The command-line SQL shell: connects to a JDBC URL, reads SQL from standard input (each
 * statement ends with a ';' at the end of a line, or at the end of input) and prints each result
 * through {@link myResultSet}.
 *
 * Usage: kisql [-isql] [-tz ZONE] JDBC_URL
 */
public class kisql
{
	// Time zone of the date-time columns, read by myResultSet (-tz, default: this machine's zone).
	static TimeZone optTZ = TimeZone.getDefault();

	public static void main(String[] args) throws Exception
	{
		boolean isqlMode = false;
		String url = null;
		// Any word that is not a flag becomes the URL, so the last such word wins; a -tz at the
		// very end has no zone after it and is taken as the URL.
		for (int i = 0; i < args.length; ++i) {
			if (args[i].equals("-isql")) isqlMode = true;
			else if (args[i].equals("-tz") && i + 1 < args.length) optTZ = TimeZone.getTimeZone(args[++i]);
			else url = args[i];
		}
		if (url == null) {
			System.err.println("Usage: kisql [-isql] [-tz ZONE] JDBC_URL");
			return;
		}
		try (Connection conn = DriverManager.getConnection(url);
			 Statement stmt = conn.createStatement()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sql.append(line).append('\n');
				// A statement ends only where a trimmed line ends in ';'. The text up to the last
				// ';' runs, so "SELECT 1;" runs "SELECT 1", and "A; B;" on one line goes out as
				// the single text "A; B".
				if (line.trim().endsWith(";")) {
					run(stmt, sql.substring(0, sql.lastIndexOf(";")), isqlMode);
					sql.setLength(0);
				}
			}
			// Text left at the end of input with no closing ';' still runs once.
			if (!sql.toString().trim().isEmpty()) run(stmt, sql.toString(), isqlMode);
		}
	}

	// Executes one SQL text and prints every result it gives; an error is printed and the shell goes on.
	private static void run(Statement stmt, String sql, boolean isqlMode)
	{
		if (sql.trim().isEmpty()) return;
		try {
			boolean isResultSet = stmt.execute(sql);
			// Loops until there is no result set and the update count is -1, which is JDBC's end
			// of results; an update count of 0 still prints and the loop goes on.
			while (true) {
				if (isResultSet) print(new myResultSet(stmt.getResultSet(), isqlMode));
				else if (stmt.getUpdateCount() >= 0) System.out.println(stmt.getUpdateCount() + " rows affected");
				else break;
				isResultSet = stmt.getMoreResults();
			}
		} catch (SQLException e) {
			System.out.println("Error: " + e.getMessage());
		} catch (Exception e) {
			System.out.println("Error: " + e);
		}
	}

	// Prints a result as a table, each column as wide as its longest value.
	private static void print(myResultSet rs) throws Exception
	{
		int n = rs.getColumnCount();
		List<String[]> rows = new ArrayList<>();
		String[] header = new String[n];
		int[] width = new int[n];
		for (int c = 1; c <= n; ++c) {
			header[c - 1] = rs.getColumnName(c);
			width[c - 1] = header[c - 1].length();
		}
		// Every row is kept before printing, because each column's width must be known before the
		// first line is written.
		while (rs.next()) {
			String[] row = new String[n];
			for (int c = 1; c <= n; ++c) {
				row[c - 1] = rs.getString(c);
				width[c - 1] = Math.max(width[c - 1], row[c - 1].length());
			}
			rows.add(row);
		}
		System.out.println(format(rs, header, width, true));
		for (String[] row : rows) System.out.println(format(rs, row, width, false));
		System.out.println(rows.size() + " rows");
		rs.close();
	}

	private static String format(myResultSet rs, String[] values, int[] width, boolean header) throws Exception
	{
		StringBuilder line = new StringBuilder();
		for (int c = 0; c < values.length; ++c) {
			if (c > 0) line.append(" | ");
			// Header cells always use "-" so titles are left-aligned; data cells take their
			// column's flags, so width 5 with flags "-" gives the pattern "%-5s".
			String flags = header ? "-" : rs.colPrintfFlags(c + 1);
			line.append(String.format("%" + flags + width[c] + "s", values[c]));
		}
		return line.toString();
	}
}
