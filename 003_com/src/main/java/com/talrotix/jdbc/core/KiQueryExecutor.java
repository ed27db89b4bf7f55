/*
 * Runs SQL text for one connection by splitting it into single statements and sending each one
 * either to the client-side KiIngester or to the server's executeSql call, with request options
 * built from the connection properties. Each statement first sets the high-availability sync mode
 * and then adds one or more result sets to the shared results list. Warnings go into a list that
 * the ingester also holds. Callers run execute or executeStatementWithParams first, then read
 * getNumParams, getResults and getWarnings, which reflect that last run.
 */
package com.talrotix.jdbc.core;

import com.gpudb.Avro;
import com.gpudb.BulkInserter;
import com.gpudb.GPUdbBase;
import com.gpudb.GPUdbException;
import com.gpudb.GenericRecord;
import com.gpudb.protocol.ExecuteSqlResponse;

import java.nio.ByteBuffer;
import java.nio.file.NoSuchFileException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class KiQueryExecutor {
    private final KiConnection m_connection;
    private final Logger m_logger;

    /**
     * The same list object is handed to each KiIngester, so it is cleared in place rather than
     * replaced, which keeps the ingester's reference valid.
     */
    private final List<String> m_warnings = new ArrayList<>();
    /**
     * Results are appended in statement order; one call can add several entries.
     */
    private final List<java.sql.ResultSet> m_results;
    /**
     * Sum of the parameter markers over every statement in the last executed SQL text.
     */
    private int m_parameterCount = 0;
    private String m_query;
    /**
     * Set to null by close and rebuilt lazily by executeInternal.
     */
    private KiIngester m_ingester;

    /**
     * Rows requested per server call, also handed to each KiResultSet it creates.
     */
    private int m_fetch_size;

    public KiQueryExecutor(KiConnection parent_connection, int fetchSize) throws SQLException {
        m_connection = parent_connection;
        m_logger = m_connection.getConnectionLog();
        LogUtilities.logFunctionEntrance(m_logger, "KiQueryExecutor");
        m_ingester = new KiIngester(m_logger, m_connection, m_warnings);
        m_results = new ArrayList<>();
        m_fetch_size = fetchSize;
    }

    public void close() {
        LogUtilities.logFunctionEntrance(m_logger, "Close connection");
        try {
            if (m_ingester != null) {
                m_ingester.close();
            }
            // Clearing the field makes the next execution build a fresh ingester; if close throws,
            // this assignment is skipped and the old ingester stays.
            m_ingester = null;
        } catch (Exception e) {
            LogUtilities.logError(e, m_logger);
        }
    }

    public void execute(String sql, boolean isPrepareMode) throws SQLException {
        // An empty parameter list means no statement in the text gets bound Avro data.
        executeInternal(sql, isPrepareMode, new ArrayList<>());
    }

    public void executeStatementWithParams(String sql, boolean isPrepareMode, java.util.List<JdbcParameterRecord> parameters) throws Exception {
        executeInternal(sql, isPrepareMode, parameters);
    }

    public int getFetchSize() {
        return m_fetch_size;
    }

    public void setFetchSize(int fetchSize) {
        m_fetch_size = fetchSize;
    }

    /**
     * Only adds a key not already present in the map; an existing value is kept.
     */
    public void setIntegerOption(Map<String, String> options, String key, String propertyKey) {
        // A key is added only when the property exists and its value differs from its default. For
        // example, a non-default TTL of 20 yields "ttl" -> "20", while a default TTL leaves the
        // key out so the server default applies.
        if (!options.containsKey(key)) {
            ConnectionPropertiesImpl.IntegerProperty integerProperty =
                    m_connection.getConnectionProperties().getIntegerProperty(propertyKey);

            if (integerProperty != null && integerProperty.getDfltVal() != integerProperty.value()) {
                options.put(key, integerProperty.value().toString());
            }
        }
    }

    public void setBoolOption(Map<String, String> options, String key, String propertyKey) {
        if (!options.containsKey(key)) {
            ConnectionPropertiesImpl.BooleanProperty booleanProperty =
                    m_connection.getConnectionProperties().getBoolProperty(propertyKey);

            if (booleanProperty != null && booleanProperty.getDfltVal() != booleanProperty.value()) {
                // A null property value is written as "false", because only Boolean.TRUE maps to
                // "true".
                options.put(key, Boolean.TRUE.equals(booleanProperty.value()) ? "true" : "false");
            }
        }
    }

    private void executeInternal(String sql, boolean isPrepareMode, List<JdbcParameterRecord> parameters) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, "executeInternal");
        m_query = sql;
        m_warnings.clear();
        try {
            if (m_ingester == null) {
                m_ingester = new KiIngester(m_logger, m_connection, m_warnings);
            }

            ConnectionPropertiesImpl connectionProperties = m_connection.getConnectionProperties();

            // This starts at the fetch size but may be lowered to the limit, and the lowered value
            // carries over to later statements in the same text.
            int rowsToFetch = m_fetch_size;
            int limit = connectionProperties.getLimit();
            // One options map serves every statement in this call, so entries such as paging_table
            // and current_schema stay in place for the statements after the one that set them.
            Map<String, String> options = new HashMap<>();

            setIntegerOption(options, "ttl", "TTL");
            setIntegerOption(options, "paging_table_ttl", "PagingTableTtl");

            setBoolOption(options, "cost_based_optimization", "CostBasedOptimization");
            setBoolOption(options, "distributed_operations", "DistributedJoins");
            setBoolOption(options, "ignore_existing_pk", "IgnoreExistingPk");
            setBoolOption(options, "parallel_execution", "ParallelExecution");
            setBoolOption(options, "plan_cache", "PlanCache");
            setBoolOption(options, "results_caching", "ResultsCaching");
            setBoolOption(options, "rule_based_optimization", "RuleBasedOptimization");
            setBoolOption(options, "ssq_optimization", "SsqOptimization");
            setBoolOption(options, "update_on_existing_pk", "UpdateOnExistingPk");
            setBoolOption(options, "use_approx_count_distinct", "UseApproxCountDistinct");
            setBoolOption(options, "validate_change_column", "ValidateChange");

            int queryStart = 0;

            m_parameterCount = 0;

            // Split the SQL text into individual statements and run each one in turn
            while (queryStart < m_query.length()) {
                ReferenceCount parametersInThisQuery = new ReferenceCount();
                // nextQuery returns the end index of the next statement and counts that
                // statement's parameter markers into the counter.
                int queryEnd = JdbcUtils.nextQuery(m_query, queryStart, parametersInThisQuery);

                m_parameterCount += parametersInThisQuery.count();

                String query = m_query.substring(queryStart, queryEnd);
                // The start index advances before the blank check, so skipping an all-blank piece
                // still makes progress.
                queryStart = queryEnd;

                if (JdbcUtils.allBlankPattern.matcher(query)
                        .matches()) {
                    continue;
                }

                try {
                    // A non-empty Replication value wins; if it is empty and NoSync is true, the
                    // mode is NONE; otherwise it is DEFAULT. The mode is set again for every
                    // statement.
                    boolean no_sync = Boolean.TRUE.equals(m_connection.getConnectionProperties().getBoolProperty("NoSync").value());
                    String ha_replication = m_connection.getConnectionProperties().getStringProperty("Replication").value();
                    if (ha_replication.isEmpty() && no_sync) {
                        ha_replication = "NONE";
                    }
                    if (!ha_replication.isEmpty()) {
                        m_connection.gpudb().setHASyncMode(GPUdbBase.HASynchronicityMode.fromValue(ha_replication));
                    } else {
                        m_connection.gpudb().setHASyncMode(GPUdbBase.HASynchronicityMode.DEFAULT);
                    }

                    // The client path is used only outside prepare mode and only for statements
                    // the ingester recognises. It either returns fetched records or runs the
                    // statement and reports a row count.
                    if (!isPrepareMode && m_ingester.IsSupportedQuery(query)) {
                        if (m_ingester.IsRecordRetriever()) {
                            List<ResultSet> results = m_ingester.RetrieveRecords(parameters);

                            m_results.addAll(results);
                        } else {
                            LogUtilities.logInfo("Client processing query: " + query, m_logger);
                            long resultCount = m_ingester.Execute(parameters);

                            LogUtilities.logInfo("Client processing inserted " + resultCount + " rows", m_logger);
                            m_results.add(new KiResultSet(resultCount, m_connection));
                        }
                    } else {
                        // With a fetch size of 1000 and a limit of 50, the request asks for 50
                        // rows and gets no paging table. A negative limit, or one of 1000 or more,
                        // instead adds a paging table whose name is a random UUID with the dashes
                        // removed.
                        if (limit >= 0 && limit < rowsToFetch) {
                            rowsToFetch = limit;
                        } else {
                            options.put("paging_table", "__SQL_Paging_" + UUID.randomUUID().toString().replace("-", ""));
                        }
                        // prepare_mode is removed first, so a value left by an earlier statement
                        // in this call does not carry into this one.
                        options.remove("prepare_mode");
                        String schema = m_connection.getSchema();

                        if ((m_connection.supportsDefaultSchema()) && (null != schema) && (!schema.isEmpty())) {
                            options.put("current_schema", schema);
                        }

                        String recordSchemaString = "";
                        List<ByteBuffer> data = null;
                        // Data is bound only when parameters were supplied and this statement has
                        // markers. Every record is Avro-encoded, and the schema string is taken
                        // from the first record, so all records are expected to share it.
                        if (parameters != null && !parameters.isEmpty() && (parametersInThisQuery.count() > 0)) {
                            data = new ArrayList<>();
                            for (JdbcParameterRecord parameterStore:parameters) {
                                GenericRecord record = parameterStore.getGenericRecord();
                                if (recordSchemaString.isEmpty()) {
                                    recordSchemaString = record.getType().getSchema().toString();
                                }
                                data.add(Avro.encode(record));
                            }
                        } else if (isPrepareMode) {
                            // Prepare mode with no bound data asks the server only to prepare the
                            // statement.
                            options.put("prepare_mode", "true");
                        }
                        // The log shows a placeholder instead of the encoded rows.
                        String dataString = (data != null && data.size() > 0) ? "<data>" : "[]";
                        LogUtilities.logInfo("#### executeSql('"+query+"', 0, "+rowsToFetch+", '"+recordSchemaString+"', "+dataString+", "+JdbcUtils.MapToString(options)+")", m_logger);
                        ExecuteSqlResponse response = m_connection.gpudb().executeSql(query, 0L, rowsToFetch, recordSchemaString, data, options);
                        LogUtilities.logInfo("     executeSql returned " + response.getData().size() + " rows (" + response.getTotalNumberOfRecords() + " totalNumberOfRecords, " + response.getCountAffected() + " countAffected)", m_logger);
                        for (Map.Entry<String, String> warning : response.getInfo().entrySet()) {
                            // Any info entry whose key, trimmed and lowercased, starts with "warn"
                            // is logged and kept as a warning.
                            if (warning.getKey().trim().toLowerCase().startsWith("warn")) {
                                LogUtilities.logWarning(warning.getValue(), m_logger);
                                m_warnings.add(warning.getValue());
                            }
                        }

                        // The result set gets the fetch size, not the possibly lowered
                        // rowsToFetch, along with the schema and data so it can fetch further rows
                        // of the same query.
                        m_results.add(
                                new KiResultSet(
                                        response,
                                        query,
                                        m_fetch_size,
                                        m_connection,
                                        recordSchemaString,
                                        data
                                ));
                    }
                } catch (GPUdbException e) {
                    // An insert failure from the bulk inserter is labelled separately from a
                    // failed executeSql call, and the label and message are carried into the
                    // SQLException.
                    String component = e instanceof BulkInserter.InsertException ? "bulkInserter" : "executeSql";
                    LogUtilities.logError("[GPUdb]" + component + ": " + LogUtilities.extractMessage(e, false), m_logger);
                    throw new SQLException("[GPUdb]" + component + ": " + LogUtilities.extractMessage(e, false));
                }
            }
        }catch(NoSuchFileException e){
            LogUtilities.logError(e, m_logger);
            throw new SQLException("Error: " + e.getMessage());
        } catch (Exception e) {
            LogUtilities.logError(e, m_logger);
            String errorMessage = e.getMessage();
            // Messages that already carry the "[GPUdb]" prefix, such as the one built above, are
            // rethrown unchanged so they do not get a second "Error:" prefix.
            if (errorMessage != null && errorMessage.contains("[GPUdb]")) {
                throw new SQLException(e.getMessage());
            } else {
                throw new SQLException("Error: " + e.getMessage());
            }
        }
    }

    public int getNumParams() throws SQLException {
        // WARNING:  Be careful of the 'trap' here.  This has to return the number of parms needed by
        //  the current query.  If called and the query is changed after, this may not return
        //  the correct value.
        LogUtilities.logFunctionEntrance(m_logger, "getNumParams");
        return m_parameterCount;
    }

    public List<java.sql.ResultSet> getResults() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, "getResults");
        // The internal list itself is returned, so the caller sees entries added by later
        // executions.
        return m_results;
    }
    
    public List<String> getWarnings() {
 	    // Sorting happens in place on the list shared with the ingester, so callers receive the
 	    // warnings in alphabetical order rather than in the order they arrived.
 	    Collections.sort(m_warnings);
        return m_warnings;
    }

    public void setBatchMode() {
        // Batch mode is switched on in the ingester that handles client-side statements.
        m_ingester.setBatchMode();
    }
}
