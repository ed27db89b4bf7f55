/*
 * Runs JDBC statement calls over a DSI statement and tracks what each execution returns. Each
 * execute call hands the SQL to a subclass hook that prepares and runs it. The results are then
 * pulled one at a time into a list of result contexts, and the last entry is the current result.
 * The driver's state machine mode decides whether executeQuery and executeUpdate reject the wrong
 * kind of result, and whether they check after the prepare, after execution, or never. Batch
 * results are turned into long update counts, and any errors become one chained
 * BatchUpdateException. Query timeouts run on one shared daemon timer that cancels under
 * m_cancelLock, and close-on-completion closes the statement when its last result set closes.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.impl.DSIStatement;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.interfaces.IJDBCStatement;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Base of the JDBC statements, generic in the DSI result set type R its results wrap (the classic
 * or the future IResultSet). It holds the state every statement shares (open/closed, cancel flags,
 * batch SQL, the list of results moved to, statement options) and implements java.sql.Statement on
 * top of the hooks a subclass supplies: how a statement is prepared and executed, how results are
 * iterated and how a DSI result set becomes a ResultSet.
 * <p>
 * Results: every result moved to is kept as a {@link BaseResultContext} in {@link #getResultsets()},
 * the current result being the last one.
 */
public abstract class BaseStatement<R> implements IJDBCStatement, IResultSetParent
{
    /**
     * When an execution must be refused because its first result is not of the kind the caller
     * asked for.
     */
    public enum BaseThrowCondition
    {
        /** Any result is accepted. */
        None,

        /** The first result must be a result set (executeQuery). */
        ResultSetExpected,

        /** The first result must not be a result set (executeUpdate). */
        RowCountExpected
    }

    /**
     * How the entries of a batch map to the results it returns.
     */
    public enum BaseBatchType
    {
        /** One statement run with several parameter sets. */
        MULTI_PARAM_SET,

        /** Several statements, one result each. */
        MULTI_STATEMENT
    }

    /**
     * One result of an execution: a result set, a row count or an error standing in for either.
     */
    protected static class BaseResultContext
    {
        /**
         * Set only by the result set constructor; it is null for row count and error results, so
         * close() and closeIfAllResultSetsClosed skip those.
         */
        private final ResultSet m_resultSet;

        /**
         * Set only by the row count constructor; getRowCount uses it being null to report -1 for
         * both result sets and errors.
         */
        private final IRowCountResult m_rowCount;

        /**
         * Its presence alone marks an error context, whatever m_isResultSet says.
         */
        private final IErrorResult m_error;

        /**
         * For an error, this records which kind of result the error replaces. As a result,
         * getResultSet throws it while getUpdateCount returns -1 for it.
         */
        private final boolean m_isResultSet;

        /**
         * A result set result.
         *
         * @param resultSet The result set.
         */
        public BaseResultContext(ResultSet resultSet)
        {
            m_resultSet = resultSet;
            m_rowCount = null;
            m_error = null;
            m_isResultSet = true;
        }

        /**
         * A row count result.
         *
         * @param rowCount The row count.
         */
        public BaseResultContext(IRowCountResult rowCount)
        {
            m_resultSet = null;
            m_rowCount = rowCount;
            m_error = null;
            m_isResultSet = false;
        }

        /**
         * An error result.
         *
         * @param error The error.
         * @param isResultSet Whether the error stands in for a result set (else a row count).
         */
        public BaseResultContext(IErrorResult error, boolean isResultSet)
        {
            // Both payloads stay null, so only isError() tells this context apart; getRowCount
            // reports -1 for it and close() does nothing.
            m_resultSet = null;
            m_rowCount = null;
            m_error = error;
            m_isResultSet = isResultSet;
        }

        /**
         * @return Whether this result is (or stands in for) a result set.
         */
        public boolean isResultSet()
        {
            return m_isResultSet;
        }

        /**
         * @return Whether this result is an error.
         */
        public boolean isError()
        {
            return null != m_error;
        }

        /**
         * @return The error of this result, or null.
         */
        public IErrorResult getError()
        {
            return m_error;
        }

        /**
         * @return The result set of this result, or null.
         */
        public ResultSet getResultSet()
        {
            return m_resultSet;
        }

        /**
         * @return The row count result of this result, or null.
         */
        public IRowCountResult getRowCountResult()
        {
            return m_rowCount;
        }

        /**
         * The row count of this result: -1 for a result set or an error, 0 for a row count result
         * that carries no count.
         *
         * @return The row count.
         * @throws ErrorException If the count cannot be read.
         */
        public long getRowCount() throws ErrorException
        {
            if (null == m_rowCount)
            {
                return -1;
            }
            // A row count result without a count reports 0 rather than -1. Callers therefore see
            // an update that touched no rows, not the end of the results.
            return m_rowCount.hasRowCount() ? m_rowCount.getRowCount() : 0;
        }

        /**
         * Closes the result set of this result, if any.
         *
         * @throws SQLException If the result set cannot be closed.
         */
        public void close() throws SQLException
        {
            // Row count and error contexts hold nothing to release, so close may be called on
            // every context in the list, including ones already closed.
            if (null != m_resultSet)
            {
                m_resultSet.close();
            }
        }
    }

    /** State machine mode (driver property 36): the first result is checked after execution. */
    public static final long STATE_MACHINE_CHECK_AFTER_EXECUTE = 0;

    /** State machine mode: checked before execution from what the prepare reported, and after it. */
    public static final long STATE_MACHINE_CHECK_AFTER_PREPARE = 1;

    /** State machine mode: never checked. */
    public static final long STATE_MACHINE_NO_CHECK = 2;

    /** Leading keyword of an INSERT, after white space and comments. */
    private static final Pattern s_insertPattern = Pattern.compile(
        "\\A(?:\\s|--[^\\n\\r]*(?:[\\n\\r]|\\z)|/\\*.*?\\*/|\\()*INSERT\\b",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Timer running the query timeouts of all statements. */
    private static Timer s_timeoutTimer = null;

    /** Lock guarding m_isCanceled, m_isInCancelableFunction and the DSI objects swapped under it. */
    protected final Object m_cancelLock = new Object();

    /** Whether the running cancelable function has been canceled. */
    protected boolean m_isCanceled = false;

    /** Whether a cancelable function is running. */
    protected boolean m_isInCancelableFunction = false;

    /** The listener collecting the warnings of this statement. */
    protected final SWarningListener m_warningListener;

    /** The logger of this statement. */
    protected final ILogger m_logger;

    /** The DSI statement. */
    protected final IStatement m_statement;

    /** The JDBC level of this statement, set by the versioned subclasses. */
    protected JDBCVersion m_jdbcVersion = JDBCVersion.JDBC4;

    /** Whether the statement closes itself once its result sets are closed. */
    protected boolean m_closeOnCompletion = false;

    /** Whether escape processing is on for this statement. */
    protected boolean m_escapeProcessingEnabled = true;

    /** The generated values asked for with the next execution, may be null. */
    protected ParameterGeneratedValues m_generatedParams = null;

    /** The state machine mode read from the driver (STATE_MACHINE_*). */
    protected long m_stateMachineMode;

    /** The connection that created this statement. */
    private final SConnection m_connection;

    /** The result set concurrency of this statement. */
    private final int m_concurrency;

    /** The SQL statements added with addBatch(String). */
    private final List<String> m_batchSqlStatements = new ArrayList<String>();

    /**
     * Volatile because isClosed and onResultSetClosed read it without holding the statement lock.
     * Only close sets it, and nothing here clears it again.
     */
    private volatile boolean m_isClosed = false;

    /** True once getMoreResults found no further result. */
    private boolean m_hasNoMoreResults = false;

    /** Set while this statement closes its own result sets, so their callbacks are ignored. */
    private volatile boolean m_isClosingResults = false;

    /**
     * Passed to each ResultSet built by createResultSet(ExecutionResult). setFetchSize rejects
     * negatives, so it stays at 0 or above.
     */
    private int m_fetchSize = 0;

    /**
     * Only stored and returned here; setFetchDirection admits FETCH_FORWARD, FETCH_REVERSE and
     * FETCH_UNKNOWN.
     */
    private int m_fetchDirection = ResultSet.FETCH_FORWARD;

    /**
     * Only stored and returned here; setMaxFieldSize rejects negative values.
     */
    private int m_maxFieldSize = 0;

    /**
     * Seconds. A value of 0 means no timeout, because startQueryTimer schedules nothing for 0 or
     * less.
     */
    private int m_queryTimeout = 0;

    /**
     * getCursorName(ResultSet) returns it for every result set, whatever its argument; it is null
     * until setCursorName is called.
     */
    private String m_cursorName = null;

    /**
     * Starts true for prepared statements and false otherwise, as set in the constructor;
     * setPoolable may change it later.
     */
    private boolean m_isPoolable;

    /** The generated keys of the last execution. */
    private IResultSet m_lastGeneratedResult = null;

    /** The timeout task of the running execution, if any. */
    private TimerTask m_timeoutTask = null;

    /** Whether the running execution was canceled by its query timeout. */
    private boolean m_isTimedOut = false;

    /**
     * Creates the statement.
     *
     * @param connection The connection that created this statement.
     * @param statement The DSI statement.
     * @param concurrency The result set concurrency (ResultSet.CONCUR_*).
     * @throws SQLException If the statement cannot be set up.
     */
    protected BaseStatement(SConnection connection, IStatement statement, int concurrency) throws SQLException
    {
        m_connection = connection;
        m_statement = statement;
        m_concurrency = concurrency;
        // The logger is taken from the DSI statement, so this object and the DSI statement log
        // through the same ILogger.
        m_logger = statement.getLog();
        // The instanceof test uses the runtime class. Any subclass that also implements
        // PreparedStatement therefore starts poolable, and a plain statement does not.
        m_isPoolable = (this instanceof PreparedStatement);
        // The listener is registered with the DSI statement so the warnings it posts come back
        // through getWarnings. Its locale follows the DSI connection so the messages it builds use
        // that locale.
        m_warningListener = new SWarningListener(DSIDriverSingleton.getInstance().getMessageSource(), null);
        m_warningListener.setLocale(connection.getDSIConnection().getLocale());
        statement.registerWarningListener(m_warningListener);
        // Read once per statement, so a later change to the driver property does not affect
        // statements already created. Any failure reading it falls back to checking after
        // execution.
        m_stateMachineMode = readDriverLong(DSIDriver.PROP_STATE_MACHINE_MODE, STATE_MACHINE_CHECK_AFTER_EXECUTE);
    }

    ////////////////////////////////
    // Hooks

    /**
     * Wraps a DSI result set in a ResultSet.
     *
     * @param internalResultSet The DSI result set.
     * @param updatable Whether the result set is updatable.
     * @param fetchSize The fetch size to give it.
     * @return The new ResultSet.
     * @throws SQLException If it cannot be created.
     */
    protected abstract ResultSet createResultSet(R internalResultSet, boolean updatable, int fetchSize)
        throws SQLException;

    /**
     * Cancels the running execution in the DSI layer. Called under m_cancelLock.
     *
     * @throws ErrorException If the DSI layer fails.
     */
    protected abstract void doCancel() throws ErrorException;

    /**
     * Releases the DSI objects of this statement.
     */
    protected abstract void doClose();

    /**
     * Drops the pending results of the last execution.
     */
    protected abstract void doClearResults();

    /**
     * @return The results moved to so far; the current one is the last.
     */
    protected abstract List<? extends BaseResultContext> getResultsets();

    /**
     * @return Whether the last execution has results not moved to yet.
     */
    protected abstract boolean hasNextResult();

    /**
     * @return The iterator over the results of the last execution, or null without one.
     * @throws ErrorException If the results cannot be read.
     */
    protected abstract Iterator<ExecutionResult> getResultsIterator() throws ErrorException;

    /**
     * @return The next result of the last execution; only called when {@link #hasNextResult()}.
     * @throws SQLException If it cannot be read.
     */
    protected abstract ExecutionResult getNextResult() throws SQLException;

    /**
     * Adds a context for the given result to {@link #getResultsets()}.
     *
     * @param execResult The result.
     */
    protected abstract void addResultPair(ExecutionResult execResult);

    /**
     * Adds a context for the given result set to {@link #getResultsets()}.
     *
     * @param rs The result set.
     */
    protected abstract void addResultSet(ResultSet rs);

    /**
     * Runs the SQL added with addBatch(String); the results are then read through
     * {@link #getResultsIterator()}, one per statement.
     *
     * @throws SQLException If the batch cannot run.
     * @throws BatchUpdateException If an entry fails.
     */
    protected abstract void executeAnyBatch() throws SQLException, BatchUpdateException;

    /**
     * Prepares and executes SQL without parameter markers.
     *
     * @param sql The SQL.
     * @param generatedParams The generated values asked for, may be null.
     * @param throwCondition The condition checked after the prepare.
     * @throws SQLException If it fails.
     */
    protected abstract void executeNoParams(
        String sql,
        ParameterGeneratedValues generatedParams,
        BaseThrowCondition throwCondition) throws SQLException;

    /**
     * @return The connection that created this statement.
     */
    @Override
    public abstract SConnection getParentConnection();

    /**
     * Tells, before execution, whether the prepared statement is known to return a result set.
     * Used by {@link #checkCondition(String, BaseThrowCondition)}.
     *
     * @return TRUE or FALSE when known from the prepare, null when unknown.
     * @throws ErrorException If the prepare results cannot be read.
     */
    protected Boolean isResultSetExpectedFromPrepare() throws ErrorException
    {
        // Returning unknown makes checkCondition skip its check. In CHECK_AFTER_PREPARE mode, the
        // only check left is then the one after execution, unless a subclass overrides this.
        return null;
    }

    /**
     * Creates the ResultSet of the generated keys of the last execution. Not supported unless a
     * subclass wraps the DSI generated-keys result set.
     *
     * @param generatedResult The generated-keys result set of the last execution.
     * @return The ResultSet.
     * @throws SQLException If not supported or it cannot be created.
     */
    protected ResultSet createGeneratedKeysResultSet(IResultSet generatedResult) throws SQLException
    {
        // Every getGeneratedKeys call reaches this, even when the last execution produced no keys,
        // unless a subclass overrides it.
        throw ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    ////////////////////////////////
    // Helpers for subclasses

    /**
     * @return The logger of this statement.
     */
    public ILogger getLogger()
    {
        return m_logger;
    }

    /**
     * @return The warning listener of this statement.
     */
    @Override
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * Throws if this statement or its connection is closed.
     *
     * @throws SQLException If closed.
     */
    protected void checkIfOpen() throws SQLException
    {
        // The statement flag is tested first, so a closed statement reports STATEMENT_CLOSED even
        // when its connection is closed as well.
        if (m_isClosed)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.STATEMENT_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        // A statement that is still open on a closed connection is refused too, so every guarded
        // call fails once the connection goes.
        if (getParentConnection().isClosed())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT_CONNECTION);
        }
    }

    /**
     * Throws if the SQL is null.
     *
     * @param sql The SQL.
     * @throws SQLException If null.
     */
    protected void checkIfNullSQL(String sql) throws SQLException
    {
        if (null == sql)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NULL_SQL_STRING, m_warningListener, ExceptionType.DEFAULT);
        }
    }

    /**
     * @return Whether result sets of this statement are updatable.
     */
    protected final boolean isUpdatable()
    {
        // Any concurrency other than CONCUR_UPDATABLE gives read-only result sets, including
        // values that are not CONCUR_* constants.
        return ResultSet.CONCUR_UPDATABLE == m_concurrency;
    }

    /**
     * Wraps the result set of the given result.
     *
     * @param execResult A RESULT_SET result.
     * @return The ResultSet.
     * @throws SQLException If it cannot be created.
     */
    @SuppressWarnings("unchecked")
    protected ResultSet createResultSet(ExecutionResult execResult) throws SQLException
    {
        // The cast to R is unchecked because of erasure. A result of another type is only caught
        // when the subclass's createResultSet actually uses it.
        return createResultSet((R) execResult.getResult(), isUpdatable(), m_fetchSize);
    }

    /**
     * Closes the result sets of the previous execution and drops its pending results.
     */
    protected void clearResults()
    {
        List<? extends BaseResultContext> results = getResultsets();
        // While the flag is set, onResultSetClosed ignores the callbacks these closes trigger.
        // This stops close-on-completion from closing the statement partway through clearing; the
        // finally block resets it even if clearing throws.
        m_isClosingResults = true;
        try
        {
            for (BaseResultContext context : results)
            {
                try
                {
                    // A failure to close one result set is logged and the loop continues, so the
                    // remaining result sets are still closed and the list is still emptied.
                    context.close();
                }
                catch (SQLException e)
                {
                    LogUtilities.logError(e, m_logger);
                }
            }
            // The list is emptied only after every context has been closed, so getCurrentResult
            // finds no leftover current result from the previous execution.
            results.clear();
        }
        finally
        {
            m_isClosingResults = false;
        }
        // Resetting these lets the next execution's getMoreResults and getGeneratedKeys start
        // fresh. Without it, they would see the previous execution's end state or keys.
        m_hasNoMoreResults = false;
        m_lastGeneratedResult = null;
        // The subclass hook runs last, after the shared state is reset, to drop the results it has
        // not yet moved to.
        doClearResults();
    }

    /**
     * @return The SQL added with addBatch(String).
     */
    protected List<String> getBatchSqlStatements()
    {
        // Returns a copy, so a caller can change the returned list without touching the stored
        // batch, and later addBatch calls do not change it either.
        return new ArrayList<String>(m_batchSqlStatements);
    }

    /**
     * Forgets the SQL added with addBatch(String).
     */
    protected void clearBatchSqlStatements()
    {
        m_batchSqlStatements.clear();
    }

    /**
     * Applies escape processing to the SQL when it is on for the statement and the driver.
     *
     * @param sql The SQL.
     * @return The SQL to send.
     * @throws SQLException If the escapes cannot be processed.
     */
    protected String doSqlNativeSqlIfNeeded(String sql) throws SQLException
    {
        // Both the statement's flag and the driver property must allow escape processing. The
        // property counts as on when it is missing or cannot be read, and any stored value other
        // than 1 turns it off.
        if (m_escapeProcessingEnabled && (1 == readDriverLong(DSIDriver.PROP_ESCAPE_PROCESSING, 1)))
        {
            return getParentConnection().nativeSQL(sql);
        }
        return sql;
    }

    /**
     * @param sql The SQL.
     * @return Whether the SQL is an INSERT.
     */
    protected boolean isInsertStatement(String sql)
    {
        return (null != sql) && s_insertPattern.matcher(sql).find();
    }

    /**
     * Throw condition for a call in the given state machine mode.
     *
     * @param stateMachineMode The mode (STATE_MACHINE_*).
     * @param expectResultSet Whether a result set is expected.
     * @param isAfterPrepare Whether the check runs after the prepare (else after the execution).
     * @param isExplicitRequest Whether the caller asked for one kind of result (executeQuery,
     *        executeUpdate); execute() accepts any result.
     * @return The condition.
     */
    protected static BaseThrowCondition GetThrowCondition(
        long stateMachineMode,
        boolean expectResultSet,
        boolean isAfterPrepare,
        boolean isExplicitRequest)
    {
        // execute() passes isExplicitRequest as false, and NO_CHECK mode turns off every check.
        // For example, executeQuery in CHECK_AFTER_EXECUTE mode gets None after the prepare and
        // ResultSetExpected after execution, while CHECK_AFTER_PREPARE gives ResultSetExpected at
        // both points.
        if (!isExplicitRequest || (STATE_MACHINE_NO_CHECK == stateMachineMode))
        {
            return BaseThrowCondition.None;
        }
        // Only CHECK_AFTER_PREPARE checks at the prepare stage. The after-execution check applies
        // in both remaining modes.
        if (isAfterPrepare && (STATE_MACHINE_CHECK_AFTER_PREPARE != stateMachineMode))
        {
            return BaseThrowCondition.None;
        }
        return expectResultSet ? BaseThrowCondition.ResultSetExpected : BaseThrowCondition.RowCountExpected;
    }

    /**
     * @param stateMachineMode The mode.
     * @param isQuery Whether a result set is expected.
     * @return The condition checked on the first result after execution.
     */
    protected static BaseThrowCondition GetThrowConditionForAfterExecute(long stateMachineMode, boolean isQuery)
    {
        return GetThrowCondition(stateMachineMode, isQuery, false, true);
    }

    /**
     * @param stateMachineMode The mode.
     * @param isQuery Whether a result set is expected.
     * @return The condition checked after the prepare.
     */
    protected static BaseThrowCondition GetThrowConditionForAfterPrepare(long stateMachineMode, boolean isQuery)
    {
        return GetThrowCondition(stateMachineMode, isQuery, true, true);
    }

    /**
     * Checks, after the prepare, that the statement may run under the given condition.
     *
     * @param sql The SQL, for the message.
     * @param throwCondition The condition.
     * @throws SQLException If the statement must not run.
     */
    protected void checkCondition(String sql, BaseThrowCondition throwCondition) throws SQLException
    {
        // With None, isResultSetExpectedFromPrepare is never called, so the prepare results are
        // read only when a check is wanted.
        if (BaseThrowCondition.None == throwCondition)
        {
            return;
        }
        Boolean isResultSet;
        try
        {
            isResultSet = isResultSetExpectedFromPrepare();
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        // When the answer is unknown, execution goes ahead. A wrong kind of result is then caught
        // after execution by checkAndMoveToNextResult.
        if (null != isResultSet)
        {
            throwIfConditionNotMet(sql, throwCondition, isResultSet);
        }
    }

    /**
     * Each condition rejects only the opposite kind, so None never throws. For example,
     * RowCountExpected with a result set throws RESULTSET_RETURNED, with the SQL placed in the
     * message.
     */
    private void throwIfConditionNotMet(String sql, BaseThrowCondition condition, boolean isResultSet)
        throws SQLException
    {
        if ((BaseThrowCondition.ResultSetExpected == condition) && !isResultSet)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NO_RESULTSET_GENERATED, m_warningListener, ExceptionType.DATA, sql);
        }
        if ((BaseThrowCondition.RowCountExpected == condition) && isResultSet)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.RESULTSET_RETURNED, m_warningListener, ExceptionType.DATA, sql);
        }
    }

    /**
     * Moves to the next result of the last execution and checks it against the condition.
     *
     * @param sql The SQL, for the message.
     * @param throwCondition The condition.
     * @return The result, or null when there is none and none was required.
     * @throws SQLException If the result breaks the condition or cannot be read.
     */
    protected ExecutionResult checkAndMoveToNextResult(String sql, BaseThrowCondition throwCondition)
        throws SQLException
    {
        // When there is no result at all, any condition other than None fails with
        // NO_RESULTS_RETURNED. Without a condition, the caller gets null and decides for itself.
        if (!hasNextResult())
        {
            if (BaseThrowCondition.None != throwCondition)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.NO_RESULTS_RETURNED, m_warningListener, ExceptionType.DATA, sql);
            }
            return null;
        }

        ExecutionResult result = getNextResult();
        if (null == result)
        {
            // A null result is returned without being recorded, so the current result stays as it
            // was.
            return null;
        }
        // The result is recorded before it is checked. If the check then throws, it is still the
        // current result, and clearResults later closes any result set it holds.
        addResultPair(result);
        // Each result moved to here replaces the keys of the one before it, even with null, so
        // getGeneratedKeys only ever sees the latest result's keys.
        m_lastGeneratedResult = result.getGeneratedResult();

        ExecutionResultType type = result.getType();
        // Error results are not checked against the condition here. Callers throw their own error
        // through throwIfErrorResult instead, which gives a more precise message.
        if ((ExecutionResultType.RESULT_SET == type) || (ExecutionResultType.ROW_COUNT == type))
        {
            throwIfConditionNotMet(sql, throwCondition, ExecutionResultType.RESULT_SET == type);
        }
        return result;
    }

    /**
     * Throws the error carried by an error result.
     *
     * @param execResult The result, may be null.
     * @param allowErrorResultSet Whether an error standing in for a result set is left for
     *        getResultSet to throw.
     * @throws SQLException The error.
     */
    protected void throwIfErrorResult(ExecutionResult execResult, boolean allowErrorResultSet) throws SQLException
    {
        // A null result means nothing was returned, which is not an error in itself.
        if (null == execResult)
        {
            return;
        }
        ExecutionResultType type = execResult.getType();
        // An error that replaces a row count always throws. One that replaces a result set throws
        // only when that is not allowed; otherwise it stays current, getResultSet throws it later,
        // and execute() and getMoreResults can still report true.
        if ((ExecutionResultType.ERROR_ROW_COUNT == type)
            || (!allowErrorResultSet && (ExecutionResultType.ERROR_RESULT_SET == type)))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                ((IErrorResult) execResult.getResult()).getError(), m_warningListener, m_logger);
        }
    }

    /**
     * Executes SQL that must return a row count.
     *
     * @param sql The SQL.
     * @return The row count.
     * @throws SQLException If it fails or returns a result set.
     */
    protected long executeAnyUpdate(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        checkIfOpen();
        checkIfNullSQL(sql);

        // The values stored by setGeneratedValues go with this execution, unlike executeQuery,
        // which passes null.
        executeNoParams(sql, m_generatedParams, GetThrowConditionForAfterPrepare(m_stateMachineMode, false));
        ExecutionResult result =
            checkAndMoveToNextResult(sql, GetThrowConditionForAfterExecute(m_stateMachineMode, false));
        // No result counts as 0 rows affected. This happens when nothing came back and no check
        // required a result, or when the next result was null.
        if (null == result)
        {
            return 0;
        }
        throwIfErrorResult(result, false);
        // When the mode did no check, a result set reaches this point and is refused with
        // NO_ROWCOUNT_GENERATED. It has already been recorded as the current result by then.
        if (ExecutionResultType.ROW_COUNT != result.getType())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NO_ROWCOUNT_GENERATED, m_warningListener, ExceptionType.DATA, sql);
        }
        IRowCountResult rowCount = (IRowCountResult) result.getResult();
        try
        {
            // A count the DSI layer does not report becomes 0, matching
            // BaseResultContext.getRowCount.
            return rowCount.hasRowCount() ? rowCount.getRowCount() : 0;
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return The row count of the current result, -1 when it is a result set or there is none.
     * @throws SQLException If closed or the count cannot be read.
     */
    protected long getAnyUpdateCount() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        BaseResultContext current = getCurrentResult();
        // -1 covers no current result, a result set, and an error of either kind. An error that
        // replaces a row count is thrown when it is moved to, not here.
        if (null == current || current.isResultSet() || current.isError())
        {
            return -1;
        }
        try
        {
            return current.getRowCount();
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Sets the maximum number of rows of the result sets (0 = no limit).
     *
     * @param max The maximum.
     * @throws SQLException If negative or closed.
     */
    protected void setAnyMaxRows(long max) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, max);
        checkIfOpen();
        // 0 is allowed and means no limit. For example, -1 throws INVALID_MAX_ROW with "-1" in the
        // message.
        if (0 > max)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_MAX_ROW, m_warningListener, ExceptionType.DEFAULT, String.valueOf(max));
        }
        try
        {
            // The limit lives as a 64-bit property on the DSI statement, not in a field.
            // getAnyMaxRows reads it back from there, and any DSI failure becomes an SQLException.
            m_statement.setProperty(DSIStatement.PROP_MAX_ROWS, new Variant(Variant.TYPE_INT64, Long.valueOf(max)));
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return The maximum number of rows of the result sets (0 = no limit).
     * @throws SQLException If closed.
     */
    protected long getAnyMaxRows() throws SQLException
    {
        checkIfOpen();
        try
        {
            Variant value = m_statement.getProperty(DSIStatement.PROP_MAX_ROWS);
            // A property that was never set reads as 0, meaning no limit.
            return (null == value) ? 0 : value.getLong();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Turns the results of a batch into update counts; throws a BatchUpdateException if an entry
     * failed.
     *
     * @param results The results of the batch, may be null when nothing was executed.
     * @param conversionErrors One entry per parameter set, non-null where the set was not sent
     *        because its parameters could not be converted (an SQLException is chained into the
     *        BatchUpdateException); empty when every set was sent.
     * @param batchType How entries map to results.
     * @return The update counts.
     * @throws SQLException If the results cannot be read.
     * @throws BatchUpdateException If an entry failed.
     */
    protected long[] processLargeBatchResults(
        Iterator<ExecutionResult> results,
        List<?> conversionErrors,
        BaseBatchType batchType) throws SQLException, BatchUpdateException
    {
        List<SQLException> errors = new ArrayList<SQLException>();
        List<Long> sentCounts = new ArrayList<Long>();

        if (BaseBatchType.MULTI_PARAM_SET == batchType)
        {
            // numSent counts the parameter sets actually sent, that is, those whose conversion
            // error entry is null.
            int numSent = 0;
            for (Object error : conversionErrors)
            {
                if (null == error)
                {
                    ++numSent;
                }
            }
            // An empty list means every set was sent. The -1 marker tells distributeParamSetCounts
            // to take the results exactly as they come.
            if (conversionErrors.isEmpty())
            {
                numSent = -1;
            }
            readBatchResults(results, sentCounts, errors);
            // For example, take five sets where the third failed conversion, so numSent is 4. Four
            // results give those four counts; one result gives four SUCCESS_NO_INFO, or four
            // EXECUTE_FAILED if any error was read.
            long[] sent = distributeParamSetCounts(sentCounts, errors, numSent);
            if (conversionErrors.isEmpty())
            {
                return finishBatch(sent, errors);
            }

            // With conversion errors, the counts are rebuilt with one slot per parameter set. Sent
            // sets take the next sent count in order and unsent sets get EXECUTE_FAILED; for sets
            // [ok, bad, ok] and sent counts [3, 5], the result is [3, EXECUTE_FAILED, 5].
            long[] counts = new long[conversionErrors.size()];
            int next = 0;
            for (int i = 0; i < counts.length; ++i)
            {
                Object error = conversionErrors.get(i);
                if (null == error)
                {
                    // The bound check keeps a short sent array from being read out of range; any
                    // remaining sent sets get SUCCESS_NO_INFO.
                    counts[i] = (next < sent.length) ? sent[next++] : Statement.SUCCESS_NO_INFO;
                }
                else
                {
                    counts[i] = Statement.EXECUTE_FAILED;
                    // An SQLException entry is chained as it is. Any other non-null entry adds a
                    // generic CONVERSION_ERROR_INPUT_PARAM error naming its 1-based set number,
                    // but only while no error has been collected yet; the batch fails either way.
                    if (error instanceof SQLException)
                    {
                        errors.add((SQLException) error);
                    }
                    else if (errors.isEmpty())
                    {
                        errors.add(ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.CONVERSION_ERROR_INPUT_PARAM, m_warningListener, ExceptionType.DATA,
                            String.valueOf(i + 1)));
                    }
                }
            }
            return finishBatch(counts, errors);
        }

        // With MULTI_STATEMENT, each result read is one entry, so the array holds exactly as many
        // counts as there were results, in order.
        readBatchResults(results, sentCounts, errors);
        long[] counts = new long[sentCounts.size()];
        for (int i = 0; i < counts.length; ++i)
        {
            counts[i] = sentCounts.get(i);
        }
        return finishBatch(counts, errors);
    }

    /**
     * As {@link #processLargeBatchResults}, with the counts narrowed to int.
     *
     * @param results The results of the batch, may be null.
     * @param conversionErrors See processLargeBatchResults.
     * @param batchType How entries map to results.
     * @return The update counts.
     * @throws SQLException If the results cannot be read.
     * @throws BatchUpdateException If an entry failed.
     */
    protected int[] processBatchResults(
        Iterator<ExecutionResult> results,
        List<?> conversionErrors,
        BaseBatchType batchType) throws SQLException, BatchUpdateException
    {
        try
        {
            // The long counts are narrowed by toIntCounts. On failure the exception is rebuilt
            // from narrowed counts, so a failing call reports counts the same way a successful one
            // would.
            return toIntCounts(processLargeBatchResults(results, conversionErrors, batchType));
        }
        catch (BatchUpdateException e)
        {
            BatchUpdateException narrowed = new BatchUpdateException(
                e.getMessage(), e.getSQLState(), e.getErrorCode(), toIntCounts(e.getLargeUpdateCounts()), e.getCause());
            // Only the first chained exception is copied across, because that exception already
            // links to the rest of the chain.
            narrowed.setNextException(e.getNextException());
            throw narrowed;
        }
    }

    /**
     * Builds the BatchUpdateException of a failed batch: the first error is the message, the
     * others are chained.
     *
     * @param errors The errors, at least one.
     * @param counts The update counts.
     * @return The exception.
     */
    protected static BatchUpdateException largeBatchException(List<SQLException> errors, long[] counts)
    {
        // An empty list gives a BatchUpdateException with no message, state or cause, but it still
        // carries the counts.
        SQLException first = errors.isEmpty() ? null : errors.get(0);
        BatchUpdateException exception;
        if (null == first)
        {
            exception = new BatchUpdateException((String) null, null, 0, counts, null);
        }
        else
        {
            exception = new BatchUpdateException(
                first.getMessage(), first.getSQLState(), first.getErrorCode(), counts, first);
        }
        // The loop chains every error, including the first, which is also the cause, so
        // getNextException starts with the first error.
        for (SQLException error : errors)
        {
            exception.setNextException(error);
        }
        return exception;
    }

    /**
     * The counts go into the exception, so a caller that gets no return value can still see which
     * entries failed.
     */
    private long[] finishBatch(long[] counts, List<SQLException> errors) throws BatchUpdateException
    {
        if (!errors.isEmpty())
        {
            throw largeBatchException(errors, counts);
        }
        return counts;
    }

    private void readBatchResults(Iterator<ExecutionResult> results, List<Long> counts, List<SQLException> errors)
        throws SQLException
    {
        // A null iterator means nothing was run, so both lists stay empty and the caller produces
        // an empty count array.
        if (null == results)
        {
            return;
        }
        try
        {
            while (results.hasNext())
            {
                ExecutionResult result = results.next();
                if (null == result)
                {
                    // A null entry ends the reading, and any results after it are ignored.
                    break;
                }
                switch (result.getType())
                {
                    case ROW_COUNT:
                    {
                        IRowCountResult rowCount = (IRowCountResult) result.getResult();
                        // A count the DSI layer does not report becomes SUCCESS_NO_INFO here,
                        // unlike executeUpdate, which reports 0.
                        counts.add(rowCount.hasRowCount() ? rowCount.getRowCount() : Statement.SUCCESS_NO_INFO);
                        break;
                    }
                    case ERROR_ROW_COUNT:
                    case ERROR_RESULT_SET:
                    {
                        // Both error kinds mark the entry as failed and reading continues, so one
                        // failure does not hide the counts of later entries.
                        counts.add((long) Statement.EXECUTE_FAILED);
                        errors.add(ExceptionConverter.getInstance().toSQLException(
                            ((IErrorResult) result.getResult()).getError(), m_warningListener, m_logger));
                        break;
                    }
                    default:
                    {
                        // A batch entry must not return a result set.
                        counts.add((long) Statement.EXECUTE_FAILED);
                        // The empty string fills the message's SQL slot, since the entry's SQL is
                        // not available at this point.
                        errors.add(ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.RESULTSET_RETURNED, m_warningListener, ExceptionType.DATA, ""));
                        break;
                    }
                }
            }
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        catch (RuntimeException e)
        {
            // Iterator methods cannot throw checked exceptions, so an ErrorException may arrive
            // wrapped. It is unwrapped and converted, while any other runtime exception passes
            // through unchanged.
            if (e.getCause() instanceof ErrorException)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    (ErrorException) e.getCause(), m_warningListener, m_logger);
            }
            throw e;
        }
    }

    /**
     * Spreads the results of a statement run with several parameter sets over those sets: one
     * result per set is taken as is; otherwise each set gets SUCCESS_NO_INFO (or EXECUTE_FAILED
     * when the execution failed).
     */
    private static long[] distributeParamSetCounts(List<Long> resultCounts, List<SQLException> errors, int numSent)
    {
        // This also covers numSent 0 with no results, which gives an empty array. Any mismatch
        // between the result count and numSent falls to the uniform fill below.
        if ((numSent < 0) || (resultCounts.size() == numSent))
        {
            long[] counts = new long[resultCounts.size()];
            for (int i = 0; i < counts.length; ++i)
            {
                counts[i] = resultCounts.get(i);
            }
            return counts;
        }
        long[] counts = new long[numSent];
        java.util.Arrays.fill(counts, errors.isEmpty() ? Statement.SUCCESS_NO_INFO : Statement.EXECUTE_FAILED);
        return counts;
    }

    private static int[] toIntCounts(long[] counts)
    {
        if (null == counts)
        {
            // null becomes an empty array, so the rebuilt exception always carries counts.
            return new int[0];
        }
        int[] result = new int[counts.length];
        for (int i = 0; i < counts.length; ++i)
        {
            long count = counts[i];
            // Counts too large for an int become SUCCESS_NO_INFO. Negative markers such as
            // EXECUTE_FAILED pass through unchanged.
            result[i] = (count > Integer.MAX_VALUE) ? Statement.SUCCESS_NO_INFO : (int) count;
        }
        return result;
    }

    /**
     * Starts the query timeout of an execution, if one is set. The timer cancels the statement.
     */
    protected final void startQueryTimer()
    {
        synchronized (m_cancelLock)
        {
            // The flag is reset even when no timeout is set, so stopQueryTimer reports false for
            // an execution without one.
            m_isTimedOut = false;
            if (0 >= m_queryTimeout)
            {
                return;
            }
            m_timeoutTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized (m_cancelLock)
                    {
                        // A task that fires after its execution has ended, or after a newer task
                        // replaced it, does nothing. TimerTask.cancel cannot stop a run that has
                        // already started, so comparing against m_timeoutTask is what tells a
                        // stale task from the current one.
                        if (!m_isInCancelableFunction || (this != m_timeoutTask))
                        {
                            return;
                        }
                        // Both flags are set before doCancel. The executing thread can then tell a
                        // timeout from a user cancel when it calls stopQueryTimer.
                        m_isTimedOut = true;
                        m_isCanceled = true;
                        try
                        {
                            doCancel();
                        }
                        catch (Exception e)
                        {
                            // A failed cancel is only logged. An exception escaping a TimerTask
                            // would end the shared timer thread and with it the timeouts of every
                            // statement.
                            LogUtilities.logError(e, m_logger);
                        }
                    }
                }
            };
            // Seconds are converted to milliseconds; a 30-second timeout is scheduled 30000 ms
            // ahead. The 1000L keeps the product in long range, since m_queryTimeout is an int.
            getTimeoutTimer().schedule(m_timeoutTask, 1000L * m_queryTimeout);
        }
    }

    /**
     * Stops the query timeout of an execution.
     *
     * @return Whether the execution timed out.
     */
    protected final boolean stopQueryTimer()
    {
        synchronized (m_cancelLock)
        {
            if (null != m_timeoutTask)
            {
                // Cancelling and clearing under the lock means that a task not yet holding the
                // lock will find itself stale and skip the cancel.
                m_timeoutTask.cancel();
                m_timeoutTask = null;
            }
            // The flag is read and reset in one locked step, so each timeout is reported only
            // once.
            boolean timedOut = m_isTimedOut;
            m_isTimedOut = false;
            return timedOut;
        }
    }

    /**
     * Created on first use and shared by all statements; as a daemon timer it does not keep the
     * JVM alive. The static lock ensures only one timer is ever created.
     */
    private static synchronized Timer getTimeoutTimer()
    {
        if (null == s_timeoutTimer)
        {
            s_timeoutTimer = new Timer("Statement query timeout", true);
        }
        return s_timeoutTimer;
    }

    /**
     * @return The current result, or null.
     */
    protected final BaseResultContext getCurrentResult()
    {
        // Once getMoreResults has found the end, there is no current result even though the list
        // still holds earlier ones. getResultSet then returns null and getUpdateCount returns -1,
        // which is how JDBC marks the end of results.
        if (m_hasNoMoreResults)
        {
            return null;
        }
        List<? extends BaseResultContext> results = getResultsets();
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /**
     * Any failure reading the property falls back to the default, so reading driver settings never
     * makes a statement call fail.
     */
    private long readDriverLong(int key, long defaultValue)
    {
        try
        {
            Variant value = DSIDriverSingleton.getInstance().getProperty(key);
            return (null == value) ? defaultValue : value.getLong();
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private SQLException convert(Exception e)
    {
        return ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }

    ////////////////////////////////
    // java.sql.Statement

    @Override
    public synchronized ResultSet executeQuery(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        try
        {
            checkIfOpen();
            checkIfNullSQL(sql);
            // No generated values are passed here, so executeQuery ignores whatever
            // setGeneratedValues stored.
            executeNoParams(sql, null, GetThrowConditionForAfterPrepare(m_stateMachineMode, true));
            ExecutionResult result =
                checkAndMoveToNextResult(sql, GetThrowConditionForAfterExecute(m_stateMachineMode, true));
            // An error of either kind throws its own error here, before the check below could
            // report a generic missing result set.
            throwIfErrorResult(result, false);
            // This catches a row count, or no result at all, that got past a mode with no check.
            // For example, in NO_CHECK mode an UPDATE passed to executeQuery fails here.
            if ((null == result) || (ExecutionResultType.RESULT_SET != result.getType()))
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.NO_RESULTSET_GENERATED, m_warningListener, ExceptionType.DATA, sql);
            }
            // getResultSet returns the context just recorded, so later getResultSet calls hand
            // back the same ResultSet object.
            return getResultSet();
        }
        catch (Exception e)
        {
            // Every exception is passed to the converter, including SQLExceptions built by the
            // steps above.
            throw convert(e);
        }
    }

    @Override
    public synchronized int executeUpdate(String sql) throws SQLException
    {
        long count;
        try
        {
            count = executeAnyUpdate(sql);
        }
        catch (Exception e)
        {
            throw convert(e);
        }
        // Counts that are negative or beyond int range come back as SUCCESS_NO_INFO; for example,
        // 3000000000 rows gives -2.
        return ((count >= 0) && (count <= Integer.MAX_VALUE)) ? (int) count : Statement.SUCCESS_NO_INFO;
    }

    @Override
    public synchronized int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
        // The key request is vetted first. Apart from refusing INSERTs, the call then runs as a
        // plain executeUpdate and does not use the flag any further.
        checkGeneratedKeysRequest(sql, Statement.NO_GENERATED_KEYS != autoGeneratedKeys);
        return executeUpdate(sql);
    }

    @Override
    public synchronized int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
        // Any column list counts as a key request, so this refuses every INSERT; other SQL runs as
        // a plain executeUpdate without using the indexes.
        checkGeneratedKeysRequest(sql, true);
        return executeUpdate(sql);
    }

    @Override
    public synchronized int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
        // As with column indexes, only INSERTs are refused; the names are not used by the update
        // itself.
        checkGeneratedKeysRequest(sql, true);
        return executeUpdate(sql);
    }

    @Override
    public synchronized long executeLargeUpdate(String sql) throws SQLException
    {
        try
        {
            return executeAnyUpdate(sql);
        }
        catch (Exception e)
        {
            throw convert(e);
        }
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        checkGeneratedKeysRequest(sql, Statement.NO_GENERATED_KEYS != autoGeneratedKeys);
        return executeLargeUpdate(sql);
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        checkGeneratedKeysRequest(sql, true);
        return executeLargeUpdate(sql);
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, String[] columnNames) throws SQLException
    {
        checkGeneratedKeysRequest(sql, true);
        return executeLargeUpdate(sql);
    }

    /**
     * Generated keys are not returned for INSERT statements.
     */
    private void checkGeneratedKeysRequest(String sql, boolean keysRequested) throws SQLException
    {
        // This runs before the delegated call's own checks, so a closed statement fails here
        // first. For example, executeUpdate("insert into t values (1)", RETURN_GENERATED_KEYS)
        // throws DRIVER_NOT_CAPABLE, while the same call with NO_GENERATED_KEYS runs normally.
        checkIfOpen();
        if (keysRequested && isInsertStatement(sql))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized boolean execute(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        try
        {
            checkIfOpen();
            checkIfNullSQL(sql);
            // No throw condition applies, since execute accepts any result; the stored generated
            // values go with the execution.
            executeNoParams(sql, m_generatedParams, BaseThrowCondition.None);
            ExecutionResult result = checkAndMoveToNextResult(sql, BaseThrowCondition.None);
            // No result means there is no result set to report, so the call returns false.
            if (null == result)
            {
                return false;
            }
            // An error that replaces a result set is let through and counted as a result set, so
            // the caller's getResultSet throws it; an error that replaces a row count throws right
            // away.
            throwIfErrorResult(result, true);
            return (ExecutionResultType.RESULT_SET == result.getType())
                || (ExecutionResultType.ERROR_RESULT_SET == result.getType());
        }
        catch (Exception e)
        {
            throw convert(e);
        }
    }

    @Override
    public synchronized boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        checkGeneratedKeysRequest(sql, Statement.NO_GENERATED_KEYS != autoGeneratedKeys);
        return execute(sql);
    }

    @Override
    public synchronized boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        checkGeneratedKeysRequest(sql, true);
        return execute(sql);
    }

    @Override
    public synchronized boolean execute(String sql, String[] columnNames) throws SQLException
    {
        checkGeneratedKeysRequest(sql, true);
        return execute(sql);
    }

    @Override
    public synchronized ResultSet getResultSet() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        BaseResultContext current = getCurrentResult();
        // A row count and no result both give null. An error that replaces a result set throws its
        // error on every call until another result is moved to.
        if ((null == current) || !current.isResultSet())
        {
            return null;
        }
        if (current.isError())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                current.getError().getError(), m_warningListener, m_logger);
        }
        return current.getResultSet();
    }

    @Override
    public synchronized int getUpdateCount() throws SQLException
    {
        long count = getAnyUpdateCount();
        // Counts beyond int range become SUCCESS_NO_INFO, and -1 passes through unchanged.
        return (count > Integer.MAX_VALUE) ? Statement.SUCCESS_NO_INFO : (int) count;
    }

    @Override
    public synchronized long getLargeUpdateCount() throws SQLException
    {
        return getAnyUpdateCount();
    }

    @Override
    public synchronized boolean getMoreResults() throws SQLException
    {
        return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    @Override
    public synchronized boolean getMoreResults(int current) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, current);
        checkIfOpen();
        // Any value other than the three Statement constants is refused before any result is
        // closed or moved.
        if ((Statement.CLOSE_CURRENT_RESULT != current)
            && (Statement.KEEP_CURRENT_RESULT != current)
            && (Statement.CLOSE_ALL_RESULTS != current))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_MORERESULTS_VALUE, m_warningListener, ExceptionType.DEFAULT,
                String.valueOf(current));
        }

        // The flag stops close-on-completion while this method closes results itself. Closing the
        // current result here therefore does not close a statement that is about to move on.
        m_isClosingResults = true;
        try
        {
            List<? extends BaseResultContext> results = getResultsets();
            if (Statement.CLOSE_ALL_RESULTS == current)
            {
                // CLOSE_ALL_RESULTS closes every result moved to, while KEEP_CURRENT_RESULT closes
                // nothing, so earlier ResultSets stay usable. Closed contexts stay in the list
                // either way.
                for (BaseResultContext context : results)
                {
                    context.close();
                }
            }
            else if ((Statement.CLOSE_CURRENT_RESULT == current) && !results.isEmpty())
            {
                // Only the last context is the current one. It may already be closed, which
                // ResultSet.close permits.
                results.get(results.size() - 1).close();
            }
        }
        finally
        {
            m_isClosingResults = false;
        }

        // Once the end is reached it stays reached, whatever hasNextResult says later, until
        // clearResults resets the flag for the next execution.
        if (m_hasNoMoreResults || !hasNextResult())
        {
            m_hasNoMoreResults = true;
            return false;
        }
        ExecutionResult result = getNextResult();
        if (null == result)
        {
            m_hasNoMoreResults = true;
            return false;
        }
        // The new result becomes current before its error is thrown. After an error that replaces
        // a row count, getUpdateCount returns -1, and a further getMoreResults can move past it.
        addResultPair(result);
        throwIfErrorResult(result, true);
        return (ExecutionResultType.RESULT_SET == result.getType())
            || (ExecutionResultType.ERROR_RESULT_SET == result.getType());
    }

    @Override
    public synchronized void addBatch(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        checkIfOpen();
        checkIfNullSQL(sql);
        // Only the text is stored. It is not checked or sent until executeBatch runs.
        m_batchSqlStatements.add(sql);
    }

    @Override
    public synchronized void clearBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        clearBatchSqlStatements();
    }

    @Override
    public synchronized int[] executeBatch() throws SQLException, BatchUpdateException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            executeAnyBatch();
            // Each added SQL string is one entry, so there are no conversion errors and
            // MULTI_STATEMENT maps results to entries one to one, in order.
            return processBatchResults(
                getResultsIterator(), Collections.emptyList(), BaseBatchType.MULTI_STATEMENT);
        }
        catch (BatchUpdateException e)
        {
            // Rethrown unchanged, so the update counts it carries are not lost by passing it
            // through the converter.
            throw e;
        }
        catch (Exception e)
        {
            throw convert(e);
        }
    }

    @Override
    public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            executeAnyBatch();
            // Same path as executeBatch, but without narrowing, so counts beyond int range are
            // kept.
            return processLargeBatchResults(
                getResultsIterator(), Collections.emptyList(), BaseBatchType.MULTI_STATEMENT);
        }
        catch (BatchUpdateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw convert(e);
        }
    }

    /**
     * Not synchronized on the statement, so another thread can cancel a running execution.
     */
    @Override
    public void cancel() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The open check runs outside the lock, so it never waits for a running execution.
        checkIfOpen();
        synchronized (m_cancelLock)
        {
            // Outside a cancelable function there is nothing to cancel. The call then does nothing
            // and leaves no flag behind for the next execution.
            if (!m_isInCancelableFunction)
            {
                return;
            }
            // The flag is set before doCancel, so the executing thread sees the cancel even if
            // doCancel throws.
            m_isCanceled = true;
            try
            {
                doCancel();
            }
            catch (ErrorException e)
            {
                throw convert(e);
            }
        }
    }

    @Override
    public synchronized void close() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // A second close does nothing.
        if (m_isClosed)
        {
            return;
        }
        try
        {
            // The results are cleared before the DSI objects are released. clearResults sets
            // m_isClosingResults, so the result set closes it triggers do not re-enter
            // close-on-completion.
            clearResults();
            doClose();
        }
        finally
        {
            // The statement counts as closed, and the DSI statement is closed, even when clearing
            // or doClose throws. An exception from m_statement.close then replaces any earlier
            // one.
            m_isClosed = true;
            try
            {
                m_statement.close();
            }
            catch (ErrorException e)
            {
                throw convert(e);
            }
        }
    }

    /**
     * Not synchronized, so it answers while another thread executes.
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        return m_isClosed;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException
    {
        checkIfOpen();
        return getParentConnection();
    }

    @Override
    public synchronized SQLWarning getWarnings() throws SQLException
    {
        checkIfOpen();
        return m_warningListener.getSQLWarnings();
    }

    @Override
    public synchronized void clearWarnings() throws SQLException
    {
        checkIfOpen();
        m_warningListener.clear();
    }

    @Override
    public synchronized int getMaxRows() throws SQLException
    {
        long maxRows = getAnyMaxRows();
        // A limit beyond int range reads back as 0, which in the int API means no limit.
        return (maxRows > Integer.MAX_VALUE) ? 0 : (int) maxRows;
    }

    @Override
    public synchronized void setMaxRows(int max) throws SQLException
    {
        // The int is widened to long; negative values are refused by setAnyMaxRows.
        setAnyMaxRows(max);
    }

    @Override
    public synchronized long getLargeMaxRows() throws SQLException
    {
        return getAnyMaxRows();
    }

    @Override
    public synchronized void setLargeMaxRows(long max) throws SQLException
    {
        setAnyMaxRows(max);
    }

    @Override
    public synchronized int getMaxFieldSize() throws SQLException
    {
        checkIfOpen();
        return m_maxFieldSize;
    }

    @Override
    public synchronized void setMaxFieldSize(int max) throws SQLException
    {
        checkIfOpen();
        if (0 > max)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_FIELD_SIZE, m_warningListener, ExceptionType.DEFAULT, String.valueOf(max));
        }
        m_maxFieldSize = max;
    }

    @Override
    public synchronized void setEscapeProcessing(boolean enable) throws SQLException
    {
        checkIfOpen();
        // Takes effect at the next doSqlNativeSqlIfNeeded call; the driver property can still turn
        // escape processing off.
        m_escapeProcessingEnabled = enable;
    }

    @Override
    public synchronized int getQueryTimeout() throws SQLException
    {
        checkIfOpen();
        return m_queryTimeout;
    }

    @Override
    public synchronized void setQueryTimeout(int seconds) throws SQLException
    {
        checkIfOpen();
        if (0 > seconds)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_TIMEOUT, m_warningListener, ExceptionType.DEFAULT, String.valueOf(seconds));
        }
        // startQueryTimer reads it at the start of each execution, so a change does not affect an
        // execution already running.
        m_queryTimeout = seconds;
    }

    @Override
    public synchronized void setCursorName(String name) throws SQLException
    {
        checkIfOpen();
        // No validation is done; null or any other string is stored as given.
        m_cursorName = name;
    }

    @Override
    public synchronized void setFetchDirection(int direction) throws SQLException
    {
        checkIfOpen();
        if ((ResultSet.FETCH_FORWARD != direction)
            && (ResultSet.FETCH_REVERSE != direction)
            && (ResultSet.FETCH_UNKNOWN != direction))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.UNKNOWN_FETCH_DIRECTION, m_warningListener, ExceptionType.DEFAULT,
                String.valueOf(direction));
        }
        m_fetchDirection = direction;
    }

    @Override
    public synchronized int getFetchDirection() throws SQLException
    {
        checkIfOpen();
        return m_fetchDirection;
    }

    @Override
    public synchronized void setFetchSize(int rows) throws SQLException
    {
        checkIfOpen();
        if (0 > rows)
        {
            // The message carries the allowed range, 0 to Integer.MAX_VALUE.
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_FETCH_SIZE, m_warningListener, ExceptionType.DEFAULT, String.valueOf(rows),
                "0", String.valueOf(Integer.MAX_VALUE));
        }
        m_fetchSize = rows;
    }

    @Override
    public synchronized int getFetchSize() throws SQLException
    {
        checkIfOpen();
        return m_fetchSize;
    }

    @Override
    public synchronized int getResultSetConcurrency() throws SQLException
    {
        checkIfOpen();
        // Derived from the concurrency given at construction, so any value that is not
        // CONCUR_UPDATABLE is reported as CONCUR_READ_ONLY.
        return isUpdatable() ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public synchronized int getResultSetType() throws SQLException
    {
        checkIfOpen();
        // Always forward-only, whatever type was requested when the statement was created.
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public synchronized int getResultSetHoldability() throws SQLException
    {
        checkIfOpen();
        // Asked of the DSI connection on each call rather than stored, so it follows the
        // connection's current setting.
        return SConnection.getHoldability(getParentConnection().getDSIConnection(), m_warningListener);
    }

    @Override
    public synchronized ResultSet getGeneratedKeys() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Without keys from the last execution, an empty DSI result set is wrapped instead. The
        // caller then gets an empty ResultSet rather than null, provided a subclass supports it.
        IResultSet generated = m_lastGeneratedResult;
        if (null == generated)
        {
            generated = new com.brameto.dsi.dataengine.impl.DSIEmptyResultSet();
        }
        return createGeneratedKeysResultSet(generated);
    }

    @Override
    public synchronized void setPoolable(boolean poolable) throws SQLException
    {
        checkIfOpen();
        m_isPoolable = poolable;
    }

    @Override
    public synchronized boolean isPoolable() throws SQLException
    {
        checkIfOpen();
        return m_isPoolable;
    }

    @Override
    public synchronized void closeOnCompletion() throws SQLException
    {
        checkIfOpen();
        // Only onResultSetClosed reads this. A statement whose result sets are all closed already
        // stays open until another result set of it is closed.
        m_closeOnCompletion = true;
    }

    @Override
    public synchronized boolean isCloseOnCompletion() throws SQLException
    {
        checkIfOpen();
        return m_closeOnCompletion;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        checkIfOpen();
        // The closed check comes first, so even isWrapperFor fails on a closed statement.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        checkIfOpen();
        return WrapperUtilities.unwrap(iface, this);
    }

    ////////////////////////////////
    // IJDBCStatement

    @Override
    public IStatement getStatement()
    {
        return m_statement;
    }

    @Override
    public synchronized void setGeneratedValues(ParameterGeneratedValues values)
    {
        m_generatedParams = values;
    }

    @Override
    public void closeIfIsPrepared() throws SQLException
    {
        // A plain Statement ignores the call; only prepared statements close here.
        if (this instanceof PreparedStatement)
        {
            close();
        }
    }

    @Override
    public synchronized void closeAllResults() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The same cleanup that close does, but the statement stays usable. There is no open
        // check, so it also works on a closed statement.
        clearResults();
    }

    @Override
    public ResultSet newResultSet(
        com.brameto.dsi.dataengine.interfaces.future.IResultSet dsiRs,
        boolean forwardOnly,
        int resultSetType) throws SQLException
    {
        // The factory receives this statement as the result set's parent, along with the
        // statement's logger.
        return getParentConnection().getJDBCObjectFactory().newResultSet(this, dsiRs, forwardOnly, m_logger);
    }

    ////////////////////////////////
    // IResultSetParent

    @Override
    public SConnection getJDBCConnection()
    {
        return getParentConnection();
    }

    /**
     * Closes the statement when it is to close on completion and all its result sets are closed.
     */
    @Override
    public void onResultSetClosed(ResultSet rs) throws SQLException
    {
        // Checked before taking the statement lock, so closing a result set does not wait for
        // the statement unless it is to close on completion.
        if (m_isClosingResults || m_isClosed || !m_closeOnCompletion)
        {
            return;
        }
        // Taking the lock serializes this with executions and close, so the result list is not
        // changed while it is being scanned.
        synchronized (this)
        {
            closeIfAllResultSetsClosed(rs);
        }
    }

    private void closeIfAllResultSetsClosed(ResultSet rs) throws SQLException
    {
        // The flags are checked again under the lock, because a clear or close may have run
        // between the unlocked check and acquiring the lock.
        if (m_isClosingResults || m_isClosed)
        {
            return;
        }
        for (BaseResultContext context : getResultsets())
        {
            ResultSet resultSet = context.getResultSet();
            // The result set that triggered the callback is skipped, so the check does not depend
            // on whether it already reports itself closed. Any other result set still open keeps
            // the statement open.
            if ((null != resultSet) && (resultSet != rs) && !resultSet.isClosed())
            {
                return;
            }
        }
        // Results not yet moved to keep the statement open, because getMoreResults could still
        // produce another result set.
        if (!hasNextResult())
        {
            // The lock is reentrant, so close can run here. Its clearResults sets
            // m_isClosingResults, so the closes it triggers do not come back through this path.
            close();
        }
    }

    @Override
    public String getCursorName(ResultSet rs) throws SQLException
    {
        // The rs argument is not consulted, so every result set of this statement shares the same
        // name.
        return m_cursorName;
    }

    @Override
    public IJDBCObjectFactory getObjectFactory()
    {
        return getParentConnection().getJDBCObjectFactory();
    }
}
