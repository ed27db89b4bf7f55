/*
 * Implements JDBC callable statements over the prepared-statement base. Output-parameter type
 * registrations are checked against the current execution, stored per parameter and replayed into
 * each new execution; execute and executeQuery refuse to run until every output parameter has one.
 * When the inner output consumer reports that a parameter set succeeded, getters read values from
 * per-parameter data sources taken lazily from the previous execution and cached until the next
 * execution clears them. Typed getters route through shared Getter or PrimitiveGetter objects that
 * check the statement is open, convert driver exceptions and record null-ness. Name overloads
 * resolve a one-based index and delegate.
 */
package com.brameto.jdbc.common.future;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.impl.future.ConvertingJDBCDataSource;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IExecution;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSource;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCExecution.OutputParameterRegistration;
import com.brameto.dsi.dataengine.interfaces.future.IOutputConsumer;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.utilities.NameToIndexMap;
import com.brameto.jdbc.interfaces.IJDBCCallableStatement;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.TypeNames;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * Abstract class implementing JDBC Callable Statements.
 * <p>
 * Implementations are expected to implement driver-specific behavior (e.g. how
 * errors from the driver are converted into {@link SQLException}).
 * <p>
 * Thread Safety: Instances of this class are thread-safe.
 */
public abstract class SCallableStatement extends SPreparedStatement implements IJDBCCallableStatement
{
    /**
     * The charset used for ascii streams when decoding incoming data.
     */
    public final static Charset s_asciiCharSet = Charset.forName("US-ASCII");

    /**
     * The charset used for unicode streams when decoding incoming data.
     */
    public final static Charset s_utf16CharSet = Charset.forName("UTF-16");

    /**
     * Enumeration of the possible states of the availability of output parameters.
     */
    private static enum OutputParameterStatus
    {
        /** Output parameters are not yet available (i.e. no execution has been fully consumed). */
        NOT_YET_AVAILABLE,
        /** Output parameters are available. */
        AVAILABLE,
        /** Output parameters are unavailable because execution failed. */
        FAILED
    }

    /**
     * Reusable data source objects representing the parameter values.
     */
    private final IJDBCDataSource[] m_dataSources;

    /**
     * Output parameter registrations provided by {@link #registerOutputParameter(int, OutputParameterRegistration)}.
     */
    private final OutputParameterRegistration[] m_outputParamRegistrations;

    /**
     * Quick lookup of query parameter index given its name.
     */
    private final NameToIndexMap m_nameToIndexMap;

    /**
     * Whether or not this callable statement has output parameters. We should never execute in batch in this case.
     */
    private final boolean m_hasOutputParameters;

    /**
     * The status of the output parameters, i.e. whether or not they are available for reading.
     */
    private OutputParameterStatus m_outputParamStatus = OutputParameterStatus.NOT_YET_AVAILABLE;

    /**
     * Whether or not the value last accessed by a "get" method was null.
     */
    private boolean m_wasLastValueRetrievedNull = false;

    /**
     * The stream that was last returned by a "get" method. Automatically closed when any "get" method is next
     * called.
     */
    private Closeable m_lastReturnedStream = null;

    /**
     * Initialize a {@link SCallableStatement} object.
     *
     * @param sql The query to be used to create this statement.
     * @param statement The statement backing this callable statement.
     * @param conn The connection that created this callable statement.
     * @param concurrency The concurrency of result sets created by this statement.
     *
     * @throws SQLException If any error occurs preparing the callable statement.
     */
    public SCallableStatement(
        String sql,
        IStatement statement,
        SConnection conn,
        int concurrency) throws SQLException
    {
        // Java requires the base constructor to run first. The parameter count and metadata read
        // below come from the m_queryExecutor field in the state that constructor leaves.
        super(sql, statement, conn, concurrency);
        // Stays false until every final field below has been assigned. The finally block reads it
        // to close the half-built statement on any failure, including unchecked exceptions that
        // the catch clause does not name.
        boolean completed = false;
        try
        {
            // Both per-parameter arrays are sized to the parameter count and indexed from zero, so
            // parameter n lives at slot n - 1. A statement with no parameters gets empty arrays,
            // and the loops over them do nothing.
            int numParams = m_queryExecutor.getNumParams();
            m_dataSources = new IJDBCDataSource[numParams];
            m_outputParamRegistrations = new OutputParameterRegistration[numParams];
            // The name map is built from the same metadata list as init, taking each parameter's
            // name through the anonymous NameGetter. getParameterIndex later treats a non-positive
            // result from this map as an unknown name.
            m_nameToIndexMap = new NameToIndexMap(
                m_queryExecutor.getMetadataForParameters(),
                new NameToIndexMap.NameGetter<ParameterMetadata>()
                {
                    public String getName(ParameterMetadata obj)
                    {
                        // Whatever name the metadata reports is used as the lookup key as is. The
                        // index the map assigns to it is what the name-based overloads pass on.
                        return obj.getName();
                    }
                });

            // init runs only after the arrays and the name map are assigned, and it only reads
            // metadata. Because the field is final, its result stays fixed for the life of the
            // statement, even across clearParameters and re-execution.
            m_hasOutputParameters = init();

            completed = true;
        }
        catch (ErrorException e)
        {
            // ErrorException from the query executor or from init is converted to SQLException.
            // The finally block still closes the statement, because completed is still false at
            // that point.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
        finally
        {
            // This branch runs only on the failure path, so a constructor that throws does not
            // leave whatever the base constructor set up unclosed. A successful construction skips
            // it.
            if (!completed)
            {
                close();
            }
        }
    }

    /**
     * Initialization code for a new callable statement.
     *
     * @return Whether or not this callable statement has output parameters.
     *
     * @throws ErrorException If an error occurs initializing the callable statement.
     */
    private boolean init() throws ErrorException
    {
        // Scans the parameter metadata once. Example: types [INPUT, OUTPUT, INPUT] set the flag at
        // the second entry and the method returns true. A list holding only INPUT or UNKNOWN
        // entries, or an empty list, returns false.
        boolean hasOutputParameters = false;
        int i = 1;
        for (ParameterMetadata meta : m_queryExecutor.getMetadataForParameters())
        {
            // With assertions enabled, this checks that the k-th metadata entry reports parameter
            // number k, counting from 1. The rest of the class relies on a parameter's list
            // position being its number minus one, for example in getJDBCDataSource.
            assert meta.getParameterNumber() == i++ : "Result of " +
                "IQueryExecutor.getMetadataForParameters() had misplaced parameter metadata objects.";
            switch (meta.getParameterType())
            {
            case RETURN_VALUE:
            case OUTPUT:
            case INPUT_OUTPUT:
                // Any one of these three kinds makes the statement an output-bearing statement.
                // From then on executeBatch is refused and registrations are required before
                // execute.
                hasOutputParameters = true;
                break;
            case INPUT:
            case UNKNOWN:
            default:
                // Do Nothing.
            }
        }

        // The flag only records whether such parameters exist. Which of them have been registered
        // is tracked separately in m_outputParamRegistrations.
        return hasOutputParameters;
    }

    /**
     * An implementation of {@link IOutputConsumer} which can notify this callable statement that output parameters
     * are available.
     */
    protected class OutputConsumer extends SPreparedStatement.OutputConsumer
    {
        /**
         * Non-static inner class, so each instance is bound to the statement that created it. Its
         * callbacks therefore update that statement's m_outputParamStatus directly.
         */
        protected OutputConsumer()
        {
            super();
        }

        /**{@inheritDoc} */
        @Override
        public void notifyParameterSetSucceeded() throws ErrorException
        {
            // The base bookkeeping runs before the status changes. If the super call throws, the
            // status keeps its previous value and getters keep refusing to read.
            super.notifyParameterSetSucceeded();

            // AVAILABLE is the only status under which getDataSourceForGet hands out data sources.
            // Nothing else in this class sets it.
            m_outputParamStatus = OutputParameterStatus.AVAILABLE;
        }

        /**{@inheritDoc} */
        @Override
        public void notifyParameterSetFailed() throws ErrorException
        {
            // Base handling runs first here as well, so an exception from it leaves the status
            // unchanged.
            super.notifyParameterSetFailed();

            // After a failed parameter set, every getter call raises the execution-failed error
            // until clearResultsFromPreviousExecution resets the status for the next run.
            m_outputParamStatus = OutputParameterStatus.FAILED;
        }
    }

    /**{@inheritDoc} */
    @Override
    protected IOutputConsumer getOutputConsumer()
    {
        // Returns a new consumer on each call, tied to this statement, in place of the base
        // consumer. This is how execution outcomes reach m_outputParamStatus.
        return new OutputConsumer();
    }

    /**{@inheritDoc} */
    @Override
    protected void onNewlyCreatedExecution(IExecution execution) throws SQLException, ErrorException
    {
        // Base handling runs first. Then every stored registration is replayed into the new
        // execution, so a re-executed statement keeps its output types without the caller
        // registering them again.
        super.onNewlyCreatedExecution(execution);

        // Register output parameters, as necessary.
        if (execution instanceof IJDBCExecution)
        {
            // Executions that are not IJDBCExecution get no registrations and are left as the base
            // class configured them.
            IJDBCExecution asJDBCExecution = (IJDBCExecution) execution;
            if (m_outputParamRegistrations != null)
            {
                // Slot i holds parameter i + 1, so the call below converts back to the one-based
                // number the execution expects. Example: a registration in slot 0 is registered
                // for parameter 1.
                for (int i = 0; i < m_outputParamRegistrations.length; i++)
                {
                    // Empty slots belong to input parameters or to outputs not yet registered, and
                    // they are skipped. The status returned by registerOutParameter is not
                    // examined here; the checks happened when each registration was first stored.
                    if (m_outputParamRegistrations[i] != null)
                    {
                        asJDBCExecution.registerOutParameter(i + 1, m_outputParamRegistrations[i]);
                    }
                }
            }
        }
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void clearParameters() throws SQLException
    {
        // Input values are cleared by the base class first. Then every output registration is
        // dropped as well, so after clearParameters, execute and executeQuery fail until the
        // output parameters are registered again.
        LogUtilities.logFunctionEntrance(m_logger);

        super.clearParameters();
        // Filling with null empties every slot, including those for input parameters, which are
        // null anyway. The array length does not change.
        Arrays.fill(m_outputParamRegistrations, null);
    }

    /**{@inheritDoc} */
    @Override
    protected void clearResultsFromPreviousExecution()
    {
        // Cached data sources point into the execution whose results are being discarded, so they
        // are nulled and later rebuilt lazily by getDataSourceForGet. The status goes back to
        // NOT_YET_AVAILABLE, so getters refuse to read until the next execution reports its
        // outcome.
        super.clearResultsFromPreviousExecution();

        // Discard the cached data sources of the previous execution.
        Arrays.fill(m_dataSources, null);

        // Restore initial state.
        m_outputParamStatus = OutputParameterStatus.NOT_YET_AVAILABLE;
    }

    /**
     * Whether or not this callable statement has output parameters. We should never execute in batch in this case.
     *
     * @return Whether or not this callable statement has output parameters.
     */
    protected final boolean hasOutputParameters()
    {
        return m_hasOutputParameters;
    }

    /**
     * Returns whether or not all output parameters (i.e. INPUT_OUTPUT, OUTPUT, or RETURN_VALUE parameters)
     * have been registered.
     *
     * @return True iff all output parameters are registered.
     */
    protected final boolean allOutputParametersRegistered()
    {
        // getParameterTypes is indexed from zero in step with m_outputParamRegistrations, so slot
        // i of each describes parameter i + 1. Example: types [RETURN_VALUE, INPUT] with slot 0
        // registered return true; with slot 0 empty the method returns false at the first entry.
        ParameterType[] pTypes = getParameterTypes();
        for (int i = 0; i < pTypes.length; i++)
        {
            switch (pTypes[i])
            {
                case RETURN_VALUE:
                case OUTPUT:
                case INPUT_OUTPUT:
                    // Stops at the first missing output registration. INPUT and UNKNOWN parameters
                    // never need one, so a statement without output parameters passes this check.
                    if (m_outputParamRegistrations[i] == null)
                    {
                        return false;
                    }
                    break;
                case INPUT:
                case UNKNOWN:
                default:
                    // Do Nothing.
            }
        }

        return true;
    }

    /**
     * Retrieve the index of the parameter with the given name.
     *
     * @param parameterName The parameter to retrieve the index of.
     *
     * @return The index of the parameter with the given name.
     *
     * @throws SQLException If an error occurs.
     */
    protected int getParameterIndex(String parameterName) throws SQLException
    {
        // A null name is rejected with a NullPointerException before any lookup, not with an
        // SQLException.
        if (null == parameterName)
        {
            throw new NullPointerException();
        }
        // The map signals a missing name with a non-positive value. Such a value falls through to
        // the INVALID_PARAM_NAME error, which carries the requested name; a found index is
        // one-based and is returned as is.
        int index = m_nameToIndexMap.getIndex(parameterName);
        if (index > 0)
        {
            return index;
        }
        throw ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_PARAM_NAME,
            m_warningListener,
            ExceptionType.DEFAULT,
            parameterName);
    }

    /**
     * Register the given output parameter registration with the given parameter index. This function ensures that
     * the parameter is an output parameter, and passes the registration through to the query executor.
     *
     * @param parameterIndex The index of the output parameter.
     * @param registration The registration information for the parameter.
     *
     * @throws SQLException If an error occurs.
     */
    protected void registerOutputParameter(int parameterIndex, OutputParameterRegistration registration) throws SQLException
    {
        // Every call in this class passes a newly constructed registration. The assertion only
        // takes effect when assertions are enabled.
        assert registration != null;

        // The index is validated before the execution is touched. An index that is not an output
        // parameter raises the invalid-index error, and nothing is stored.
        if (!isOutputParameter(parameterIndex))
        {
            throwInvalidParameterIndexException(parameterIndex);
        }

        try
        {
            // Passthrough registration to query executor
            IExecution execution = getOrCreateExecution();
            // The registration goes into the current execution right away, creating one if needed,
            // so an unsupported type is reported when it is registered rather than at execute.
            // With a non-JDBC execution the switch is skipped and the registration is simply
            // stored.
            if (execution instanceof IJDBCExecution)
            {
                // The execution receives the same one-based index the caller gave. That matches
                // the i + 1 conversion used when registrations are replayed.
                switch ((((IJDBCExecution) execution).registerOutParameter(parameterIndex, registration)))
                {
                    case REGISTRATION_SUCEEDED:
                        break;
                    case CONVERSION_TO_REGISTERED_TYPE_NOT_SUPPORTED:
                        // Builds the type name for the error message. An explicit type name wins.
                        // Otherwise an Integer SQL type such as Types.INTEGER is turned into its
                        // name through TypeNames, and any other sqlType object falls back to its
                        // toString.
                        String typeName = registration.getTypeName() != null ? registration.getTypeName() :
                            ((registration.getSqlType() instanceof Integer) ?
                                TypeNames.getTypeName((Integer) registration.getSqlType()) :
                                registration.getSqlType().toString());
                        // Reported as a data error whose arguments are the parameter index as text
                        // and that type name.
                        throw ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.INVALID_PARAM_TYPE,
                            m_warningListener,
                            ExceptionType.DATA,
                            String.valueOf(parameterIndex),
                            typeName);
                    case REGISTERED_TYPE_NOT_SUPPORTED:
                        // The driver cannot handle the registered SQL type at all. This differs
                        // from the case above, where only the conversion to that type is
                        // unsupported, and it is reported as a feature-not-implemented error.
                        throw ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.DRIVER_NOT_CAPABLE,
                            m_warningListener,
                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
                    // Any other status is treated like success, and the registration is stored
                    // below.
                    default:
                        break;
                }
            }
            // Success
            m_outputParamRegistrations[parameterIndex - 1] = registration;
        }
        catch (Exception e)
        {
            // Anything thrown inside the try goes through the converter, including the
            // SQLExceptions raised by the switch. In every such case the slot keeps its earlier
            // registration, because the store is skipped.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
    }

    /**{@inheritDoc} */
    @Override
    public synchronized boolean execute() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // execute refuses to run while any OUTPUT, INPUT_OUTPUT or RETURN_VALUE parameter lacks a
        // registration. The error is logged and thrown before the base method is called.
        if (!allOutputParametersRegistered())
        {
            SQLException exception = ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NOT_OUTPUT_REGISTERED,
                m_warningListener,
                ExceptionType.NON_TRANSIENT);

            LogUtilities.logError(exception, m_logger);
            throw exception;
        }

        // Only reached with every output parameter registered. The base method then drives the
        // execution, and the output consumer sets the status that getters check.
        return super.execute();
    }

    /**{@inheritDoc} */
    @Override
    public synchronized int[] executeBatch() throws SQLException, BatchUpdateException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // The open check comes first, so a closed statement reports that condition rather than the
        // batch restriction.
        checkIfOpen();

        // Batching is refused whenever the statement has any output parameter, registered or not,
        // because the check reads the fixed flag computed by init.
        if (hasOutputParameters())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION,
                m_warningListener,
                ExceptionType.DEFAULT);
        }

        return super.executeBatch();
    }

    /**{@inheritDoc} */
    @Override
    public synchronized ResultSet executeQuery() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // Same registration check as execute, performed before the base method runs.
        if (!allOutputParametersRegistered())
        {
            SQLException exception = ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NOT_OUTPUT_REGISTERED,
                m_warningListener,
                ExceptionType.DEFAULT);

            LogUtilities.logError(exception, m_logger);
            throw exception;
        }

        return super.executeQuery();
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
    {
        // Registers with the SQL type only, with no scale and no type name.
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType);

        registerOutputParameter(parameterIndex, new OutputParameterRegistration(sqlType));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, scale);

        // The scale must be zero or positive. Example: -1 is rejected with INVALID_SCALE, whose
        // message arguments are the given scale and the lower bound 0, before any registration is
        // attempted; 0 is accepted.
        if (0 > scale)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_SCALE,
                m_warningListener,
                ExceptionType.DEFAULT,
                String.valueOf(scale),
                "0");
        }

        // The validated scale travels inside the registration to the execution and is replayed
        // with it on later executions.
        registerOutputParameter(parameterIndex, new OutputParameterRegistration(sqlType, scale));
    }

    /**{@inheritDoc} */
    @Override
    protected final boolean isCallableStatement()
    {
        // Declares this statement callable to the base class. The method is final, so subclasses
        // cannot change the answer.
        return true;
    }

    /**
     * Sets whether or not the value last retrieved by a "get" method was NULL.
     *
     * @param wasLastNull Whether or not the last retrieved value was NULL.
     */
    protected final void setWasLastNull(boolean wasLastNull)
    {
        m_wasLastValueRetrievedNull = wasLastNull;
    }

    /**
     * Sets whether or not the last value returned was NULL and returns the given value. This is provided so that
     * custom getters can be used.
     *
     * @param toReturn The given value which should be returned.
     * @param <T> The type of the given value.
     *
     * @return The given value.
     */
    protected final <T> T setWasNullAndReturn(T toReturn)
    {
        // Custom getters pass their result through here so that wasNull reflects it. A null result
        // sets the flag, and any non-null result clears it.
        setWasLastNull(toReturn == null);
        return toReturn;
    }

    /**
     * Sets whether or not the last value returned was NULL and remembers a non-null stream so that it is closed
     * on the next "get" call.
     *
     * @param toReturn The given value which should be returned.
     *
     * @return The given value.
     */
    protected final <T extends Closeable> T setStreamWasNullAndReturn(T toReturn)
    {
        // Only non-null streams are registered for closing. A null result still updates wasNull
        // through setWasNullAndReturn.
        if (toReturn != null)
        {
            onReturningStream(toReturn);
        }
        return setWasNullAndReturn(toReturn);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized boolean wasNull() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        // wasNull fails on a closed statement instead of returning a stale flag.
        checkIfOpen();

        // Reports the flag from the most recent successful getter on this statement, whichever
        // parameter it read. A getter that threw leaves the previous flag, because the flag is
        // only written after a value has been retrieved.
        return m_wasLastValueRetrievedNull;
    }

    /**
     * Logic to close last streams when new ones are returned. This must be called by every "get" method that has a
     * stream return type.
     *
     * The stream registered here is closed when any "get" method is next called.
     *
     * @param stream The new stream that was just returned.
     */
    protected final void onReturningStream(Closeable stream)
    {
        // A new stream must not be returned before the previous one has been closed.
        assert (m_lastReturnedStream == null);

        // The stream is held until the next getter call, where getDataSourceForGet closes it and
        // clears the field. The assertion above relies on that clearing happening before any new
        // stream is registered.
        assert (stream != null);

        m_lastReturnedStream = stream;
    }

    /**
     * Get the datasource for the given parameter index, ensuring that it has the correct type metadata.
     *
     * @param parameterIndex The index of the parameter to retrieve.
     *
     * @return The data source for the given parameter.
     *
     * @throws SQLException If an error occurs.
     */
    private IJDBCDataSource getDataSourceForGet(int parameterIndex) throws SQLException
    {
        // Close previous stream.
        if (m_lastReturnedStream != null)
        {
            // The previous stream is closed on every getter call, even one that reads another
            // parameter or later fails. Callers must therefore finish reading a returned Reader
            // before calling any other getter.
            try
            {
                m_lastReturnedStream.close();
            }
            catch (Exception e)
            {
                // A failing close is only logged as a warning, and the field is still cleared
                // below, so one bad stream cannot block later reads.
                LogUtilities.logWarning(e, m_logger);
                // Don't throw an exception here since we are just doing cleanup routine.
            }
            m_lastReturnedStream = null;
        }

        // The status gates every read: values exist only after the output consumer has reported a
        // successful parameter set for the latest execution.
        switch (m_outputParamStatus)
        {
            case NOT_YET_AVAILABLE:
                // This RuntimeException and the one below are caught by the catch-all in
                // Getter.get and PrimitiveGetter.get, which convert them to SQLException.
                throw new RuntimeException("Output parameters are not yet available, execution results must first be consumed.");

            case FAILED:
                throw new RuntimeException("Output parameters are unavailable since execution failed.");

            default:
                // Only output parameters can be read. Any other index raises the invalid-index
                // error before the cache is touched.
                if (!isOutputParameter(parameterIndex))
                {
                    throwInvalidParameterIndexException(parameterIndex);
                }

                // Get/cache data source for parameter index
                if (m_dataSources[parameterIndex - 1] == null)
                {
                    // The first read of a parameter fetches its data source using the zero-based
                    // index. Later reads reuse it until clearResultsFromPreviousExecution empties
                    // the cache. Example: getInt(2) followed by getString(2) fetches slot 1 once.
                    m_dataSources[parameterIndex - 1] = getJDBCDataSource(parameterIndex - 1);
                }

                assert (m_dataSources[parameterIndex - 1] != null);

                // The same cached object serves every getter type; the conversion to the requested
                // type happens inside the data source.
                return m_dataSources[parameterIndex - 1];
        }
    }

    /**
     * Get a new JDBC sql data source object from the query executor for the given (zero based) parameter index.
     *
     * @param zeroBasedParamIndex The zero-based index of the parameter to return.
     *
     * @return The JDBC data source for the given parameter.
     *
     * @throws SQLException If an error occurs.
     */
    private IJDBCDataSource getJDBCDataSource(int zeroBasedParamIndex) throws SQLException
    {
        // The AVAILABLE check in getDataSourceForGet is what keeps this method from running before
        // an execution has reported its outcome.
        assert (null != getPreviousExecution());

        try
        {
            // The execution's raw source for this position is passed to
            // wrapSqlDataSourceIfNecessary together with the parameter's type metadata, read from
            // the executor's list at the same zero-based position, and the statement's warning
            // listener.
            return ConvertingJDBCDataSource.wrapSqlDataSourceIfNecessary(
                getPreviousExecution().getSqlDataSource(zeroBasedParamIndex),
                m_queryExecutor.getMetadataForParameters().get(zeroBasedParamIndex).getTypeMetadata(),
                getWarningListener());
        }
        catch (ErrorException e)
        {
            // This conversion also passes the logger, as the getters' catch-all does.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        catch (UnsupportedException e)
        {
            // An UnsupportedException is reported as the statement's standard unsupported-feature
            // SQLException.
            throw getUnsupportedException();
        }
    }

    /**
     * Return exception for attempting to retrieve the given parameter with a getter of the given type.
     * Used when a {@link IncorrectTypeException} is thrown.
     *
     * @param paramIndex The index of the incorrectly referenced parameter.
     * @param type The type that was used to attempt to get the given parameter.
     *
     * @return An exception for attempting to retrieve the given parameter with a getter of the given type.
     */
    private SQLException getInvalidParamTypeException(int paramIndex, String type)
    {
        // The message arguments are the one-based parameter index as text and the getter's JDBC
        // type name. Example: getInt(3) on a parameter that cannot yield an int reports "3" and
        // the name TypeNames gives for Types.INTEGER.
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_PARAM_TYPE,
            m_warningListener,
            ExceptionType.DATA,
            String.valueOf(paramIndex),
            type);
    }

    ////////////////////////////////
    // Getters

    /**
     * Abstracts out the logic necessary to get a value of a given type.
     *
     * @param <T> The type of the value being retrieved.
     * @param <S> The type of the parameter used with retrieving the value (e.g. a map or a calendar).
     */
    protected abstract static class Getter<T, S>
    {
        public final T get(SCallableStatement statement, int parameterIndex) throws SQLException
        {
            // Passes a null extra argument. The date, time, timestamp and decimal getters read
            // null as the plain variant, while the rest ignore the argument or pass it straight
            // through.
            return get(statement, parameterIndex, null);
        }

        public final T get(SCallableStatement statement, int parameterIndex, S param) throws SQLException
        {
            // The open check runs before getDataSourceForGet, so a closed statement neither closes
            // the last returned stream nor reads any value.
            statement.checkIfOpen();

            try
            {
                // Steps run in order: data source lookup (which closes the previous stream and
                // checks availability), then doGet, then the wasNull update through the
                // overridable hook. If any step throws, wasNull is left unchanged.
                return doSetWasNullAndReturn(statement, doGet(statement.getDataSourceForGet(parameterIndex), param));
            }
            catch (IncorrectTypeException e)
            {
                // A wrong-type error is reported as INVALID_PARAM_TYPE with the index and this
                // getter's type name.
                throw statement.getInvalidParamTypeException(parameterIndex, getTypeName());
            }
            catch (UnsupportedException e)
            {
                // Unsupported operations map to the statement's unsupported exception, and a
                // failed conversion maps to CONVERT_TO_ERR naming this getter's type.
                throw statement.getUnsupportedException();
            }
            catch (ConversionFailed e)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.CONVERT_TO_ERR,
                    statement.m_warningListener,
                    ExceptionType.DATA,
                    getTypeName());
            }
            catch (Exception e)
            {
                // The catch-all must come after the specific clauses, and it also converts the
                // availability RuntimeExceptions thrown by getDataSourceForGet.
                throw ExceptionConverter.getInstance().toSQLException(e, statement.m_warningListener, statement.m_logger);
            }
        }

        /**
         * Implementations must make the getCorrect methods used to retrieve the data from the datasource.
         *
         * @param dataSource The sql data source for this parameter.
         * @param parameter The parameter with which the value is to be retrieved (e.g. a map or a calendar).
         *
         * @return The retrieved value.
         *
         * @throws ErrorException If the value cannot be retrieved; the other declared exceptions may also be thrown.
         */
        protected abstract T doGet(IJDBCDataSource dataSource, S parameter) throws SQLException, IncorrectTypeException, ConversionFailed, UnsupportedException, ErrorException;

        /**
         * Return the name of the type being used to get this value.
         *
         * @return The name of the type being used to get this value.
         */
        protected abstract String getTypeName();

        /**
         * Set the wasNull property in the given statement and return the given value.
         * Overridable by subgetters to allow appropriate override to occur.
         *
         * @param statement The statement whose wasNull property must be set.
         * @param value The value to return.
         *
         * @return The given value.
         */
        protected T doSetWasNullAndReturn(SCallableStatement statement, T value)
        {
            // By default this records null-ness and returns the value unchanged. StreamGetter
            // overrides it to also register the returned Reader for closing.
            return statement.setWasNullAndReturn(value);
        }
    }

    /**
     * The getter objects hold no fields, so one static instance per type serves every statement
     * and every thread. Per-call state lives in the statement passed to get.
     */
    private static final Getter<IArray, Object> s_arrayGetter = new Getter<IArray, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.ARRAY);
        }

        @Override
        protected IArray doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, UnsupportedException, ErrorException, ConversionFailed
        {
            // The raw IArray is returned here. getArray wraps it into a JDBC Array only when it is
            // not null.
            return dataSource.getArray();
        }
    };

    private static final Getter<String, Object> s_stringGetter = new Getter<String, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.VARCHAR);
        }

        @Override
        protected String doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            // Errors name VARCHAR, while s_nStringGetter reports NVARCHAR for the same Java type.
            return dataSource.getString();
        }
    };

    private static final Getter<BigDecimal, Integer> s_bigDecimalGetter = new Getter<BigDecimal, Integer>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.DECIMAL);
        }

        @Override
        protected BigDecimal doGet(IJDBCDataSource dataSource, Integer param) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            // A null scale means the caller used getBigDecimal(int), so the unscaled read is used.
            // getBigDecimal(int, int) autoboxes its scale, so even a scale of 0 takes the scaled
            // branch.
            return param == null ? dataSource.getBigDecimal() : dataSource.getBigDecimal(param);
        }
    };

    private static final Getter<byte[], Object> s_bytesGetter = new Getter<byte[], Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.VARBINARY);
        }

        @Override
        protected byte[] doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            // Returns the data source's array directly. getBinaryStream builds on this value.
            return dataSource.getBytes();
        }
    };

    private static final Getter<Date, Calendar> s_dateGetter = new Getter<Date, Calendar>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.DATE);
        }

        @Override
        protected Date doGet(IJDBCDataSource dataSource, Calendar cal) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            // A null calendar selects the plain read; otherwise the calendar is passed to the data
            // source. The time and timestamp getters below follow the same rule.
            return cal == null ? dataSource.getDate() : dataSource.getDate(cal);
        }
    };

    private static final Getter<java.sql.Time, Calendar> s_timeGetter = new Getter<Time, Calendar>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.TIME);
        }

        @Override
        protected Time doGet(IJDBCDataSource dataSource, Calendar cal) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            return cal == null ? dataSource.getTime() : dataSource.getTime(cal);
        }
    };

    private static final Getter<Timestamp, Calendar> s_timestampGetter = new Getter<Timestamp, Calendar>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.TIMESTAMP);
        }

        @Override
        protected Timestamp doGet(IJDBCDataSource dataSource, Calendar cal) throws SQLException, IncorrectTypeException, ErrorException, ConversionFailed
        {
            return cal == null ? dataSource.getTimestamp() : dataSource.getTimestamp(cal);
        }
    };

    private static final Getter<Object, Object> s_objectGetter = new Getter<Object, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.JAVA_OBJECT);
        }

        @Override
        protected Object doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // The three object getters share the JAVA_OBJECT type name in their errors and differ
            // only in the extra argument: none, a type map, or a target class.
            return dataSource.getObject();
        }
    };

    private static final Getter<Object, Map<String, Class<?>>> s_objectGetterWithMap = new Getter<Object, Map<String, Class<?>>>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.JAVA_OBJECT);
        }

        @Override
        protected Object doGet(IJDBCDataSource dataSource, Map<String, Class<?>> param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // Unlike the date and decimal getters, this one does not test its argument for null; a
            // null map is still handed to the map overload.
            return dataSource.getObject(param);
        }
    };

    /**
     * Protected, unlike the other getters, so subclasses can use it. A null class argument still
     * goes to the Class overload of getObject, because overloads are chosen by the declared
     * parameter type.
     */
    protected static final Getter<Object, Class<?>> s_objectGetterWithClass = new Getter<Object, Class<?>>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.JAVA_OBJECT);
        }

        @Override
        protected Object doGet(IJDBCDataSource dataSource, Class<?> param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getObject(param);
        }
    };

    private static final Getter<Ref, Object> s_refGetter = new Getter<Ref, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.REF);
        }

        @Override
        protected Ref doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getRef();
        }
    };

    private static final Getter<Blob, Object> s_blobGetter = new Getter<Blob, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.BLOB);
        }

        @Override
        protected Blob doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getBlob();
        }
    };

    private static final Getter<Clob, Object> s_clobGetter = new Getter<Clob, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.CLOB);
        }

        @Override
        protected Clob doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getClob();
        }
    };

    private static final Getter<NClob, Object> s_nClobGetter = new Getter<NClob, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.NCLOB);
        }

        @Override
        protected NClob doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getNClob();
        }
    };

    private static final Getter<java.net.URL, Object> s_urlGetter = new Getter<java.net.URL, Object>()
    {
        @Override
        protected String getTypeName()
        {
            // Errors name DATALINK, the JDBC type associated with URL values.
            return TypeNames.getTypeName(Types.DATALINK);
        }

        @Override
        protected URL doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getURL();
        }
    };

    private static final Getter<RowId, Object> s_rowIdGetter = new Getter<RowId, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.ROWID);
        }

        @Override
        protected RowId doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getRowId();
        }
    };

    private static final Getter<SQLXML, Object> s_sqlXmlGetter = new Getter<SQLXML, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.SQLXML);
        }

        @Override
        protected SQLXML doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // Whatever SQLXML object the data source produces is returned as is, without being
            // registered as a stream.
            return dataSource.getSQLXML();
        }
    };

    private static final Getter<String, Object> s_nStringGetter = new Getter<String, Object>()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.NVARCHAR);
        }

        @Override
        protected String doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getNString();
        }
    };

    /**
     * Base for getters that return a Reader. A non-null reader is recorded as the last returned
     * stream, so the next getter call on this statement closes it.
     */
    private abstract static class StreamGetter extends Getter<Reader, Object>
    {
        /**{@inheritDoc} */
        @Override
        protected Reader doSetWasNullAndReturn(SCallableStatement statement, Reader value)
        {
            return statement.setStreamWasNullAndReturn(value);
        }
    }

    private static final Getter<Reader, Object> s_charStreamGetter = new StreamGetter()
    {
        @Override
        protected String getTypeName()
        {
            // Errors name LONGVARCHAR. getAsciiStream and getUnicodeStream reuse this getter
            // through getCharacterStream, so their errors name the same type.
            return TypeNames.getTypeName(Types.LONGVARCHAR);
        }

        @Override
        protected Reader doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            return dataSource.getCharacterStream();
        }
    };

    private static final Getter<Reader, Object> s_nCharStreamGetter = new StreamGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.LONGNVARCHAR);
        }

        @Override
        protected Reader doGet(IJDBCDataSource dataSource, Object param) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // Errors name LONGNVARCHAR; otherwise this getter behaves like s_charStreamGetter,
            // including the closing of its reader on the next getter call.
            return dataSource.getNCharacterStream();
        }
    };

    /**
     * Primitive counterpart of Getter. An int or a double cannot be null, so doGet leaves the
     * value in the statement's shared m_tempPrimitiveStorage field. Each typed public getter then
     * reads that field inside the same synchronized call, so another thread cannot overwrite it in
     * between.
     */
    private abstract static class PrimitiveGetter
    {
        public final void get(SCallableStatement statement, int parameterIndex) throws SQLException
        {
            statement.checkIfOpen();

            try
            {
                final IJDBCDataSource dataSource = statement.getDataSourceForGet(parameterIndex);
                doGet(statement, dataSource);
                // wasNull is taken from the data source right after doGet, because the primitive
                // value alone cannot show a SQL NULL. For a NULL int, dataSource.wasNull() reports
                // true whatever number getInt returned.
                statement.setWasLastNull(dataSource.wasNull());
            }
            catch (IncorrectTypeException e)
            {
                // Exception mapping matches Getter.get, using this getter's type name in the
                // messages.
                throw statement.getInvalidParamTypeException(parameterIndex, getTypeName());
            }
            catch (UnsupportedException e)
            {
                throw statement.getUnsupportedException();
            }
            catch (ConversionFailed e)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.CONVERT_TO_ERR,
                    statement.m_warningListener,
                    ExceptionType.DATA,
                    getTypeName());
            }
            catch (Exception e)
            {
                // The catch-all also turns the availability RuntimeExceptions from
                // getDataSourceForGet into SQLException.
                throw ExceptionConverter.getInstance().toSQLException(e, statement.m_warningListener, statement.m_logger);
            }
        }

        /**
         * Implementations must make the getCorrect methods used to retrieve the data from the datasource.
         * The retrieved value must be stored in the statement's temp primitive object storage.
         *
         * @param statement The statement in which the retrieved value is stored.
         * @param dataSource The sql data source for this parameter.
         *
         * @throws ErrorException If the value cannot be retrieved; the other declared exceptions may also be thrown.
         */
        protected abstract void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, UnsupportedException, ErrorException, ConversionFailed;

        /**
         * Return the name of the type being used to get this value.
         *
         * @return The name of the type being used to get this value.
         */
        protected abstract String getTypeName();
    }

    private static final PrimitiveGetter s_booleanGetter = new PrimitiveGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.BOOLEAN);
        }

        @Override
        protected void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // Stored as 1 for true and 0 for false. getBoolean turns any non-zero value back into
            // true.
            statement.m_tempPrimitiveStorage = dataSource.getBoolean() ? 1 : 0;
        }
    };

    private static final PrimitiveGetter s_byteGetter = new PrimitiveGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.TINYINT);
        }

        @Override
        protected void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // The byte widens into the long field with its sign, so -5 stays -5, and getByte's
            // narrowing cast recovers it exactly.
            statement.m_tempPrimitiveStorage = dataSource.getByte();
        }
    };

    private static final PrimitiveGetter s_shortGetter = new PrimitiveGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.SMALLINT);
        }

        @Override
        protected void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // Same widening as the byte getter. A short such as -300 survives the round trip
            // through the long field and getShort's cast.
            statement.m_tempPrimitiveStorage = dataSource.getShort();
        }
    };

    private static final PrimitiveGetter s_intGetter = new PrimitiveGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.INTEGER);
        }

        @Override
        protected void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            statement.m_tempPrimitiveStorage = dataSource.getInt();
        }
    };

    private static final PrimitiveGetter s_longGetter = new PrimitiveGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.BIGINT);
        }

        @Override
        protected void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // A long fits the field as is, and getLong returns it without a cast.
            statement.m_tempPrimitiveStorage = dataSource.getLong();
        }
    };

    private static final PrimitiveGetter s_floatGetter = new PrimitiveGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.REAL);
        }

        @Override
        protected void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // A float is stored as its raw IEEE 754 bit pattern, so no value is lost in the long
            // field. Example: -2.0f has bits 0xC0000000, which sign-extend to a negative long;
            // getFloat casts back to int, restoring 0xC0000000 and so -2.0f.
            statement.m_tempPrimitiveStorage = Float.floatToRawIntBits(dataSource.getFloat());
        }
    };

    private static final PrimitiveGetter s_doubleGetter = new PrimitiveGetter()
    {
        @Override
        protected String getTypeName()
        {
            return TypeNames.getTypeName(Types.DOUBLE);
        }

        @Override
        protected void doGet(SCallableStatement statement, IJDBCDataSource dataSource) throws SQLException, IncorrectTypeException, ErrorException, UnsupportedException, ConversionFailed
        {
            // A double's 64 raw bits fill the long field exactly, and getDouble converts them back
            // with longBitsToDouble. Raw bits keep NaN patterns unchanged.
            statement.m_tempPrimitiveStorage = Double.doubleToRawLongBits(dataSource.getDouble());
        }
    };

    /**{@inheritDoc} */
    @Override
    public synchronized String getString(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        // A SQL NULL comes back as null, and wasNull then reports true.
        return s_stringGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized boolean getBoolean(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        // The getter leaves 1 or 0 in the shared storage. This synchronized method holds the lock
        // across both lines, so the value read is the one just stored.
        s_booleanGetter.get(this, parameterIndex);
        return 0 != m_tempPrimitiveStorage;
    }

    /**{@inheritDoc} */
    @Override
    public synchronized byte getByte(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        s_byteGetter.get(this, parameterIndex);
        // The narrowing cast undoes the widening done in s_byteGetter.
        return (byte) m_tempPrimitiveStorage;
    }

    /**{@inheritDoc} */
    @Override
    public synchronized short getShort(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        s_shortGetter.get(this, parameterIndex);
        return (short) m_tempPrimitiveStorage;
    }

    /**{@inheritDoc} */
    @Override
    public synchronized int getInt(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        s_intGetter.get(this, parameterIndex);
        return (int) m_tempPrimitiveStorage;
    }

    /**{@inheritDoc} */
    @Override
    public synchronized long getLong(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        s_longGetter.get(this, parameterIndex);
        return m_tempPrimitiveStorage;
    }

    /**{@inheritDoc} */
    @Override
    public synchronized long getLong(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);
        // The name is resolved first, so an unknown or null name fails before any data source is
        // touched. The nested synchronized call re-enters the monitor this method already holds,
        // and every name-based overload below follows this pattern.
        return getLong(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized float getFloat(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        s_floatGetter.get(this, parameterIndex);
        // The cast to int drops the upper 32 bits, which for a stored float hold only the sign
        // extension added in s_floatGetter.
        return Float.intBitsToFloat((int) m_tempPrimitiveStorage);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized double getDouble(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        s_doubleGetter.get(this, parameterIndex);
        // The long field holds the exact bits written by s_doubleGetter.
        return Double.longBitsToDouble(m_tempPrimitiveStorage);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoLong(m_logger, parameterIndex, scale);

        // The int scale is boxed to a non-null Integer, so s_bigDecimalGetter takes the scaled
        // branch.
        return s_bigDecimalGetter.get(this, parameterIndex, scale);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized byte[] getBytes(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_bytesGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized java.sql.Date getDate(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_dateGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized java.sql.Time getTime(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_timeGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_timestampGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Object getObject(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_objectGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized BigDecimal getBigDecimal(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        // No scale is passed, so s_bigDecimalGetter receives null and takes the unscaled branch.
        return s_bigDecimalGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterIndex, map);

        // A null map is not replaced here; it goes through to the map overload of the data
        // source's getObject.
        return s_objectGetterWithMap.get(this, parameterIndex, map);
    }

    /**{@inheritDoc} */
    @Override
    public <S> S getObject(int columnIndex, java.lang.Class<S> type) throws SQLException
    {
        throw new SQLException("Not implemented in JDBC 4.0");
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Ref getRef(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_refGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Blob getBlob(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_blobGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Clob getClob(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_clobGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Date getDate(int parameterIndex, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, cal);

        // A null calendar makes this call behave like getDate(int).
        return s_dateGetter.get(this, parameterIndex, cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Time getTime(int parameterIndex, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, cal);

        return s_timeGetter.get(this, parameterIndex, cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, cal);

        return s_timestampGetter.get(this, parameterIndex, cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, typeName);

        // The type name given here also becomes the name shown in the conversion error if the
        // execution rejects the conversion.
        registerOutputParameter(parameterIndex, new OutputParameterRegistration(sqlType, typeName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void registerOutParameter(String parameterName, int sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType);

        // The index is resolved before the registration is built, so an unknown name fails without
        // touching the execution.
        registerOutputParameter(getParameterIndex(parameterName), new OutputParameterRegistration(sqlType));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType, scale);

        registerOutputParameter(getParameterIndex(parameterName), new OutputParameterRegistration(sqlType, scale));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, sqlType, typeName);

        registerOutputParameter(getParameterIndex(parameterName), new OutputParameterRegistration(sqlType, typeName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized URL getURL(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_urlGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setURL(String parameterName, URL val) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        // Name-based setters resolve the index and delegate to the base class's index setter. Only
        // the name is logged, never the value being set.
        setURL(getParameterIndex(parameterName), val);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNull(String parameterName, int sqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObjOneLong(m_logger, parameterName, sqlType);

        // Besides the name, setNull logs the SQL type.
        setNull(getParameterIndex(parameterName), sqlType);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBoolean(String parameterName, boolean x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBoolean(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setByte(String parameterName, byte x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setByte(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setShort(String parameterName, short x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setShort(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setInt(String parameterName, int x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setInt(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setLong(String parameterName, long x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setLong(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setFloat(String parameterName, float x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setFloat(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setDouble(String parameterName, double x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setDouble(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBigDecimal(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setString(String parameterName, String x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setString(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBytes(String parameterName, byte[] x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBytes(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setDate(String parameterName, java.sql.Date x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setDate(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setTime(String parameterName, java.sql.Time x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setTime(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setTimestamp(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setObject(String parameterName, Object x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setObject(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setDate(getParameterIndex(parameterName), x, cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setTime(getParameterIndex(parameterName), x, cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setTimestamp(getParameterIndex(parameterName), x, cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNull(String parameterName, int sqlType, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObjOneLongOneObj(m_logger, parameterName, sqlType, typeName);

        setNull(getParameterIndex(parameterName), sqlType, typeName);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized String getString(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getString(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized boolean getBoolean(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getBoolean(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized byte getByte(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getByte(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized short getShort(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getShort(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized int getInt(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getInt(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized float getFloat(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getFloat(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized double getDouble(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getDouble(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized byte[] getBytes(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getBytes(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized java.sql.Date getDate(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getDate(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized java.sql.Time getTime(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getTime(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized java.sql.Timestamp getTimestamp(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getTimestamp(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Object getObject(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getObject(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized BigDecimal getBigDecimal(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getBigDecimal(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterName, map);

        return getObject(getParameterIndex(parameterName), map);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Ref getRef(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getRef(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Blob getBlob(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getBlob(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Clob getClob(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getClob(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Array getArray(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        // Reads the raw IArray first; the wasNull flag is already set by the getter when this line
        // returns.
        IArray dsiArray = s_arrayGetter.get(this, parameterIndex);
        if (dsiArray == null)
        {
            // A SQL NULL array comes back as null directly, and the connection's factory is not
            // called.
            return null;
        }
        // A non-null array is wrapped into a JDBC Array by the parent connection's object factory,
        // which also receives the connection, the warning listener and the logger.
        return getParentConnection().getJDBCObjectFactory().newArray(
            dsiArray,
            getParentConnection(),
            m_warningListener,
            m_logger);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Array getArray(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getArray(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Date getDate(String parameterName, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterName, cal);

        return getDate(getParameterIndex(parameterName), cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Time getTime(String parameterName, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterName, cal);

        return getTime(getParameterIndex(parameterName), cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterName, cal);

        return getTimestamp(getParameterIndex(parameterName), cal);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized URL getURL(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getURL(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized RowId getRowId(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_rowIdGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized RowId getRowId(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getRowId(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setRowId(String parameterName, RowId x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setRowId(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNString(String parameterName, String value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setNString(getParameterIndex(parameterName), value);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setNCharacterStream(getParameterIndex(parameterName), value, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNClob(String parameterName, NClob value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setNClob(getParameterIndex(parameterName), value);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setClob(String parameterName, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setClob(getParameterIndex(parameterName), reader, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBlob(getParameterIndex(parameterName), inputStream, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNClob(String parameterName, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setNClob(getParameterIndex(parameterName), reader, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized NClob getNClob(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_nClobGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized NClob getNClob(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getNClob(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setSQLXML(getParameterIndex(parameterName), xmlObject);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_sqlXmlGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized SQLXML getSQLXML(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getSQLXML(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized String getNString(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_nStringGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized String getNString(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getNString(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        // The returned reader is closed by the next getter call on this statement, so it must be
        // read fully first.
        return s_nCharStreamGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Reader getNCharacterStream(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getNCharacterStream(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, parameterIndex);

        return s_charStreamGetter.get(this, parameterIndex);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized Reader getCharacterStream(String parameterName) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        return getCharacterStream(getParameterIndex(parameterName));
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBlob(String parameterName, Blob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBlob(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setClob(String parameterName, Clob x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setClob(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setAsciiStream(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBinaryStream(getParameterIndex(parameterName), x);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setCharacterStream(String parameterName, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setCharacterStream(getParameterIndex(parameterName), reader);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNCharacterStream(String parameterName, Reader value) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setNCharacterStream(getParameterIndex(parameterName), value);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setClob(String parameterName, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setClob(getParameterIndex(parameterName), reader);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setBlob(String parameterName, InputStream inputStream) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setBlob(getParameterIndex(parameterName), inputStream);
    }

    /**{@inheritDoc} */
    @Override
    public synchronized void setNClob(String parameterName, Reader reader) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneObj(m_logger, parameterName);

        setNClob(getParameterIndex(parameterName), reader);
    }

    /**{@inheritDoc} */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        // Built on getCharacterStream, so the underlying Reader is registered as the last stream,
        // and the next getter call closes it beneath the returned InputStream.
        final Reader charStream = getCharacterStream(columnIndex);
        if (charStream == null)
        {
            return null;
        }
        // ReaderInputStream is given the US-ASCII charset to turn the reader's characters into
        // bytes. The wrapper itself is not registered, only the Reader inside it.
        return new ConvertingJDBCDataSource.ReaderInputStream(charStream, s_asciiCharSet);
    }

    /**{@inheritDoc} */
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        final Reader charStream = getCharacterStream(columnIndex);
        if (charStream == null)
        {
            return null;
        }
        // Same as getAsciiStream, except that the characters are turned into bytes with the UTF-16
        // charset.
        return new ConvertingJDBCDataSource.ReaderInputStream(charStream, s_utf16CharSet);
    }

    /**{@inheritDoc} */
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        // Reads the whole value into memory through getBytes, which also sets wasNull. A null
        // array yields a null stream.
        final byte[] bytes = getBytes(columnIndex);
        if (bytes == null)
        {
            return null;
        }
        // Nothing is registered as a stream here, so this ByteArrayInputStream stays readable
        // after later getter calls on the statement.
        return new ByteArrayInputStream(bytes);
    }
}
