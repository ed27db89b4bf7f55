/*
 * Runs SQL through an IDataEngine. doPrepare creates an IQueryExecutor, execution fills m_results,
 * and getResultsIterator and getNextResult walk those results lazily into BaseResultContext
 * entries held in m_resultSets. Each execution runs inside a CancelableFunction, which marks the
 * statement cancelable and runs the query timer around doExecute. doCancel reaches the executor
 * currently held. m_queryExecutor, m_results and m_isQueryExecutorClosed are replaced under
 * m_cancelLock. closeDSIIObjects releases them, and doClose also closes the data engine. Each
 * execution first clears the previous results and executor, then prepares, checks for
 * cancellation, executes and stores the results. Batches of plain SQL become one batch executor,
 * whose results processBatchResults turns into update counts.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.FunctionID;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Statement that runs SQL through a classic IDataEngine: each execution prepares an IQueryExecutor,
 * executes it and reads its ExecutionResults. The executor is swapped out under m_cancelLock and
 * closed by closeDSIIObjects.
 */
public abstract class SStatement extends BaseStatement<IResultSet>
{
    /**
     * How the entries of a batch map to the results it returns.
     */
    public enum BatchType
    {
        /** One statement run with several parameter sets. */
        MULTI_PARAM_SET,

        /** Several statements, one result each. */
        MULTI_STATEMENT
    }

    /**
     * The {@link SConnection} object that created this statement.
     */
    private final SConnection m_parentConnection;

    /**
     * The {@link IDataEngine} object used to execute queries.
     */
    protected final IDataEngine m_dataEngine;

    /**
     * The {@link IQueryExecutor} of the current query, created when the query is prepared.
     */
    protected IQueryExecutor m_queryExecutor;

    /**
     * The results of the last execution, null when there is none.
     */
    protected IResults m_results = null;

    /**
     * Whether m_queryExecutor was already closed (a batch executor is closed right after it runs,
     * so that the rows it buffers are sent).
     */
    private boolean m_isQueryExecutorClosed = false;

    /**
     * The iterator over m_results, kept so that repeated calls of {@link #getResultsIterator()}
     * continue where the last one stopped.
     */
    private Iterator<ExecutionResult> m_resultIterator = null;

    /**
     * The list of result sets and/or update counts returned by this statement.
     */
    private final List<BaseResultContext> m_resultSets = new ArrayList<BaseResultContext>();

    /**
     * Creates a new SStatement, with the given connection and concurrency.
     *
     * @param statement The DSI statement object.
     * @param conn The connection from which this statement was created.
     * @param concurrency The concurrency of the statement.
     * @throws SQLException If the statement cannot be constructed.
     */
    public SStatement(IStatement statement, SConnection conn, int concurrency) throws SQLException
    {
        // The base class is built first, so m_logger and m_warningListener are ready when the data
        // engine cannot be created.
        super(conn, statement, concurrency);
        try
        {
            m_queryExecutor = null;
            m_parentConnection = conn;
            // If this throws, the statement object is never returned, which is why the catch below
            // closes the DSI statement itself.
            m_dataEngine = statement.createDataEngine();
        }
        catch (ErrorException errorException)
        {
            // No SStatement is returned to close the DSI statement later, so it is closed here;
            // a failed close is ignored so the original error is the one thrown.
            try
            {
                statement.close();
            }
            catch (ErrorException e)
            {
                // The close failure is only logged, so the caller sees the createDataEngine error
                // and not this one.
                LogUtilities.logError(e, m_logger);
            }
            throw ExceptionConverter.getInstance().toSQLException(errorException, m_warningListener);
        }
    }

    /**
     * Builds the BatchUpdateException of a failed batch.
     *
     * @param errorExceptions The errors of the failed entries.
     * @param ret The update counts.
     * @return The exception.
     */
    protected static BatchUpdateException largeBatchException(List<SQLException> errorExceptions, long[] ret)
    {
        // Delegates to the base class so subclasses can build batch errors through this class.
        return BaseStatement.largeBatchException(errorExceptions, ret);
    }

    /**
     * Turns the results of a batch into update counts.
     *
     * @param results The results of the batch, null when nothing was executed.
     * @param conversionErrors One entry per parameter set, non-null where the set could not be
     *        converted and was not sent; empty when every set was sent.
     * @param batchType How entries map to results.
     * @return The update counts.
     * @throws SQLException If the results cannot be read.
     * @throws BatchUpdateException If an entry failed.
     */
    protected long[] processLargeBatchResults(
        IResults results,
        List<SQLException> conversionErrors,
        BatchType batchType) throws SQLException, BatchUpdateException
    {
        // When results is null the iterator stays null and the base method gets null, meaning
        // nothing was executed.
        Iterator<ExecutionResult> itr = null;
        if (null != results)
        {
            try
            {
                // Any exception from reading the results, checked or not, is turned into a
                // SQLException before counts are built.
                itr = results.getResultItr();
            }
            catch (Exception e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
        // The public BatchType is mapped to the base class's type before the shared counting logic
        // runs.
        return processLargeBatchResults(itr, conversionErrors, toBaseBatchType(batchType));
    }

    /**
     * As {@link #processLargeBatchResults(IResults, List, BatchType)}, with int counts.
     *
     * @param results The results of the batch, null when nothing was executed.
     * @param conversionErrors See processLargeBatchResults.
     * @param batchType How entries map to results.
     * @return The update counts.
     * @throws SQLException If the results cannot be read.
     * @throws BatchUpdateException If an entry failed.
     */
    protected int[] processBatchResults(
        IResults results,
        List<SQLException> conversionErrors,
        BatchType batchType) throws SQLException, BatchUpdateException
    {
        Iterator<ExecutionResult> itr = null;
        if (null != results)
        {
            try
            {
                itr = results.getResultItr();
            }
            catch (Exception e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
        return processBatchResults(itr, conversionErrors, toBaseBatchType(batchType));
    }

    private static BaseBatchType toBaseBatchType(BatchType batchType)
    {
        // Any value other than MULTI_PARAM_SET, including null, maps to MULTI_STATEMENT.
        return (BatchType.MULTI_PARAM_SET == batchType) ? BaseBatchType.MULTI_PARAM_SET : BaseBatchType.MULTI_STATEMENT;
    }

    @Override
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * Cancel the running execution in the query executor.
     *
     * @throws ErrorException If the DSI layer fails.
     */
    @Override
    protected void doCancel() throws ErrorException
    {
        // The executor is null before any prepare and after closeDSIIObjects(true). In that case a
        // cancel does nothing here.
        if (null != m_queryExecutor)
        {
            m_queryExecutor.cancelExecute();
        }
    }

    /**
     * Close the IQueryExecutor and drop the IResults of this statement.
     *
     * @param closeQueryExecutor Whether m_queryExecutor is to be closed too.
     */
    protected void closeDSIIObjects(boolean closeQueryExecutor)
    {
        // Dropping the cached iterator makes the next getResultsIterator start over on whatever
        // results are set next.
        m_resultIterator = null;

        IQueryExecutor queryExecutor = null;
        boolean isAlreadyClosed;
        // The results and executor are swapped under m_cancelLock, the same lock doPrepare and the
        // batch path hold when they set m_queryExecutor.
        synchronized (m_cancelLock)
        {
            m_results = null;
            // The closed flag is read before being reset, so an executor already closed by
            // closeQueryExecutorKeepingResults is not closed a second time.
            isAlreadyClosed = m_isQueryExecutorClosed;
            // With false, only the results are dropped; the executor and its closed flag stay as
            // they are.
            if (closeQueryExecutor)
            {
                queryExecutor = m_queryExecutor;
                m_queryExecutor = null;
                // The flag is reset because the next executor stored starts open.
                m_isQueryExecutorClosed = false;
            }
        }

        // The close runs outside the lock, so a slow close does not hold m_cancelLock.
        if ((null != queryExecutor) && !isAlreadyClosed)
        {
            queryExecutor.close();
        }
    }

    /**
     * Closes the query executor now, keeping it (and its results) readable; used to send the rows
     * a batch executor buffers.
     */
    protected final void closeQueryExecutorKeepingResults()
    {
        synchronized (m_cancelLock)
        {
            // Returns when there is no executor or it is already closed, so repeated calls close
            // it at most once.
            if ((null == m_queryExecutor) || m_isQueryExecutorClosed)
            {
                return;
            }
            // The flag is set under the lock before closing, and the reference is kept so results
            // already read from it stay reachable. closeDSIIObjects then skips a second close.
            m_isQueryExecutorClosed = true;
        }
        m_queryExecutor.close();
    }

    @Override
    protected void doClose()
    {
        // The executor is closed before the data engine that created it.
        closeDSIIObjects(true);
        try
        {
            // A failure closing the engine is logged, not thrown, so closing the statement still
            // completes.
            m_dataEngine.close();
        }
        catch (Exception e)
        {
            LogUtilities.logError(e, m_logger);
        }
    }

    @Override
    protected final List<? extends BaseResultContext> getResultsets()
    {
        // Returns the live list, so entries added later by addResultPair are visible to the
        // caller.
        return m_resultSets;
    }

    @Override
    protected final boolean hasNextResult()
    {
        try
        {
            // The ErrorException is wrapped in a RuntimeException because this method declares no
            // checked exception.
            Iterator<?> resultsItr = getResultsIterator();
            return (null != resultsItr) && resultsItr.hasNext();
        }
        catch (ErrorException errorException)
        {
            throw new RuntimeException(errorException);
        }
    }

    /**
     * @return The iterator over the results of the last execution, or null without one.
     * @throws ErrorException If the results cannot be read.
     */
    @Override
    protected final Iterator<ExecutionResult> getResultsIterator() throws ErrorException
    {
        // Without results there is no iterator, and callers treat null as having no more results.
        if (null == m_results)
        {
            return null;
        }
        // The iterator is created once and cached, so hasNextResult and getNextResult share one
        // position. After getNextResult returns the first result, hasNextResult asks about the
        // second.
        if (null == m_resultIterator)
        {
            m_resultIterator = m_results.getResultItr();
        }
        return m_resultIterator;
    }

    /**
     * Runs an operation on this statement that can be canceled while it executes; the query timeout
     * of the statement runs while it does.
     */
    protected abstract class CancelableFunction
    {
        /**
         * Do the implementation-specific parts of the execution.
         *
         * @throws ErrorException if the back end has any error.
         * @throws SQLException if the back end has any error.
         */
        protected abstract void doExecute() throws ErrorException, SQLException;

        /**
         * Do the common parts of execution.
         *
         * @throws SQLException if the back end has any error, or the statement was canceled or
         *         timed out.
         */
        public void execute() throws SQLException
        {
            // The open check runs only when an override asks for it. The default is false;
            // executeAnyBatch returns true.
            if (shouldCheckIfOpen())
            {
                checkIfOpen();
            }

            synchronized (m_cancelLock)
            {
                // m_isCanceled is reset here so that a cancel recorded during an earlier run does
                // not mark this one.
                m_isInCancelableFunction = true;
                m_isCanceled = false;
            }
            // The timer starts only after the flags are set, so a timeout cannot fire before the
            // statement counts as cancelable.
            startQueryTimer();

            boolean timedOut = false;
            try
            {
                // An ErrorException is converted here. A SQLException from doExecute passes
                // through unchanged.
                doExecute();
            }
            catch (ErrorException errorException)
            {
                throw ExceptionConverter.getInstance().toSQLException(errorException, m_warningListener, m_logger);
            }
            finally
            {
                // The finally block stops the timer and clears the flags even when doExecute
                // throws. The timeout is only acted on when doExecute returned normally.
                timedOut = stopQueryTimer();
                synchronized (m_cancelLock)
                {
                    m_isInCancelableFunction = false;
                    m_isCanceled = false;
                }
            }

            if (timedOut)
            {
                // Results from a timed-out run are discarded before the transient
                // OPERATION_CANCELED error is thrown.
                clearResults();
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.OPERATION_CANCELED, m_warningListener, ExceptionType.TRANSIENT);
            }
        }

        /**
         * @return Whether the statement has been canceled since {@link #execute()} began.
         */
        protected boolean isCanceled()
        {
            synchronized (m_cancelLock)
            {
                // Read under the lock, the same one used to reset the flag in execute.
                return m_isCanceled;
            }
        }

        /**
         * @return Whether to call {@link #checkIfOpen()} when this starts executing.
         */
        protected boolean shouldCheckIfOpen()
        {
            // Most operations skip the open check because their callers have already made it.
            return false;
        }
    }

    /**
     * Throws OPERATION_CANCELED if the running function was canceled.
     *
     * @param function The running function.
     * @throws SQLException If canceled.
     */
    protected final void throwIfCanceled(CancelableFunction function) throws SQLException
    {
        // Called between the steps of doExecute, so a cancel that arrives during prepare stops the
        // run before execution starts.
        if (function.isCanceled())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.OPERATION_CANCELED, m_warningListener, ExceptionType.TRANSIENT);
        }
    }

    /**
     * Runs the SQL added with addBatch(String) as one batch executor, whose results are one per
     * statement.
     *
     * @throws SQLException If the batch cannot run.
     * @throws BatchUpdateException If it fails as a whole.
     */
    @Override
    protected void executeAnyBatch() throws SQLException, BatchUpdateException
    {
        // Only plain statements queue SQL strings; this path is not for prepared statements.
        assert !(this instanceof PreparedStatement);
        LogUtilities.logFunctionEntrance(m_logger);
        // Checked before the queued SQL is read. The CancelableFunction checks again because it
        // overrides shouldCheckIfOpen.
        checkIfOpen();
        // The list is captured before execution, so its size can still size the failure counts
        // after clearBatchSqlStatements empties the queue in the finally block.
        final List<String> toExecute = getBatchSqlStatements();
        try
        {
            new CancelableFunction()
            {
                @Override
                protected boolean shouldCheckIfOpen()
                {
                    return true;
                }

                @Override
                protected void doExecute() throws ErrorException, SQLException
                {
                    // The queued SQL is discarded whether or not the batch succeeds.
                    try
                    {
                        // The previous results and executor are released before the new batch
                        // executor replaces them.
                        clearResultsFromPreviousExecution();
                        // The transaction begins before anything is prepared, as in doPrepare.
                        getParentConnection().beginTransaction();
                        m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_PREPARE);

                        List<String> nativeSql = new ArrayList<String>(toExecute.size());
                        for (String sql : toExecute)
                        {
                            // Each queued statement is translated separately and in order, so
                            // result i of the batch matches entry i.
                            nativeSql.add(doSqlNativeSqlIfNeeded(sql));
                        }
                        synchronized (m_cancelLock)
                        {
                            // Stored under m_cancelLock so doCancel reaches this batch executor
                            // while it runs.
                            m_queryExecutor = m_dataEngine.prepareBatch(nativeSql);
                        }
                        // A cancel during prepare stops the batch before it executes.
                        throwIfCanceled(this);

                        m_warningListener.setCurrentFunction(FunctionID.STATEMENT_EXECUTE);
                        // Runs with one empty parameter set, because queued plain SQL has no
                        // parameter markers.
                        m_queryExecutor.execute(createExecutionContexts(), m_warningListener);
                        // Results are taken before the executor is closed early;
                        // closeQueryExecutorKeepingResults keeps them readable.
                        m_results = m_queryExecutor.getResults();

                        // A batch executor buffers rows until it is closed; closing sends them.
                        closeQueryExecutorKeepingResults();
                    }
                    finally
                    {
                        clearBatchSqlStatements();
                    }
                }
            }.execute();
        }
        catch (SQLException e)
        {
            // The batch failed as a whole: every entry failed.
            if (e instanceof BatchUpdateException)
            {
                // A BatchUpdateException is passed on unchanged so its own counts are kept.
                throw e;
            }
            // Any other failure marks every entry failed. With three queued statements, the counts
            // are three EXECUTE_FAILED values and the single cause is the SQLException caught
            // here, including a timeout's OPERATION_CANCELED.
            long[] counts = new long[toExecute.size()];
            java.util.Arrays.fill(counts, java.sql.Statement.EXECUTE_FAILED);
            throw largeBatchException(Collections.singletonList(e), counts);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int[] executeBatch() throws SQLException, BatchUpdateException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            executeAnyBatch();
            // The counts are read from the m_results that executeAnyBatch left. The
            // conversion-error list is empty because plain SQL has no parameter sets to convert.
            return processBatchResults(m_results, Collections.<SQLException>emptyList(), BatchType.MULTI_STATEMENT);
        }
        catch (BatchUpdateException e)
        {
            // Caught separately so the generic handler below does not convert it again.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, including a RuntimeException, is converted to a SQLException.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            executeAnyBatch();
            // Same as executeBatch, but with long counts, for update counts beyond int range.
            return processLargeBatchResults(m_results, Collections.<SQLException>emptyList(), BatchType.MULTI_STATEMENT);
        }
        catch (BatchUpdateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Creates execution contexts with one parameter set per given list of inputs; with none given,
     * one empty parameter set.
     *
     * @param parameterSets The input values of each parameter set.
     * @return The contexts.
     * @throws ErrorException If the parameter metadata cannot be read.
     */
    protected ExecutionContexts createExecutionContexts(List<ArrayList<ParameterInputValue>> parameterSets)
        throws ErrorException
    {
        // Without an executor, for example before any prepare, the contexts get empty parameter
        // metadata.
        List<ParameterMetadata> metadata = (null == m_queryExecutor)
            ? new ArrayList<ParameterMetadata>()
            : m_queryExecutor.getMetadataForParameters();
        ExecutionContexts contexts = new ExecutionContexts(metadata);
        // One context is added per parameter set, in order. An empty list gives contexts with
        // none.
        for (ArrayList<ParameterInputValue> inputs : parameterSets)
        {
            contexts.addContext(inputs);
        }
        return contexts;
    }

    private ExecutionContexts createExecutionContexts() throws ErrorException
    {
        // A single empty set makes the statement run exactly once with no inputs.
        List<ArrayList<ParameterInputValue>> sets = new ArrayList<ArrayList<ParameterInputValue>>();
        sets.add(new ArrayList<ParameterInputValue>());
        return createExecutionContexts(sets);
    }

    @Override
    public SConnection getParentConnection()
    {
        return m_parentConnection;
    }

    /**
     * Create a BaseResultContext from the given ExecutionResult.
     *
     * @param execResult The execution result.
     * @return The context.
     * @throws SQLException If a ResultSet cannot be created.
     */
    protected final BaseResultContext createResultPair(ExecutionResult execResult) throws SQLException
    {
        // The result type decides the context. A row count and a result set are wrapped directly,
        // ERROR_RESULT_SET gives an error context flagged true, and every other type gives an
        // error context flagged false.
        if (ExecutionResultType.ROW_COUNT == execResult.getType())
        {
            return new BaseResultContext((IRowCountResult) execResult.getResult());
        }
        else if (ExecutionResultType.RESULT_SET == execResult.getType())
        {
            return new BaseResultContext(createResultSet(execResult));
        }
        else if (ExecutionResultType.ERROR_RESULT_SET == execResult.getType())
        {
            return new BaseResultContext((IErrorResult) execResult.getResult(), true);
        }
        return new BaseResultContext((IErrorResult) execResult.getResult(), false);
    }

    @Override
    protected void addResultPair(ExecutionResult execResult)
    {
        try
        {
            // The SQLException is wrapped in a RuntimeException because the overridden method
            // declares none.
            m_resultSets.add(createResultPair(execResult));
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void addResultSet(ResultSet rs)
    {
        m_resultSets.add(new BaseResultContext(rs));
    }

    @Override
    protected void doClearResults()
    {
        // The iterator is reset together with the results, so the next results are iterated from
        // their start.
        m_resultIterator = null;
        m_results = null;
    }

    @Override
    protected ExecutionResult getNextResult() throws SQLException
    {
        try
        {
            Iterator<ExecutionResult> itr = getResultsIterator();
            // Returns null both when there are no results and when they are used up.
            return ((null != itr) && itr.hasNext()) ? itr.next() : null;
        }
        catch (ErrorException errorException)
        {
            throw ExceptionConverter.getInstance().toSQLException(errorException, m_warningListener, m_logger);
        }
    }

    /**
     * Tells from the results of the prepare whether the statement returns a result set.
     */
    @Override
    protected Boolean isResultSetExpectedFromPrepare() throws ErrorException
    {
        // null means the kind of result is unknown. That is the case with no executor, with no
        // results from the prepare, or when the first result is neither a result set nor a row
        // count. Only the first result is examined.
        if (null == m_queryExecutor)
        {
            return null;
        }
        IResults results = m_queryExecutor.getResults();
        Iterator<ExecutionResult> itr = (null == results) ? null : results.getResultItr();
        if ((null == itr) || !itr.hasNext())
        {
            return null;
        }
        ExecutionResultType type = itr.next().getType();
        if (ExecutionResultType.RESULT_SET == type)
        {
            return Boolean.TRUE;
        }
        return (ExecutionResultType.ROW_COUNT == type) ? Boolean.FALSE : null;
    }

    /**
     * Prepares the SQL with the data engine.
     *
     * @param sql The SQL.
     * @param startTransaction Whether to begin a transaction first.
     * @param isExecDirect Whether the query is executed right after the prepare.
     * @param isMetadataNeeded Whether result metadata is wanted from the prepare.
     * @throws SQLException If the prepare fails.
     */
    protected void doPrepare(String sql, boolean startTransaction, boolean isExecDirect, boolean isMetadataNeeded)
        throws SQLException
    {
        try
        {
            // The transaction starts before the prepare, so the prepare runs inside it.
            if (startTransaction)
            {
                getParentConnection().beginTransaction();
            }

            m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_PREPARE);

            // The SQL is translated before the data engine sees it.
            String nativeSql = doSqlNativeSqlIfNeeded(sql);
            if (isExecDirect)
            {
                m_dataEngine.setDirectExecute();
            }
            // Set on every prepare, so a value left by an earlier prepare does not carry over.
            m_dataEngine.setMetadataNeeded(isMetadataNeeded);
            // The prepare runs outside the lock; only storing its executor and resetting the
            // closed flag hold m_cancelLock.
            IQueryExecutor queryExecutor = m_dataEngine.prepare(nativeSql);
            synchronized (m_cancelLock)
            {
                m_queryExecutor = queryExecutor;
                m_isQueryExecutorClosed = false;
            }
        }
        catch (Exception ex)
        {
            // Any exception, checked or not, reaches the caller as a SQLException.
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener, m_logger);
        }
    }

    /**
     * Clean up the results from the previous execution and close its query executor.
     */
    protected void clearResultsFromPreviousExecution()
    {
        // The results are cleared before closeDSIIObjects closes the executor that produced them.
        clearResults();
        closeDSIIObjects(true);
    }

    /**
     * Prepare and execute a statement that has no parameter markers, inside a
     * {@link CancelableFunction}.
     *
     * @param sql The SQL to execute.
     * @param generatedParams The generated values asked for, may be null.
     * @param throwCondition The condition checked after the prepare; None also means no result
     *        metadata is needed from the prepare.
     * @throws SQLException If preparing or executing fails.
     */
    @Override
    protected void executeNoParams(
        final String sql,
        final ParameterGeneratedValues generatedParams,
        final BaseThrowCondition throwCondition) throws SQLException
    {
        new CancelableFunction()
        {
            @Override
            protected void doExecute() throws ErrorException, SQLException
            {
                try
                {
                    clearResultsFromPreviousExecution();

                    // Begins a transaction and asks for direct execution. Result metadata is
                    // requested unless throwCondition is None.
                    doPrepare(sql, true, true, BaseThrowCondition.None != throwCondition);
                    throwIfCanceled(this);

                    // A statement with parameter markers cannot run here. SQL with one marker
                    // reports 1 and is rejected with INVALID_STMT_PARAM.
                    if (0 != m_queryExecutor.getNumParams())
                    {
                        throw ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.INVALID_STMT_PARAM, m_warningListener, ExceptionType.DEFAULT);
                    }

                    // Runs after the prepare and the marker check but before execution, so a
                    // statement failing the condition never executes.
                    checkCondition(sql, throwCondition);

                    m_warningListener.setCurrentFunction(FunctionID.STATEMENT_EXECUTE);
                    // The executor's cancel state is cleared right before execution.
                    m_queryExecutor.clearCancel();
                    m_queryExecutor.execute(createExecutionContexts(), m_warningListener);
                    // If canceled during execution, this throws before m_results is set, so no
                    // results of the canceled run are kept.
                    throwIfCanceled(this);
                    m_results = m_queryExecutor.getResults();
                }
                catch (Exception exception)
                {
                    // Any failure closes the executor and drops the results, so a failed execution
                    // leaves neither behind, and then the error is converted.
                    closeDSIIObjects(true);
                    throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
                }
            }
        }.execute();
    }

    /**
     * Wraps the generated keys of the last execution.
     */
    @Override
    protected ResultSet createGeneratedKeysResultSet(IResultSet generatedResult) throws SQLException
    {
        // The generated keys are wrapped with the statement's current fetch size.
        return createResultSet(generatedResult, false, getFetchSize());
    }
}
