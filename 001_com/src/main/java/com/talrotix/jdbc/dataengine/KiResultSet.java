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
import com.brameto.dsi.dataengine.utilities.TimeTz;
import com.brameto.dsi.dataengine.utilities.TimestampTz;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Abstraction of the DSI's result set
 */
public class KiResultSet extends DSISimpleResultSet
{

    private static final String RESULT_TABLE_LIST = "result_table_list";

    // Default time zone, used unless a time zone override is configured
    private static final TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");

    private ArrayList<ColumnMetadata> m_columns = new ArrayList<ColumnMetadata>();
    private final ILogger m_logger;
    private KiConnection m_connection;
    ExecuteSqlResponse m_response;
    private String m_originalQuery;
    private String m_pagingTable;
    private List<String> m_intermediateTables;
    long m_offset = 0; // The offset currently at the start of m_response
    int m_index = -1; // Index within m_response's data that we're currently at
    /**
     * -1 means no limit.
     */
    long m_limit = -1; // Row limit specified on connection

    // These three formatters parse the string values of dates, times, and datetimes
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
    SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    TimeZone m_tz = UTC_TZ;
    Calendar m_calendarOverride = Calendar.getInstance(UTC_TZ);

    /**
     * Constructor
     *
     * @param logger ILogger
     * @param response A ExecuteSqlResponse object to get data from
     * @throws ErrorException
     */
    public KiResultSet(final ILogger logger, final ExecuteSqlResponse response, final String originalQuery, final KiConnection connection) throws ErrorException
    {

        LogUtilities.logFunctionEntrance(logger, logger);
        
        // Without a TimeZoneOverride, time and datetime strings are parsed as UTC.
        TIME_FORMAT.setTimeZone(UTC_TZ);
        DATETIME_FORMAT.setTimeZone(UTC_TZ);
        
        m_logger = logger;
        m_connection = connection;
        m_response = response;
        m_originalQuery = originalQuery;
        m_pagingTable = response.getPagingTable();
        
        m_limit = m_connection.getSettingInt("Limit", -1);
        String tzString = m_connection.getSettingString("TimeZoneOverride");
        if (null != tzString && !tzString.isEmpty())
        {
            // "system" is matched case-insensitively and selects the JVM default zone. Any other
            // text goes to TimeZone.getTimeZone, which yields GMT for an unrecognised ID.
            if (0 == tzString.compareToIgnoreCase("system"))
            {
                m_tz = TimeZone.getDefault();
            }
            else
            {
                m_tz = TimeZone.getTimeZone(tzString);
            }
            // The calendar and the time and datetime formatters share one zone, so parsed values
            // and the zone they are tagged with agree. Dates stay midnight in the JVM default zone.
            m_calendarOverride = Calendar.getInstance(m_tz);
            TIME_FORMAT.setTimeZone(m_tz);
            DATETIME_FORMAT.setTimeZone(m_tz);
        }

        // Populate our list of intermediate tables.  Initially these will be created for
        // the subsequent queries we need to run.  After we're done, however, we'll need
        // to clean them up with (m_connection.gpudb()).clearTable().
        m_intermediateTables = new ArrayList<String>();
        // An empty paging table name means there is none, and it is not queued for cleanup.
        if (!m_pagingTable.isEmpty())
        {
            m_intermediateTables.add(m_pagingTable);
        }

        Map<String, String> infoMap = response.getInfo();
        if (infoMap.containsKey(RESULT_TABLE_LIST))
        {
            String tableListString = infoMap.get(RESULT_TABLE_LIST);
            if (!tableListString.isEmpty())
            {
                // The list is split on commas only. Names are kept exactly as received, with no
                // trimming.
                String[] tables = tableListString.split(",");
                m_intermediateTables.addAll(Arrays.asList(tables));
            }
        }
        
        // Get a handle to all the columns
        initializeColumns();
    }

    /**
     * Destructor
     * 
     * Clean up all the intermediate tables; if one can't be found, assume it
     * was never created / has already been deleted, and don't throw an error
     */
    @Override
    public void finalize()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        Map<String, String> options = new HashMap<String,String>();
        // Tables already dropped must not fail the cleanup.
        options.put("no_error_if_not_exists", "true");
        for( String table : m_intermediateTables )
        {
            try
            {
                LogUtilities.logInfo("#### clearTable('" + table + "', '', " + KiConnection.MapToString(options) + ")", m_logger);
                m_connection.gpudb().clearTable(table, "", options);
            }
            catch (Exception e)
            {
                // Doesn't matter; if it doesn't exist, it can't be cleaned up
            }
        }
        // Emptying the list makes a second call a no-op instead of dropping the same tables again.
        m_intermediateTables.clear();
    }

    /**
     * Retrieves the value at the current row and the given column index.
     *
     * @param colNumber An int corresponding to the column of the
     *         desired value
     * @param srcOffset A long that is a 0-indexed offset to use when retrieving
     *
     * @param maxSize A long containing the maximum size of the buffer
     * @param retrievedData DataWrapper
     *
     * @see ErrorException
     */
    @Override 
    public boolean getData(int colNumber, long srcOffset, long maxSize, DataWrapper retrievedData) throws ErrorException 
    {
        LogUtilities.logFunctionEntrance(m_logger, colNumber, srcOffset, maxSize, retrievedData);

        // Get the record we're currently looking at
        Record row = m_response.getData().get(m_index);
        
        // Get the type metadata for the current value
        Type.Column col = row.getType().getColumn(colNumber);
        
        // Check for null data
        if (null == row.get(colNumber))
        {
            try
            {
                // Null, set this as the appropriate DSI type
                retrievedData.setNull(KiColumnsMetadataSource.columnMetadataFromGPUdb(col).getTypeMetadata().getType());
                // false means the whole value was delivered. Only the varchar path honours
                // srcOffset and maxSize and may report that more remains.
                return false;
            }
            catch (NumericOverflowException e)
            {
                LogUtilities.logError("Driver Error: " + e.getLocalizedMessage(), m_logger);
                throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GENERAL_ERR.name(),
                        e.getLocalizedMessage(), e);
            }
        }
        
        // Get the data based on the type
        switch (col.getType().getSimpleName())
        {
            case "String":
                try
                {
                    // Properties are tested in this order. A String column with none of them falls
                    // through to plain varchar.
                    if (col.hasProperty("date"))
                    {
                        Date d = DATE_FORMAT.parse(row.getString(colNumber));
                        retrievedData.setDate(new java.sql.Date(d.getTime()));
                        return false;
                    }
                    if (col.hasProperty("time"))
                    {
                        Date d = TIME_FORMAT.parse(row.getString(colNumber));
                        // The text is parsed in m_tz, and the TimeTz carries the same zone through
                        // m_calendarOverride.
                        TimeTz t = new TimeTz(d.getTime(), m_calendarOverride);
                        retrievedData.setTime(t);
                        return false;
                    }
                    if (col.hasProperty("datetime"))
                    {
                        Date d = DATETIME_FORMAT.parse(row.getString(colNumber));
                        TimestampTz ts = new TimestampTz(d.getTime(), m_calendarOverride);
                        retrievedData.setTimestamp(ts);
                        return false;
                    }
                    if (col.hasProperty("ulong"))
                    {
                        retrievedData.setBigInt(new BigInteger(row.getString(colNumber)));
                        return false;
                    }
                    if (col.hasProperty("decimal"))
                    {
                        retrievedData.setNumeric(new BigDecimal(row.getString(colNumber)));
                        return false;
                    }
                    return DSITypeUtilities.outputVarCharStringData(row.getString(colNumber), retrievedData, srcOffset, maxSize);
                }
                catch (Exception e)
                {
                    LogUtilities.logError(e, m_logger);
                    throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GENERAL_ERR.name(),
                            e.getLocalizedMessage(), e);
                }
            case "Integer":
                // The GPUdb Java API doesn't have ulongs, uints, bigints, or smallints
                // so for each:  Integer - get the int and cast it
                if (col.hasProperty("int8"))
                {
                    // Tiny Int
                    retrievedData.setTinyInt(row.getInt(colNumber).shortValue());
                }
                else if (col.hasProperty("int16"))
                {
                    // Small Int
                    retrievedData.setSmallInt(row.getInt(colNumber));
                }
                else
                {
                    // Int
                    retrievedData.setInteger(row.getInt(colNumber).intValue());
                }
                return false;
            case "Long":
                // Timestamp columns hold epoch milliseconds. They are passed through without
                // applying m_tz.
                if (col.hasProperty("timestamp"))
                {
                    long millis = row.getLong(colNumber);
                    Timestamp ts = new Timestamp(millis);
                    retrievedData.setTimestamp(ts);
                }
                else
                {
                    retrievedData.setBigInt(row.getLong(colNumber).longValue());
                }
                return false;
            case "Float":
                retrievedData.setFloat(row.getFloat(colNumber));
                return false;
            case "Double":
                retrievedData.setDouble(row.getDouble(colNumber));
                return false;
            case "ByteBuffer":
                retrievedData.setBinary(row.getBytes(colNumber).array());
                return false;
            default:
                LogUtilities.logError("Unknown Type: " + col.getType().getSimpleName(), m_logger);
                throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.UNKNOWN_TYPE_ERR.name(), col.getType().getSimpleName());
       }
    }

    /**
     * Provides the total number of records in the response from the server.
     */
    @Override
    public long getRowCount() 
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // This is the server's total across all pages, not the size of the current page, and it
        // ignores Limit.
        return m_response.getTotalNumberOfRecords();
    }

    /**
     * Returns a reference to the internal list of selected columns.
     */
    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() 
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_columns;
    }

    /**
     * Checks if the ResultSet has more rows that have yet to be fetched from the server.
     */
    @Override
    public boolean hasMoreRows() throws ErrorException 
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // This is compared against the server's total, not the rows held in the current page.
        return getCurrentRow() + 1 < m_response.getTotalNumberOfRecords();
    }

    /**
     * This function describes whether the row count being returned is reliable.
     */
    @Override
    public boolean hasRowCount() 
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return true;
    }

    /**
     * Runs the code to close a cursor when ResultSet::closeCursor is called.
     */
    @Override
    protected void doCloseCursor() 
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Release the paging and intermediate tables now; a later finalize does nothing
        finalize();
    }

    /**
     * Moves the cursor to the next row in the result set.
     */
    @Override
    protected boolean doMoveToNextRow() throws ErrorException 
    {
        LogUtilities.logFunctionEntrance(m_logger);
        m_index++;
        
        // Are we done with the limited request?
        if (m_limit >= 0 && (m_index + m_offset) >= m_limit)
        {
            return false;
        }

        // If we're out of stored data, and there's more available, repeat
        // the initial executeSql with the given offset and continue on
        // from index 0 of the newly fetched data.
        if (m_index >= m_response.getData().size()
                && m_response.getHasMoreRecords()
                && ((m_index + m_offset) < m_response.getTotalNumberOfRecords()))
        {
            // The offset advances by the size of the page just consumed. After a 10000-row first
            // page, index 10000 becomes offset 10000, index 0, and the query is re-run from that
            // absolute row.
            m_offset += m_response.getData().size();
            m_index = 0;
            try
            {
                long rowsToFetch = m_connection.getSettingInt("RowsPerFetch", 10000);
                
                // What if we're getting a limited number of rows?
                if (m_limit >= 0 && ((m_offset + rowsToFetch) > m_limit))
                {
                    // Clip the last page to the limit. With Limit 25000, offset 20000 and
                    // RowsPerFetch 10000, only 5000 rows are requested.
                    rowsToFetch = m_limit - m_offset;
                }
                
                // Get the option map and set the paging table
                Map<String,String> options = new HashMap<String,String>();
                // The paging table from the first response is passed back so each re-run reads
                // from it at the new offset.
                options.put("paging_table", m_pagingTable);
                String schema = m_connection.defaultSchema();
                // Only send a schema the server supports and that is non-empty, so unqualified
                // names in the re-run query resolve against the connection's schema.
                if (m_connection.supportsDefaultSchema() && null != schema && !schema.isEmpty())
                {
                    options.put("current_schema", schema);
                }
                
                LogUtilities.logInfo("#### executeSql('" + m_originalQuery + "', " + m_offset + ", " + rowsToFetch + ", '', [], " + KiConnection.MapToString(options) + ")", m_logger);
                // This replaces the previous page. Earlier rows are no longer reachable through
                // m_index.
                m_response = m_connection.gpudb().executeSql(m_originalQuery, m_offset, rowsToFetch, "", new ArrayList(), options);
                LogUtilities.logInfo("     executeSql returned " + m_response.getData().size() + " rows (" + m_response.getTotalNumberOfRecords() + " totalNumberOfRecords, " + m_response.getCountAffected() + " countAffected)", m_logger);
            }
            catch (GPUdbException e)
            {
                LogUtilities.logError("[GPUdb]executeSql: " + e.getLocalizedMessage(), m_logger);
                throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GPUDB_ERR.name(), new String[] {"executeSql", e.getLocalizedMessage()}, e);
            }
        }
        // This is also false when the fetched page came back empty or the absolute row has passed
        // the server's total. That ends iteration rather than letting getData index out of the
        // page.
        return (((m_index + m_offset) < m_response.getTotalNumberOfRecords()) && m_index < m_response.getData().size());
    }

    /**
     * Create metadata information specific to each column of type ColumnMetadata.
     * @throws ErrorException 
     */
    private void initializeColumns() throws ErrorException 
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            Type type = m_response.getDataType();
            for (int c = 0; c < type.getColumnCount(); ++c)
            {
                // Columns are added in the response type's order, so list position c matches the
                // colNumber used in getData.
                ColumnMetadata nameColumn = KiColumnsMetadataSource.columnMetadataFromGPUdb(type.getColumn(c));
                LogUtilities.logDebug("Column " + c + ": " + nameColumn.getTypeMetadata().getTypeName(), m_logger);
                m_columns.add(nameColumn);
            }
        }
        catch (com.brameto.dsi.exceptions.NumericOverflowException e)
        {
            LogUtilities.logError(e, m_logger);
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GENERAL_ERR.name(), e.getLocalizedMessage(), e);
        }
    }
}
