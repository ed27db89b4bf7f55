package com.brameto.jdbc.common.future;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.impl.DSIErrorResult;
import com.brameto.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.dsi.dataengine.interfaces.future.IBatchResult;
import com.brameto.dsi.dataengine.interfaces.future.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.future.IExecution;
import com.brameto.dsi.dataengine.interfaces.future.IOutputConsumer;
import com.brameto.dsi.dataengine.interfaces.future.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.interfaces.future.IResults;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.BaseStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.FunctionID;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Statement base that runs SQL through an IDataEngine and exposes its results as ExecutionResult
 * values. The IQueryExecutor, IExecution and IResults held here are swapped out under m_cancelLock
 * and closed together by closeDSIIObjects.
 */
public abstract class SStatement extends BaseStatement<IResultSet> {
    /**
     * The {@link SConnection} object that created this statement.
     */
    private final SConnection m_parentConnection;

    /**
     * The {@link IDataEngine} object used to execute queries.
     */
    protected final IDataEngine m_dataEngine;

    /**
     * The {@link IQueryExecutor} used for queries. The {@link IQueryExecutor} object is created when the query is
     * prepared.
     */
    protected IQueryExecutor m_queryExecutor;

    /**
     * Represents an IExecution of a query.
     */
    protected IExecution m_execution = null;

    /**
     * Represents the IResults of an execution.
     */
    protected IResults m_results = null;

    /**
     * An iterator for the results returned by executing the query. Save so we don't create a new one (and hence start
     * over at the beginning) if we call {@link #getResultsIterator} more than once.
     */
    private Iterator<ExecutionResult> m_resultIterator = null;

    /**
     * The list of result sets and/or update counts returned by this statement.
     */
    private final List<BaseResultContext> m_resultSets = new ArrayList<BaseResultContext>();

    /**
     * Creates a new SStatement, with the given connection and concurrency.
     *
     * @param statement
     *        The dsi statement object
     * @param conn
     *        The connection from which this statement was created.
     * @param concurrency
     *        The concurrency of the statement.
     * @throws SQLException
     *         If the statement cannot be constructed.
     */
    public SStatement(IStatement statement, SConnection conn, int concurrency) throws SQLException {
        // The base constructor runs first; m_warningListener, used below when converting the
        // error, comes from it.
        super(conn, statement, concurrency);
        try {
            m_queryExecutor = null;

            // Save the parent connection.
            m_parentConnection = conn;

            // Create the DataEngine object.
            m_dataEngine = (IDataEngine)statement.createDataEngine();
        } catch (ErrorException errorException) {
            // Close the statement if an exception occurs, ignoring any errors from cleanup.
            try {
                // If the data engine cannot be created, the DSI statement is closed here, since no
                // SStatement is returned to close it later. A failed close is ignored so the
                // original error is the one thrown.
                statement.close();
            } catch (ErrorException e) {
                // Ignore
            }
            throw ExceptionConverter.getInstance().toSQLException(errorException, m_warningListener);
        }
    }

    /**
     * Cancel a SQL operation, to be overridden.
     *
     * @throws ErrorException
     *         If there are any DSI errors when cancelling the statement.
     */
    @Override
    protected void doCancel() throws ErrorException {
        // Cancel the statement.
        if (m_execution != null) {
            // Nothing has started executing when m_execution is null, so there is nothing to
            // cancel.
            m_execution.cancel();
        }
    }

    /**
     * Close all the IExecution, IQueryExecutor, and IResults objects associated with this statement.
     *
     * @param closeQueryExecutor
     *        Specify whether m_queryExecutor should be closed.
     */
    protected void closeDSIIObjects(boolean closeQueryExecutor) {
        // Dropping the iterator makes the next getResultsIterator call build a fresh one over
        // whatever m_results holds then.
        m_resultIterator = null;

        IQueryExecutor queryExecutor;
        IExecution execution;
        IResults results;

        // Fields are read and nulled under m_cancelLock, the same lock held when m_execution is
        // assigned in executeNoParams. The close calls run after the lock is released.
        synchronized (m_cancelLock) {
            // When false, m_queryExecutor stays set and open.
            if (closeQueryExecutor) {
                queryExecutor = m_queryExecutor;
                m_queryExecutor = null;
            } else {
                queryExecutor = null;
            }

            execution = m_execution;
            m_execution = null;

            results = m_results;
            m_results = null;
        }

        // Objects are closed in reverse order of creation: results come from the execution, which
        // comes from the query executor.
        if (results != null) {
            results.close();
        }

        if (execution != null) {
            execution.close();
        }

        if (queryExecutor != null) {
            queryExecutor.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doClose() {
        // Close all DSII objects.
        closeDSIIObjects(true);
    }

    /**
     * Returns the list of result sets and/or update counts returned after executing this SQL statement.
     *
     * @return The list of result sets and/or update counts returned from this statement.
     */
    @Override
    protected final List<? extends BaseResultContext> getResultsets() {
        // The live list is returned, not a copy.
        return m_resultSets;
    }

    /**
     * Returns whether there are any unprocessed results from this statement.
     *
     * @return true if there are unprocessed results, else false.
     */
    @Override
    protected final boolean hasNextResult() {
        // The method declares no checked exception, so an ErrorException is rethrown unchecked.
        try {
            Iterator<?> resultsItr = getResultsIterator();
            // A null iterator means there is no current execution, which counts as no more
            // results.
            return resultsItr != null && resultsItr.hasNext();
        } catch (ErrorException errorException) {
            throw new RuntimeException(errorException);
        }
    }

    /**
     * IOutputConsumer that doesn't put any data in the parameters returned to the user -- this is correct if the
     * statement didn't have any parameter markers.
     */
    private class NoParamsOutputConsumer implements IOutputConsumer {
        /**
         * Whether the execution has moved from the pre-first-set state.
         */
        private boolean m_hasMovedToFirstSet;

        /**
         * {@inheritDoc}
         */
        @Override
        public int getNextParameterSet() throws ErrorException {
            // Answers 1 until any notify call and 0 after it, so exactly one parameter set is
            // offered.
            return m_hasMovedToFirstSet ? 0 : 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyParameterSetFailed() throws ErrorException {
            // Failure, success and not-executed all end the single parameter set.
            m_hasMovedToFirstSet = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyParameterSetSucceeded() throws ErrorException {
            m_hasMovedToFirstSet = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyParameterSetNotExecuted() throws ErrorException {
            m_hasMovedToFirstSet = true;
        }
    }

    /**
     * Gets the {@link IOutputConsumer} to use for {@link #getResultsIterator()}.
     *
     * @return an {@link IOutputConsumer}
     */
    protected IOutputConsumer getOutputConsumer() {
        // A new consumer is returned on each call, so each iterator keeps its own parameter-set
        // state.
        return new NoParamsOutputConsumer();
    }

    /**
     * Generate an iterator that implements {@link Iterator#hasNext()} and {@link Iterator#next()}. A result fetched
     * while answering {@link Iterator#hasNext()} is cached so it is returned by the following {@link Iterator#next()}.
     *
     * @return Iterator of the currently available data, or <code>null</code> if there is no query currently waiting for
     *         results.
     * @throws ErrorException
     *         If an error occurs.
     */
    @Override
    protected final Iterator<ExecutionResult> getResultsIterator() throws ErrorException {
        // The IResults of the current execution. The IResults object will be null when this statement is closed.
        if (m_results == null) {
            // There is no execution, so there is definitely no query currently waiting for results.
            return null;
        }

        // Create a new Iterator the first time we're called.
        if (null == m_resultIterator) {
            // Built once per m_results and reused, so repeated calls keep their position.
            // closeDSIIObjects and doClearResults reset it to null.
            m_resultIterator = new Iterator<ExecutionResult>() {
                // The consumer for OUTPUT/RETURNs from parameters in the results we're going to get.
                private final IOutputConsumer m_outputConsumer = getOutputConsumer();

                // This is the next Result to be returned by next(), though we must wait for it to be cached so
                // hasNext() will know.
                private ExecutionResult m_cachedNextResult;

                {
                    // Initialize m_cachedNextResult.
                    m_cachedNextResult = null;
                }

                @Override
                public boolean hasNext() {
                    try {
                        // A result fetched ahead by an earlier hasNext call is still pending.
                        if (m_cachedNextResult != null) {
                            return true;
                        }

                        // The IResults may answer null when it cannot tell whether more results
                        // exist.
                        Boolean hasNext = m_results.hasNext();
                        // When the answer is unknown, one result is fetched ahead and cached. A
                        // null fetch means no more results.
                        if (hasNext == null) {
                            // The backend didn't tell us. See if next() has anything.
                            m_cachedNextResult = next();
                            hasNext = m_cachedNextResult != null;
                        }

                        // hasNext is never null here, so unboxing cannot fail.
                        return hasNext;
                    } catch (ErrorException e) {
                        // This is bad
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public ExecutionResult next() {
                    try {
                        // The cached result must be returned before fetching again, or the result
                        // fetched by hasNext would be skipped.
                        if (m_cachedNextResult != null) {
                            ExecutionResult result = m_cachedNextResult;
                            m_cachedNextResult = null;
                            return result;
                        }

                        // hasNext treats a null return from here as the end of results.
                        return m_results.next(m_outputConsumer);
                    } catch (ErrorException e) {
                        // This is bad
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void remove() {
                    // Results can only be read in order, not removed.
                    throw new UnsupportedOperationException();
                }
            };
        }

        return m_resultIterator;
    }

    /**
     * Runs an operation on this statement that can be canceled while it executes; {@link #isCanceled()} tells whether
     * the statement has been canceled.
     */
    protected abstract class CancelableFunction {
        /**
         * Do the implementation-specific parts of the execution.
         *
         * @throws ErrorException
         *         if the back end has any error.
         * @throws SQLException
         *         if the back end has any error.
         */
        protected abstract void doExecute() throws ErrorException, SQLException;

        /**
         * Do the common parts of execution.
         *
         * @throws SQLException
         *         if the back end has any error.
         */
        public void execute() throws SQLException {
            // Defaults to false, so the open check runs only when a subclass overrides
            // shouldCheckIfOpen.
            if (shouldCheckIfOpen()) {
                checkIfOpen();
            }

            // Calls must not nest, and the cancel flag must be clear on entry. The finally block
            // below restores both conditions.
            synchronized (m_cancelLock) {
                assert !m_isInCancelableFunction;
                assert !m_isCanceled;
                m_isInCancelableFunction = true;
            }

            try {
                doExecute();
            } catch (ErrorException errorException) {
                throw ExceptionConverter.getInstance().toSQLException(errorException, m_warningListener, m_logger);
            } finally {
                // Both flags are reset even on failure, so a cancel aimed at this run does not
                // cancel the next one.
                synchronized (m_cancelLock) {
                    assert m_isInCancelableFunction;
                    m_isInCancelableFunction = false;
                    m_isCanceled = false;
                }
            }
        }

        /**
         * Check if we've been canceled.
         *
         * @return {@code true} if and only if the statement has been canceled since {@link #execute()} began running.
         */
        protected boolean isCanceled() {
            // Read under m_cancelLock because the flags are only written under that lock.
            synchronized (m_cancelLock) {
                return m_isCanceled;
            }
        }

        /**
         * Whether to call {@link #checkIfOpen()} when this starts executing.
         *
         * @return whether to check if connection and statement are open.
         */
        protected boolean shouldCheckIfOpen() {
            return false;
        }
    }

    /**
     * Override executeAnyBatch() in {@link BaseStatement} so we can execute it in a {@link CancelableFunction}.
     *
     * @throws SQLException
     *         If there is an error during execution that is not a batch update error.
     * @throws BatchUpdateException
     *         If there is an error executing the batch.
     */
    @Override
    protected void executeAnyBatch() throws SQLException, BatchUpdateException {
        // This path runs batches of plain SQL strings and is not meant for prepared statements.
        assert !(this instanceof PreparedStatement);
        LogUtilities.logFunctionEntrance(m_logger);
        new CancelableFunction() {
            @Override
            protected boolean shouldCheckIfOpen() {
                // A batch on a closed statement or connection fails before anything runs.
                return true;
            }

            @Override
            protected void doExecute() throws ErrorException, SQLException {
                // clearBatchSqlStatements runs in finally, so the queued SQL is discarded whether
                // or not the batch succeeds.
                try {
                    clearResultsFromPreviousExecution();

                    SConnection parentConn = getParentConnection();
                    // The transaction is begun before the cancel check and before execution.
                    parentConn.beginTransaction();

                    m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_EXECUTE);

                    // If we have been canceled, don't continue execution.
                    if (isCanceled()) {
                        // A cancel that arrived during setup is reported as a transient error, and
                        // executeBatch is never called.
                        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.OPERATION_CANCELED,
                                m_warningListener, ExceptionType.TRANSIENT);
                    }

                    /*
                     * Execute the batch and set up result data. We can throw away the batch SQL statements after we call
                     * executeBatch(), so we don't need to keep them around if we fail.
                     */
                    final List<String> toExecute = getBatchSqlStatements();
                    final IBatchResult batchResult = m_dataEngine.executeBatch(toExecute);
                    // Adapts IBatchResult to IResults with exactly one result per queued SQL
                    // string. For 3 strings, hasNext is true for the first 3 next calls and then
                    // false, so it never returns null.
                    m_results = new IResults() {
                        /** Number of results we still have to return. */
                        int m_resultsLeftToReturn = toExecute.size();

                        @Override
                        public ExecutionResult next(IOutputConsumer outputConsumer) throws ErrorException {
                            // Reading past the end is caught only when assertions are enabled.
                            assert m_resultsLeftToReturn > 0;
                            m_resultsLeftToReturn--;
                            // ERROR and ROWCOUNT map to an error result and a row count. Any other
                            // type throws.
                            IBatchResult.ResultType type = batchResult.next();
                            switch (type) {
                                case ERROR:
                                    return new ExecutionResult(new DSIErrorResult(batchResult.getError()), false);
                                case ROWCOUNT:
                                    return new ExecutionResult(new DSISimpleRowCountResult(batchResult.getRowCount()));
                                default:
                                    throw new RuntimeException("Unexpected enum value " + type);
                            }
                        }

                        @Override
                        public Boolean hasNext() {
                            return m_resultsLeftToReturn > 0;
                        }

                        @Override
                        public void close() {
                            // Closing this wrapper closes the underlying batch result.
                            batchResult.close();
                        }
                    };
                } finally {
                    // We finished executing the batch.
                    clearBatchSqlStatements();
                }
            }
        }.execute();
    }

    /**
     * Get the parentConnection object that created this object.
     *
     * @return the SConnection object from which this statement was created.
     */
    @Override
    public SConnection getParentConnection() {
        return m_parentConnection;
    }

    /**
     * Create a BaseResultContext from the given ExecutionResult.
     *
     * @param execResult
     *        The execution result to create a pair from.
     * @return The newly created BaseResultContext from the given result.
     * @throws SQLException
     *         if an error occurs in constructing a new ResultSet
     */
    protected final BaseResultContext createResultPair(ExecutionResult execResult) throws SQLException {
        BaseResultContext pair;
        // ERROR_RESULT_SET builds an error context flagged true. Any other non-row-count,
        // non-result-set type is cast to IErrorResult and flagged false.
        if (ExecutionResultType.ROW_COUNT == execResult.getType()) {
            IRowCountResult rowCount = (IRowCountResult)execResult.getResult();
            pair = new BaseResultContext(rowCount);
        } else if (ExecutionResultType.RESULT_SET == execResult.getType()) {
            ResultSet resultSet = createResultSet(execResult);
            pair = new BaseResultContext(resultSet);
        } else if (ExecutionResultType.ERROR_RESULT_SET == execResult.getType()) {
            IErrorResult errorResult = (IErrorResult)execResult.getResult();
            pair = new BaseResultContext(errorResult, true);
        } else {
            IErrorResult errorResult = (IErrorResult)execResult.getResult();
            pair = new BaseResultContext(errorResult, false);
        }
        return pair;
    }

    /**
     * Utility method to add a result pair from the given ExecutionResult to the list of results. It is a runtime error
     * if an error occurs.
     *
     * @param execResult
     *        The execution result with which to initialize the new pair.
     */
    @Override
    protected void addResultPair(ExecutionResult execResult) {
        try {
            // addResultPair cannot throw SQLException, so it is wrapped unchecked.
            m_resultSets.add(createResultPair(execResult));
        } catch (SQLException e) {
            // Transform into an unchecked exception
            throw new RuntimeException(e);
        }
    }

    /**
     * Utility method to add the given result set to the list of results.
     *
     * @param rs
     *        The result set to add
     */
    @Override
    protected void addResultSet(ResultSet rs) {
        m_resultSets.add(new BaseResultContext(rs));
    }

    /**
     * Removes the results from the previous query, if there were any, so we can return the results from the next query.
     */
    @Override
    protected void doClearResults() {
        // finally clears m_results even if close throws, so a failed close is not retried on the
        // next clear.
        m_resultIterator = null;
        if (m_results != null) {
            try {
                m_results.close();
            } finally {
                m_results = null;
            }
        }
    }

    /**
     * Utility method to get the next result from our IDataEngine. Should only be called when it is valid.
     *
     * @return The next ExecutionResult.
     * @throws SQLException
     *         if an error occurs
     */
    @Override
    protected ExecutionResult getNextResult() throws SQLException {
        try {
            // This shouldn't be called when a result isn't available.
            assert getResultsIterator().hasNext();
            // getResultsIterator returns the same stored iterator both times, so a result cached
            // by the hasNext in the assert is still returned here.
            return getResultsIterator().next();
        } catch (ErrorException errorException) {
            throw ExceptionConverter.getInstance().toSQLException(errorException, m_warningListener, m_logger);
        }
    }

    protected void doPrepare(String sql, boolean startTransaction, final boolean isExecDirect,
            boolean isMetadataNeeded) throws SQLException {
        try {
            // The transaction is begun only when the caller asks for it.
            if (startTransaction) {
                SConnection parentConn = getParentConnection();
                parentConn.beginTransaction();
            }

            // Make sure that the warning listener's current function is STATEMENT_PREPARE.
            m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_PREPARE);

            // Prepare the query.
            final IDataEngine.PrepareParameters prepParams = new IDataEngine.PrepareParameters(doSqlNativeSqlIfNeeded(sql));
            if (isExecDirect) {
                prepParams.setDirectExecute();
            }
            // The setter is called only to turn metadata off; otherwise the PrepareParameters
            // default applies.
            if (!isMetadataNeeded) {
                prepParams.setMetadataNeeded(false);
            }
            m_queryExecutor = m_dataEngine.prepareQuery(prepParams);

        } catch (Exception ex) {
            // Any Exception, including unchecked ones, leaves here as a SQLException.
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener, m_logger);
        }
    }

    /**
     * Clean up the results from the previous execution and close the IExecution, IQueryExecutor, and IResults objects
     * from the previous execution.
     */
    protected void clearResultsFromPreviousExecution() {
        // Base results are cleared before the DSI objects behind them are closed.
        clearResults();
        closeDSIIObjects(true);
    }

    /**
     * Prepare and execute a statement that has no parameter markers, inside a {@link CancelableFunction}.
     *
     * @param sql
     *        The SQL to execute.
     * @param generatedParams
     *        The parameter generated value(s) for the execution. May be {@code null}.
     * @param throwCondition
     *        The condition that is necessary to throw an exception. Also determines whether metadata is needed when
     *        preparing.
     * @throws SQLException
     *         if an error occurs while preparing or executing the statement.
     */
    @Override
    protected void executeNoParams(String sql, final ParameterGeneratedValues generatedParams,
            final BaseThrowCondition throwCondition) throws SQLException {
        new CancelableFunction() {
            @Override
            protected void doExecute() throws ErrorException, SQLException {
                try {
                    clearResultsFromPreviousExecution();

                    // We get metadata for statements that return results or throw errors if they don't.
                    boolean isMetadataNeeded = true;
                    // BaseThrowCondition.None skips metadata when preparing; every other condition
                    // requests it.
                    if (BaseThrowCondition.None == throwCondition) {
                        isMetadataNeeded = false;
                    }

                    // Arguments: begin a transaction and prepare for direct execution.
                    doPrepare(sql, true, true, isMetadataNeeded);

                    // If we have been canceled, don't continue execution.
                    if (isCanceled()) {
                        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.OPERATION_CANCELED,
                                m_warningListener, ExceptionType.TRANSIENT);
                    }

                    // The statement should not have any parameter markers.
                    if (m_queryExecutor.getNumParams() != 0) {
                        // The number of parameter markers is known only after preparing, so the
                        // check comes here.
                        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_STMT_PARAM,
                                m_warningListener, ExceptionType.DEFAULT);
                    }

                    // Check to see if this execution should be disallowed.
                    checkCondition(sql, throwCondition);

                    // Change the current function before executing the query.
                    m_warningListener.setCurrentFunction(FunctionID.STATEMENT_EXECUTE);

                    // m_queryExecutor is created. Start the execution of the query.
                    synchronized (m_cancelLock) {
                        // 1 = batch size.
                        // null = batch ID list; we only have one row in our batch so this isn't needed.
                        m_execution = m_queryExecutor.startNewExecution(1L, null);
                    }

                    // Add the statement as the first and only row of the batch.
                    m_execution.addBatch();

                    // A new NoParamsOutputConsumer is used for this call, while later reads
                    // through getResultsIterator use getOutputConsumer.
                    m_results = m_execution.execute(generatedParams, new NoParamsOutputConsumer());

                    // The execution is complete.
                    assert m_results != null;
                } catch (Exception exception) {
                    // On any failure, every DSI object is closed, including the executor just
                    // prepared, before the error is rethrown.
                    closeDSIIObjects(true);
                    throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
                }
            }
        }.execute();
    }

    /**
     *
     * Create a ResultSet from a given IResultSet object. The given updatable flag is used to create an updatable or
     * read-only ResultSet.
     *
     * @param internalResultSet
     *        The IResultSet to wrap in the new ResultSet.
     * @param updatable
     *        If true, create an updatable ResultSet.
     * @param fetchSize
     *        The fetch size to set on the new ResultSet.
     * @return A new {@link ResultSet}.
     * @throws SQLException
     *         If a new ResultSet cannot be created.
     */
    @Override
    protected ResultSet createResultSet(IResultSet internalResultSet, boolean updatable, int fetchSize)
            throws SQLException {
        // The fetch size is applied after the factory builds the result set.
        ResultSet resultSet = m_parentConnection.getJDBCObjectFactory().newResultSet(this, internalResultSet,
                updatable, getLogger());
        resultSet.setFetchSize(fetchSize);
        return resultSet;
    }
}
