/*
 * Adapts a prepared statement to JDBC 4.1 by building its result sets and metadata with the 4.1
 * classes. createResultSet wraps each engine result set in an updatable or read-only forward
 * result set. getMetaData builds its metadata lazily from the first execution result and caches
 * it, and getParameterMetaData does the same for parameter metadata. The close-on-completion pair
 * sets and reads a flag, and the public methods shown turn any failure into an SQLException
 * through the shared converter, passing the statement's warning listener and logger.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SParameterMetaData;
import com.brameto.jdbc.common.SPreparedStatement;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * S41PreparedStatement is the JDBC 4.1 version for PreparedStatement. It
 * includes implementations for new methods defined in the JDBC 4.1
 * Specification.
 */
public class S41PreparedStatement extends SPreparedStatement
{
    /**
     * S41PreparedStatement constructor.
     * 
     * @param sql
     *            The SQL query string.
     * @param statement
     *            The instance of the IStatement interface (created by the
     *            parent Connection object).
     * @param conn
     *            The parent SConnection object of this PreparedStatement.
     * @param concurrency
     *            The result set concurrency.
     * @throws SQLException
     */
    public S41PreparedStatement(String sql,
        IStatement statement, SConnection conn, int concurrency)
        throws SQLException
    {
        super(sql, statement, conn, concurrency);
        // Runs after the base constructor, so this statement reports JDBC 4.1 whatever version the
        // base set.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultSet createResultSet(
        IResultSet internalResultSet,
        boolean updatable,
        int fetchSize) throws SQLException
    {
        ResultSet resultSet;
        // The flag only picks the class; both branches pass this statement as parent and share its
        // logger.
        if (updatable)
        {
            resultSet =
                 new S41UpdatableForwardResultSet(
                    this,
                    internalResultSet,
                    getLogger());
        }
        else
        {
            resultSet =
                 new S41ForwardResultSet(
                    this,
                    internalResultSet,
                    getLogger());
        }

        // The fetch size is applied through the ResultSet interface after construction, so either
        // class receives the same value.
        resultSet.setFetchSize(fetchSize);
        return resultSet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException
    {
        try
        { 
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            
            // A null cache is rebuilt on every call, so a statement whose first result was not a
            // result set keeps returning null and retrying.
            if(null == getResultSetMetaData())
            {
                // Only the first execution result is examined; later results never affect this
                // metadata.
                IResults execResults = getQueryExecutor().getResults();
                Iterator<ExecutionResult> itr = execResults.getResultItr();
                // With no results at all, null is returned and nothing is cached, so a later call
                // can still build metadata.
                if (!itr.hasNext())
                {
                    return null;
                }
                ExecutionResult execResult = itr.next();
                // An update count or any other non result set type skips the cache and falls
                // through to return the still-null value.
                if (ExecutionResultType.RESULT_SET == execResult.getType())
                {
                    IResultSet result = (IResultSet)execResult.getResult();
                    setResultSetMetadata(createResultSetMetaData(result));
                }
            }
            // Returns the cached object, which may still be null in the cases noted above.
            return getResultSetMetaData();
        }
        catch (Exception e)
        {
            // Failures from checkIfOpen on a closed statement, or from the executor, reach the
            // caller as an SQLException.
            throw ExceptionConverter
                .getInstance()
                    .toSQLException(
                        e,
                        getWarningListener(),
                        getLogger());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected SResultSetMetaData createResultSetMetaData(
        IResultSet internalResultSet) throws SQLException
    {
        try
        {
            List<? extends IColumn> metadataColumns =
                internalResultSet.getSelectColumns();

            // No select columns gives null rather than empty metadata, and getMetaData then caches
            // nothing.
            if(null == metadataColumns)
            {
                return null;
            }

            // Built from the engine's column list as returned, so column order matches the select
            // columns.
            return new S41ResultSetMetaData(
                metadataColumns,
                getLogger(), 
                getWarningListener());
        }
        catch (Exception e)
        {
            throw ExceptionConverter
                    .getInstance()
                        .toSQLException(
                            e,
                            this.getWarningListener(),
                            this.getLogger());

        }
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized ParameterMetaData getParameterMetaData()
        throws SQLException
    {
        try
        {
            //Start logging
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            // Parameter metadata is built once from the statement's parameter list and then reused
            // on every later call.
            if (null == getOpenParamMetaData())
            {
                SParameterMetaData parameterMetadata = null;
                parameterMetadata = new S41ParameterMetaData(
                        getParameterMetadataList(),
                        getLogger(),
                        getWarningListener());
    
                // Stored before returning so that the next call skips construction.
                setOpenParamMetaData(parameterMetadata);
            }
            return getOpenParamMetaData();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e, 
                getWarningListener(),
                getLogger());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            
            // Only the flag is recorded here; this call closes nothing.
            m_closeOnCompletion = true;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                getWarningListener(),
                getLogger());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            
            // Read after the open check, so a closed statement raises an exception instead of
            // reporting the flag.
            return m_closeOnCompletion;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                getWarningListener(),
                getLogger());
        }
    }
}
