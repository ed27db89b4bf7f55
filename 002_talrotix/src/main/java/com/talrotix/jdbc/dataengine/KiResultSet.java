/*
 * Turns an executeSql response into a driver result set that walks the rows page by page. The
 * constructor records the paging table and any tables named in the response info, then builds
 * column metadata from the response's record type. doMoveToNextRow steps an index through the
 * current page. When the page is used up and the server reports more records, it re-runs the
 * original query at a new offset against the paging table and replaces m_response. getData reads
 * the row at the current index and hands it to a static converter, which maps each column's Java
 * type and properties onto the DataWrapper. Closing the cursor clears every recorded server table.
 */
package com.talrotix.jdbc.dataengine;

import com.gpudb.GPUdbException;
import com.gpudb.Record;
import com.gpudb.Type;
import com.gpudb.protocol.ExecuteSqlResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.dataengine.metadata.KiColumnsMetadataSource;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.dataengine.impl.DSISimpleResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * KiResultSet serves rows from GPUdb.executeSql responses, fetching
 * further pages from the server as the cursor advances
 */
public class KiResultSet extends DSISimpleResultSet {
    /**
     * Key in the response info map whose value is a comma-separated list of server tables created
     * for this result.
     */
    private static final String RESULT_TABLE_LIST = "result_table_list";

    /**
     * Timestamp whose toString prints the wall-clock time in the JVM default zone with exactly
     * three fractional digits, rather than the nanosecond-based text of java.sql.Timestamp.
     */
    private static class TalrotixTimestamp extends Timestamp {
        TalrotixTimestamp(long milli) {
            super(milli);
        }

        @Override
        public String toString() {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

            return Instant.ofEpochMilli(this.getTime()).atZone(TimeZone.getDefault().toZoneId()).toLocalDateTime().format(formatter);
        }
    }

    /**
     * Time whose toString keeps milliseconds, which java.sql.Time's own hh:mm:ss text drops,
     * rendered in the JVM default zone.
     */
    private static class TalrotixTime extends Time {
        TalrotixTime(long milli) {
            super(milli);
        }

        @Override
        public String toString() {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

            return Instant.ofEpochMilli(this.getTime()).
                   atZone(TimeZone.getDefault().toZoneId()).
                   toLocalDateTime().
                   format(formatter);
        }
    }

    /**
     * Filled once by initializeColumns, in the same order as the response's columns, and returned
     * as-is by getSelectColumns.
     */
    private ArrayList<ColumnMetadata> m_columns = new ArrayList<>();
    private final ILogger m_logger;
    private KiConnection m_connection;
    /**
     * Current page of rows; each fetch in doMoveToNextRow replaces it, so m_index always refers to
     * this object's data.
     */
    ExecuteSqlResponse m_response;
    private String m_originalQuery;
    /**
     * Server table named by the first response; every later fetch passes it as the paging_table
     * option.
     */
    private String m_pagingTable;
    /**
     * Every table listed here is cleared by finalize, which then empties the list.
     */
    private List<String> m_intermediateTables;
    /**
     * Absolute row number of the first row held in m_response; it grows by each page size as pages
     * are fetched.
     */
    long m_offset = 0;
    /**
     * Position inside the current page; -1 before the first move, so the first doMoveToNextRow
     * lands on row 0.
     */
    int m_index = -1;
    /**
     * Row cap from the Limit setting; any negative value means no cap.
     */
    long m_limit = -1;

    /**
     * Patterns used to parse the text the server returns for date, time and datetime columns.
     */
    static final ZoneId utcZone = ZoneId.of("UTC");
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    static final DateTimeFormatter DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Create a KiResultSet
     * @param response - response from GPUdb.executeSql
     * @param originalQuery - the SQL query string being executed, paging subsequent calls
     * @param connection - the connection used for further calls
     * @throws Exception if the column metadata cannot be built
     */
    public KiResultSet( ExecuteSqlResponse response,
                        String originalQuery,
                        KiConnection connection ) throws Exception
    {
        m_connection = connection;
        m_logger = connection.getConnectionLog();
        LogUtilities.logFunctionEntrance(m_logger, m_logger);
        m_response = response;
        m_originalQuery = originalQuery;
        // The paging table may be null or empty when the whole result fits in this response; only
        // a non-empty name is tracked below.
        m_pagingTable = response.getPagingTable();

        m_limit = m_connection.getSettingInt("Limit", -1);
        m_intermediateTables = new ArrayList<>();
        if (m_pagingTable != null && !m_pagingTable.isEmpty()) {
            m_intermediateTables.add(m_pagingTable);
        }

        // For example, a value of "t1,t2" adds t1 and t2; an empty value adds nothing.
        Map<String, String> infoMap = response.getInfo();
        if (infoMap != null && infoMap.containsKey(RESULT_TABLE_LIST)) {
            String tableListString = infoMap.get(RESULT_TABLE_LIST);
            if (!tableListString.isEmpty()) {
                String[] tables = tableListString.split(",");
                m_intermediateTables.addAll(Arrays.asList(tables));
            }
        }

        // Must run after m_response is set, because it reads the response's data type.
        initializeColumns();
    }

    /**
     * Also reached through doCloseCursor. Clearing the list at the end means a second call makes
     * no server requests.
     */
    @Override
    @SuppressWarnings("removal")
    public void finalize() {
        LogUtilities.logFunctionEntrance(m_logger);
        Map<String, String> options = new HashMap<>();
        // Lets a table that is already gone be skipped without a server error.
        options.put("no_error_if_not_exists", "true");
        for (String table : m_intermediateTables) {
            // Each table gets its own try, so one failure does not stop the remaining tables from
            // being cleared.
            try {
                LogUtilities.logInfo("#### clearTable('" + table + "', '', " + KiConnection.MapToString(options) + ")", m_logger);
                m_connection.gpudb().clearTable(table, "", options);
            } catch (Exception ex) {
                // Ignore errors while clearing the intermediate tables
            }
        }
        m_intermediateTables.clear();
    }

    /**
     * Only valid after doMoveToNextRow has returned true, since m_index must point inside the
     * current page.
     */
    @Override
    public boolean getData( int column,
                            long offset,
                            long maxSize,
                            DataWrapper retrievedData ) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, column, offset, maxSize, retrievedData);
        Record row = m_response.getData().get(m_index);
        return getDataImplementation( row, column, offset, maxSize, retrievedData, m_connection);
    }

    /**
     * Helper function for other classes for getData
     */
    public static boolean getDataImplementation( Record row,
                                                 int column,
                                                 long offset,
                                                 long maxSize,
                                                 DataWrapper retrievedData,
                                                 KiConnection connection ) throws ErrorException
    {
        ILogger logger = connection.getConnectionLog();
        Type.Column col = row.getType().getColumn(column);
        // A null value is reported with the SQL type that the column metadata maps to, so callers
        // still see a typed NULL.
        if (null == row.get(column)) {
            try {
                retrievedData.setNull(KiColumnsMetadataSource.columnMetadataFromGPUdb(col).getTypeMetadata().getType());
                return false;
            } catch (NumericOverflowException e) {
                LogUtilities.logError("Driver Error: " + KiDriver.extractMessage(e), logger);
                throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GENERAL_ERR.name(),
                                                                   KiDriver.extractMessage(e, false),
                                                                   e);
            }
        }
        // Within the String case the property checks run in order, and the first match wins: date,
        // time, datetime, ulong, decimal, then plain text.
        switch (col.getType().getSimpleName()) {
            case "String":
                try {
                    String str = row.getString(column);
                    if (col.hasProperty("date")) {
                        // Dates become midnight in the JVM default zone, not in the
                        // TimeZoneOverride zone used for time and datetime.
                        Instant instant = LocalDate.parse(str, KiResultSet.DATE_FORMAT).atStartOfDay(TimeZone.getDefault().toZoneId()).toInstant();
                        retrievedData.setDate(new Date(instant.toEpochMilli()));
                        return false;
                    }
                    if (col.hasProperty("time")) {
                        // The time is pinned to epoch day 0 in the override zone; for example,
                        // "12:00:00.000" with the default UTC override gives 43200000 ms.
                        ZoneId overrideZoneId = getCalendarOverrideZoneId(connection);
                        Instant instant = LocalTime.parse(str, KiResultSet.TIME_FORMAT).
                                          atDate(LocalDate.ofEpochDay(0)).
                                          atZone(overrideZoneId).
                                          toInstant();
                        retrievedData.setTime(new KiResultSet.TalrotixTime(instant.toEpochMilli()));
                        return false;
                    }
                    if (col.hasProperty("datetime")) {
                        ZoneId overrideZoneId = getCalendarOverrideZoneId(connection);
                        // The wall-clock text is read as local time in the override zone, so the
                        // same string yields different instants under different overrides.
                        Instant instant = LocalDateTime.parse(str, KiResultSet.DATETIME_FORMAT).
                                          atZone(overrideZoneId).
                                          toInstant();
                        retrievedData.setTimestamp(new KiResultSet.TalrotixTimestamp(instant.toEpochMilli()));
                        return false;
                    }
                    if (col.hasProperty("ulong")) {
                        // A string that does not parse here throws, is logged below and reported.
                        retrievedData.setBigInt(new BigInteger(str));
                        return false;
                    }
                    if (col.hasProperty("decimal")) {
                        retrievedData.setNumeric(new BigDecimal(str));
                        return false;
                    }
                    // Plain text honours offset and maxSize, and this call's result tells the
                    // caller whether more characters remain.
                    return DSITypeUtilities.outputVarCharStringData(str, retrievedData, offset, maxSize);
                } catch (Exception e) {
                    LogUtilities.logError(e, logger);
                    throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GENERAL_ERR.name(), KiDriver.extractMessage(e, false), e);
                }
            case "Integer":
                // Integer-backed columns are narrowed by property: boolean is true for any value
                // whose short value is nonzero, int8 goes to tinyint through a short, int16 to
                // smallint, and anything else to integer.
                if (col.hasProperty("boolean")) {
                    retrievedData.setBoolean(row.getInt(column).shortValue() != 0);
                }else if (col.hasProperty("int8")) {
                    retrievedData.setTinyInt(row.getInt(column).shortValue());
                }
                else if (col.hasProperty("int16")) {
                    retrievedData.setSmallInt(row.getInt(column));
                }
                else {
                    retrievedData.setInteger(row.getInt(column));
                }
                return false;
            case "Long":
                // Stored millis are treated as a UTC wall clock and then re-read in the override
                // zone. For example, 0 with override GMT+02:00 becomes 00:00 in that zone, which
                // is instant -7200000.
                if (col.hasProperty("timestamp")) {
                    ZoneId overrideZoneId = getCalendarOverrideZoneId(connection);
                    Instant instant = Instant.ofEpochMilli(row.getLong(column)).atZone(utcZone).toLocalDateTime().atZone(overrideZoneId).toInstant();
                    retrievedData.setTimestamp(new KiResultSet.TalrotixTimestamp(instant.toEpochMilli()));
                }
                else {
                    retrievedData.setBigInt(row.getLong(column));
                }
                return false;
            case "Float":
                // Float columns come back as double here, and the cast restores single precision.
                retrievedData.setFloat((float)row.getFloat(column));
                return false;
            case "Double":
                retrievedData.setDouble(row.getDouble(column));
                return false;
            case "ByteBuffer":
                // The ByteBuffer's backing array is passed straight to the wrapper.
                retrievedData.setBinary(row.getBytes(column).array());
                return false;
            // Any other Java type stops conversion with an unknown-type error naming the type.
            default:
                LogUtilities.logError("Unknown Type: " + col.getType().getSimpleName(), logger);
                throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.UNKNOWN_TYPE_ERR.name(),
                                                                   col.getType().getSimpleName());
        }
    }

    @Override
    public long getRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        // This is the server's total across all pages, not the size of the page in hand.
        return m_response.getTotalNumberOfRecords();
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_columns;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // The next row exists while its zero-based number is below the server total, whichever
        // page it falls in.
        return (getCurrentRow() + 1) < m_response.getTotalNumberOfRecords();
    }

    @Override
    public boolean hasRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        // Always true, because every response carries the total record count.
        return true;
    }

    /**
     * Close the cursor and clear the paging and intermediate server tables
     */
    @Override
    protected void doCloseCursor() {
        LogUtilities.logFunctionEntrance(m_logger);
        finalize();
    }

    /**
     * Move the cursor to the next row and fetch the next rows from the server
     */
    @Override
    protected boolean doMoveToNextRow() throws ErrorException {
        // Returns true while a row is available at m_index. The limit and total checks use the
        // absolute position m_index + m_offset.
        LogUtilities.logFunctionEntrance(m_logger);
        ++ m_index;
        // With Limit 5, the sixth move makes the position 5, and 5 >= 5 ends the cursor before any
        // fetch.
        if ((m_limit >= 0) && ((m_index + m_offset) >= m_limit)) {
            return false;
        }
        // A fetch happens only when the index has run past the page, the server reports more
        // records, and the absolute row is still below the total.
        if( (m_index >= m_response.getData().size()) &&
            (m_response.getHasMoreRecords()) &&
            ((m_index + m_offset) < m_response.getTotalNumberOfRecords()) )
        {
            // The offset moves past the page just consumed, and the index restarts at the new
            // page's first row.
            m_offset += m_response.getData().size();
            m_index = 0;
            try {
                // The page size comes from RowsPerFetch, defaulting to 10000. It is trimmed so a
                // page never crosses the limit: with Limit 25000 and offset 20000, only 5000 rows
                // are asked for.
                long rowsToFetch = m_connection.getSettingInt("RowsPerFetch", 10000);
                if ((m_limit >= 0) && ((m_offset +rowsToFetch) > m_limit)) {
                    rowsToFetch = m_limit - m_offset;
                }
                Map<String, String> options = new HashMap<>();
                options.put("paging_table", m_pagingTable);
                String schema = m_connection.defaultSchema();
                // The schema is sent only when the connection supports a default schema and the
                // schema is non-empty.
                if (m_connection.supportsDefaultSchema() && (null != schema) && (!schema.isEmpty())) {
                       options.put("current_schema", schema);
                }
                LogUtilities.logInfo("#### executeSql('" + m_originalQuery + "', " + m_offset + ", " + rowsToFetch + ", '', [], " + KiConnection.MapToString(options) +")", m_logger);
                // Re-runs the original text with the new offset and size; the paging_table option
                // points the server at the stored result.
                m_response = m_connection.gpudb().executeSql(m_originalQuery,
                                                             m_offset,
                                                             rowsToFetch,
                                                             "",
                                                             new ArrayList<>(),
                                                             options);
                LogUtilities.logInfo("     executeSql returned " +
                                     m_response.getData().size() + " rows (" +
                                     m_response.getTotalNumberOfRecords() + " totalNumberOfRecords, " +
                                     m_response.getCountAffected() + " countAffected)",
                                     m_logger);
            } catch (GPUdbException e) {
                // Server failures are logged and rethrown as a GPUDB_ERR naming executeSql
                // together with the server message.
                LogUtilities.logError("[GPUdb]executeSql: " + KiDriver.extractMessage(e), m_logger);
                throw KiDriver.s_ULMessages.createGeneralException( KiMessageKey.GPUDB_ERR.name(),
                                                                    new String[]{"executeSql", KiDriver.extractMessage(e, false)},
                                                                    e);
            }
        }
        // Both checks are needed: the absolute row must be below the total, and the index must
        // fall inside the page actually returned, which a short or empty page would fail.
        return ( ( (m_index + m_offset) < m_response.getTotalNumberOfRecords() ) &&
                 ( m_index < m_response.getData().size() ) );
    }

    /**
     * Builds one ColumnMetadata per column of the response type, so column c of m_columns matches
     * column c of each record.
     */
    private void initializeColumns() throws Exception {
        LogUtilities.logFunctionEntrance(m_logger);
        try {
            Type type = m_response.getDataType();
            for (int c = 0; c < type.getColumnCount(); ++c) {
                ColumnMetadata nameColumn = KiColumnsMetadataSource.columnMetadataFromGPUdb(type.getColumn(c));
                LogUtilities.logDebug("Column " + c + ": " + nameColumn.getTypeMetadata().getTypeName(), m_logger);
                m_columns.add(nameColumn);
            }
        } catch (NumericOverflowException e) {
            LogUtilities.logError(e, m_logger);
            // A type that overflows the driver's numeric metadata is turned into a general driver
            // exception.
            KiDriver.throwGeneralException(KiDriver.extractMessage(e, false));
        }
    }

    /**
     * Reads the TimeZoneOverride setting. "system" in any letter case selects the JVM default
     * zone, null or empty selects UTC, and any other text goes to TimeZone.getTimeZone, which
     * falls back to GMT for IDs it does not recognise.
     */
    private static ZoneId getCalendarOverrideZoneId(KiConnection connection) {
        String tzString = connection.getSettingString("TimeZoneOverride");
        if ((null != tzString) && !tzString.isEmpty()) {
            if (0 == tzString.compareToIgnoreCase("system")) {
                return TimeZone.getDefault().toZoneId();
            } else {
                return TimeZone.getTimeZone(tzString).toZoneId();
            }
        } else {
            return utcZone;
        }
    }
}
