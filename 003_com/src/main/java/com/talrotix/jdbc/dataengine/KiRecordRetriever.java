/*
 * Serves key-lookup query results as a DSI result set that pages through rows fetched by a GPUdb
 * RecordRetriever. recordRetrieverResults runs once per execution context (one parameter set
 * each). For each run it splits the column restrictions into key values for the shard or primary
 * key columns and a filter expression for the rest, then builds one instance from them.
 * ValidForRecordRetriever is the check beforehand that decides whether those restrictions allow a
 * key lookup at all. Each instance fetches its first page in the constructor and fetches later
 * pages from doMoveToNextRow, using m_index as the position in the current page and m_offset as
 * the number of rows in earlier pages.
 */
package com.talrotix.jdbc.dataengine;

import com.gpudb.GPUdbException;
import com.gpudb.GenericRecord;
import com.gpudb.Record;
import com.gpudb.RecordRetriever;
import com.gpudb.Type;
import com.gpudb.protocol.GetRecordsByColumnResponse;
import com.gpudb.protocol.GetRecordsResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.dataengine.metadata.KiColumnsMetadataSource;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.dataengine.impl.DSISimpleResultSet;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.exceptions.DefaultParamException;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.dsi.exceptions.ParamAlreadyPushedException;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Result set over one key lookup; the row cursor is moved by the DSI base class through
 * doMoveToNextRow, and getData reads the row it points at.
 */
public class KiRecordRetriever extends DSISimpleResultSet
{

    /**
     * Filled once by initializeColumns, one entry per column of the type, in type order.
     */
    private ArrayList<ColumnMetadata> m_columns = new ArrayList<>();
    private final ILogger m_logger;
    private KiConnection m_connection;
    /**
     * Only one of the two responses is assigned, depending on whether the connection supports
     * multi-head getRecordsByColumn; readers test m_responseGRBC for null first to pick the right
     * one.
     */
    private GetRecordsResponse<GenericRecord> m_response = null;
    private GetRecordsByColumnResponse m_responseGRBC = null;
    private RecordRetriever<GenericRecord> m_retriever = null;
    private List<String> m_request_columns;
    private List<Object> m_key_values;
    private String m_expression;
    /**
     * Starts at -1 so the first doMoveToNextRow lands on row 0 of the first page.
     */
    private int m_index = -1;
    /**
     * Rows in pages already passed; also sent to the retriever as the starting offset of the next
     * fetch.
     */
    private long m_offset = 0;
    /**
     * Negative means no cap; otherwise it is the maximum total number of rows returned across all
     * pages.
     */
    private long m_limit = -1;

    public KiRecordRetriever(KiConnection connection,
                             Type type,
                             List<String> columns,
                             List<Object> values,
                             String expression,
                             RecordRetriever<GenericRecord> retriever) throws Exception
    {
        super();
        m_connection = connection;
        m_logger = connection.getConnectionLog();
        m_response = null;
        m_responseGRBC = null;
        m_retriever = retriever;
        m_request_columns = columns;
        m_key_values = values;
        m_expression = expression;
        m_limit = m_connection.getSettingInt("Limit", -1);

        // The first page is fetched before column metadata is built, so a GPUdb failure here stops
        // construction with a driver exception.
        retrieveNextPageOfData();
        initializeColumns(type);
    }

    public static List<IResultSet> recordRetrieverResults(RecordRetriever<GenericRecord> retriever,
                                                          List<String> request_columns,
                                                          Map<String, String> expressions,
                                                          Map<String, Integer> query_parameters,
                                                          ExecutionContexts contexts,
                                                          KiConnection connection,
                                                          Type type,
                                                          Boolean is_replicated) throws Exception
    {
        ILogger logger = connection.getConnectionLog();
        LogUtilities.logFunctionEntrance(logger, logger);

        List<IResultSet> ret = new ArrayList<>();
        // If any column has the shard_key property, only shard key columns supply key values;
        // otherwise the primary key columns do.
        String shard_key_prop = "primary_key";
        for (Type.Column column : type.getColumns()) {
            if (column.hasProperty("shard_key")) {
                shard_key_prop = "shard_key";
                break;
            }
        }

        // With no contexts the loop runs exactly once with no parameter inputs; with a non-null
        // but empty set of contexts it never runs and an empty list is returned.
        Iterator<ExecutionContext> context_iter = (contexts != null) ? contexts.contextIterator() : null;
        for (boolean do_loop = (context_iter == null || context_iter.hasNext());
             do_loop;
             do_loop = (context_iter != null && context_iter.hasNext()))
        {
            ExecutionContext context = (context_iter != null) ? context_iter.next() : null;
            ArrayList<ParameterInputValue> inputs = (context != null) ? context.getInputs() : null;
            List<Object> key_values = new ArrayList<>();
            String expression = "";

            for (Type.Column column : type.getColumns()) {
                boolean is_key_value = (!is_replicated && column.hasProperty(shard_key_prop));
                String column_name = column.getName();
                // Each expression value is the operator, a space, then the value, e.g. "<= 10"
                // gives index 2, operator "<=" and val "10". Unrestricted columns default to "= ",
                // which gives operator "=" and an empty val.
                String val_and_op = expressions.getOrDefault(column_name, "= ");
                int index_first_space = (val_and_op != null) ? val_and_op.indexOf(" ") : 0;
                String operator = val_and_op.substring(0, index_first_space);
                String val = val_and_op.substring(index_first_space + 1);

                // A "?" or "$" placeholder is resolved through query_parameters, which maps the
                // column name to the index of the input in this context.
                if (inputs != null && (val.equals("?") || val.startsWith("$"))) // parameter
                {
                    int parameter_index = query_parameters.get(column_name);
                    ParameterInputValue input = inputs.get(parameter_index);

                    try {
                        // A missing input, an SQL null or a parameter that cannot be read all
                        // become an empty string.
                        val = (input != null && !input.isNull()) ? input.getData().getObject().toString() : "";
                    } catch (ParamAlreadyPushedException | DefaultParamException e) {
                        val = "";
                    }

                    Type.Column.ColumnType ct = column.getColumnType();
                    // Key column values stay raw because they are parsed into typed values below;
                    // other values are formatted as literals for the filter expression.
                    if (!is_key_value) {
                        val = toExpressionLiteral(ct, val);
                    }
                }
                else if (is_key_value && val.startsWith("'") && val.endsWith("'")) // hard-coded values
                {
                    // Hard-coded quoted literals on key columns lose their quotes, e.g. 'abc'
                    // becomes abc, so they can be passed as key values.
                    val = val.substring(1, val.length() - 1);
                }

                // A key column with a value goes into key_values, and key_values keeps the type's
                // column order. Only equality is allowed for it, so "> 5" on a shard column
                // throws.
                if (is_key_value && !val.isEmpty()) {
                    if (!operator.equals("=")) {
                        KiDriver.throwGeneralException("Cannot query shard column \"" +
                                column_name +
                                "\" key with inequality operator '" +
                                operator + "'");
                    }

                    // The string is converted to a Java type that matches the column, e.g. "42" on
                    // a LONG column becomes Long 42. BOOLEAN "true" becomes 1 and "0" becomes
                    // Integer 0. Text that does not parse makes valueOf throw
                    // NumberFormatException.
                    switch (column.getColumnType()) {
                        case INTEGER:
                        case INT8:
                        case INT16:
                            key_values.add(Integer.valueOf(val));
                            break;
                        case LONG:
                        case TIMESTAMP:
                            key_values.add(Long.valueOf(val));
                            break;
                        case FLOAT:
                            key_values.add(Float.valueOf(val));
                            break;
                        case DOUBLE:
                            key_values.add(Double.valueOf(val));
                            break;
                        case BOOLEAN:
                            if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
                                key_values.add(val.equalsIgnoreCase("true") ? 1 : 0);
                                break;
                            }
                            // Otherwise parse as an integer
                            key_values.add(Integer.valueOf(val));
                            break;
                        default:
                            key_values.add(val);
                            break;
                    }
                } else if (expressions.containsKey(column_name)) {
                    if (!expression.isEmpty()) {
                        expression += " AND ";
                    }
                    // Restricted non-key columns are joined with AND, e.g. a with "> 5" and b with
                    // "= 'x'" give "a > 5 AND b = 'x'".
                    expression += (column_name + " " + operator + " " + val);
                }
            }// end we've looped through all the columns in all the row

            // Multi-Head GRBC may require something other than all of the columns
            Type new_type = type;
            // When multi-head getRecordsByColumn is supported and the request is not just "*", the
            // type is narrowed to the requested columns in request order. This keeps the column
            // metadata in line with the columns that endpoint returns.
            if (connection.supportsMultiHeadGetRecordsByColumns() &&
                    (request_columns.size() != 1 || !request_columns.get(0).equals("*"))) {
                List<Type.Column> new_columns = new ArrayList<>();
                for (String col : request_columns)
                    new_columns.add(type.getColumn(col));
                new_type = new Type(new_columns);
            }

            // One instance per context; each one fetches its first page right away in its
            // constructor.
            ret.add(new KiRecordRetriever(connection, new_type, request_columns, key_values, expression, retriever));
        }

        return ret;
    }

    /**
     * Formats a parameter value as a literal for the filter expression. Empty values of non-string
     * types are returned empty; integer types are parsed and printed again, so " 007 " gives "7".
     * A value that does not parse throws NumberFormatException.
     */
    private static String toExpressionLiteral(Type.Column.ColumnType ct, String val)
    {
        if (ct != Type.Column.ColumnType.STRING && val.isEmpty()) {
            return val;
        }
        switch (ct) {
            case INTEGER:
            case INT8:
            case INT16:
            case LONG:
                return String.valueOf(Long.parseLong(val.trim()));
            case FLOAT:
            case DOUBLE:
                // Decimal text is checked by BigDecimal and printed back, e.g. " 2.5 " gives
                // "2.5".
                return new BigDecimal(val.trim()).toString();
            case BOOLEAN:
                if (val.trim().equalsIgnoreCase("true") || val.trim().equalsIgnoreCase("false")) {
                    return val.trim();
                }
                // A boolean that is not true or false must be an integer, such as 0 or 1.
                return String.valueOf(Long.parseLong(val.trim()));
            case TIMESTAMP:
                try {
                    return String.valueOf(Long.parseLong(val.trim()));
                } catch (NumberFormatException e) {
                    // A timestamp that is not an epoch number is quoted as a string literal.
                    return "'" + val.replace("'", "''") + "'";
                }
            default:
                // Strings and other types are wrapped in single quotes, and any quote inside is
                // doubled, e.g. it's gives 'it''s'.
                return "'" + val.replace("'", "''") + "'";
        }
    }

    /**
     * Returns true if the restrictions allow a key lookup. When they do not, it adds exactly one
     * warning explaining why and returns false.
     */
    public static boolean ValidForRecordRetriever(Map<String, String> expressions,
                                                  Type type,
                                                  List<String> attribute_columns,
                                                  boolean is_replicated,
                                                  KiConnection connection,
                                                  List<String> warnings)
    {
        // Each of these holds the name of the last column seen in its category; an empty string
        // means no such column was found.
        String missing_pk = "";
        String non_indexed = "";
        String non_pk_attribute = "";
        String pk_with_inequality = "";
        boolean has_shard_key = false;
        // With multi-head getRecordsByColumn, several of the index-related checks below are
        // skipped.
        boolean use_GRBC = connection.supportsMultiHeadGetRecordsByColumns();

        if (is_replicated && !connection.supportsReplicatedKeyLookup()) {
            warnings.add("Key-lookup not supported on replicated tables for server version " +
                    connection.gpudbVersion().getFullVersion());
            return false;
        }

        // Replicated tables that support key lookup pass without any column checks.
        if (is_replicated)
            return true;

        for (Type.Column column : type.getColumns()) {
            String column_name = column.getName();
            boolean is_pk = column.hasProperty("primary_key");
            boolean is_sk = column.hasProperty("shard_key");
            has_shard_key |= is_sk;

            if (expressions.containsKey(column_name)) {
                boolean is_indexed = attribute_columns.contains(column_name);

                if (!is_pk && !is_indexed && !use_GRBC) {
                    // Cannot use key-lookup because this
                    // non-primary key column is not indexed
                    warnings.add("Could not use key-lookup due to column \"" + column_name +
                            "\" not being a primary key nor having an attribute index");
                    return false;
                }

                // Anything not starting with "=" counts as an inequality, e.g. ">= 5" does and "=
                // 5" does not.
                boolean is_inequality = (!expressions.get(column_name).startsWith("="));
                if (is_inequality && is_sk) {
                    warnings.add("Could not use key-lookup due to inequality used on shard key column \"" +
                            column_name + "\"");
                    return false;
                }

                // An inequality on a primary key column is allowed only if that column also has an
                // attribute index. The column is recorded here for the combined check further
                // down.
                if (is_inequality && is_pk) {
                    if (!is_indexed) {
                        warnings.add("Could not use key-lookup due to inequality used on shard key column \"" +
                                column_name + "\"");
                        return false;
                    } else {// primary key, inequality, and is indexed
                        pk_with_inequality = column_name;
                    }
                }

                // Restricted columns are sorted into unindexed ones and indexed non-primary-key
                // ones for the checks after the loop.
                if (!is_indexed) {
                    non_indexed = column_name;
                } else if (!is_pk) {
                    non_pk_attribute = column_name;
                }
            } else if (!is_replicated && is_sk) {
                // Cannot use key-lookup because there is no way to rectify missing shard keys
                warnings.add("Could not use key-lookup due to missing shard-key column: \"" +
                        column_name + "\"");
                return false;
            } else if (is_pk) {
                missing_pk = column_name;
            }
        }

        if (!non_indexed.isEmpty() && !missing_pk.isEmpty() && !use_GRBC) {
            // Cannot use key-lookup because this table has
            // primary key columns, not all of which are indexed
            // and only some of which restricted on
            // and no attribute index exists on restricted non-primary key column
            warnings.add("Could not use key-lookup due to not using all columns from the primary key (e.g., \"" +
                    missing_pk +
                    "\") or not all columns having an attribute index (e.g., \"" +
                    non_indexed + "\")");
            return false;
        }

        if (missing_pk.isEmpty() && !non_pk_attribute.isEmpty() && !non_indexed.isEmpty() && !use_GRBC) {
            // Cannot use key-lookup because although all
            // primary key columns are restricted,
            // one non-primary key column is restricted
            // and one primary key column is not indexed
            warnings.add("Could not use key-lookup due to restricting both non-primary key and unindexed primary key columns (e.g., \"" +
                    non_pk_attribute + "\")");
            return false;
        }

        // A primary key inequality is rejected if any restricted column lacks an index, or if the
        // table has no shard key.
        if (!pk_with_inequality.isEmpty() &&
                (!non_indexed.isEmpty() || (!has_shard_key && !is_replicated))) {
            warnings.add("Could not use key-lookup due to inequalities used with primary key restriction for column \"" +
                    pk_with_inequality + "\")");
            return false;
        }

        if (!is_replicated && !has_shard_key && !missing_pk.isEmpty()) {
            // Cannot use key-lookup because this table has no shard key
            // and missing the primary key column(s)
            warnings.add("Could not use key-lookup due to missing shard-key column: \"" +
                    missing_pk + "\"");
            return false;
        }

        // All restricted primary keys passed all the tests or no primary keys were restricted
        // All restricted attributes are also indexed
        return true;
    }

    /**
     * Reads row m_index of the current page from whichever response is set and passes it to the
     * shared KiResultSet conversion. It relies on doMoveToNextRow having left m_index inside the
     * page.
     */
    public boolean getData(int column, long offset, long maxSize, DataWrapper retrievedData) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, column, offset, maxSize, retrievedData);
        Record row;
        if (m_responseGRBC != null)
            row = m_responseGRBC.getData().get(m_index);
        else
            row = m_response.getData().get(m_index);
        return KiResultSet.getDataImplementation(row, column, offset, maxSize, retrievedData, m_connection);
    }

    /**
     * This total is the server's count for the whole lookup, not for the current page.
     */
    private long getCurrentTotalNumberOfRecords() {
        return m_responseGRBC != null ?
                m_responseGRBC.getTotalNumberOfRecords() :
                m_response.getTotalNumberOfRecords();
    }

    private long getCurrentDataSize() {
        return m_responseGRBC != null ?
                m_responseGRBC.getData().size() :
                m_response.getData().size();
    }

    /**
     * Reports the server total, which the Limit setting does not reduce.
     */
    public long getRowCount()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return getCurrentTotalNumberOfRecords();
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_columns;
    }

    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Compares the absolute position plus one with the total, e.g. index 4, offset 10 and
        // total 16 give 15 < 16, so true. The Limit setting is not taken into account here.
        return ((m_index + m_offset + 1) < getCurrentTotalNumberOfRecords());
    }

    public boolean hasRowCount()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return true;
    }

    /**
     * Closing does no work for this result set.
     */
    protected void doCloseCursor()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return;
    }

    /**
     * Fetches one page starting at m_offset and replaces the previous response. The endpoint is
     * chosen on every call from the connection's capability.
     */
    private void retrieveNextPageOfData() throws ErrorException
    {
        boolean use_grbc = m_connection.supportsMultiHeadGetRecordsByColumns();
        String endpoint = use_grbc ? "getRecordsByColumn" : "getRecords";

        try {
            LogUtilities.logInfo("#### " + endpoint + "(offset=" + m_offset + ")", m_logger);
            if (use_grbc) {
                m_responseGRBC = m_retriever.getColumnsByKey(m_request_columns,
                                                             m_key_values,
                                                             m_expression,
                                                             m_offset);
            } else {
                m_response = m_retriever.getByKey(m_key_values,
                                                  m_expression,
                                                  m_offset);
            }

            LogUtilities.logInfo("     " + endpoint + " returned " + getCurrentDataSize() +
                                         " rows (" + getCurrentTotalNumberOfRecords() + " totalNumberOfRecords)", m_logger);
        } catch (GPUdbException e) {
            LogUtilities.logError("[GPUdb]" + endpoint + ": " + KiDriver.extractMessage(e), m_logger);
            // GPUdb failures are logged and rethrown as a driver exception that names the
            // endpoint.
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GPUDB_ERR.name(),
                    new String[]{endpoint, KiDriver.extractMessage(e, false)}, e);
        }
    }

    protected boolean doMoveToNextRow() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        m_index++;

        // Check if we've hit the limit
        if (m_limit >= 0 && ((m_index + m_offset) >= m_limit))
            return false;

        // Check if we need to get the next page
        if ((m_index >= getCurrentDataSize()) && (m_index + m_offset) < getCurrentTotalNumberOfRecords()) {
            m_offset += getCurrentDataSize();
            m_index = 0;
            retrieveNextPageOfData();
        }

        // return true if there are records in the current page
        return ((m_index + m_offset) < getCurrentTotalNumberOfRecords()) && (m_index < getCurrentDataSize());
    }

    /**
     * Builds metadata for each column in the type's order. A NumericOverflowException from the
     * conversion is logged and rethrown as a general driver exception.
     */
    private void initializeColumns(Type type) throws Exception
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try {
            for (int c = 0; c < type.getColumnCount(); c++) {
                ColumnMetadata nameColumn = KiColumnsMetadataSource.columnMetadataFromGPUdb(type.getColumn(c));
                LogUtilities.logDebug("Column " + c + ": " + nameColumn.getTypeMetadata().getTypeName(), m_logger);
                m_columns.add(nameColumn);
            }
        } catch (NumericOverflowException e) {
            LogUtilities.logError(e, m_logger);
            KiDriver.throwGeneralException(KiDriver.extractMessage(e, false));
        }

    }
}
