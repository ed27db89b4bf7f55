package com.talrotix.jdbc.dataengine;

import com.gpudb.Avro;
import com.gpudb.BulkInserter;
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
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the main class executes all SQL queries and manages the result sets returned.
 */
public class KiQueryExecutor implements IQueryExecutor {

	private static class ReferenceCount {
		int count = 0;
		public int count() { return count; }
		public void Increment() { ++count; }
	}

	private int m_parameterCount = 0;
	private ExecutionResults m_results = new ExecutionResults();
	private ArrayList<ParameterMetadata> m_parameters = new ArrayList<ParameterMetadata>();
	private String m_query;
	private KiConnection m_connection;
	private boolean m_validQuery = false;
	private ILogger m_logger;
	private List<String> m_warnings = new ArrayList<String>();
	private KiIngester m_ingester;
	private boolean m_batchMode = false;

	
	/**
	 * Constructor - saves the query and does an initial execute to determine the query's validity and how many 
	 * parameters it expects. Does not return results.
	 * @param logger
	 * @param query - query to execute
	 * @param parentConnection - the calling connection instance 
	 * @throws ErrorException 
	 */
	public KiQueryExecutor(ILogger logger, String query, IConnection parentConnection) throws ErrorException{
		LogUtilities.logFunctionEntrance(logger, logger);
		
		m_logger = logger;
		m_connection = (KiConnection)parentConnection;
		m_query = query;
		m_ingester = new KiIngester(m_logger, m_connection, m_warnings);
		
		// Run through the query once to get paramater count, etc.
		LogUtilities.logInfo("Query: " + m_query, m_logger);
		executeInternal(null);
		
		// A lone error result means the query failed to prepare, so construction fails; with
		// several sub-queries an error is left among the results.
		if(1 == m_results.getResults().size() && m_results.getResults().get(0).getResult() instanceof IErrorResult)
		{
			IErrorResult result = (IErrorResult)m_results.getResults().get(0).getResult();
			throw result.getError();
		}
		
		LogUtilities.logInfo("Found " + m_parameterCount + " query parameters", m_logger);
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#cancelExecute()
	 */
	@Override
	public void cancelExecute() throws ErrorException {
		LogUtilities.logFunctionEntrance(m_logger);
		
	
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#clearCancel()
	 */
	@Override
	public void clearCancel() {
		LogUtilities.logFunctionEntrance(m_logger);
		
	}


	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#clearPushedParamData()
	 */
	@Override
	public void clearPushedParamData() throws ErrorException {
		LogUtilities.logFunctionEntrance(m_logger);
		
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#close()
	 */
	@Override
	public void close() 
	{
		LogUtilities.logFunctionEntrance(m_logger);
		
		// Cleanup
		try {
			// In batch mode rows are only flushed on close; a failed flush is logged and not
			// reported.
			if(m_batchMode) m_ingester.Flush();
		} catch (BulkInserter.InsertException e) {
			LogUtilities.logError(e, m_logger);
		}
		for(ExecutionResult result : m_results.getResults()) 
		{
			Object resultSet = result.getResult();
			if( resultSet instanceof KiResultSet) {
				((KiResultSet)resultSet).finalize();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#execute(com.brameto.dsi.dataengine.utilities.ExecutionContexts, com.brameto.support.IWarningListener)
	 */
	@Override
	public void execute(ExecutionContexts contexts, IWarningListener warningListener) throws BadDefaultParamException,
			ParsingException, ExecutingException, ErrorException, OperationCanceledException {
		LogUtilities.logFunctionEntrance(m_logger, contexts, warningListener);

		// Send query to Talrotix
		if(m_validQuery)
		{
			executeInternal(contexts);
		}
		
		// Display warnings (if any)
		if(null != warningListener)
		{
			// Warnings are sorted so they are posted in a stable order.
			if(!m_warnings.isEmpty()) Collections.sort(m_warnings);
			for(String warn : m_warnings) warningListener.postWarning(new Warning("01W00", warn));
		}
		
		try {
			// Outside batch mode every execute flushes the ingester so client-side inserts reach
			// the server now.
			if(!m_batchMode) m_ingester.Flush();
		} catch (BulkInserter.InsertException e) {
			LogUtilities.logError(e, m_logger);
			m_results.addErrorResult(new DSIErrorResult(e.getClass().getSimpleName() + ": " + e.getLocalizedMessage(), 0, "00E00"), false);
		}

		// As in the constructor, a single error result is thrown; mixed results are returned
		// through getResults.
		if(1 == m_results.getResults().size() && m_results.getResults().get(0).getResult() instanceof IErrorResult)
		{
			IErrorResult result = (IErrorResult)m_results.getResults().get(0).getResult();
			throw result.getError();
		}
	}

	/**
	 * Execute the SQL query, returning the results, or count of rows affected.
	 * @param contexts - parameter values (can be null)
	 * @throws BadDefaultParamException
	 * @throws ParsingException
	 * @throws ExecutingException
	 * @throws ErrorException
	 * @throws OperationCanceledException
	 */
	public void executeInternal(ExecutionContexts contexts) throws BadDefaultParamException,
	ParsingException, ExecutingException, ErrorException, OperationCanceledException {
		LogUtilities.logFunctionEntrance(m_logger, contexts);

		// On the first pass a sub-query is only prepared (or skipped), unless
		// CombinePrepareAndExecute is set and the sub-query has no parameters;
		// then it is executed right away and not re-executed later.
		boolean combinePrepareAndExecute = m_connection.getSettingBool("CombinePrepareAndExecute");
		// m_validQuery is false until some sub-query is accepted, so the constructor's call is the
		// first pass; if no sub-query is accepted, later calls also act as a first pass.
		boolean firstTime = !m_validQuery;
		// With combining on, the first pass already ran a parameterless query, so running it again
		// would repeat its effects.
		if (combinePrepareAndExecute && !firstTime && m_parameterCount < 1) {
			// First call was already successfully executed - no need to re-execute here
			// as long as there are no params
			return;
		}

		// Reset results
		m_results = new ExecutionResults();
		m_warnings.clear();
		
		try	{
			int rowsToFetch = m_connection.getSettingInt("RowsPerFetch", 10000);
			int limit = m_connection.getSettingInt("Limit", -1);

			Map<String, String> options = new HashMap<String, String>();
			setStringOption(options, "ttl", "TTL");
			setStringOption(options, "paging_table_ttl", "PagingTableTtl");
			setBoolOption(options, "cost_based_optimization", "CostBasedOptimization");
			setBoolOption(options, "distributed_operations", "DistributedJoins");
			setBoolOption(options, "late_materialization", "LateMaterialization");
			setBoolOption(options, "parallel_execution", "ParallelExecution");
			setBoolOption(options, "plan_cache", "PlanCache");
			setBoolOption(options, "results_caching", "ResultsCaching");
			setBoolOption(options, "rule_based_optimization", "RuleBasedOptimization");
			setBoolOption(options, "ssq_optimization", "SsqOptimization");
			setBoolOption(options, "update_on_existing_pk", "UpdateOnExistingPk");
			setBoolOption(options, "validate_change_column", "ValidateChange");

			int queryStart = 0;
			// Recounted from zero on every pass so repeated executes do not add to the count.
			m_parameterCount = 0;
			while(queryStart < m_query.length())
			{
				ReferenceCount parametersInThisQuery = new ReferenceCount();
				int queryEnd = nextQuery(m_query, queryStart, parametersInThisQuery);
				
				// The main query can have multiple sub-queries separated by semi-colons.
				// parametersInThisQuery and queryEnd are for the CURRENT sub-query only, but m_parameterCount is a running total so far
				m_parameterCount += parametersInThisQuery.count();
				
				// Grab the current sub-query
				String query = m_query.substring(queryStart, queryEnd);
				queryStart = queryEnd;
				
				// If all we have is whitespace, comments or semi-colons, ignore it
				Matcher allBlank = allBlankPattern.matcher(query);
				if (allBlank.matches()) {
					continue;
				}
				
				// Execute the current sub-query
				try {
					// Check if the ingester handles this query on the client side
					if (m_ingester.IsSupportedQuery(query))
					{
						m_validQuery = true;
						// On the first pass a client-ingested insert is only counted as valid, not
						// run, unless combining applies to a parameterless sub-query.
						if(firstTime && (!combinePrepareAndExecute || parametersInThisQuery.count() > 0)) {
							// First pass without executing: report a placeholder row count of 0
							m_results.addRowCountResult(new DSISimpleRowCountResult(0));
							continue; // move on to the next query
						}

						// Insert the rows on the client side
						LogUtilities.logInfo("Client processing query: " + query, m_logger);
						long resultCount = m_ingester.Execute(contexts);
						LogUtilities.logInfo("Client processing inserted " + resultCount + " rows", m_logger);
						m_results.addRowCountResult(new DSISimpleRowCountResult(resultCount));
					}
					else
					{
						// Server processed query - send to talrotix
						if(limit >= 0 && limit < rowsToFetch)
						{
							// Limit has been explicitly set - use it
							rowsToFetch = limit;
						}
						else
						{
							// No limit, or the limit is at least a page - page the results through a paging table
							options.put("paging_table", "__SQL_Paging_" + UUID.randomUUID().toString().replace("-", ""));
						}

						// prepare_mode may be left over in the shared map from an earlier
						// sub-query; it is set again below only when this one is just being
						// prepared.
						options.remove("prepare_mode");
						// Set the desired default schema
						String schema = m_connection.defaultSchema();
						if (m_connection.supportsDefaultSchema() && null != schema && !schema.isEmpty()) {
							options.put("current_schema", schema);
						}

						ExecuteSqlResponse response;
						// Parameter values are sent only when contexts are given and this
						// sub-query has placeholders; the constructor passes null, so its pass
						// takes the other branch.
						if (null != contexts && parametersInThisQuery.count() > 0) {
							// Encode 'parametersInThisQuery.count()' parameters as avro data (in contexts) in
							// a form that can be passed to GPUdb
							// This sub-query's parameters follow those of the earlier sub-queries
							int firstInput = m_parameterCount - parametersInThisQuery.count();
							Type recordType = new Type(getParameterTypes(contexts, parametersInThisQuery, firstInput));
							List<ByteBuffer> data = getParameterData(contexts, recordType, firstInput);

							LogUtilities.logInfo("#### executeSql('" + query + "', 0, " + rowsToFetch + ", '" + recordType.getSchema() + "', <data>, " + KiConnection.MapToString(options) + ")", m_logger);
							// Execute the sub-query through Talrotix
							response = m_connection.gpudb().executeSql(query, 0, rowsToFetch, recordType.getSchema().toString(), data, options);
						} else {
							// No parameter data to send
							if(firstTime && (!combinePrepareAndExecute || parametersInThisQuery.count() > 0)) {
								// Without server prepare mode this sub-query is accepted unchecked
								// and runs on a later pass.
								if (!m_connection.supportsPrepareMode()) {
									// The query can't be prepared on the server - skip it on this pass
									m_validQuery = true;
									continue;
								}

								// Only prepare the query on the first pass
								options.put("prepare_mode", "true");
							}

							LogUtilities.logInfo("#### executeSql('" + query + "', 0, " + rowsToFetch + ", '', [], " + KiConnection.MapToString(options) + ")", m_logger);
							response = m_connection.gpudb().executeSql(query, 0, rowsToFetch, "", new ArrayList<ByteBuffer>(), options);
						}

						LogUtilities.logInfo("     executeSql returned " + response.getData().size() + " rows (" + response.getTotalNumberOfRecords() + " totalNumberOfRecords, " + response.getCountAffected() + " countAffected)", m_logger);
						m_validQuery = true;

						for(Map.Entry<String, String> warning : response.getInfo().entrySet())
						{
							// Info entries whose key starts with "warn" are warnings
							if ( warning.getKey().trim().toLowerCase().startsWith("warn") ) {
								LogUtilities.logWarning(warning.getValue(), m_logger);
								m_warnings.add(warning.getValue());
							}
						}

						// Convert the response into the JDBC driver protocol
						if (response.getTotalNumberOfRecords() < 0) {
							m_results.addRowCountResult(new DSISimpleRowCountResult(response.getCountAffected()));
						} else {
							m_results.addResultSet(new KiResultSet(m_logger, response, query, m_connection));
						}
					}
				} catch( GPUdbException e ) {
					LogUtilities.logError("[GPUdb]executeSql: " + e.getLocalizedMessage(), m_logger);
					// A server error is recorded and the loop goes on to the next sub-query; any
					// other exception ends the whole pass below.
					m_results.addErrorResult(new DSIErrorResult("[GPUdb]executeSql: " + e.getLocalizedMessage(), 0, "00E00"), true);
				}
			}
		} catch (Exception e) {
			LogUtilities.logError(e, m_logger);
			m_results.addErrorResult(new DSIErrorResult(e.getClass().getSimpleName() + ": " + e.getLocalizedMessage(), 0, "00E00"), false);
		}
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#finalizePushedParamData()
	 */
	@Override
	public void finalizePushedParamData() throws ErrorException {
		LogUtilities.logFunctionEntrance(m_logger);
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#getMetadataForParameters()
	 */
	@Override
	public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException {
		LogUtilities.logFunctionEntrance(m_logger);

		// If no parameter metadata exists, create it and save for future calls
		if(m_parameters.isEmpty()) {
			for(int i = 0; i < m_parameterCount; ++i)
			{
				ParameterMetadata paramMeta = new ParameterMetadata(i+1, ParameterType.INPUT, 12); // 12 = string
				m_parameters.add(paramMeta);
			}
		}

		return m_parameters;
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#getNumParams()
	 */
	@Override
	public int getNumParams() throws ErrorException {
		LogUtilities.logFunctionEntrance(m_logger);
		return m_parameterCount;
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#getResults()
	 */
	@Override
	public ExecutionResults getResults() throws ErrorException {
		LogUtilities.logFunctionEntrance(m_logger);
		return m_results;
	}

	public void setBatchMode() {
		m_batchMode = true;
		m_ingester.setBatchMode();
	}
	
	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#pushParamData(int, com.brameto.dsi.dataengine.utilities.ParameterInputValue)
	 */
	@Override
	public void pushParamData(int parameterSet, ParameterInputValue value) throws BadDefaultParamException,
			ErrorException {
		LogUtilities.logFunctionEntrance(m_logger, parameterSet, value);
	
	}

	/* (non-Javadoc)
	 * @see com.brameto.dsi.dataengine.interfaces.IQueryExecutor#pushMappedParamTypes(java.util.Map)
	 */
	@Override
	public void pushMappedParamTypes(Map<Integer, TypeMetadata> setParameterMetadata) throws ErrorException {
	}

	/**
	 * 
	 * find the index in a string right after the first time a substring occurs, starting from 'start'
	 *
	 * @param s
	 * @param find - the substring to search for
	 * @param start - the starting point, in the string 's', for the search.
	 * @return the index right after the substring 'find'. if 'find' isn't found, 1 more than
	 * 			than the length of the string 's' is returned.
	 */
	private static int indexOf(String s, String find, int start) {
		// For example, finding ";" in "a;b" from 0 gives 2, the index after the semi-colon.
		int f = s.indexOf(find, start);
		return (f < 0) ? (s.length() + 1) : (f + find.length());
	}

	/**
	 * 
	 * find the index in a string, starting from 'start', where a regular expression is first found
	 *
	 * @param s
	 * @param pat - the regular expression to search for
	 * @param start - the starting point, in the string 's', for the search.
	 * @return the index right after the regular expression 'pat'. if 'pat' isn't found, 1 more than
	 * 			than the length of the string 's' is returned.
	 */
	private static int indexOf(String s, Pattern pat, int start) {
		// Matching runs on a substring, so matcher.end() is relative and start is added back; for
		// example start 5 and a match ending at 3 of the substring gives 8.
		int f = s.length() + 1;
		Matcher matcher = pat.matcher(s.substring(start));
		if (matcher.find()) {
			f = start + matcher.end();
		}
		return f;
	}
	
	/**
	 * 
	 * find the next unescaped quote in query, starting from 'start'
	 * @param query
	 * @param quote - the quote (a string) to look for
	 * @param start - the start of the query in which to look
	 * @return the index right after the unescaped quote, or 1 more than the length of the string if
	 * 			no such quote was found
	 */
	private static int findUnescapedQuote(String query, String quote, int start) {
		
		/* a backslash (\) escaped quote is part of the string!
		 * So, find the next quote. If it's not preceded by a \
		 * Then it's unescaped and we're done.
		 * Otherwise, find the next quote and keep going till the next quote isn't escaped
		 * (or none is found and we return query.length() + 1
		 */
		
		int q, len = query.length();
		q = indexOf(query, quote, start);
		// The character two before q is the one just before the quote, since q points past it; q
		// <= len keeps charAt in range because a found quote makes q at least start + 1, and a
		// real opening quote sits at start - 1.
		if ((q <= len) &&
				('\\' == query.charAt(q - 2))) {
			int e;
			// Escaped case: walk backslash by backslash from start; while the next backslash comes
			// before the next quote, skip one character past it and look again, so the first quote
			// with no nearer backslash ends the string.
			e = indexOf(query, "\\", (q = start));
			int f = indexOf(query, quote, q);
			// Loop stops when a quote comes before the next backslash or no quote is left (f >
			// len), which the caller reports as unmatched.
			while ( (e < f) && (f <= len) ) {
				e = indexOf(query, "\\", (q = (e + 1)));
				f = indexOf(query, quote, q);
			}
			q = f;
		}
		return q;
	}

	/**
	 * 
	 * find the end of the sub-query in query that begins at 'start'.
	 * 
	 * @param query - the main query possibly containing more than one sub-query
	 * @param start - the start of the sub-query
	 * @return the index right after the semi-colon ending the sub-query, or the length of the query
	 * 			if there is none; -1 if start is outside the query.
	 * @throws Exception 
	 */
	public static int nextQuery(String query, int start) throws Exception {
		ReferenceCount parametersInThisQuery = new ReferenceCount();
		return nextQuery(query, start, parametersInThisQuery);
	}
	/**
	 * Scans for the end of one sub-query, counting unquoted ? placeholders into parameterCount;
	 * text inside quotes and comments is skipped so a ; or ? there is ignored. Semi-colons inside
	 * CREATE PROCEDURE ... END bodies do not end the sub-query.
	 */
	private static int nextQuery(String query, int start, ReferenceCount parameterCount) throws Exception {
		
		// An empty tail or negative start gives -1; executeInternal only calls this while
		// queryStart < length, so it never sees -1.
		if ((start < 0) || (start >= query.length())) {
			return -1;
		}

		// Every helper index points just past its match and uses len + 1 for "not found", so
		// comparisons like qm > len mean absent and ordering by value picks the earliest token.
		int len = query.length();
		int sc, sq, dq, lc, cc, qm, cp, ca, ed;
		sc = sq = dq = lc = cc = qm = cp = ca = ed = 0;
		int i = start;
		int caseCount = 0;
		int procedureCount = 0;
		while (i < len) {
			sc = indexOf(query, ";", i);
			qm = indexOf(query, "?", i);
			cp = indexOf(query, createProcedurePattern, i);
			// sc is tested with >= because a ; that is the last character gives sc == len and
			// still counts as found only together with the others; with none of ;, ? or CREATE
			// PROCEDURE ahead and no open procedure, the rest is one sub-query.
			if ((sc >= len && qm > len && cp > len) && (procedureCount < 1)) {
				// reached the end of the query WITHOUT finding a semi-colon,
				// a parameter, or a "create procedure" - we're done
				i = sc;
				break;
			}
			/* at this point we've made sure that i is before the next character
			 * that we actually care about - ;, ?, ', ", --, or /*
			 */
			sq = indexOf(query, "'", i);
			dq = indexOf(query, "\"", i);
			lc = indexOf(query, "--", i);
			cc = indexOf(query, "/*", i);
			ca = indexOf(query, caseStartPattern, i);
			ed = indexOf(query, endPattern, i);

			// The branches are ordered by priority: each token wins only if it starts before every
			// token tested after it, so the earliest significant token decides the next step.
			if (qm < sc && qm < sq && qm < dq && qm < lc && qm < cc && qm < cp && qm < ca && qm < ed) {
				parameterCount.Increment(); // found an unquoted parameter
				i = qm;
			} else if (cp < sc && cp < sq && cp < dq && cp < lc && cp < cc && cp < ca && cp < ed) {
				// found another create procedure
				++procedureCount;
				i = cp;
			} else if (ca < sc && ca < sq && ca < dq && ca< lc && ca< cc && ca < ed) {
				// found a case statement (only counted inside a create procedure statement)
				if (procedureCount > 0) {
					++caseCount;
				}
				i = ca;
			} else if (ed < sc && ed < sq && ed < dq && ed < lc && ed < cc) {
				// found the end of a case statement 
				// or the end of an embedded create procedure statement
				if (caseCount > 0) {
					--caseCount;
				} else if (procedureCount > 0) {
					--procedureCount;
				}
				i = ed;
			} else if ( sq < sc && sq < dq && sq < lc && sq < cc) {
				// we reached the start of a quote (') - skip until we get to the
				// end of the quote (another unescaped ') or the end of the query
				// find the next quote, and if it's escaped find the next next quote, etc
				i = findUnescapedQuote(query, "'", sq);
				// i > len means findUnescapedQuote found no closing quote.
				if (i > len) {
					KiDriver.throwGeneralException("Unmatched single quote at position " + sq);
				}
			} else if (dq < sc && dq < lc && dq < cc) {
				// we reached the start of a double quote (") - skip until we get to the
				// end of the quote (another unescaped ") or the end of the query
				// find the next quote, and if it's escaped find the next next quote, etc
				i = findUnescapedQuote(query, "\"", dq);
				if (i > len) {
					KiDriver.throwGeneralException("Unmatched double quote at position " + dq);
				}
			} else if (lc < sc && lc < cc) {
				// we reached the start of a single-line comment (--)
				// the end is any of \n or \r (or the end of the query)
				i = Math.min(indexOf(query, "\n", lc), indexOf(query, "\r", lc));
			} else if (cc < sc) {
				// we reached the start of a multi-line comment (/*)
				// the end is */
				i = indexOf(query, "*/", cc);
				if (i > len) {
					KiDriver.throwGeneralException("Unended comment at position " + cc);
				}
			} else {
				// we reached the end of a query
				i = sc;
				if (procedureCount < 1) {
					break;
				}
			}
		}
		
		// Reaching the end with a procedure still open means a CREATE PROCEDURE had no matching
		// END.
		if (procedureCount > 0) {
			KiDriver.throwGeneralException("No END found for procedure");
		}
		// Clamps the "not found" value len + 1 back to len so substring(queryStart, queryEnd)
		// stays in range.
		return Math.min(i, len);
	}

	private List<Column> getParameterTypes(ExecutionContexts contexts, ReferenceCount parametersInThisQuery, int firstInput)
	{
		LogUtilities.logFunctionEntrance(m_logger);
		List<Column> recordColumns = new ArrayList<Column>();

		Iterator<ExecutionContext> contextsIter = contexts.contextIterator();
		if(contextsIter.hasNext())
		{
			ExecutionContext context = contextsIter.next();
			try {
				List<ParameterInputValue> inputs = context.getInputs();
				// Only this sub-query's share of inputs is typed, taken from the first context.
				for(int i = 0; firstInput + i < inputs.size() && i < parametersInThisQuery.count(); ++i)
				{
					ParameterInputValue input = inputs.get(firstInput + i);

					String colName = "col" + i;
					// Map the JDBC parameter type to an Avro column type
					switch((int)input.getMetadata().getTypeMetadata().getType())
					{
					case Types.BIT:
						// Treat as number
					case Types.TINYINT:
					case Types.BOOLEAN:
						recordColumns.add(new Column(colName, Integer.class, "int8"));
						break;
					case Types.DECIMAL:
						// Scale 0 maps to long, scale 1 to 4 to a decimal string, larger scales
						// fall through to double.
						if(input.getMetadata().getTypeMetadata().getScale() < 1){
							recordColumns.add(new Column(colName, Long.class));
							break;
						}
						if(input.getMetadata().getTypeMetadata().getScale() <= 4){

							recordColumns.add(new Column(colName, String.class, "decimal"));
							break;
						}
						// Larger scales fall through to double
					case Types.NUMERIC:
						// Fallthrough
					case Types.DOUBLE:
						// Fallthrough
					case Types.FLOAT:
						recordColumns.add(new Column(colName, Double.class));
						break;

					case Types.INTEGER:
						recordColumns.add(new Column(colName, Integer.class));
						break;
					case Types.SMALLINT:
						recordColumns.add(new Column(colName, Integer.class, "int16"));
						break;
					case Types.REAL:
						recordColumns.add(new Column(colName, Float.class));
						break;

					case Types.DATE:
						recordColumns.add(new Column(colName, String.class, "date"));
						break;
					case Types.TIME:
						recordColumns.add(new Column(colName, String.class, "time"));
						break;
					case Types.TIMESTAMP:
						recordColumns.add(new Column(colName, String.class, "datetime"));
						break;

					case Types.NVARCHAR:
					case Types.CHAR:
					case Types.VARCHAR:
						recordColumns.add(new Column(colName, String.class));
						break;
					case Types.BIGINT:
						if(input.getMetadata().getTypeMetadata().isSigned())
						{
							recordColumns.add(new Column(colName, Long.class));
						}
						else
						{
							recordColumns.add(new Column(colName, String.class, "ulong"));
						}
						break;
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB:
						recordColumns.add(new Column(colName, ByteBuffer.class));
						break;

					// An unsupported type is passed as a string column, so later inputs keep
					// their column positions.
					default:
						recordColumns.add(new Column(colName, String.class));
						break;
					}
				}
			} catch (Exception e) {
				LogUtilities.logError(e, m_logger);
			}
		}
		return recordColumns;
	}

	/**
	 * Each context becomes one Avro-encoded record; a context that fails to encode is logged and
	 * left out, so fewer rows than contexts can be sent.
	 */
	private List<ByteBuffer> getParameterData(ExecutionContexts contexts, Type recordType, int firstInput)
	{
		LogUtilities.logFunctionEntrance(m_logger);
		List<ByteBuffer> data = new ArrayList<ByteBuffer>();
		Iterator<ExecutionContext> contextsIter = contexts.contextIterator();
		while(contextsIter.hasNext())
		{
			try {
				ExecutionContext context = contextsIter.next();
				GenericRecord record = new GenericRecord(recordType);

				ArrayList<ParameterInputValue> inputs = context.getInputs();
				for(int i = 0; firstInput + i < inputs.size() && i < recordType.getColumnCount(); ++i)
				{
					ParameterInputValue input = inputs.get(firstInput + i);
					record.put(i, input.isNull() ? null : input.getData().getObject());
				}
				data.add(Avro.encode(record));

				context.setStatus(ExecutionContextStatus.SUCCESS);
			} catch (Exception e) {
				LogUtilities.logError(e, m_logger);
			}
		}
		return data;
	}
	
	/**
	 * An unset setting adds nothing, so the server default applies; a set one is normalised to
	 * "true" or "false".
	 */
	private void setBoolOption(Map<String, String> options, String option, String key) {
		String val = m_connection.getSettingString(key); // returns "" if key not found
		if(!val.isEmpty()) options.put(option, m_connection.getSettingBool(key) ? "true" : "false");
	}

	private void setStringOption(Map<String, String> options, String option, String key) {
		String val = m_connection.getSettingString(key); // returns "" if key not found
		if(!val.isEmpty()) options.put(option, m_connection.getSettingString(key));
	}
	
    // Pattern to find queries that are nothing but white space and comments.  if there is any other syntax in there, it won't match
    private final static Pattern allBlankPattern = Pattern.compile(
        "\\A" +
        "(?:" +
          ";" +                                          // a single semi-colon can stand alone as a query
          "|\\s" +                                       // whitespace
          "|--[^\\n\\r]*(?:[\\n\\r]|\\z)" +              // a single-line comment
          "|\\/\\*.*?\\*\\/" +                           // a multi-line comment
        ")*\\z"
    );

    
    private final static Pattern createProcedurePattern = Pattern.compile(
    		"\\s*" +											// allow white-space (e.g. indentation)
    		"\\bCREATE\\s+" +									// require CREATE followed by some white space
    		"(?:OR\\s+REPLACE\\s+)?" +							// allow OR REPLACE
    		"PROCEDURE\\b", 
    				Pattern.CASE_INSENSITIVE
    );

    private final static Pattern caseStartPattern = Pattern.compile(
    		"\\bCASE\\b", 
    				Pattern.CASE_INSENSITIVE
    );

    private final static Pattern endPattern = Pattern.compile(
    		"\\bEND\\b", 
    				Pattern.CASE_INSENSITIVE
    );
}
