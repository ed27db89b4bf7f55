/*
 * Implements the parameter-binding and execution side of a JDBC prepared statement on top of an
 * execution object obtained from the query executor. Each JDBC setter goes through a shared static
 * Setter. The Setter checks the index and nullability, writes the value into that parameter's data
 * sink, and reports whether a stream was bound. That report drives the per-parameter status,
 * stream and replay arrays. Non-stream values are kept as closures and replayed into each fresh
 * execution, while streams are marked consumed after one run or batch entry and must be bound
 * again. Every execution path ends by moving the spent execution into m_previousExecution and
 * creating a new one, and an inner output consumer counts parameter-set reports against the batch
 * count.
 */
package com.brameto.jdbc.common.future;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.impl.future.ConvertingJDBCDataSink;
import com.brameto.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.dsi.dataengine.interfaces.future.IExecution;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.brameto.dsi.dataengine.interfaces.future.IOutputConsumer;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.InputOutputException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.BaseStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SParameterMetaData;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.interfaces.IJDBCPreparedStatement;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.FunctionID;

import java.io.Closeable;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Abstract base class for prepared statements (the basis of standard JDBC API prepared statements).
 */
public abstract class SPreparedStatement extends SStatement implements IJDBCPreparedStatement
{

    /**
     * Kind of each parameter from the prepare metadata; the array length is the parameter count
     * and bounds every one-based index check in isValidParameterIndex.
     */
    private final ParameterType[] m_parameterTypes; //mapped by zero-based index
    /**
     * Binding state per parameter. It is UNSET until a setter succeeds, SET for a plain value and
     * SET_AS_STREAM for a bound stream. It becomes SET_AS_STREAM_AND_EXECUTED once that stream has
     * been used by an execution or batch entry, which blocks the next run until the stream is
     * bound again.
     */
    private final InputParamStatus[] m_inputParamStatus; //mapped by zero-based index
    /**
     * The stream or reader bound to each parameter, or null when the parameter holds a non-stream
     * value; entries are compared by identity to catch one object bound twice.
     */
    private final Object[] m_currentlySetStreams;
    /**
     * Closures that rebind each non-stream value; onNewlyCreatedExecution replays them so plain
     * values carry into the next execution without the application setting them again.
     */
    private final NonStreamSetter[] m_currentlySetNonStreams;
    /**
     * Data sink for each input parameter of the current execution, replaced whenever a new
     * execution is created.
     */
    private final IJDBCDataSink[] m_dataSinks;
    /**
     * Whether each input parameter may take a null; false only when the metadata reported
     * NO_NULLS.
     */
    private final boolean[] m_inputParamNullability;
    /**
     * Streams already handed to the engine during the current run or the batch being built. An
     * identity set is used so distinct stream objects that compare equal do not clash. It is
     * emptied by onExecutionComplete.
     */
    private final Set<Object> m_streamsUsedInCurrentExecution = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /**
     * Number of parameter sets added with addBatch since the last clear or batch run.
     */
    private int m_numParameterBatches = 0;

    /**
     * SQL after optional escape processing, used as context for state-machine checks and error
     * messages.
     */
    private final String m_preparedSql;

    /**
     * Cached result-set metadata, filled lazily by getMetaData or after a query, and reset to null
     * after each executeWithParams.
     */
    private SResultSetMetaData m_metadata = null;
    /**
     * Parameter metadata handed to the application, built on first request and reused afterward.
     */
    private SParameterMetaData m_openParamMetaData = null;
    /**
     * The execution that produced the current results, kept open so they stay readable; it is
     * closed before the next run or when the statement closes.
     */
    private IExecution m_previousExecution = null;
    /**
     * One-based index of the next parameter set whose outcome the output consumer expects; zero
     * means every set has been reported.
     */
    private int m_nextParamSetForOutputConsumer = 1;
    // Holds the primitive value (or type info) handed over to the static setters
    protected long m_tempPrimitiveStorage;

    /**
     * RESULT_SET when prepare produced column metadata, otherwise ROW_COUNT; execute() uses it to
     * pick the throw condition for the first result.
     */
    private final ExecutionResultType m_expectedFirstResultType;

    /**
     * Outcome of executePreparedAnyBatch, which executeBatch maps to an empty count array or to
     * processed batch results.
     */
    protected enum BatchExecResult
    {
        BATCH_EXEC_SUCCEEDED,
        BATCH_EXEC_NO_BATCHES;
    }

    /**
     * Statuses move from UNSET to SET or SET_AS_STREAM on a successful setter call, and from
     * SET_AS_STREAM to SET_AS_STREAM_AND_EXECUTED in onParametersConsumed; clearParameters resets
     * all of them to UNSET.
     */
    protected enum InputParamStatus
    {
        UNSET,
        SET,
        SET_AS_STREAM,
        SET_AS_STREAM_AND_EXECUTED
    }

    protected final boolean hasParameterBatch()
    {
        return m_numParameterBatches > 0;
    }

    protected final int numBatchesCurrentlyAdded()
    {
        return m_numParameterBatches;
    }

    protected final String getPreparedSql()
    {
        return m_preparedSql;
    }

    /**
     * Returning false makes the constructor reject any parameter whose kind is not INPUT.
     */
    protected boolean isCallableStatement()
    {
        return false;
    }

    /**
     * Closes and forgets the execution kept from the last run; a second call does nothing because
     * the field is then null.
     */
    protected void closePreviousExecutionIfNeeded()
    {
        if(null != m_previousExecution)
        {
            m_previousExecution.close();
            m_previousExecution = null;
        }
    }

    /**
     * Wraps the engine's column descriptions for the JDBC API; columnMeta must not be null, as the
     * assert requires.
     */
    protected SResultSetMetaData createResultSetMetaData(List<? extends IColumn> columnMeta) throws SQLException
    {
        LogUtilities.logFunctionEntrance(getLogger(), columnMeta);
        assert null != columnMeta;
        return new SResultSetMetaData(columnMeta, getLogger(), getWarningListener());
    }

    /**
     * Copies the executor's parameter metadata into a new list before wrapping it. Any failure,
     * including a closed statement, surfaces as an SQLException.
     */
    protected SParameterMetaData createParameterMetadata() throws SQLException
    {
        LogUtilities.logFunctionEntrance(getLogger());
        checkIfOpen();
        try
        {
            return new SParameterMetaData(
                    new ArrayList<>(m_queryExecutor.getMetadataForParameters()), getLogger(), getWarningListener());
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * Runs the statement and returns its result set. The finally around the execution step calls
     * onExecutionComplete(false), so bound streams are marked consumed even when execution throws.
     * The first result is then checked against the query throw condition, and an error result is
     * thrown. The select columns of the IResultSet become the metadata of the returned set.
     */
    @Override
    public synchronized ResultSet executeQuery() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try
        {
            doExecuteQueryOrUpdate(true);
        }
        finally
        {
            onExecutionComplete(false);
        }

        try
        {
            ExecutionResult execResult = checkAndMoveToNextResult(m_preparedSql, GetThrowConditionForAfterExecute(getStateMachineMode(), true));
            throwIfErrorResult(execResult, false);
            setResultSetMetadata(createResultSetMetaData(((IResultSet)execResult.getResult()).getSelectColumns()));
            return getResultSet();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
    }

    /**
     * Prepared statements take no SQL text at execute time. After the open check this always fails
     * with INVALID_STMT_ACTION, so a closed statement reports that it is closed first. The other
     * SQL-text overloads below behave the same way.
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Executes as an update and narrows the long row count for the int API. A count from 0 to
     * Integer.MAX_VALUE is returned as is; anything else, for example 3000000000 or a negative
     * value, becomes Statement.SUCCESS_NO_INFO.
     */
    @Override
    public synchronized int executeUpdate() throws SQLException
    {
        long result;
        try
        {
            result = executeAnyUpdate();
        }
        finally
        {
            onExecutionComplete(false);
        }
        return (result >= 0 && result <= Integer.MAX_VALUE) ? (int) result : Statement.SUCCESS_NO_INFO;
    }

    /**
     * Reads the driver-wide state machine mode on each call; a failed property lookup is rethrown
     * unchecked because callers build throw conditions inline.
     */
    protected final long getStateMachineMode()
    {
        try
        {
            return DSIDriverSingleton.getInstance().getProperty(DSIDriver.PROP_STATE_MACHINE_MODE).getLong();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Single-execution path, run as a cancelable function with the open check on. Pending batches
     * are refused, every input must be bound and no stream may repeat, all before the previous
     * results are dropped. A rejected call therefore leaves earlier results readable. The
     * transaction begins only just before the engine call.
     */
    protected final void doExecute(BaseThrowCondition throwCond) throws SQLException
    {
        new CancelableFunction()
        {
            @Override
            protected void doExecute() throws ErrorException, SQLException
            {
                // A batch waiting for executeBatch cannot be mixed with a single execution.
                if(m_numParameterBatches > 0)
                {
                    throw ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.BATCH_NOT_EMPTY, m_warningListener, ExceptionType.NON_TRANSIENT);
                }

                ensureAllInputParamsSet();

                try
                {
                    // InputOutputException is not an SQLException, so it is converted here to fit
                    // the declared throws.
                    ensureNoDuplicateStreamsInCurrParams();
                }
                catch(InputOutputException e)
                {
                    throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
                }

                clearResultsFromPreviousExecution();
                getParentConnection().beginTransaction();
                executeWithParams(m_generatedParams, throwCond);
            }

            @Override
            protected boolean shouldCheckIfOpen()
            {
                return true;
            }
        }.execute();
    }

    protected final void doExecuteQueryOrUpdate(boolean isQuery) throws SQLException
    {
        // Picks the throw condition for the freshly prepared state from the mode and from whether
        // a query or an update is expected, then runs doExecute.
        doExecute(GetThrowConditionForAfterPrepare(getStateMachineMode(), isQuery));
    }

    /**
     * Runs the update path and returns the raw row count. The first result must be a row-count
     * result. An error row-count result throws the error it carries, and any other type, such as a
     * result set, raises NO_ROWCOUNT_GENERATED with the SQL. A row-count result that has no count
     * yields 0.
     */
    protected long executeAnyUpdate() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        doExecuteQueryOrUpdate(false);

        try
        {
            // Checking next result would allow multiple results;
            // but we don't accept execute query in a update statement
            ExecutionResult execResult = checkAndMoveToNextResult(m_preparedSql, GetThrowConditionForAfterExecute(getStateMachineMode(), false));

            if(ExecutionResultType.ERROR_ROW_COUNT == execResult.getType())
            {
                throw ((IErrorResult)execResult.getResult()).getError();
            }
            if(ExecutionResultType.ROW_COUNT != execResult.getType())
            {
                throw ExceptionConverter.getInstance()
                        .toSQLException(JDBCMessageKey.NO_ROWCOUNT_GENERATED, m_warningListener, 
                                ExceptionType.DATA, m_preparedSql);
            }

            IRowCountResult result = (IRowCountResult)execResult.getResult();
            if(!result.hasRowCount())
            {
                return 0;
            }

            return result.getRowCount();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
    }

    /**
     * Executes the bound values as one parameter set. It checks the state machine, refuses a
     * canceled statement under the cancel lock, then adds the current values as a batch entry and
     * runs it. The spent execution becomes m_previousExecution to back the results. A fresh
     * execution is created at once so setters have sinks and non-stream values are replayed.
     * Cached metadata is cleared because it described the earlier run.
     */
    protected void executeWithParams(final ParameterGeneratedValues genValues, final BaseThrowCondition throwCondition) throws SQLException
    {
        try
        {
            checkCondition(m_preparedSql, throwCondition);

            m_warningListener.setCurrentFunction(FunctionID.STATEMENT_EXECUTE);

            synchronized (m_cancelLock)
            {
                if (m_isCanceled)
                {
                    throw ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.OPERATION_CANCELED, m_warningListener, ExceptionType.TRANSIENT);
                }
            }

            // The single parameter set is added as a batch entry before execute, matching how the
            // batch path queues entries through addBatch.
            m_execution.addBatch();
            m_results = m_execution.execute(genValues, getOutputConsumer());
            m_previousExecution = m_execution;
            // Clearing the field makes getOrCreateExecution build a new execution instead of
            // returning the used one.
            m_execution = null;
            getOrCreateExecution();

            setResultSetMetadata(null);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
    }

    /**
     * Valid indexes run from 1 to the parameter count; with 3 parameters, 0 and 4 are rejected.
     */
    protected final boolean isValidParameterIndex(int parameterIndex)
    {
        return parameterIndex >= 1 && parameterIndex <= m_parameterTypes.length;
    }

    protected final void throwInvalidParameterIndexException(int parameterIndex) throws SQLException
    {
        throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_PARAM_INDEX, m_warningListener, ExceptionType.DEFAULT, String.valueOf(parameterIndex));
    }

    /**
     * Throws for an out-of-range index; otherwise returns true for the INPUT and INPUT_OUTPUT
     * kinds.
     */
    protected final boolean isInputParameter(int parameterIndex) throws SQLException
    {
        if(!isValidParameterIndex(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }

        return m_parameterTypes[parameterIndex-1] == ParameterType.INPUT ||  m_parameterTypes[parameterIndex-1] == ParameterType.INPUT_OUTPUT;
    }

    /**
     * Throws for an out-of-range index; otherwise returns true for any kind other than INPUT, so
     * INPUT_OUTPUT counts as both input and output.
     */
    protected final boolean isOutputParameter(int parameterIndex) throws SQLException
    {
        if(!isValidParameterIndex(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }

        return m_parameterTypes[parameterIndex-1] != ParameterType.INPUT;
    }

    /**
     * Returns the sink a setter writes into. An output-only parameter is reported as an invalid
     * index, just like an out-of-range one. A null on a parameter marked NO_NULLS fails with
     * PARAM_NOT_NULLABLE before the sink is touched.
     */
    protected IJDBCDataSink getDataSinkForSet(int parameterIndex, boolean willBeSettingNull) throws SQLException
    {
        if(!isInputParameter(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }
        else if(willBeSettingNull && !m_inputParamNullability[parameterIndex-1])
        {
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.PARAM_NOT_NULLABLE, m_warningListener, ExceptionType.NON_TRANSIENT,
                    String.valueOf(parameterIndex));
        }

        assert m_dataSinks[parameterIndex-1] != null;
        return m_dataSinks[parameterIndex-1];
    }

    protected final SQLException getInvalidTypeForSetException(int parameterIndex)
    {
        return ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_PARAM_SET_TYPE, m_warningListener, ExceptionType.DATA, String.valueOf(parameterIndex));
    }

    protected final SQLException getUnsupportedException()
    {
        return ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * Strategy for one JDBC setter type: T is the value and S an optional extra such as a Calendar
     * or a length. Instances are stateless statics shared by all statements. Values that do not
     * fit T travel through the statement's m_tempPrimitiveStorage, which the caller must fill
     * right before calling set.
     */
    protected static abstract class Setter<T, S>
    {
        public final void set(SPreparedStatement statement, int parameterIndex, T toSet) throws SQLException
        {
            set(statement, parameterIndex, toSet, null);
        }

        /**
         * Opens the statement check, writes through doSet and records the outcome with
         * onParameterSet, passing the object doSet returned as the stream. Engine exceptions map
         * to JDBC ones: a type mismatch to INVALID_PARAM_SET_TYPE, an unsupported feature to
         * DRIVER_NOT_CAPABLE, and a failed conversion to CONVERT_TO_ERR naming the parameter's SQL
         * type. Anything else goes through the converter. Because onParameterSet runs only after
         * doSet returns, a failed set leaves the old status in place.
         */
        public final void set(SPreparedStatement statement, int parameterIndex, T toSet, S param) throws SQLException
        {
            statement.checkIfOpen();

            // A null value is checked against the parameter's nullability before the sink is
            // touched. Setters that carry their value in m_tempPrimitiveStorage also pass that
            // value boxed, so they are not taken for null; setNull passes null.
            boolean isNull = null == toSet;

            try
            {
                statement.onParameterSet(parameterIndex, doSet(statement, statement.getDataSinkForSet(parameterIndex, isNull), toSet, param));
            }
            catch (IncorrectTypeException e)
            {
                throw statement.getInvalidTypeForSetException(parameterIndex);
            }
            catch (UnsupportedException e)
            {
                throw statement.getUnsupportedException();
            }
            catch (ConversionFailed e)
            {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONVERT_TO_ERR,
                        statement.m_warningListener, ExceptionType.DATA, getTypeName(statement, parameterIndex));
            }
            catch (Exception e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, statement.m_warningListener, statement.m_logger);
            }
        }

        /**
         * Looks up the SQL type name of a one-based parameter for the conversion error message; an
         * ErrorException from the metadata is rethrown unchecked.
         */
        private String getTypeName(SPreparedStatement statement, int parameterIndex)
        {
            try
            {
                return statement.m_queryExecutor.getMetadataForParameters().get(parameterIndex - 1).getTypeMetadata().getTypeName();
            }
            catch (ErrorException e)
            {
                throw new RuntimeException(e);
            }
        }

        /**
         * Default for value setters: writes through doSetNonStream and returns null, telling
         * onParameterSet that no stream is bound. Stream setters override this method and return
         * their stream instead.
         */
        protected Closeable doSet(SPreparedStatement statement, IJDBCDataSink sink, final T toSet, S param) throws SQLException, IncorrectTypeException, UnsupportedException, ErrorException, ConversionFailed
        {
            doSetNonStream(statement, sink, toSet, param);
            return null;
        }

        /**
         * Reached only when a subclass overrides neither method, so each concrete setter must
         * override one of the two.
         */
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, T toSet, S param) throws SQLException, IncorrectTypeException, UnsupportedException, ErrorException, ConversionFailed
        {
            throw new RuntimeException("Not overriden!");
        }
    }

    private static Setter<BigDecimal, Object> s_bigDecimalSetter = new Setter<BigDecimal, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, BigDecimal toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            sink.setBigDecimal(toSet);
        }
    };

    private static Setter<String, Object> s_stringSetter = new Setter<String, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final String toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            sink.setString(toSet);
        }
    };

    private static Setter<String, Object> s_nStringSetter = new Setter<String, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final String toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setNString(toSet);
        }
    };

    private static Setter<byte[], Object> s_bytesSetter = new Setter<byte[], Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final byte[] toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            sink.setBytes(toSet);
        }
    };

    /**
     * With a Calendar the sink gets the calendar overload; a null Calendar, as passed by the
     * two-argument setDate, selects the plain one. The time and timestamp setters below follow the
     * same rule.
     */
    private static Setter<Date, Calendar> s_dateSetter = new Setter<Date, Calendar>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final Date toSet, Calendar cal) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            if(null == cal)
            {
                sink.setDate(toSet);
            }
            else
            {
                sink.setDate(toSet, cal);
            }
        }
    };

    private static Setter<Time, Calendar> s_timeSetter = new Setter<Time, Calendar>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final Time toSet, Calendar cal) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            if(null == cal)
            {
                sink.setTime(toSet);
            }
            else
            {
                sink.setTime(toSet, cal);
            }
        }
    };

    private static Setter<Timestamp, Calendar> s_timestampSetter = new Setter<Timestamp, Calendar>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final Timestamp toSet, Calendar cal) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            if(null == cal)
            {
                sink.setTimestamp(toSet);
            }
            else
            {
                sink.setTimestamp(toSet, cal);
            }
        }
    };

    /**
     * Chooses the sink overload from the boxed length. Null means no length was given, an Integer
     * comes from the int-length JDBC method and a Long from the long one. For example,
     * setAsciiStream(1, in, 10) boxes 10 as an Integer and reaches the int overload. The stream is
     * returned so it is tracked for reuse checks.
     */
    private static Setter<InputStream, Number> s_asciiStreamSetter = new Setter<InputStream, Number>()
    {
        @Override
        protected InputStream doSet(SPreparedStatement statement, IJDBCDataSink sink, final InputStream toSet, Number length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            if(null == length)
            {
                sink.setAsciiStream(toSet);
            }
            else if(length instanceof Integer)
            {
                sink.setAsciiStream(toSet, (int)length);
            }
            else
            {
                sink.setAsciiStream(toSet, (long)length);
            }
            return toSet;
        }
    };

    private static Setter<InputStream, Number> s_binaryStreamSetter = new Setter<InputStream, Number>()
    {
        @Override
        protected InputStream doSet(SPreparedStatement statement, IJDBCDataSink sink, final InputStream toSet, Number length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            if(null == length)
            {
                sink.setBinaryStream(toSet);
            }
            else if(length instanceof Integer)
            {
                sink.setBinaryStream(toSet, (int)length);
            }
            else
            {
                sink.setBinaryStream(toSet, (long)length);
            }
            return toSet;
        }
    };

    /**
     * The JDBC setUnicodeStream always supplies an int length, so no null branch is needed.
     */
    private static Setter<InputStream, Integer> s_unicodeStreamSetter = new Setter<InputStream, Integer>()
    {
        @Override
        protected InputStream doSet(SPreparedStatement statement, IJDBCDataSink sink, final InputStream toSet, Integer length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setUnicodeStream(toSet, length);
            return toSet;
        }
    };

    private static Setter<Reader, Number> s_charStreamSetter = new Setter<Reader, Number>()
    {
        @Override
        protected Reader doSet(SPreparedStatement statement, IJDBCDataSink sink, final Reader toSet, Number length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            if(null == length)
            {
                sink.setCharacterStream(toSet);
            }
            else if(length instanceof Integer)
            {
                sink.setCharacterStream(toSet, (int)length);
            }
            else
            {
                sink.setCharacterStream(toSet, (long)length);
            }
            return toSet;
        }
    };

    /**
     * Only the long-length and the no-length JDBC forms reach this setter, so the length is either
     * null or a Long.
     */
    private static Setter<Reader, Long> s_nCharStreamSetter = new Setter<Reader, Long>()
    {
        @Override
        protected Reader doSet(SPreparedStatement statement, IJDBCDataSink sink, final Reader toSet, Long length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            if(null == length)
            {
                sink.setNCharacterStream(toSet);
            }
            else
            {
                sink.setNCharacterStream(toSet, length);
            }
            return toSet;
        }
    };

    private static Setter<Ref, Object> s_refSetter = new Setter<Ref, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final Ref toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setRef(toSet);
        }
    };

    private static Setter<RowId, Object> s_rowIdSetter = new Setter<RowId, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final RowId toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setRowId(toSet);
        }
    };

    private static Setter<URL, Object> s_urlSetter = new Setter<URL, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final URL toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setURL(toSet);
        }
    };

    private static Setter<SQLXML, Object> s_sqlXmlIdSetter = new Setter<SQLXML, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final SQLXML toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setSQLXML(toSet);
        }
    };

    private static Setter<IJDBCArray, Object> s_arraySetter = new Setter<IJDBCArray, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final IJDBCArray toSet, Object unused) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setArray(toSet);
        }
    };

    /**
     * Shared by setBlob(Blob) and the InputStream forms. A Blob or a null is bound as a value and
     * null is returned, so it is not tracked as a stream. Any other object is taken as an
     * InputStream, bound with or without a length, and returned for stream tracking. The clob and
     * nclob setters below follow the same rule with Reader.
     */
    private static Setter<Object, Long> s_blobSetter = new Setter<Object, Long>()
    {
        @Override
        protected InputStream doSet(SPreparedStatement statement, IJDBCDataSink sink, final Object toSet, Long length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            InputStream asStream;
            if(null == toSet || (toSet instanceof Blob))
            {
                sink.setBlob((Blob)toSet);
                return null;
            }
            else
            {
                asStream = (InputStream)toSet;
                if (null == length)
                {
                    sink.setBlob(asStream);
                }
                else
                {
                    sink.setBlob(asStream, length);
                }
                return asStream;
            }
        }
    };

    private static Setter<Object, Long> s_clobSetter = new Setter<Object, Long>()
    {
        @Override
        protected Reader doSet(SPreparedStatement statement, IJDBCDataSink sink, final Object toSet, Long length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            Reader asReader;
            if(null == toSet || (toSet instanceof Clob))
            {
                sink.setClob((Clob)toSet);
                return null;
            }
            else
            {
                asReader = (Reader)toSet;
                if (null == length)
                {
                    sink.setClob(asReader);
                }
                else
                {
                    sink.setClob(asReader, length);
                }
                return asReader;
            }
        }
    };

    private static Setter<Object, Long> s_nClobSetter = new Setter<Object, Long>()
    {
        @Override
        protected Reader doSet(SPreparedStatement statement, IJDBCDataSink sink, final Object toSet, Long length) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            Reader asReader;
            if(null == toSet || (toSet instanceof NClob))
            {
                sink.setNClob((NClob)toSet);
                return null;
            }
            else
            {
                asReader = (Reader)toSet;
                if (null == length)
                {
                    sink.setNClob(asReader);
                }
                else
                {
                    sink.setNClob(asReader, length);
                }
                return asReader;
            }
        }
    };

    /**
     * The SQL type is read from m_tempPrimitiveStorage, where setNull stores it just before
     * calling set.
     */
    private static Setter<Object, Object> s_nullSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setNull((int)statement.m_tempPrimitiveStorage);
        }
    };

    private static Setter<String, Object> s_nullSetterWithTypename = new Setter<String, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, final String typeName, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setNull((int)statement.m_tempPrimitiveStorage, typeName);
        }
    };

    /**
     * The primitive setters below read their value back from m_tempPrimitiveStorage. Booleans are
     * stored as 1 or 0. Integral types are sign-extended, so a byte of -1 is stored as -1L and
     * cast back unchanged. Floating values are stored as their raw bit patterns.
     */
    private static Setter<Object, Object> s_booleanSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setBoolean(statement.m_tempPrimitiveStorage != 0);
        }
    };

    private static Setter<Object, Object> s_byteSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setByte((byte)(int)statement.m_tempPrimitiveStorage);
        }
    };

    private static Setter<Object, Object> s_shortSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setShort((short)(int)statement.m_tempPrimitiveStorage);
        }
    };

    private static Setter<Object, Object> s_intSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setInt((int)statement.m_tempPrimitiveStorage);
        }
    };

    private static Setter<Object, Object> s_longSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setLong(statement.m_tempPrimitiveStorage);
        }
    };

    private static Setter<Object, Object> s_floatSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // setFloat stored the raw int bits, for example 1.0f as 0x3F800000; casting to int
            // drops the sign extension of negative bit patterns and rebuilds the same float.
            sink.setFloat(Float.intBitsToFloat((int) statement.m_tempPrimitiveStorage));
        }
    };

    private static Setter<Object, Object> s_doubleSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object unused, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setDouble(Double.longBitsToDouble(statement.m_tempPrimitiveStorage));
        }
    };

    private static Setter<Object, Object> s_objectSetter = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object toSet, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setObject(toSet);
        }
    };

    private static Setter<Object, Object> s_objectSetterWithType = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object toSet, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            int sqlType = (int) statement.m_tempPrimitiveStorage;
            sink.setObject(toSet, sqlType);
        }
    };

    private static Setter<Object, Object> s_objectSetterWithTypeAndScale = new Setter<Object, Object>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object toSet, Object unused2) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // Unpacks the pair written by the four-argument setObject: the upper 32 bits hold the
            // SQL type and the lower 32 the scale or length. For type 3 and scale 2 the storage is
            // 0x0000000300000002, which unpacks to 3 and 2.
            int sqlType = (int) (statement.m_tempPrimitiveStorage >> 32);
            int scale = (int) statement.m_tempPrimitiveStorage;
            sink.setObject(toSet, sqlType, scale);
        }
    };

    /**
     * Visible to subclasses and takes the SQL type as a SqlTypeWrapper extra. The scale variant
     * below still reads its scale from m_tempPrimitiveStorage, so that field must be set first.
     */
    protected static Setter<Object, SqlTypeWrapper> s_objectSetterWithSQLType = new Setter<Object, SqlTypeWrapper>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object toSet, SqlTypeWrapper sqlType) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            sink.setObject(toSet, sqlType);
        }
    };

    protected static Setter<Object, SqlTypeWrapper> s_objectSetterWithSQLTypeAndScale = new Setter<Object, SqlTypeWrapper>()
    {
        @Override
        protected void doSetNonStream(SPreparedStatement statement, IJDBCDataSink sink, Object toSet, SqlTypeWrapper sqlType) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            int scale = (int) statement.m_tempPrimitiveStorage;
            sink.setObject(toSet, sqlType, scale);
        }
    };

    /**
     * Clears the execution's values, resets every status to UNSET, and drops the stream and replay
     * entries so the next new execution replays nothing. The data sinks stay bound.
     */
    @Override
    public synchronized void clearParameters() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try
        {
            checkIfOpen();

            m_execution.clearParameters();

            Arrays.fill(m_inputParamStatus, InputParamStatus.UNSET);
            Arrays.fill(m_currentlySetStreams, null);
            Arrays.fill(m_currentlySetNonStreams, null);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Runs the statement with no throw condition, then checks the first result against what
     * prepare predicted. Returns false when there is no first result, and throws an error result.
     * Returns true for a result set or an error result set; for a result set its column metadata
     * is cached first.
     */
    @Override
    public synchronized boolean execute() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try
        {
            doExecute(BaseThrowCondition.None);
        }
        finally
        {
            onExecutionComplete(false);
        }

        // The ExecutionResult result type should match up with result that is expected how the application wants to execute
        boolean expectResult = m_expectedFirstResultType == ExecutionResultType.RESULT_SET;
        BaseStatement.BaseThrowCondition condition = GetThrowCondition(m_stateMachineMode, expectResult, false, false);
        ExecutionResult execResult = checkAndMoveToNextResult(m_preparedSql, condition);

        // A null first result means the run produced nothing to report, which JDBC expresses as
        // false.
        if (null == execResult)
        {
            return false;
        }

        throwIfErrorResult(execResult, true);

        boolean hasResultSet = ExecutionResultType.RESULT_SET == execResult.getType();

        if(hasResultSet)
        {
            try
            {
                setResultSetMetadata(createResultSetMetaData(((IResultSet) execResult.getResult()).getSelectColumns()));
            }
            catch(Exception e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }

        return hasResultSet || ExecutionResultType.ERROR_RESULT_SET == execResult.getType();
    }

    protected void setResultSetMetadata(SResultSetMetaData toSet)
    {
        m_metadata = toSet;
    }

    @Override
    public synchronized boolean execute(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized boolean execute(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Runs all added parameter sets. When a parameterized statement has no batches the answer is
     * an empty array and the execution is not run. Otherwise the counts come from the result
     * iterator, processed as a multi-parameter-set batch.
     */
    @Override
    public synchronized int[] executeBatch() throws SQLException, BatchUpdateException
    {
        try
        {
            int[] counts;
            BatchExecResult result = executePreparedAnyBatch();
            switch(result)
            {
                case BATCH_EXEC_NO_BATCHES:
                {
                    counts = new int[0];
                    break;
                }
                case BATCH_EXEC_SUCCEEDED:
                {
                    counts = processBatchResults(getResultsIterator(), Collections.emptyList(), BaseBatchType.MULTI_PARAM_SET);
                    break;
                }
                default:
                {
                    throw new RuntimeException("Invalid enum value: " + result.name());
                }
            }
            return counts;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Scans every parameter and skips output-only ones. An input left UNSET raises
     * INVALID_NUMBER_PARAMS. A stream consumed by an earlier run raises STREAM_REUSED, and both go
     * through the converter.
     */
    protected void ensureAllInputParamsSet() throws SQLException
    {
        try
        {
            for(int i =0;i < m_parameterTypes.length; i++)
            {
                switch(m_parameterTypes[i])
                {
                    case INPUT:
                    case INPUT_OUTPUT:
                    {
                        switch(m_inputParamStatus[i])
                        {
                            case SET_AS_STREAM_AND_EXECUTED:
                            {
                                throw new InputOutputException(1, JDBCMessageKey.STREAM_REUSED.name());
                            }
                            case UNSET:
                            {
                                throw ExceptionConverter.getInstance().toSQLException(
                                        JDBCMessageKey.INVALID_NUMBER_PARAMS, m_warningListener, ExceptionType.NON_TRANSIENT);
                            }
                            default:
                            {
                                // continue moves straight to the next parameter, so the outer
                                // default is reached only for kinds that are not inputs.
                                continue;
                            }
                        }
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Adds each bound stream to the identity set for this run. The set survives across addBatch
     * calls until onExecutionComplete, so a stream bound in two parameters or in two batch entries
     * is caught. For example, if parameters 1 and 3 share one Reader, index 0 is added and index 2
     * fails. Entries 0 and 1 are then removed again and STREAM_REUSED is thrown.
     */
    protected void ensureNoDuplicateStreamsInCurrParams() throws InputOutputException
    {
        for(int i=0; i < m_currentlySetStreams.length; i++)
        {
            if(null != m_currentlySetStreams[i])
            {
                if(!m_streamsUsedInCurrentExecution.add(m_currentlySetStreams[i]))
                {
                    // Only the streams added by this pass are removed; those from earlier batch
                    // entries stay recorded.
                    backOutStreamsWhichWereNotActuallyConsumed(i - 1);
                    throw new InputOutputException(1, JDBCMessageKey.STREAM_REUSED.name());
                }
            }
        }
    }

    /**
     * Removes the streams of parameters 0 through the given zero-based index from the used set; an
     * index of -1 removes nothing.
     */
    private void backOutStreamsWhichWereNotActuallyConsumed(int lastIncorrectlyMarkedParamIndex)
    {
        for(int i =0;i <= lastIncorrectlyMarkedParamIndex; i++)
        {
            if(null != m_currentlySetStreams[i])
            {
                m_streamsUsedInCurrentExecution.remove(m_currentlySetStreams[i]);
            }
        }
    }

    /**
     * Removes every currently bound stream, for the case where all were recorded but the engine
     * then rejected the batch entry.
     */
    private void backOutStreamsWhichWereNotActuallyConsumed()
    {
        backOutStreamsWhichWereNotActuallyConsumed(m_currentlySetStreams.length - 1);
    }

    /**
     * Called after each run. A single execution marks its bound streams consumed here; a batch run
     * skips that step because addBatch already did it per entry. Both kinds of run forget which
     * streams were used.
     */
    protected void onExecutionComplete(boolean isBatchExecution)
    {
        if(!isBatchExecution)
        {
            onParametersConsumed();
        }
        m_streamsUsedInCurrentExecution.clear();
    }

    /**
     * Records a successful set. A non-null stream makes the parameter SET_AS_STREAM and drops any
     * replay closure, so a later new execution does not overwrite the stream with an old value. A
     * plain value clears the stream slot, and setNonStream stores its closure afterward.
     */
    protected void onParameterSet(int parameterIndex, Object stream)
    {
        m_inputParamStatus[parameterIndex - 1] = (null == stream) ? InputParamStatus.SET : InputParamStatus.SET_AS_STREAM;
        m_currentlySetStreams[parameterIndex - 1] = stream;
        if(null != stream)
        {
            m_currentlySetNonStreams[parameterIndex - 1] = null;
        }
    }

    /**
     * Moves each input bound as a stream to SET_AS_STREAM_AND_EXECUTED; plain values stay SET and
     * can be reused by the next run.
     */
    protected void onParametersConsumed()
    {
        for(int i =0; i< m_parameterTypes.length; i++)
        {
            switch (m_parameterTypes[i])
            {
                case INPUT:
                case INPUT_OUTPUT:
                {
                    if(m_inputParamStatus[i] == InputParamStatus.SET_AS_STREAM)
                    {
                        m_inputParamStatus[i] = InputParamStatus.SET_AS_STREAM_AND_EXECUTED;
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }


    /**
     * Batch run inside a cancelable function. Previous results are dropped and the transaction
     * begins first. A parameterized statement with no batches gets a synthetic row count of 0
     * instead of an engine run. A statement with no parameters runs even when no batches were
     * added. Otherwise the execution runs with null generated values and is swapped for a new one.
     * The finally forgets the used streams and clears the batch count, even on failure.
     */
    protected BatchExecResult executePreparedAnyBatch() throws SQLException, BatchUpdateException
    {
        // A one-element array lets the anonymous function hand its result out, because captured
        // locals must be effectively final.
        final BatchExecResult[] inheritedResult = new BatchExecResult[1]; //Will be set in doExecute; assert that it was set after

        try
        {
            new CancelableFunction()
            {
                @Override
                protected void doExecute() throws ErrorException, SQLException
                {
                    clearResultsFromPreviousExecution();

                    m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_EXECUTE);
                    getParentConnection().beginTransaction();

                    if(m_numParameterBatches == 0 && 0 < m_queryExecutor.getNumParams())
                    {
                        addResultPair(new ExecutionResult(new DSISimpleRowCountResult(0)));
                        inheritedResult[0] = BatchExecResult.BATCH_EXEC_NO_BATCHES;
                    }
                    else
                    {
                        if (isCanceled()) {
                            throw ExceptionConverter.getInstance().toSQLException(
                                    JDBCMessageKey.OPERATION_CANCELED, m_warningListener, ExceptionType.TRANSIENT);
                        }

                        m_results = m_execution.execute(null, getOutputConsumer());
                        m_previousExecution = m_execution;
                        m_execution = null;
                        getOrCreateExecution();

                        inheritedResult[0] = BatchExecResult.BATCH_EXEC_SUCCEEDED;
                    }
                }
            }.execute();
            assert null != inheritedResult[0];
            return inheritedResult[0];
        }
        finally
        {
            onExecutionComplete(true);
            doClearBatch();
        }
    }

    /**
     * Adds the bound values as one batch entry after the same checks a single execution makes. If
     * the engine rejects the entry, the streams just recorded are removed so a retry does not see
     * them as reused. On success the streams are marked consumed, so each entry needs fresh
     * streams while plain values carry over.
     */
    @Override
    public synchronized void addBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try
        {
            checkIfOpen();

            ensureAllInputParamsSet();
            ensureNoDuplicateStreamsInCurrParams();

            try
            {
                m_execution.addBatch();
            }
            catch(Exception e)
            {
                backOutStreamsWhichWereNotActuallyConsumed();
                throw e;
            }

            onParametersConsumed();

            m_numParameterBatches++;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Clears the engine batch and then resets the count; if the engine call throws, the count is
     * left unchanged.
     */
    private void doClearBatch() throws SQLException
    {
        try
        {
            m_execution.clearBatch();
            m_numParameterBatches = 0;
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized void clearBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        checkIfOpen();
        doClearBatch();
    }

    @Override
    public synchronized int executeUpdate(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);

        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);

        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);

        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);

        try
        {
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Returns the cached metadata or builds it from the executor's prepare metadata. When prepare
     * produced none it returns null without caching, so each later call asks again.
     */
    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException
    {
        if(null == m_metadata)
        {
            try
            {
                List<? extends IColumn> columnMeta = m_queryExecutor.getPrepareMetadata();
               if(null == columnMeta) //Not all drivers support pre-prepare metadata; in which case it won't have retrieved
               {
                   return null;
               }
               m_metadata = createResultSetMetaData(columnMeta);
            }
            catch(ErrorException e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
        return m_metadata;
    }

    /**
     * Built on first call and reused for the rest of the statement's life.
     */
    @Override
    public synchronized ParameterMetaData getParameterMetaData() throws SQLException
    {
        if(null == m_openParamMetaData)
        {
            m_openParamMetaData = createParameterMetadata();
            assert null != m_openParamMetaData;
        }
        return m_openParamMetaData;
    }

    @Override
    public synchronized void addBatch(String sql) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, sql);
            checkIfOpen();
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * The non-stream setters below share one pattern. The value goes into a closure passed to
     * setNonStream, which runs it now and keeps it for replay into later executions. Closures that
     * use m_tempPrimitiveStorage write it right before calling the static setter, so a replay
     * stores the right value even if other parameters used the field in between.
     */
    @Override
    public synchronized void setNull(final int parameterIndex, final int sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLong(m_logger, parameterIndex, sqlType);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = sqlType;
                // null is passed as the value so Setter.set checks the parameter's nullability
                // before the sink is touched.
                s_nullSetter.set(SPreparedStatement.this, parameterIndex, null);
            }
        });
    }

    @Override
    public synchronized void setBoolean(final int parameterIndex, final boolean x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = (x ? 1 : 0);
                // x is boxed and passed only so Setter.set does not take the call for a null; the
                // sink reads the value from m_tempPrimitiveStorage.
                s_booleanSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setByte(final int parameterIndex, final byte x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = x;
                s_byteSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setShort(final int parameterIndex, final short x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = x;
                s_shortSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setInt(final int parameterIndex, final int x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = x;
                s_intSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setLong(final int parameterIndex, final long x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = x;
                s_longSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setFloat(final int parameterIndex, final float x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                // Raw bits keep the exact float, including any NaN payload, inside the long field.
                m_tempPrimitiveStorage = Float.floatToRawIntBits(x);
                s_floatSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setDouble(final int parameterIndex, final double x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = Double.doubleToRawLongBits(x);
                s_doubleSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setBigDecimal(final int parameterIndex, final BigDecimal x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_bigDecimalSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setString(final int parameterIndex, final String x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_stringSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setBytes(final int parameterIndex, final byte[] x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_bytesSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setDate(final int parameterIndex, final Date x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_dateSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setTime(final int parameterIndex, final Time x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_timeSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setTimestamp(final int parameterIndex, final Timestamp x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_timestampSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    /**
     * Stream setters call their static setter directly rather than through setNonStream, so no
     * replay closure is kept and the stream must be bound again for each execution.
     */
    @Override
    public synchronized void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_asciiStreamSetter.set(this, parameterIndex, x, length);
    }

    @Override
    public synchronized void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_unicodeStreamSetter.set(this, parameterIndex, x, length);
    }

    @Override
    public synchronized void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_binaryStreamSetter.set(this, parameterIndex, x, length);
    }

    @Override
    public synchronized void setObject(final int parameterIndex, final Object x, final int targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = targetSqlType;
                s_objectSetterWithType.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setObject(final int parameterIndex, final Object x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_objectSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_charStreamSetter.set(this, parameterIndex, reader, length);
    }

    @Override
    public synchronized void setRef(final int parameterIndex, final Ref x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_refSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setBlob(final int parameterIndex, final Blob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_blobSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setClob(final int parameterIndex, final Clob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_clobSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setArray(final int parameterIndex, final Array x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                // The Array must implement IJDBCArray for this cast to succeed.
                s_arraySetter.set(SPreparedStatement.this, parameterIndex, (IJDBCArray) x);
            }
        });
    }

    @Override
    public synchronized void setDate(final int parameterIndex, final Date x, final Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_dateSetter.set(SPreparedStatement.this, parameterIndex, x, cal);
            }
        });
    }

    @Override
    public synchronized void setTime(final int parameterIndex, final Time x, final Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_timeSetter.set(SPreparedStatement.this, parameterIndex, x, cal);
            }
        });
    }

    @Override
    public synchronized void setTimestamp(final int parameterIndex, final Timestamp x, final Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_timestampSetter.set(SPreparedStatement.this, parameterIndex, x, cal);
            }
        });
    }

    @Override
    public synchronized void setNull(final int parameterIndex, final int sqlType, final String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLongOneObj(m_logger, parameterIndex, sqlType, typeName);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                m_tempPrimitiveStorage = sqlType;
                // The SQL type travels in m_tempPrimitiveStorage and the type name is passed as
                // the set value.
                s_nullSetterWithTypename.set(SPreparedStatement.this, parameterIndex, typeName);
            }
        });
    }

    @Override
    public synchronized void setURL(final int parameterIndex, final URL x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_urlSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setRowId(final int parameterIndex, final RowId x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_rowIdSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setNString(final int parameterIndex, final String x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_nStringSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_nCharStreamSetter.set(this, parameterIndex, value, length);
    }

    @Override
    public synchronized void setNClob(final int parameterIndex, final NClob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_nClobSetter.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_clobSetter.set(this, parameterIndex, reader, length);
    }

    @Override
    public synchronized void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_blobSetter.set(this, parameterIndex, inputStream, length);
    }

    @Override
    public synchronized void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_nClobSetter.set(this, parameterIndex, reader, length);
    }

    @Override
    public synchronized void setSQLXML(final int parameterIndex, final SQLXML xmlObject) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                s_sqlXmlIdSetter.set(SPreparedStatement.this, parameterIndex, xmlObject);
            }
        });
    }

    /**
     * The mask keeps a negative scale from sign-extending into the type half: a scale of -1 fills
     * only the low word with 0xFFFFFFFF while the high word still holds the type.
     */
    @Override
    public synchronized void setObject(final int parameterIndex, final Object x, final int targetSqlType, final int scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        setNonStream(parameterIndex, new NonStreamSetter() {
            @Override
            public void set() throws SQLException {
                // SQL type in the high 32 bits, scale/length in the low 32 bits
                m_tempPrimitiveStorage = ((long) targetSqlType) << 32 | (scaleOrLength & 0xffffffffL);
                s_objectSetterWithTypeAndScale.set(SPreparedStatement.this, parameterIndex, x);
            }
        });
    }

    @Override
    public synchronized void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_asciiStreamSetter.set(this, parameterIndex, x, length);
    }

    @Override
    public synchronized void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_binaryStreamSetter.set(this, parameterIndex, x, length);
    }

    @Override
    public synchronized void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_charStreamSetter.set(this, parameterIndex, reader, length);
    }

    @Override
    public synchronized void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_asciiStreamSetter.set(this, parameterIndex, x);
    }

    @Override
    public synchronized void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_binaryStreamSetter.set(this, parameterIndex, x);
    }
    @Override
    public synchronized void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_charStreamSetter.set(this, parameterIndex, reader);
    }

    @Override
    public synchronized void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_nCharStreamSetter.set(this, parameterIndex, value);
    }

    @Override
    public synchronized void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_clobSetter.set(this, parameterIndex, reader);
    }

    @Override
    public synchronized void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_blobSetter.set(this, parameterIndex, inputStream);
    }

    @Override
    public synchronized void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);
        s_nClobSetter.set(this, parameterIndex, reader);
    }

    /**
     * Lets the converting sink adapt the raw engine sink to the parameter's type metadata where
     * needed; an unsupported type becomes DRIVER_NOT_CAPABLE.
     */
    private IJDBCDataSink wrapDataSinkIfNecessary(ISqlDataSink sink, ParameterMetadata meta) throws SQLException
    {
        try
        {
            return ConvertingJDBCDataSink.wrapDataSinkIfNecessary(sink, meta.getTypeMetadata(), getWarningListener());
        }
        catch (UnsupportedException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.DRIVER_NOT_CAPABLE, getWarningListener(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Drops what the last run left: the queued results, the open result source and the previous
     * execution. It also resets the output-consumer counter to the first parameter set.
     */
    @Override
    protected void clearResultsFromPreviousExecution()
    {
        clearResults();
        if(null != m_results)
        {
            m_results.close();
            m_results = null;
        }
        closePreviousExecutionIfNeeded();
        m_nextParamSetForOutputConsumer = 1;
    }

    /**
     * Creates an execution only when none exists. This happens under the cancel lock, so a cancel
     * check sees either the old execution or the new one. Each new execution has its sinks bound
     * and its saved values replayed before it is returned.
     */
    protected IExecution getOrCreateExecution() throws ErrorException, SQLException
    {
        synchronized (m_cancelLock)
        {
            if(null == m_execution)
            {
                m_execution = m_queryExecutor.startNewExecution(null, null);
                assert null != this.m_execution;
                onNewlyCreatedExecution(this.m_execution);
            }
            return m_execution;
        }
    }

    /**
     * Receives one status report per parameter set from the engine. Success, failure and
     * not-executed reports all advance the same counter. Once the last set is reported the counter
     * is zero and any further report throws.
     */
    protected class OutputConsumer implements IOutputConsumer
    {

        @Override
        public void notifyParameterSetSucceeded() throws ErrorException
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkNotDone();
            onParameterSetReported();
        }

        @Override
        public void notifyParameterSetFailed() throws ErrorException
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkNotDone();
            onParameterSetReported();
        }

        @Override
        public void notifyParameterSetNotExecuted() throws ErrorException
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkNotDone();
            onParameterSetReported();
        }

        @Override
        public int getNextParameterSet() throws ErrorException
        {
            return m_nextParamSetForOutputConsumer;
        }

        /**
         * Advances while batches exist and the current set is not the last; otherwise marks
         * reporting done. With three batches, reports move the counter from 1 to 2, 2 to 3 and 3
         * to 0. With no batches the first report moves it from 1 to 0.
         */
        private void onParameterSetReported() throws ErrorException
        {
            assert m_nextParamSetForOutputConsumer != 0;
            if(hasParameterBatch() && m_nextParamSetForOutputConsumer != numBatchesCurrentlyAdded())
            {
                m_nextParamSetForOutputConsumer++;
            }
            else
            {
                m_nextParamSetForOutputConsumer = 0;
            }
        }

        private void checkNotDone()
        {
            if(m_nextParamSetForOutputConsumer == 0)
            {
                throw new RuntimeException("All parameter set statuses have already been reported!");
            }
        }
    }

    /**
     * A new consumer is made per call, but all of them share m_nextParamSetForOutputConsumer on
     * this statement.
     */
    @Override
    protected IOutputConsumer getOutputConsumer()
    {
        return new OutputConsumer();
    }

    /**
     * Binds a data sink for each input parameter of the new execution and replays that parameter's
     * stored non-stream closure, if any. Each replay runs the full Setter path again, so it
     * rechecks the parameter and sets its status to SET as the first call did. During construction
     * no closures exist yet.
     */
    protected void onNewlyCreatedExecution(IExecution execution) throws SQLException, ErrorException
    {
        List<? extends ParameterMetadata> paramMeta = m_queryExecutor.getMetadataForParameters();
        for(int i =0; i< paramMeta.size(); i++)
        {
            ParameterMetadata curr = paramMeta.get(i);
            switch (curr.getParameterType())
            {
                case INPUT:
                case INPUT_OUTPUT:
                {
                    m_dataSinks[i] = wrapDataSinkIfNecessary(execution.getSqlDataSink(i), curr);
                    // Re-apply previously set non-stream values to the new execution
                    if(null != m_currentlySetNonStreams[i])
                    {
                        // The replayed closure may rewrite m_tempPrimitiveStorage before calling
                        // its static setter.
                        m_currentlySetNonStreams[i].set();
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }

    /**
     * Prepares the SQL and sizes the per-parameter arrays from the parameter metadata. Escape
     * processing runs only when the statement flag is on and the driver property is 1. The first
     * execution is created before parameter types are filled, which works because sink binding
     * reads the metadata directly. A non-callable statement accepts only INPUT parameters. Any
     * failure closes the engine objects before the SQLException is thrown.
     */
    public SPreparedStatement(String sql, IStatement statement, SConnection conn, int concurrency) throws SQLException
    {
        super(statement, conn, concurrency);

        try
        {
            LogUtilities.logFunctionEntrance(m_logger, sql, statement, conn);
            checkIfNullSQL(sql);

            // Process the native SQL if the escape processing is enabled
            if(m_escapeProcessingEnabled && (DSIDriverSingleton.getInstance().getProperty(DSIDriver.PROP_ESCAPE_PROCESSING).getInt() == 1))
            {
                sql = conn.nativeSQL(sql);
            }

            m_preparedSql = sql;
            doPrepare(m_preparedSql, false, false, true);

            m_expectedFirstResultType = (null == m_queryExecutor.getPrepareMetadata() ?
                    ExecutionResultType.ROW_COUNT : ExecutionResultType.RESULT_SET);

            List<? extends ParameterMetadata> paramMeta = m_queryExecutor.getMetadataForParameters();
            m_parameterTypes = new ParameterType[paramMeta.size()];
            m_dataSinks = new IJDBCDataSink[paramMeta.size()];
            m_inputParamStatus = new InputParamStatus[paramMeta.size()];
            m_currentlySetStreams = new Object[paramMeta.size()];
            m_currentlySetNonStreams = new NonStreamSetter[paramMeta.size()];
            m_inputParamNullability = new boolean[paramMeta.size()];
            Arrays.fill(m_inputParamStatus, InputParamStatus.UNSET);

            getOrCreateExecution();
            boolean isCallableStatement = isCallableStatement();
            for(int i =0; i< paramMeta.size();i++)
            {
                ParameterMetadata meta = paramMeta.get(i);
                ParameterType paramType = meta.getParameterType();
                // Metadata numbers parameters from 1, so parameter 1 lands in slot 0.
                int zeroBasedParamNum = meta.getParameterNumber() - 1;
                m_parameterTypes[zeroBasedParamNum] = paramType;

                if(!isCallableStatement && (ParameterType.INPUT != paramType))
                {
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_INPUT_ONLY, m_warningListener,
                            ExceptionType.DATA, String.valueOf(meta.getParameterNumber()));
                }

                switch(paramType)
                {
                    case INPUT_OUTPUT:
                    case INPUT:
                    {
                        // Any nullability other than NO_NULLS, including an unknown one, is
                        // treated as nullable.
                        m_inputParamNullability[zeroBasedParamNum] = meta.getNullable() != Nullable.NO_NULLS;
                        break;
                    }
                    case UNKNOWN:
                    {
                        // Reachable only for callable statements, since others have already
                        // rejected every kind except INPUT.
                        throw new RuntimeException("com.brameto.dsi.dataengine.utilities.ParameterType.UNKNOWN not supported as a parameter type.");
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            closeDSIIObjects(true);
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Rebinds one stored non-stream value; invoked once at set time and again for each new
     * execution.
     */
    protected interface NonStreamSetter
    {
        void set() throws SQLException;
    }

    /**
     * Runs the setter first and stores it only if it succeeds, so a failed set keeps the earlier
     * value for replay.
     */
    protected void setNonStream(int parameterIndex, NonStreamSetter in_setter) throws SQLException
    {
        in_setter.set();
        m_currentlySetNonStreams[parameterIndex - 1] = in_setter;
    }

    /**
     * Returns the live array rather than a copy, so callers must not modify it.
     */
    protected final ParameterType[] getParameterTypes()
    {
        return m_parameterTypes;
    }

    /**
     * Closes the retained previous execution after the base close, so its results do not outlive
     * the statement.
     */
    @Override
    protected void doClose()
    {
        super.doClose();
        closePreviousExecutionIfNeeded();
    }

    protected final IExecution getPreviousExecution()
    {
        return this.m_previousExecution;
    }
}
