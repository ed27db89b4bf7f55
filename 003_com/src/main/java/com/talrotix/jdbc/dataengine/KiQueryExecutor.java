/*
 * Runs a SQL text against the database for the JDBC layer: the text is cut into
 * semicolon-terminated statements, and each one is either handed to KiIngester when that supports
 * it or sent through executeSql. Each statement's outcome (a row count, a result set or an error)
 * is collected in one ExecutionResults. The constructor makes a first pass with no parameter
 * values, which counts the '?' or '$n' parameters and, depending on CombinePrepareAndExecute,
 * either prepares the statements or already runs them. execute later runs the text again with the
 * bound parameter sets, then flushes the connection, posts the warnings gathered in a list shared
 * with the ingester, and optionally merges row counts. Statement splitting is done by nextQuery,
 * which skips quoted text and comments and keeps a CREATE PROCEDURE ... END body together as one
 * statement.
 */
package com.talrotix.jdbc.dataengine;

import com.gpudb.Avro;
import com.gpudb.BulkInserter.InsertException;
import com.gpudb.GPUdbBase.HASynchronicityMode;
import com.gpudb.GPUdbException;
import com.gpudb.GenericRecord;
import com.gpudb.Type;
import com.gpudb.Type.Column;
import com.gpudb.protocol.ExecuteSqlResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.impl.DSIErrorResult;
import com.brameto.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.ExecutionContextStatus;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResults;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.BadDefaultParamException;
import com.brameto.dsi.exceptions.ExecutingException;
import com.brameto.dsi.exceptions.OperationCanceledException;
import com.brameto.dsi.exceptions.ParsingException;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.Warning;
import com.brameto.support.exceptions.ErrorException;

import java.nio.ByteBuffer;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KiQueryExecutor implements IQueryExecutor
{
    /**
     * Mutable int holder that lets the private nextQuery return the statement's end index while
     * also reporting how many parameters the statement has; the '$' branch writes the field
     * directly to keep the highest index seen.
     */
    private static class ReferenceCount
    {
        int i = 0;

        public int count() {
            return i;
        }

        public void Increment() {
            ++i;
        }
    };

    /**
     * Parameter total summed over every statement of m_query; reset to zero and recounted on each
     * executeInternal pass that gets past its early return.
     */
    private int m_parameterCount = 0;
    /**
     * Replaced by a fresh object on each executeInternal pass, and possibly again in execute or
     * CombineResults, so callers should fetch it through getResults after each call.
     */
    private ExecutionResults m_results = new ExecutionResults();
    /**
     * Filled lazily by getMetadataForParameters with one VARCHAR input per counted parameter;
     * pushMappedParamTypes overwrites entries by zero-based position.
     */
    private ArrayList<ParameterMetadata> m_parameters = new ArrayList<ParameterMetadata> ();
    private String m_query;
    private KiConnection m_connection;
    private ILogger m_logger;
    /**
     * Becomes true once any statement is taken by the ingester or returns from executeSql; while
     * false, executeInternal treats the pass as the first one and execute skips re-running the
     * query.
     */
    private boolean m_validQuery = false;
    /**
     * The same list object is handed to KiIngester and to the connection's Flush, so their
     * warnings land here too; cleared at the start of each executeInternal pass and posted by
     * execute.
     */
    private List<String> m_warnings = new ArrayList<String> ();
    /**
     * Takes every statement that IsSupportedQuery accepts; set to null by close.
     */
    private KiIngester m_ingester;
    /**
     * Set by setBatchMode; when true, execute skips the connection flush.
     */
    private boolean m_batchMode = false;
    /**
     * Matches text made only of semicolons, whitespace, line comments and block comments, so empty
     * pieces such as the one after the second semicolon in "SELECT 1;;" are skipped.
     */
    private static final Pattern allBlankPattern = Pattern.compile("\\A(?:;|\\s|--[^\\n\\r]*(?:[\\n\\r]|\\z)|\\/\\*.*?\\*\\/)*\\z");
    /**
     * Separator between keywords: one or more whitespace characters or block comments. Its regex
     * text is spliced into the patterns below through string concatenation, so the flag given here
     * does not carry over; those patterns set their own.
     */
    private static final Pattern whiteSpacePattern = Pattern.compile("(?:\\s|\\/\\*.*?\\*\\/)+", Pattern.CASE_INSENSITIVE);
    /**
     * Matches CREATE PROCEDURE or CREATE OR REPLACE PROCEDURE as whole words, with whitespace or
     * comments between the words; nextQuery uses the index where the match ends.
     */
    private static final Pattern createProcedurePattern = Pattern.compile("\\bCREATE" + whiteSpacePattern + "(?:OR" + whiteSpacePattern + "REPLACE" + whiteSpacePattern + ")?PROCEDURE\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Permission statements such as GRANT CREATE PROCEDURE also contain the procedure keywords;
     * this match lets nextQuery tell them apart from a procedure body.
     */
    private static final Pattern grantCreatePattern = Pattern.compile("\\b(?:GRANT|REVOKE|CHECK|HAS)" + whiteSpacePattern + "CREATE\\b", Pattern.CASE_INSENSITIVE);
    /**
     * CASE and END are only tracked inside a procedure body, where each END is paired first with
     * an open CASE and otherwise with the procedure itself.
     */
    private static final Pattern caseStartPattern   = Pattern.compile("\\bCASE\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern endPattern         = Pattern.compile("\\bEND\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Runs the whole query once with no parameter values so the parameter count is known right
     * after construction; if that pass yields exactly one result and it is an error, the error is
     * thrown here rather than from execute.
     */
    public KiQueryExecutor(String query, IConnection parentConnection) throws ErrorException
    {
        m_connection = (KiConnection)parentConnection;
        m_logger = m_connection.getConnectionLog();

        LogUtilities.logFunctionEntrance(m_logger, m_logger);

        m_query = query;
        m_ingester = new KiIngester(m_logger, m_connection, m_warnings);

        LogUtilities.logInfo("Query: " + m_query, m_logger);

        executeInternal(null);  // Also counts the query parameters

        // Only a lone error result is thrown; when several statements ran, an error stays among
        // the other results and reaches the caller through getResults.
        if( (1 == m_results.getResults().size()) && (((ExecutionResult)m_results.getResults().get(0)).getResult() instanceof IErrorResult) ) {
            IErrorResult result = (IErrorResult)((ExecutionResult)m_results.getResults().get(0)).getResult();
            throw result.getError();
        }

        CombineResults();

        LogUtilities.logInfo("Found " + m_parameterCount + " query parameters", m_logger);
    }

    /**
     * Only logs entry; nothing in this class is stopped by it.
     */
    @Override
    public void cancelExecute() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public void clearCancel()
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public void clearPushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /**
     * Closes the ingester first, logging rather than propagating an InsertException, then
     * finalizes every KiResultSet among the current results; other result kinds are left alone.
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            if (m_ingester != null) {
                m_ingester.close();
            }

            // Cleared only when close returned normally, because an exception from close jumps
            // past this assignment.
            m_ingester = null;
        }
        catch (InsertException ex)
        {
            LogUtilities.logError(ex, m_logger);
        }

        for (ExecutionResult result : m_results.getResults())
        {
            Object resultSet = result.getResult();
            if (resultSet instanceof KiResultSet)
                ((KiResultSet)resultSet).finalize();
        }
    }

    /**
     * Re-runs the query with the parameter sets held in contexts, then applies the flush outcome,
     * posts the collected warnings and throws if the outcome is a lone error.
     */
    @Override
    public void execute(ExecutionContexts contexts, IWarningListener warningListener)
            throws BadDefaultParamException, ParsingException,
            ExecutingException, ErrorException, OperationCanceledException
    {
        LogUtilities.logFunctionEntrance(m_logger, contexts, warningListener);

        // While m_validQuery is false no statement ever succeeded or was taken by the ingester, so
        // the constructor's results stand.
        if (m_validQuery)
            executeInternal(contexts);

        try
        {
            // In batch mode the row count and errors from Flush are not applied in this call.
            if (!m_batchMode)
            {
                // When there is exactly one row-count result and the flush reports a different
                // non-zero number, that number replaces it. Example: a result of 0 and a flush
                // count of 250 becomes 250; a flush count of 0 never overrides the result.
                long new_count = m_connection.Flush(m_warnings);
                if( (1 == m_results.getResults().size()) &&
                    (((ExecutionResult)m_results.getResults().get(0)).getResult() instanceof DSISimpleRowCountResult) &&
                    (0 != new_count) &&
                    (((DSISimpleRowCountResult)(((ExecutionResult)m_results.getResults().get(0)).getResult())).getRowCount() != new_count) )
                {
                    m_results = new ExecutionResults();
                    m_results.addRowCountResult(new DSISimpleRowCountResult(new_count));
                }
            }
        }
        catch (InsertException ex)
        {
            LogUtilities.logError(ex, m_logger);

            // A single row count of at most one becomes an error; otherwise the failure is reported as a warning
            if( (1 == m_results.getResults().size()) &&
                (((ExecutionResult)m_results.getResults().get(0)).getResult() instanceof DSISimpleRowCountResult) &&
                (((DSISimpleRowCountResult)(((ExecutionResult)m_results.getResults().get(0)).getResult())).getRowCount() <= 1) )
            {
                // Example: a one-row count whose flush fails becomes an error result, which is
                // thrown below; a 10-row count keeps its number and the failure becomes a warning.
                m_results = new ExecutionResults();
                m_results.addErrorResult(new DSIErrorResult("Error: " + KiDriver.extractMessage(ex), 0, "00E00"), false);
            }
            else
            {
                m_warnings.add(KiDriver.extractMessage(ex, false));
            }
        }

        // Warnings are only posted when a listener is given; sorting puts them in natural string
        // order, and each one is posted with state 01W00.
        if (null != warningListener)
        {
            if (m_warnings.size() > 1)
                Collections.sort(m_warnings);

            for (String warn : m_warnings)
                warningListener.postWarning(new Warning("01W00", warn));
        }

        // Thrown only after the warnings are posted, so the listener still receives them.
        if( (1 == m_results.getResults().size()) && (((ExecutionResult)m_results.getResults().get(0)).getResult() instanceof IErrorResult) ) {
            IErrorResult result = (IErrorResult)((ExecutionResult)m_results.getResults().get(0)).getResult();
            throw result.getError();
        }

        // Merging runs after the error check, so a thrown error is never folded into a sum.
        CombineResults();
    }

    /**
     * Splits m_query with nextQuery and handles each statement in turn, rebuilding m_results,
     * m_warnings and m_parameterCount. contexts is null on the constructor's pass and holds one
     * ExecutionContext per parameter set on execute. A GPUdbException for one statement records an
     * error and moves on to the next statement; any other exception ends the pass with one error
     * added after the results already collected.
     */
    public void executeInternal(ExecutionContexts contexts) throws BadDefaultParamException, ParsingException, ExecutingException, ErrorException, OperationCanceledException
    {
        LogUtilities.logFunctionEntrance(m_logger, contexts);

        int rowsToFetch;
        int limit;
        boolean combinePrepareAndExecute = m_connection.getSettingBool("CombinePrepareAndExecute");
        boolean firstTime = !m_validQuery;

        // With CombinePrepareAndExecute on and no parameters, the constructor's pass already ran
        // every statement for real because prepare_mode was false, so later passes return here and
        // keep those results instead of running the statements again.
        if (combinePrepareAndExecute && !firstTime && m_parameterCount < 1)
            return;

        m_results = new ExecutionResults();
        m_warnings.clear();
        String query;

        try
        {
            // Limit -1 means no cap, because the check further down only applies a limit of zero
            // or more.
            rowsToFetch = m_connection.getSettingInt("RowsPerFetch", 10000);
            limit = m_connection.getSettingInt("Limit", -1);

            // One option map serves every statement of the pass, which is why per-statement keys
            // such as prepare_mode must be removed before reuse; only settings with a non-empty
            // value are sent.
            Map<String, String> options = new HashMap<String, String>();
            setStringOption(options, "ttl",                       "TTL");
            setStringOption(options, "paging_table_ttl",          "PagingTableTtl");

            setBoolOption(options, "cost_based_optimization",     "CostBasedOptimization");
            setBoolOption(options, "distributed_operations",      "DistributedJoins");
            setBoolOption(options, "ignore_existing_pk",          "IgnoreExistingPk");
            setBoolOption(options, "late_materialization",        "LateMaterialization");
            setBoolOption(options, "parallel_execution",          "ParallelExecution");
            setBoolOption(options, "plan_cache",                  "PlanCache");
            setBoolOption(options, "results_caching",             "ResultsCaching");
            setBoolOption(options, "rule_based_optimization",     "RuleBasedOptimization");
            setBoolOption(options, "ssq_optimization",            "SsqOptimization");
            setBoolOption(options, "update_on_existing_pk",       "UpdateOnExistingPk");
            setBoolOption(options, "use_approx_count_distinct",   "UseApproxCountDistinct");
            setBoolOption(options, "validate_change_column",      "ValidateChange");

            m_parameterCount = 0;
            // queryStart always moves to the index just past the previous statement's semicolon,
            // or to the end of the text. Example: "SELECT 1; SELECT ?" gives "SELECT 1;" with no
            // parameters, then " SELECT ?" with one.
            for (int queryStart = 0; queryStart < m_query.length();) {
                ReferenceCount parametersInThisQuery = new ReferenceCount();
                int queryEnd = nextQuery(m_query, queryStart, parametersInThisQuery);
                m_parameterCount += parametersInThisQuery.count();	// Track the sum of parameters for all queries found in m_query
                query = m_query.substring(queryStart, queryEnd);
                queryStart = queryEnd;

                // A statement is only prepared on the first pass; with CombinePrepareAndExecute
                // on, only statements that have parameters are prepared and the rest run at once.
                // Example: with combining on, "DELETE FROM t" runs in the constructor, while
                // "DELETE FROM t WHERE id = ?" is prepared there and runs in execute.
                boolean prepare_mode =  firstTime && (!combinePrepareAndExecute || (parametersInThisQuery.count() > 0));

                if( allBlankPattern.matcher(query).matches() )
                        continue; // skip a blank "query" from overloaded ";" character use

                try
                {
                    // Apply current NoSync and Replication settings before every query
                    boolean no_sync = m_connection.getSettingBool("NoSync");
                    // Replication defaults to NONE when NoSync is on and to empty otherwise, and
                    // an empty value selects the DEFAULT mode; the mode is applied before each
                    // statement so every call uses the current settings.
                    String ha_replication = m_connection.getSettingString("Replication", no_sync ? "NONE" : "");

                    if (!ha_replication.isEmpty())
                        m_connection.gpudb().setHASyncMode(HASynchronicityMode.fromValue(ha_replication));
                    else
                        m_connection.gpudb().setHASyncMode(HASynchronicityMode.DEFAULT);

                    // Statements the ingester supports never reach executeSql: a retriever returns
                    // its result sets directly, while other ingester statements report a zero
                    // count when preparing and the ingester's row count otherwise.
                    if (m_ingester.IsSupportedQuery(query))
                    {
                        m_validQuery = true;

                        if (m_ingester.IsRecordRetriever())
                        {
                            // The retriever is told to prepare only on the first pass with
                            // combining off.
                            List<IResultSet> results = m_ingester.RetrieveRecords(firstTime && !combinePrepareAndExecute, contexts);
                            for (IResultSet rs : results)
                                m_results.addResultSet(rs);
                            continue;
                        }
                        else if (prepare_mode)
                        {
                            m_results.addRowCountResult(new DSISimpleRowCountResult(0));
                            continue;
                        }

                        LogUtilities.logInfo("Client processing query: " + query, m_logger);

                        // Reached on execute passes, or on the constructor's pass when combining
                        // is on and the statement has no parameters, in which case contexts is
                        // null.
                        long resultCount = m_ingester.Execute(contexts);

                        LogUtilities.logInfo("Client processing inserted " + resultCount + " rows", m_logger);

                        m_results.addRowCountResult(new DSISimpleRowCountResult(resultCount));
                        continue;
                    }

                    // A non-negative Limit below RowsPerFetch caps the rows requested and names no
                    // paging table; otherwise a paging table with a fresh random name is
                    // requested. Example: RowsPerFetch 10000 and Limit 50 fetch 50 rows, while
                    // Limit -1 adds __SQL_Paging_ followed by 32 hex digits.
                    if ((limit >= 0) && (limit < rowsToFetch))
                        rowsToFetch = limit;
                    else
                        options.put("paging_table", "__SQL_Paging_" + UUID.randomUUID().toString().replace("-", ""));

                    // Cleared for each statement because the map is shared; it is set again below
                    // only when this statement is prepared without data.
                    options.remove("prepare_mode");

                    // Set the default schema to be the "default schema" setting.
                    String schema = m_connection.defaultSchema();
                    // current_schema is sent only when the connection supports it and the default
                    // schema is non-empty.
                    if (m_connection.supportsDefaultSchema() && null != schema && !schema.isEmpty())
                        options.put("current_schema", schema);

                    String recordSchemaString = "";
                    List<ByteBuffer> data = null;
                    // Values are sent only when execute supplied contexts and this statement has
                    // parameters: column types come from the first context, and one Avro record is
                    // encoded per context. On the constructor's pass a statement with parameters
                    // goes out with prepare_mode set instead.
                    if (null != contexts && parametersInThisQuery.count() > 0)
                    {
                        Type recordType = new Type(getParameterTypes(contexts, parametersInThisQuery));
                        data = getParameterData(contexts, recordType);
                        recordSchemaString = recordType.getSchema().toString();
                    }
                    else if (prepare_mode)
                        options.put("prepare_mode", "true");

                    // Used only in the log line, so the encoded bytes are never logged.
                    String dataString = (null != data && data.size() > 0) ? "<data>" : "[]";

                    // attempts is counted inside the try so the retry check sees the number of
                    // calls already made; attempts follow each other with no pause.
                    for (int attempts = 0; true;)
                    {
                        try
                        {
                            ++attempts;

                            LogUtilities.logInfo("#### executeSql('" + query + "', 0, " + rowsToFetch + ", '" + recordSchemaString + "', " + dataString + ", " + KiConnection.MapToString(options) + ")", m_logger);

                            ExecuteSqlResponse response = m_connection.gpudb().executeSql(query, 0, rowsToFetch, recordSchemaString, data, options);
                            LogUtilities.logInfo("     executeSql returned " + response.getData().size() + " rows (" + response.getTotalNumberOfRecords() + " totalNumberOfRecords, " + response.getCountAffected() + " countAffected)", m_logger);
                            m_validQuery = true;

                            // Info entries whose key starts with "warn", after trimming and
                            // ignoring case, become warnings; other entries are dropped.
                            for (Entry<String, String> warning : response.getInfo().entrySet())
                            {
                                if (warning.getKey().trim().toLowerCase().startsWith("warn"))
                                {
                                    LogUtilities.logWarning(warning.getValue(), m_logger);
                                    m_warnings.add(warning.getValue());
                                }
                            }

                            // A negative total record count marks a statement that produced no
                            // result set, which is reported by its affected count; otherwise the
                            // response, query and parameter data go into a KiResultSet.
                            if (response.getTotalNumberOfRecords() < 0)
                                m_results.addRowCountResult(new DSISimpleRowCountResult(response.getCountAffected()));
                            else
                                m_results.addResultSet(new KiResultSet(response, query, m_connection, recordSchemaString, data));
                            break;
                        }
                        catch (Exception ex)
                        {
                            LogUtilities.logError(ex, m_logger);
                            // Retry up to four attempts in all on a 502 (Bad Gateway) error; otherwise pass the exception to the outer handler
                            if (ex.getMessage().contains("Bad Gateway") || ex.getMessage().contains("code: 502"))
                            {
                                if (attempts < 4)
                                    continue;
                            }

                            throw ex;
                        }
                    }
                }
                catch (GPUdbException ex)
                {
                    // InsertException is a GPUdbException, so this one handler labels both kinds;
                    // the error is recorded and the loop goes on to the next statement.
                    String component = (ex instanceof InsertException) ? "bulkInserter" : "executeSql";

                    LogUtilities.logError("[GPUdb]" + component + ": " + KiDriver.extractMessage(ex), m_logger);
                    m_results.addErrorResult(new DSIErrorResult("[GPUdb]" + component + ": " + KiDriver.extractMessage(ex, false), 0, "00E00"), true);
                }
            }
        }
        catch (Exception ex)
        {
            // Reached for any other exception, including errors raised by nextQuery while
            // splitting the text, and statements after the failing one are not run.
            LogUtilities.logError(ex, m_logger);
            m_results.addErrorResult(new DSIErrorResult("Error: " + KiDriver.extractMessage(ex), 0, "00E00"), false);
        }
    }

    @Override
    public void finalizePushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // Built only once, with every parameter starting as a VARCHAR input numbered from 1; when
        // m_parameterCount is zero the list stays empty.
        if(m_parameters.isEmpty())
            for(int i = 0; i < m_parameterCount; i ++)
            {
                ParameterMetadata paramMeta = new ParameterMetadata(i+1, ParameterType.INPUT, java.sql.Types.VARCHAR);
                m_parameters.add(paramMeta);
            }

        return m_parameters;
    }

    @Override
    public int getNumParams() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_parameterCount;
    }

    @Override
    public ExecutionResults getResults() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_results;
    }

    /**
     * Switches the ingester to batch mode too, and from then on execute skips the connection
     * flush.
     */
    public void setBatchMode()
    {
        m_batchMode = true;
        m_ingester.setBatchMode();
    }

    /**
     * Only logs; parameter values reach this class through the ExecutionContexts passed to
     * execute.
     */
    @Override
    public void pushParamData(int parameterSet, ParameterInputValue value)
            throws BadDefaultParamException, ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterSet, value);
    }

    /**
     * Keys are zero-based parameter positions stored as 1-based parameter numbers; NUMERIC keeps
     * precision and scale, while other types carry only their type code. Example: key 0 with
     * NUMERIC(10,2) replaces the first entry with parameter 1 of precision 10 and scale 2.
     */
    @Override
    public void pushMappedParamTypes(Map<Integer, TypeMetadata> setParameterMetadata) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        for (Entry<Integer, TypeMetadata> p : setParameterMetadata.entrySet())
        {
            Integer i = p.getKey();
            TypeMetadata md = p.getValue();

            ParameterMetadata paramMeta = new ParameterMetadata(i + 1, ParameterType.INPUT, md.getType());
            if (md.getType() == java.sql.Types.NUMERIC)
            {
                paramMeta.getTypeMetadata().setPrecision(md.getPrecision());
                paramMeta.getTypeMetadata().setScale(md.getScale());
            }

            // set, not add: the position must already exist from getMetadataForParameters,
            // otherwise ArrayList.set throws IndexOutOfBoundsException.
            m_parameters.set(i, paramMeta);
        }
    }
    
    /**
     * Returns the index just past the first occurrence at or after start, or length + 1 when it is
     * absent, so a hit on the last character gives exactly length. Example: in "a;b", finding ";"
     * gives 2 and finding "x" gives 4.
     */
    private static int indexOf(String s, String find, int start)
    {
        int f = s.indexOf(find, start);
        return (f < 0) ? (s.length() + 1) : (f + find.length());
    }
    
    /**
     * Same convention as the string version but for a regex: start plus the end of the first match
     * in the remaining text, or length + 1. Because matching runs on the substring, a word
     * boundary sees start as the beginning of the text.
     */
    @SuppressWarnings("resource")
    private static int indexOf(String s, Pattern pat, int start)
    {
        int f = s.length() + 1;
        Matcher matcher = pat.matcher(s.substring(start));
        if (matcher.find()) f = start + matcher.end();
        return f;
    }

    /**
     * Index where the first match begins, or length + 1 when absent.
     */
    private static int startOf(String s, Pattern pat, int start)
    {
        // Used by nextQuery to see where a CREATE PROCEDURE match begins when its end lies past a
        // comment opener.
        Matcher matcher = pat.matcher(s.substring(start));
        return matcher.find() ? (start + matcher.start()) : (s.length() + 1);
    }

    /**
     * start is the index just past the opening quote; returns the index just past the closing
     * quote, or length + 1 when there is none, with a backslash escaping the next character.
     * Example: in 'a\'b' (six characters) start is 1; the first quote found has a backslash before
     * it, so the rescan skips the backslash pair and returns 6.
     */
    private static int findUnescapedQuote(String query, String quote, int start)
    {
        int len = query.length();
        int i = indexOf(query, quote, start);
        if( (i <= len) && ('\\' == query.charAt(i - 2)) )	// One character back is the quote, two back is a possible escape char
        {
            i = start;
            int e = indexOf(query, "\\", i);
            int q = indexOf(query, quote, i);
            while( (e < q) && (q <= len) )
            {	// Skip each escape character and the character it escapes until a quote comes first
                i = e + 1;
                e = indexOf(query, "\\", i);
                q = indexOf(query, quote, i);
            }
            // q is just past the first quote not taken by an escape, or length + 1 when the text
            // ends first.
            i = q;
        }
        return i;
    }

    /**
     * For callers that only need where the statement ends; the parameter count is discarded.
     */
    public static int nextQuery(String query, int start) throws Exception
    {
        ReferenceCount parametersInThisQuery = new ReferenceCount();
        return nextQuery(query, start, parametersInThisQuery);
    }

    /**
     * Each round finds the nearest ?, $, CREATE PROCEDURE, CASE, END, quote, comment and semicolon
     * and acts on the one that ends first. It throws on mixed ? and $ parameters, a $ without a
     * positive index, an unclosed quote or block comment, and a procedure without END. Example:
     * "INSERT INTO t VALUES ('a;b', ?); SELECT 1" skips the quoted semicolon, counts one parameter
     * and returns 32.
     */
    private static int nextQuery(String query, int start, ReferenceCount parameterCount) throws Exception
    {	// Iterate over all (top level) substrings of the query, and find the end of the shortest statement ending with semicolon
        // Expected to be passed the end index of the previous query, or 0 for the original query, returns the index just past the semicolon
        if( (start < 0) || (start >= query.length()) )
            return -1;

        // Handle CREATE PROCEDURE ... END query, including nested CASE ... END, as one semicolon-delimited statement
        // Set index of query end to length if no delimiter is found
        int len = query.length();
        int i = start;
        int caseCount = 0;
        int procedureCount = 0;
        boolean found_dollar_sign = false;
        boolean found_question_mark = false;

        while (i < len)
        {
            int sc = indexOf(query, ";", i);
            int qm = indexOf(query, "?", i);
            int ds = indexOf(query, "$", i);
            int cp = indexOf(query, createProcedurePattern, i);
            // Nothing is left that could end the statement or needs counting, so the rest of the
            // text belongs to this statement; inside a procedure scanning goes on so that a
            // missing END is reported.
            if( (sc >= len) && (qm > len) && (ds > len) && (cp > len) && !(procedureCount >= 1) )
            {
                i = len;
                break;	// No remaining significant query content
            }

            int sq = indexOf(query, "'", i);
            int dq = indexOf(query, "\"", i);
            int lc = indexOf(query, "--", i);
            int cc = indexOf(query, "/*", i);
            int ca = indexOf(query, caseStartPattern, i);
            int ed = indexOf(query, endPattern, i);

            // Each index points just past its token, so the smallest one marks the token that
            // appears first in the text.
            if( (qm < sc) && (qm < ds) && (qm < sq) && (qm < dq) && (qm < lc) && (qm < cc) && (qm < cp) && (qm < ca) && (qm < ed) ) // Question mark character
            {
                if (found_dollar_sign)
                    KiDriver.throwGeneralException("Cannot mix '?' and '$' query parameters in same query");
                // A ? inside a procedure body is not counted as a parameter of the statement.
                if (!(procedureCount >= 1))
                    parameterCount.Increment();
                i = qm;
                found_question_mark = true;
            }
            else if( (ds < sc) && (ds < sq) && (ds < dq) && (ds < lc) && (ds < cc) && (ds < cp) && (ds < ca) && (ds < ed) ) // Dollar sign character
            {
                if (found_question_mark)
                    KiDriver.throwGeneralException("Cannot mix '?' and '$' query parameters in same query");
                // Reads the digits right after the $; the count becomes the highest index seen, so
                // "$1 ... $3" counts 3 even without a $2.
                int n = 0;
                while( (ds < len) && Character.isDigit(query.charAt(ds)) )
                {
                    n *= 10;
                    n += (query.charAt(ds) - '0');
                    ++ds;
                }
                // A $ not followed by a positive number, such as "$x" or "$0", is rejected.
                if( !(n >= 1) )
                    KiDriver.throwGeneralException("Unrecognized index for '$' query parameter");
                if (!(procedureCount >= 1))
                    parameterCount.i = Math.max(parameterCount.i, n);    
                i = ds;
                found_dollar_sign = true;
            }
            else if ((cp < sc) && (cp < sq) && (cp < dq) && (cp < lc) && (cp < cc || startOf(query, createProcedurePattern, i) < cc - 2) && (cp < ca) && (cp < ed)) // Create (or replace) procedure query
            {
                int gc = indexOf(query, grantCreatePattern, i);
                if (cp < gc) // Presence of GRANT|REVOKE|CHECK|HAS CREATE preceding PROCEDURE means it's a permission query
                    ++procedureCount;	// Presence of a CREATE PROCEDURE makes for a multi-statement query
                i = cp;
            }
            else if( (ca < sc) && (ca < sq) && (ca < dq) && (ca < lc) && (ca < cc) && (ca < ed) )
            {
                if (procedureCount > 0)
                    ++caseCount;	// This case might be a subordinate case of an outer case
                i = ca;
            }
            else if( (ed < sc) && (ed < sq) && (ed < dq) && (ed < lc) && (ed < cc) )
            {
                // Example: "CREATE PROCEDURE p ... CASE ... END ...; END;" raises procedureCount
                // to 1, moves caseCount to 1 and back to 0, and the final END brings
                // procedureCount to 0, so the next semicolon ends the statement.
                if (caseCount > 0)
                    --caseCount; // This END closes an open case
                else if (procedureCount > 0)
                    --procedureCount; // With no case open, this END closes the procedure
                i = ed;
            }
            else if( (sq < sc) && (sq < dq) && (sq < lc) && (sq < cc) )	// Skip over quoted text, in case it contains a delimiter-semicolon
            {
                // Quoted text is stepped over whole, so any ?, $ or keyword inside it is ignored.
                i = findUnescapedQuote(query, "'", sq);
                if (i > len)
                {
                    KiDriver.throwGeneralException("Unmatched single quote at position " + sq);
                }
            }
            else if( (dq < sc) && (dq < lc) && (dq < cc) )	// Skip over quoted text
            {
                i = findUnescapedQuote(query, "\"", dq);
                if (i > len)
                {
                    KiDriver.throwGeneralException("Unmatched double quote at position " + dq);
                }
            }
            else if( (lc < sc) && (lc < cc) )	// Skip to end-of-line, e.g. (carriage-return or) newline
            {
                // Continues just past the first CR or LF; a comment running to the end of the text
                // gives length + 1 and ends the loop.
                i = Math.min(indexOf(query, "\n", lc), indexOf(query, "\r", lc));
            }
            else if( cc < sc )	// Skip until end-comment, e.g. '*/'
            {
                i = indexOf(query, "*/", cc);
                if (i > len)
                {
                    KiDriver.throwGeneralException("Unended comment at position " + cc);
                }
            }
            else
            {	// Find an actual end-of-query semicolon...
                // Inside a procedure body semicolons are stepped over, so the statement runs to
                // the semicolon after the closing END; with no semicolon left, sc is length + 1
                // and the loop stops.
                i = sc;
                if( !(procedureCount >= 1) )
                    break;
            }
        }
        // Reached when the text ends while a body is still open.
        if( procedureCount > 0 )
            KiDriver.throwGeneralException("No END found for procedure");
        // Clamped so that callers can use the result as both the substring end and the next start;
        // a length + 1 from a missing token becomes length.
        return Math.min(i, len);
    }

    /**
     * Builds one nullable column per parameter of this statement, named col0, col1 and so on, with
     * types taken from the first parameter set only; later sets are encoded into the same columns.
     * Reading stops at the shorter of the input list and the statement's parameter count, and an
     * exception is logged and leaves the columns built so far.
     */
    private List<Column> getParameterTypes(ExecutionContexts contexts, ReferenceCount parametersInThisQuery)
    {
        LogUtilities.logFunctionEntrance(m_logger);

        List<Column> recordColumns = new ArrayList<Column>();
        Iterator<ExecutionContext> contextsIter = contexts.contextIterator();

        if(contextsIter.hasNext())
        {
            ExecutionContext context = contextsIter.next();
            try
            {
                List<ParameterInputValue> inputs = context.getInputs();
                for (int i = 0; i < inputs.size() && i < parametersInThisQuery.count(); i++)
                {
                    ParameterInputValue input = inputs.get(i);
                    String colName = "col" + i;

                    // A null input becomes a nullable string column, as do the types listed in the
                    // first group and any unlisted type.
                    if(input != null)
                        switch (input.getMetadata().getTypeMetadata().getType())
                        {
                        case java.sql.Types.ARRAY:
                        case java.sql.Types.NULL:
                        case java.sql.Types.OTHER:
                        case java.sql.Types.DATALINK:
                        case java.sql.Types.DISTINCT:
                        case java.sql.Types.JAVA_OBJECT:
                        case java.sql.Types.REF:
                        case java.sql.Types.STRUCT:
                            recordColumns.add(new Column(colName, String.class, new String[] {"nullable"}));
                            break;
                        // An unsigned BIGINT is sent as a string tagged ulong, because a signed
                        // long cannot hold the upper half of its range.
                        case java.sql.Types.BIGINT:
                            if( !input.getMetadata().getTypeMetadata().isSigned() )
                                recordColumns.add(new Column(colName, String.class, new String[] {"ulong", "nullable"}));
                            else
                                recordColumns.add(new Column(colName, Long.class, new String[] {"nullable"}));
                            break;
                        case java.sql.Types.BINARY:
                        case java.sql.Types.BLOB:
                        case java.sql.Types.VARBINARY:
                            recordColumns.add(new Column(colName, java.nio.ByteBuffer.class, new String[] {"nullable"}));
                            break;
                        case java.sql.Types.DOUBLE:
                        case java.sql.Types.FLOAT:
                            recordColumns.add(new Column(colName, Double.class, new String[] {"nullable"}));
                            break;
                        // Example: DECIMAL(10,0) becomes a long, DECIMAL(10,2) a string with the
                        // decimal property, and DECIMAL(20,2) or DECIMAL(10,6) a double.
                        case java.sql.Types.DECIMAL:
                            if( input.getMetadata().getTypeMetadata().getScale() < 1 )
                            {
                                recordColumns.add(new Column(colName, Long.class, new String[] {"nullable"}));
                                break;
                            }
                            if( (input.getMetadata().getTypeMetadata().getScale() <= 4) &&
                                (input.getMetadata().getTypeMetadata().getPrecision() <= 18) )
                            {
                                recordColumns.add(new Column(colName, String.class, new String[] {"decimal", "nullable"}));
                                break;
                            }
                            recordColumns.add(new Column(colName, Double.class, new String[] {"nullable"}));
                            break;
                        // Booleans are sent as integers tagged boolean; getParameterData turns
                        // true and false into 1 and 0.
                        case java.sql.Types.BIT:
                        case java.sql.Types.BOOLEAN:
                            recordColumns.add(new Column(colName, Integer.class, new String[] {"boolean", "nullable"}));
                            break;
                        case java.sql.Types.INTEGER:
                            recordColumns.add(new Column(colName, Integer.class, new String[] {"nullable"}));
                            break;
                        case java.sql.Types.CLOB:
                        case java.sql.Types.CHAR:
                        case java.sql.Types.LONGVARCHAR:
                        // NUMERIC is sent as a plain string, unlike DECIMAL, which gets the typed
                        // handling above.
                        case java.sql.Types.NUMERIC:
                        case java.sql.Types.VARCHAR:
                        case java.sql.Types.LONGNVARCHAR:
                        case java.sql.Types.NVARCHAR:
                            recordColumns.add(new Column(colName, String.class, new String[] {"nullable"}));
                            break;
                        case java.sql.Types.DATE:
                            recordColumns.add(new Column(colName, String.class, new String[] {"date", "nullable"}));
                            break;
                        case java.sql.Types.REAL:
                            recordColumns.add(new Column(colName, Float.class, new String[] {"nullable"}));
                            break;
                        case java.sql.Types.SMALLINT:
                            recordColumns.add(new Column(colName, Integer.class, new String[] {"int16", "nullable"}));
                            break;
                        case java.sql.Types.TIME:
                            recordColumns.add(new Column(colName, String.class, new String[] {"time", "nullable"}));
                            break;
                        case java.sql.Types.TIMESTAMP:
                            recordColumns.add(new Column(colName, String.class, new String[] {"datetime", "nullable"}));
                            break;
                        case java.sql.Types.TINYINT:
                            recordColumns.add(new Column(colName, Integer.class, new String[] {"int8", "nullable"}));
                            break;
                        default:
                            recordColumns.add(new Column(colName, String.class, new String[] {"nullable"}));
                            break;
                        }
                    else
                        recordColumns.add(new Column(colName, String.class, new String[] {"nullable"}));
                }
            }
            catch (Exception ex)
            {
                LogUtilities.logError(ex, m_logger);
            }
        }

        return recordColumns;
    }

    /**
     * Encodes one Avro record per execution context, converting each value to the Java type of its
     * column; a null input or SQL NULL is stored as null. A conversion failure, such as a
     * non-numeric string for an INTEGER parameter, propagates and ends the executeInternal pass
     * with an error.
     */
    private List<ByteBuffer> getParameterData(ExecutionContexts contexts, Type recordType) throws Exception
    {
        LogUtilities.logFunctionEntrance(m_logger);

        List<ByteBuffer> data = new ArrayList<ByteBuffer>();
        Iterator<ExecutionContext> contextsIter = contexts.contextIterator();

        while(contextsIter.hasNext())
        {
            ExecutionContext context = contextsIter.next();
            GenericRecord record = new GenericRecord(recordType);
            ArrayList<ParameterInputValue> inputs = context.getInputs();

            for (int i = 0; i < inputs.size() && i < recordType.getColumnCount(); i++)
            {
                ParameterInputValue input = inputs.get(i);

                Object o = null;

                if( (null != input) && (!input.isNull()) )
                {
                    o = input.getData().getObject();
                    short sql_type = input.getMetadata().getTypeMetadata().getType();

                    // Boolean objects become 1 or 0 whatever their SQL type. A TINYINT value is
                    // expected as a Short and keeps only its low byte, so 300 becomes 44. DECIMAL
                    // becomes a long, dropping any fraction, or a double, matching the column
                    // chosen in getParameterTypes; values for string columns take toString().
                    if (o instanceof Boolean)
                        o = ((Boolean)o) ? 1 : 0;
                    else if (sql_type == Types.TINYINT)
                        o = (int)((Short)o).byteValue();
                    else if (sql_type == Types.BIT ||
                             sql_type == Types.BOOLEAN ||
                             sql_type == Types.SMALLINT ||
                             sql_type == Types.INTEGER)
                        o = Integer.valueOf(o.toString());
                    else if (sql_type == Types.BIGINT)
                        o = Long.valueOf(o.toString());
                    else if (sql_type == Types.REAL)
                        o = Float.valueOf(o.toString());
                    else if (sql_type == Types.DOUBLE ||
                             sql_type == Types.FLOAT)
                        o = Double.valueOf(o.toString());
                    else if (sql_type == Types.DECIMAL && recordType.getColumn(i).getType() == Long.class)
                        o = new java.math.BigDecimal(o.toString()).longValue();
                    else if (sql_type == Types.DECIMAL && recordType.getColumn(i).getType() == Double.class)
                        o = Double.valueOf(o.toString());
                    else if (sql_type == Types.BINARY ||
                             sql_type == Types.BLOB ||
                             sql_type == Types.VARBINARY)
                        ; // Leave as bytes for this type
                    else
                        o = o.toString();
                }
                // Input i fills column i, so for every parameter set the first inputs line up with
                // the first columns.
                record.put(i, o);
            }

            // Each context is marked SUCCESS as soon as its record is encoded, before the
            // statement is sent.
            context.setStatus(ExecutionContextStatus.SUCCESS);
            data.add(Avro.encode(record));
        }

        return data;
    }

    /**
     * Sends the option only when its connection setting is non-empty, spelled "true" or "false"
     * from getSettingBool; an empty setting leaves the option out of the request.
     */
    private void setBoolOption(Map<String, String> options, String option, String key)
    {
        String val = m_connection.getSettingString(key);
        if (!val.isEmpty())
            options.put(option, m_connection.getSettingBool(key) ? "true" : "false");
    }

    /**
     * Copies a non-empty setting value as it is; an empty setting leaves the option out.
     */
    private void setStringOption(Map<String, String> options, String option, String key)
    {
        String val = m_connection.getSettingString(key);
        if (!val.isEmpty())
            options.put(option, val);
    }
    
    /**
     * When CombineResults is on and there are at least two results, all of them row counts, they
     * are replaced by one count holding their sum; any result set or error leaves the list
     * unchanged. Example: counts 2, 5 and 0 become a single 7.
     */
    private void CombineResults() throws ErrorException
    {
        boolean combineResults = m_connection.getSettingBool("CombineResults");

        if( !combineResults || !(m_results.getResults().size() > 1 ))
            return;

        boolean found_non_count = false;
        int sum = 0;

        for (int i = 0; i < m_results.getResults().size(); ++i) {
            ExecutionResult er = m_results.getResults().get(i);
            if( !(er.getResult() instanceof DSISimpleRowCountResult) )
            {
                found_non_count = true;
                break;
            }
            sum += ((DSISimpleRowCountResult)(m_results.getResults().get(i).getResult())).getRowCount();
        }

        if( !found_non_count )
        {
            m_results = new ExecutionResults();
            m_results.addRowCountResult(new DSISimpleRowCountResult(sum));
        }
    }
}
