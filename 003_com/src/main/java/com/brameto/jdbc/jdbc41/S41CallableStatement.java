package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SCallableStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SParameterMetaData;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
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
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a JDBC 4.1 java.sql.CallableStatement object that interacts with
 * SimbaDSI interface
 *
 * @see    SCallableStatement
 */
public class S41CallableStatement extends SCallableStatement {
    /**
     * Creates a S41CallableStatement instance. Used internally by JDBC
     * 4.1 S41Connection
     *
     * @param sql
     *        The query to be executed by this CallableStatement.
     * @param statement
     *        The IStatement DSI object which will be used for query execution.
     * @param conn
     *        The JDBC 4.1 S41Connection object which created this CallableStatement
     * @param concurrency
     *        The result concurrency
     *
     * @throws SQLException Thrown by parent
     */
    public S41CallableStatement(String sql, IStatement statement,
                                SConnection conn, int concurrency)
                                throws SQLException {
        // Call super constructor.
        super(sql, statement, conn, concurrency);

        // Set the version.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    /**
     * Creates a new java.sql.ResultSet that has a JDBC 4.1 implementation.
     *
     * @param internalResultSet
     *        A simba result set object to wrap in a java.sql.ResultSet
     * @param updatable
     *        A boolean representing whether the result set should be updatable
     * @param fetchSize
     *        Fetch size (number of rows) used to execute the statement
     * @return
     *        A java.sql.ResultSet
     * @throws SQLException
     *        Raised when creating the result set fails
     * @see   SCallableStatement
     */
    @Override
    protected ResultSet createResultSet(IResultSet internalResultSet,
            boolean updatable, int fetchSize) throws SQLException {
        ResultSet resultSet;
        if (updatable) {
            resultSet = new S41UpdatableForwardResultSet(this, internalResultSet, getLogger());
        } else {
            resultSet = new S41ForwardResultSet(this, internalResultSet, getLogger());
        }
        // The fetch size is applied after construction and holds for both the updatable and the
        // read-only wrapper.
        resultSet.setFetchSize(fetchSize);
        return resultSet;
    }

    /**
     * If the only result in the list of results is a result set, then it can
     * provide its metadata to us. If there is no result set, we return null.
     *
     * An exception is thrown if there is more than one result.
     *
     * @return The meta data of the result set.
     * @throws SQLException
     * @see    ResultSetMetaData
     */
    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            // Check if this is closed.
            checkIfOpen();

            // If the metadata is not set, attempt to set it.
            if (null == getResultSetMetaData()) {
                // Get all of the returned results.
                IResults execResults = getQueryExecutor().getResults();

                // Get result iterator
                Iterator<ExecutionResult> itr = execResults.getResultItr();

                // Without a result there is no metadata.
                if (false == itr.hasNext()) {
                    // Nothing is cached here, so a call made after execution still looks for
                    // metadata.
                    return null;
                }

                // Get the result.
                ExecutionResult execResult = itr.next();

                // Check for more than one result, in which case we have a problem.
                if (itr.hasNext() == true) {
                    // If we get here we do not have the expected number of ExecutionResults.
                    throw ExceptionConverter.getInstance().
                           toSQLException(
                           JDBCMessageKey.INVALID_NUMBER_METADATA,
                           getWarningListener(), ExceptionType.DEFAULT);
                }

                // Grab the result set metadata if we have a result set.
                if (ExecutionResultType.RESULT_SET == execResult.getType()) {
                    // Only a single result-set result yields metadata. An update count leaves it
                    // null, and the next call queries the executor again.
                    IResultSet result = (IResultSet) execResult.getResult();
                    setResultSetMetadata(createResultSetMetaData(result));
                }
            }

            // Once set, the cached metadata is returned without asking the executor again.
            return getResultSetMetaData();
        }
        catch (Exception e) {
            // Every failure, including the more-than-one-result error built above, leaves as a
            // SQLException through the converter.
            throw ExceptionConverter.getInstance().
                toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * Creates a SResultSetMetaData instance
     *
     * @param internalResultSet
     *        The IResultSet instance that was used to create this SResultSet
     * @return
     *        A new SResultSetMetaData instance
     * @throws SQLException
     * @see   S41ResultSetMetaData
     */
    @Override
    protected SResultSetMetaData createResultSetMetaData(
            IResultSet internalResultSet) throws SQLException {
        try {
            List<? extends IColumn> metadataColumns = internalResultSet.getSelectColumns();

            // If selectColumns is null, no metadata is possible.
            if (null == metadataColumns) {
                // A null here makes getMetaData cache nothing and return null.
                return null;
            }

            return new S41ResultSetMetaData(metadataColumns, getLogger(),
                    getWarningListener());
        }
        catch (Exception e) {
            throw ExceptionConverter.getInstance().
                toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * We have S41ParameterMetaData objects that encapsulate the list of
     * IParameterMetadata objects that we wish to represent for our Java user
     * It will handle all the logic pertaining to each index
     *
     * @return The JDBC S41ParameterMetaData object used to describe this
     *         PreparedStatement
     * @throws SQLException
     * @see    ParameterMetaData
     */
    @Override
    public synchronized ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            // check if this is closed
            checkIfOpen();

            // better to lazy initialize, as DSI might prepareForExecution or do something
            // that invalidates this in the case where we populate this on init
            if (null == getOpenParamMetaData()) {
                SParameterMetaData parameterMetadata = null;

                // The metadata is created on first call and reused afterwards. Building it in the
                // constructor could capture parameter data that the DSI later changes.
                parameterMetadata = new S41ParameterMetaData(getParameterMetadataList(),
                        getLogger(), getWarningListener());

                setOpenParamMetaData(parameterMetadata);
            }

            return getOpenParamMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().
                toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> T getObject(final int parameterIndex, final Class<T> type)
            throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex, type);
            checkIfOpen();

            // Reference types are returned straight from their getter, so a SQL NULL is already
            // null.
            if (type.equals(BigDecimal.class)) {
                return (T) getBigDecimal(parameterIndex);
            }  else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
                // Primitive getters cannot return null, so wasNull is checked right after each
                // call. A SQL NULL gives null even when a primitive class such as int.class was
                // requested.
                boolean result = getBoolean(parameterIndex);
                // If wasNull, then the value retrieved was a SQL NULL, so we should return null
                return (wasNull()) ? null : (T) Boolean.valueOf(result);
            } else if (type.equals(Byte.class) || type.equals(byte.class)) {
                byte result = getByte(parameterIndex);
                return (wasNull()) ? null : (T) Byte.valueOf(result);
            } else if (type.equals(byte[].class)) {
                return (T) getBytes(parameterIndex);
            } else if (type.equals(Date.class)) {
                return (T) getDate(parameterIndex);
            } else if (type.equals(Double.class) || type.equals(double.class)) {
                double result = getDouble(parameterIndex);
                return (wasNull()) ? null : (T) Double.valueOf(result);
            } else if (type.equals(Float.class) || type.equals(float.class)) {
                float result = getFloat(parameterIndex);
                return (wasNull()) ? null : (T) Float.valueOf(result);
            } else if (type.equals(Integer.class) || type.equals(int.class)) {
                int result = getInt(parameterIndex);
                return (wasNull()) ? null : (T) Integer.valueOf(result);
            } else if (type.equals(Long.class) || type.equals(long.class)) {
                long result = getLong(parameterIndex);
                return (wasNull()) ? null : (T) Long.valueOf(result);
            } else if (type.equals(Object.class)) {
                // Object.class delegates to the single-argument getObject for this index.
                return (T) getObject(parameterIndex);
            } else if (type.equals(Short.class) || type.equals(short.class)) {
                short result = getShort(parameterIndex);
                return (wasNull()) ? null : (T) Short.valueOf(result);
            } else if (type.equals(String.class)) {
                return (T) getString(parameterIndex);
            } else if (type.equals(Time.class)) {
                return (T) getTime(parameterIndex);
            } else if (type.equals(Timestamp.class)) {
                return (T) getTimestamp(parameterIndex);
            } else if (type.equals(Blob.class)) {
                return (T) getBlob(parameterIndex);
            } else if (type.equals(Clob.class)) {
                return (T) getClob(parameterIndex);
            } else if (type.equals(Array.class) || type.equals(URL.class)
                    || type.equals(NClob.class) || type.equals(Ref.class)
                    || type.equals(RowId.class) || type.equals(SQLXML.class)) {
                // These standard JDBC types are recognized but not supported, so they raise
                // feature-not-implemented. Any other class raises invalid parameter type with the
                // index and class name.
                throw ExceptionConverter.getInstance()
                        .toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE,
                                m_warningListener,
                                ExceptionType.FEATURE_NOT_IMPLEMENTED);
            } else {
                throw ExceptionConverter.getInstance()
                        .toSQLException(JDBCMessageKey.INVALID_PARAM_TYPE,
                                m_warningListener, ExceptionType.NON_TRANSIENT,
                                String.valueOf(parameterIndex), type.getName());
            }
        } catch (Exception exception) {
            // The exceptions built above are thrown inside this try and pass through the converter
            // as well.
            throw ExceptionConverter.getInstance().toSQLException(exception,
                    getWarningListener(), getLogger());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getObject(final String parameterName, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, type);
        // The name is resolved to an index first, so an unknown name fails there before any typed
        // lookup.
        return getObject(getParameterIndex(parameterName), type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeOnCompletion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // This only records the request and closes nothing here.
            m_closeOnCompletion = true;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().
                toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // The open check comes first, so a closed statement throws instead of reporting the
            // flag.
            return m_closeOnCompletion;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().
                toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
            checkIfOpen();

            DataWrapper data = getOutputParameterValue(parameterIndex);
            // The array gets the DSI connection, the same kind that the factory and
            // S41Connection.createArrayOf pass.
            IConnection con = getParentConnection().getConnection();

            // A SQL NULL output parameter is returned as null.
            if (null == data.getArray()) {
                return null;
            }

            return new S41Array(data.getArray(), con, m_logger, m_warningListener);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().
                toSQLException(e, m_warningListener, m_logger);
        }
    }
}
