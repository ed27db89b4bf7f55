/*
 * Wraps a DSI statement as a JDBC 4.1 CallableStatement, building S41 result sets, result-set
 * metadata, parameter metadata and arrays over the DSI objects that the inherited
 * SCallableStatement holds. Metadata and parameter metadata are built lazily on first request and
 * cached on the statement through its setters, so later calls return the same object. Every public
 * method logs entry, calls checkIfOpen before touching state, and passes any exception through
 * ExceptionConverter so callers only see SQLException. Arrays returned from output parameters
 * carry the parent DSI connection, which their own result sets later reach through S41Array.
 */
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
 * Implementation of CallableStatement which returns resultsets and metadata objects that are JDBC 4/ JDBC 41
 * specific.
 */
public class S41CallableStatement extends SCallableStatement
{

    /**
     * Constructor to initialize a callable statement
     * 
     * @param sql The SQL string.
     * @param statement The DSI statement.
     * @param parentConnection Connection used to create the statement.
     * @param resultSetConcurrency the resultset concurrency type for the statement
     */
    public S41CallableStatement(
        String sql,
        IStatement statement,
        SConnection parentConnection,
        int resultSetConcurrency) throws SQLException
    {
        super(sql, statement, parentConnection, resultSetConcurrency);
        // Set after the super constructor returns, so the statement reports JDBC 4.1 from here on.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    /**
     * {@inheritDoc}
     */
    protected ResultSet createResultSet(
        IResultSet internalResultSet, 
        boolean updatable, 
        int fetchSize) 
    throws SQLException {
        ResultSet resultSet;
        // The concurrency flag picks the class: updatable gets S41UpdatableForwardResultSet,
        // anything else a read-only S41ForwardResultSet; both are forward-only.
        if (updatable) 
        {
            resultSet = new S41UpdatableForwardResultSet(this, internalResultSet, getLogger());
        } else 
        {
            resultSet = new S41ForwardResultSet(this, internalResultSet, getLogger());
        }
        // The fetch size is applied after construction, so both branches receive the same hint.
        resultSet.setFetchSize(fetchSize);
        return resultSet;
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();
            // Metadata is built once; a cached value skips the executor lookup entirely.
            if (null == getResultSetMetaData())
            {
                IResults execResults = getQueryExecutor().getResults();
                @SuppressWarnings("unchecked")
                Iterator<ExecutionResult> itr = execResults.getResultItr();
                // No execution results at all means there is nothing to describe, so null is
                // returned and nothing is cached.
                if (!itr.hasNext())
                {
                    return null;
                }
                ExecutionResult execResult = itr.next();

                // Exactly one result is allowed; a call that yields, say, two result sets or a
                // result set plus a count fails here rather than guessing which one to describe.
                if (itr.hasNext())
                {
                    throw(ExceptionConverter.getInstance().toSQLException
                        (JDBCMessageKey.INVALID_NUMBER_METADATA, getWarningListener(), ExceptionType.DEFAULT));
                }

                // A single result that is not a result set, such as one update count, leaves the
                // cache empty, so the method returns null and will look again on the next call.
                if (ExecutionResultType.RESULT_SET == execResult.getType())
                {
                    IResultSet result = (IResultSet)execResult.getResult();
                    setResultSetMetadata(createResultSetMetaData(result));
                }
            }
            return getResultSetMetaData();
        } catch (Exception e)
        {
            throw (ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger()));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    protected SResultSetMetaData createResultSetMetaData(IResultSet internalResultSet) throws SQLException
    {
        try
        {
            List<? extends IColumn> metadataColumns = internalResultSet.getSelectColumns();

            // A DSI result set with no column list gives no metadata, and getMetaData then returns
            // null.
            if (null == metadataColumns)
            {
                return null;
            }

            return new S41ResultSetMetaData(metadataColumns, getLogger(), getWarningListener());
        }
        catch (Exception e)
        {
            throw(ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger()));
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized ParameterMetaData getParameterMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // Parameter metadata is created only when the statement holds none yet.
            if(null == getOpenParamMetaData())
            {
                SParameterMetaData parameterMetadata = null;
                // Built from the statement's parameter metadata list at the moment of the first
                // request.
                parameterMetadata = new S41ParameterMetaData(getParameterMetadataList(), getLogger(), getWarningListener());
                // Let the statement know we now have open metadata.
                setOpenParamMetaData(parameterMetadata);
            }

            return getOpenParamMetaData();

        }
        catch (Exception e)
        {
           throw (ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger()));
        }
    }
    
    /**
     * Dispatches on the requested class. Wrapper and primitive classes share a branch, and
     * primitive results are boxed; wasNull is checked right after each getter, so a SQL NULL comes
     * back as null.
     */
    public synchronized <T> T getObject(int parameterIndex,Class<T> type) throws SQLException 
    {
        try 
        {
            // The requested class is logged with the index, so a rejected type shows up in the log
            // before the exception.
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex, type);

            checkIfOpen();

            if (type.equals(BigDecimal.class)) 
            {
                // Object-valued getters such as BigDecimal, byte[], Date, String, Time and
                // Timestamp are returned as the getter gives them, with no wasNull check.
                return (T) getBigDecimal(parameterIndex);
            } 
            else if (type.equals(Boolean.class) || type.equals(boolean.class)) 
            {
                boolean result = getBoolean(parameterIndex);
                return (wasNull()) ? null : (T) Boolean.valueOf(result);
            } 
            else if (type.equals(Byte.class) || type.equals(byte.class)) 
            {
                byte result = getByte(parameterIndex);
                return (wasNull()) ? null : (T) Byte.valueOf(result);
            } 
            else if (type.equals(byte[].class)) 
            {
                return (T) getBytes(parameterIndex);
            } 
            else if (type.equals(Date.class)) 
            {
                return (T) getDate(parameterIndex);
            } 
            else if (type.equals(Double.class) || type.equals(double.class)) 
            {
                double result = getDouble(parameterIndex);
                return (wasNull()) ? null : (T) Double.valueOf(result);
            } 
            else if (type.equals(Float.class) || type.equals(float.class)) 
            {
                float result = getFloat(parameterIndex);
                return (wasNull()) ? null : (T) Float.valueOf(result);
            } 
            else if (type.equals(Integer.class) || type.equals(int.class)) 
            {
                int result = getInt(parameterIndex);
                return (wasNull()) ? null : (T) Integer.valueOf(result);
            } 
            else if (type.equals(Long.class) || type.equals(long.class)) 
            {
                long result = getLong(parameterIndex);
                return (wasNull()) ? null : (T) Long.valueOf(result);
            } 
            else if (type.equals(Object.class)) 
            {
                // Object.class falls back to the untyped getObject, so the driver picks the Java
                // type.
                return (T) getObject(parameterIndex);
            } 
            else if (type.equals(Short.class) || type.equals(short.class)) 
            {
                short result = getShort(parameterIndex);
                return (wasNull()) ? null : (T) Short.valueOf(result);
            } 
            else if (type.equals(String.class)) 
            {
                return (T) getString(parameterIndex);
            } 
            else if (type.equals(Time.class)) 
            {
                return (T) getTime(parameterIndex);
            } 
            else if (type.equals(Timestamp.class)) 
            {
                return (T) getTimestamp(parameterIndex);
            } 
            else if (type.equals(Array.class)
                || type.equals(Blob.class)
                || type.equals(Clob.class)
                || type.equals(Ref.class)
                || type.equals(URL.class)
                || type.equals(NClob.class)
                || type.equals(RowId.class)
                || type.equals(SQLXML.class)) 
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.DRIVER_NOT_CAPABLE, 
                    m_warningListener, 
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
            else 
            {
                // Any other class, for example java.util.UUID, is rejected as an invalid parameter
                // type, naming both the index and the class.
                throw ExceptionConverter.getInstance().toSQLException
                        (JDBCMessageKey.INVALID_PARAM_TYPE, m_warningListener,
                            ExceptionType.NON_TRANSIENT,
                            String.valueOf(parameterIndex),
                            type.getName());
            }
        }
        catch (Exception e) 
        {
            // The SQLExceptions raised above also pass through this converter, along with any
            // runtime exception from the getters or casts.
            throw (ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger()));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, type);
        // The name is resolved to an index outside any try block, so a failure in
        // getParameterIndex propagates as thrown; the typed lookup itself runs in the synchronized
        // index overload.
        return getObject(getParameterIndex(parameterName), type);
    }

    /**
     * {@inheritDoc}
     */
    public void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // Only the flag is recorded here; isCloseOnCompletion reports it back.
            m_closeOnCompletion = true;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isCloseOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            return m_closeOnCompletion;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public Array getArray(int parameterIndex) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
            checkIfOpen();
            DataWrapper data = getOutputParameterValue(parameterIndex);
            // The connection is fetched before the null check, so a closed or broken parent fails
            // even when the value is SQL NULL.
            IConnection con = getParentConnection().getConnection(); 
            // A SQL NULL output parameter is returned as null.
            if (null == data.getArray())
            {
                return null;
            }
            // The DSI connection handed to S41Array is what S41ArrayResultSet later returns as its
            // parent connection, since array result sets have no statement.
            return new S41Array(data.getArray(), con, m_logger, m_warningListener);
        } catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
