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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A KiResultTable is used to fetch data which matches the provided query
 * (i.e., {@link java.sql.ResultSet SQL ResultSet}).
 */
public class KiResultTable extends DSISimpleResultSet {
    /**
     * The columns of the table used by the select query.
     */
    private ArrayList<ColumnMetadata> m_columns = new ArrayList<ColumnMetadata>();

    /**
     * The logger for the connection.
     */
    private final ILogger m_logger;

    /**
     * The Talrotix connection.
     */
    private KiConnection m_connection;

    /**
     * The response from Talrotix.
     */
    ExecuteSqlResponse m_response;

    /**
     * The original query.
     */
    private String m_originalQuery;


   /**
    * Page through results by setting the offset
    */
    long m_offset = 0;


   /**
    * The index of the current record
    */
    int  m_index  = -1;

    /**
     * The constructor for the ResultTable.
     *
     * @param logger  The logger for the connection.
     * @param results Results from the query.
     * @param query   The original query.
     * @param connection The Talrotix connection.
     * @throws ErrorException if there was problem creating the ResultTable
     */
    public KiResultTable(
            ILogger             logger,
            ExecuteSqlResponse  results,
            String              query,
            KiConnection        connection
        ) throws ErrorException {

        LogUtilities.logFunctionEntrance(logger, logger);

        m_logger          = logger;
        m_connection      = connection;
        m_response        = results;
        m_originalQuery   = query;

        initializeColumns();
    }

    /**
     * Copies the data from the current row of the specified column to the data
     * wrapper.
     * <p>
     * For more information see {@link #getData getData()} in DSISimpleResultSet.
     * </p>
     *
     * @param column        The column index.
     * @param offset        The number of bytes to discard from the result data.
     * @param maxSize       The maximum number of bytes requested by the caller.
     * @param retrievedData The DataWrapper to receive the retrieved column data.
     * @return <code>true</code> if there is more data to retrieve by making
     *         subsequent getData() calls for the column, without progressing to
     *         the next row. <code>false</code> for non-character/binary data or
     *         if there is no more data to return.
     * @throws ErrorException if there are errors using getData().
     */
    @Override
    public boolean getData(
            int             column,
            long            offset,
            long            maxSize,
            DataWrapper     retrievedData
        ) throws ErrorException {

        LogUtilities.logFunctionEntrance(m_logger, column, offset, maxSize,
            retrievedData);

        // m_index is relative to the current page, not to the whole result; it stays -1 until
        // doMoveToNextRow has run once.
        Record         row     = m_response.getData().get(m_index);
        Type.Column    col     = row.getType().getColumn(column);

        // If data is null, handle the null case:
        if (null == row.get(column)) {
            // A null value is still tagged with the column's SQL type, so callers can tell which
            // type of null it is.
            try {
                retrievedData.setNull(
                     KiColumnsMetadataSource.columnMetadataFromGPUdb(col).getTypeMetadata().getType()
                );
                return false;
            } catch (NumericOverflowException e) {
                LogUtilities.logError("Driver Error: " + e.getLocalizedMessage(),
                    m_logger);

                throw KiDriver.s_ULMessages.createGeneralException(
                    KiMessageKey.GENERAL_ERR.name(),
                    e.getLocalizedMessage()
                );
            }
        }

        switch (col.getType().getSimpleName()) {
            case "String":
                try {
                    // The checks run in order, so a column whose properties include more than one
                    // of these names takes the first branch that matches. Each parse uses a new
                    // SimpleDateFormat because that class is not thread-safe.
                    if(col.getProperties().contains("date")) {
                        retrievedData.setDate(
                            new java.sql.Date(
                                (
                                    new SimpleDateFormat("yyyy-MM-dd"))
                                        .parse(row.getString(column)
                                    ).getTime()
                                )
                        );
                        return false;
                    }
                    else if( col.getProperties().contains("time") ) {
                        retrievedData.setTime(
                            new java.sql.Time(
                                (
                                    new SimpleDateFormat("HH:mm:ss.SSS"))
                                        .parse(row.getString(column)
                                    ).getTime()
                                )
                        );
                        return false;
                    }
                    else if( col.getProperties().contains("datetime") ) {
                        retrievedData.setTimestamp(
                            new java.sql.Timestamp(
                                (
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"))
                                        .parse(row.getString(column)
                                    ).getTime()
                                )
                        );
                        return false;
                    }
                    else if(col.getProperties().contains("decimal")) {
                        // A decimal is built straight from its string form, so its exact scale is
                        // kept rather than passing through a double.
                        retrievedData.setNumeric(
                            new BigDecimal(row.getString(column))
                        );
                        return false;
                    }
                    else {
                        // Only plain strings support piecewise reads via offset and maxSize; the
                        // return value tells the caller whether more characters remain.
                        return DSITypeUtilities.outputVarCharStringData(
                            row.getString(column), retrievedData, offset,
                            maxSize);
                    }
                } catch (Exception e) {
                    LogUtilities.logError(e, m_logger);
                    throw KiDriver.s_ULMessages.createGeneralException(
                        KiMessageKey.GENERAL_ERR.name(),
                        e.getLocalizedMessage()
                    );
                }
            case "Integer":
                // Int8 and int16 are stored as Integer, so they are narrowed here to match the
                // tiny and small SQL types.
                if (col.getProperties().contains("int8")) {
                    Integer i = row.getInt(column);
                    retrievedData.setTinyInt(i.shortValue());
                } else if (col.getProperties().contains("int16")) {
                    retrievedData.setSmallInt(row.getInt(column));
                } else {
                    retrievedData.setInteger(
                                            row.getInt(column));
                }
                return false;
            case "Long":
                // A timestamp column holds epoch milliseconds as a long and is exposed as a
                // Timestamp; other longs are returned as BIGINT.
                if (col.getProperties().contains("timestamp")) {
                    retrievedData.setTimestamp(
                                            new Timestamp(row.getLong(column)));
                } else {
                    retrievedData.setBigInt(row.getLong(column));
                }
                return false;
            case "Float":
                retrievedData.setFloat(row.getFloat(column));
                return false;
            case "Double":
                retrievedData.setDouble(row.getDouble(column));
                return false;
            case "ByteBuffer":
                // array() returns the whole backing array of the buffer, not just the part between
                // its position and limit.
                retrievedData.setBinary(row.getBytes(column).array());
                return false;
            default:
                LogUtilities.logError("Unknown Type: "
                    + col.getType().getSimpleName(), m_logger
                );

                // A column type outside the cases above is an error, never a silent skip.
                throw KiDriver.s_ULMessages.createGeneralException(
                    KiMessageKey.UNKNOWN_TYPE_ERR.name(),
                    col.getType().getSimpleName()
                );
        }
    }

    /**
     * Returns the number of rows in the result table.
     *
     * @return The number of rows in the result table.
     */
    @Override
    public long getRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_response.getTotalNumberOfRecords();
    }

    /**
     * Returns the columns of the table used by the select query.
     *
     * @return The columns of the table used by the select query.
     */
    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_columns;
    }

    /**
     * Checks whether there are any more records to iterate through during a
     * forward iteration of the ResultSet.
     *
     * @return <code>true</code> if there are records to iterate through during
     *         a forward iteration; <code>false</code> otherwise.
     * @throws ErrorException if there are errors checking for more rows.
     */
    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // This compares the current row with the total across all pages, so it stays true at a
        // page boundary, where doMoveToNextRow fetches the next page.
        return (getCurrentRow()+1 < m_response.getTotalNumberOfRecords());
    }

    /**
     * Checks whether there is a record count.
     *
     * @return <code>true</code> if there is a record count; <code>false</code>
     *         if the record count is set to -1.
     */
    @Override
    public boolean hasRowCount() {
        LogUtilities.logFunctionEntrance(m_logger);
        // A row count is always reported, taken from the server's total for the query.
        return true;
    }

    /**
     * Closes the result table.
     */
    @Override
    protected void doCloseCursor() {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /**
     * Moves to the next row.
     * <p>
     * For more information see {@link #doMoveToNextRow doMoveToNextRow()} in
     * Simba DSI SimpleResultSet.
     * </p>
     *
     * @return <code>true</code> if the cursor was successfully moved to the next
     *         row; <code>false</code> in case of an error or if there are no more
     *         rows.
     * @throws ErrorException if there is a SQLEngine error calling
     *                        doMoveToNextRow().
     */
    @Override
    protected boolean doMoveToNextRow() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        m_index++;

        // If we have exhausted the "page", then fetch the next from Talrotix:
        if ((m_index >= m_response.getData().size()) && ((m_index + m_offset) < m_response.getTotalNumberOfRecords())) {
            // Talrotix will return up to "RowsPerFetch" records
            // Increase the offset by the number we already have:
            m_offset += m_response.getData().size();
            // The index is reset to the first row of the new page; getData reads
            // m_response.getData() at this index, so the two must change together.
            m_index = 0;

            // Get the next "page" of records from Talrotix:
            try {
                // When the connection has no RowsPerFetch setting, 10000 rows are requested per
                // page.
                int rowsToFetch = m_connection.getSettingInt("RowsPerFetch", 10000);

                java.util.Map<String,String> options = new java.util.HashMap<String, String>();
                // The paging table from the previous response is sent back so the server continues
                // the same result rather than re-running the query from scratch.
                options.put("paging_table", m_response.getPagingTable());
                LogUtilities.logInfo("#### executeSql('" + m_originalQuery + "', " + m_offset + ", " + rowsToFetch + ", '', [], " + KiConnection.MapToString(options) + ")", m_logger);

                // The previous response is replaced, so earlier rows can no longer be read through
                // getData once a new page is fetched.
                m_response = m_connection.gpudb().executeSql(m_originalQuery, m_offset, rowsToFetch,
                                                             "", new ArrayList<>(), options
                );

                LogUtilities.logInfo("     executeSql returned " + m_response.getData().size() + " rows (" + m_response.getTotalNumberOfRecords()+" totalNumberOfRecords, "+m_response.getCountAffected()+" countAffected)", m_logger);
            } catch (GPUdbException e) {
                LogUtilities.logError("[GPUdb]executeSql: "+e.getLocalizedMessage(), m_logger);
                throw KiDriver.s_ULMessages.createGeneralException(
                    KiMessageKey.GPUDB_ERR.name(),
                    new String[]{ "executeSql", e.getLocalizedMessage() }
                );
            }
        }

        // The row count is the total across all pages, while getData indexes only the current
        // page.
        return (getCurrentRow() < m_response.getTotalNumberOfRecords());
    }

    /**
     * Initializes the columns for the table provided in the select query.
     * <p>
     * Columns are initialized with basic metadata to enable the table to assess the
     * sort of data to expect.
     * </p>
     */
    private void initializeColumns() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);

        try {
            Type type = m_response.getDataType();
            // Column metadata is built once from the first response's data type, and later pages
            // are assumed to share the same layout.
            for (int c = 0; c < type.getColumnCount(); c++) {
                ColumnMetadata nameColumn = KiColumnsMetadataSource.columnMetadataFromGPUdb(type.getColumn(c));

                LogUtilities.logDebug("Column " + c + ": " + nameColumn.getTypeMetadata().getTypeName(), m_logger);

                m_columns.add(nameColumn);
            }
        } catch (NumericOverflowException e) {
            LogUtilities.logError(e, m_logger);

            throw KiDriver.s_ULMessages.createGeneralException(
                KiMessageKey.GENERAL_ERR.name(),
                e.getLocalizedMessage()
            );
        }
    }

}
