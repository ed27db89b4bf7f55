package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SArray;
import com.brameto.jdbc.common.SForwardResultSet;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * S41ForwardResultSet is an implementation of the JDBC ResultSet API for
 * forward-only result sets with the JDBC 4.1 API and specific methods for this
 * JDBC API version.
 */
public class S41ForwardResultSet extends SForwardResultSet
{
    /**
     * S41ForwardResultSet constructor.
     * 
     * @param statement
     *            SStatement instance.
     * @param resultSet
     *           IResultSet instance obtained from the Data Engine.
     * @param logger
     *            The ILogger implementation used to log the method entrance and
     *            exit events for this method and created by the parent
     *            connection.
     * @throws SQLException
     */
    public S41ForwardResultSet(SStatement statement, IResultSet resultSet, 
        ILogger logger) throws SQLException
    {
        super(statement, resultSet, logger);
        // Set after super so the subclass version overrides whatever the base constructor
        // assigned.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            
            // Metadata is built lazily on the first call and cached, so later calls return the
            // same instance.
            if(null == getResultSetMetaData())
            {
                // Columns must be initialized before they are read for the metadata object.
                initializeResultSetColumns();
                setResultSetMetadata(
                    new S41ResultSetMetaData(
                        getResultSetColumns(),
                        getLogger(), 
                        getWarningListener()));
            }
            
            return getResultSetMetaData();
        }
        catch (Exception e)
        {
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
    public <T> T getObject(int columnIndex, Class<T> type)
        throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(
                m_logger,
                columnIndex, 
                type);
            checkIfOpen();
            
            // Type conversion is delegated to the shared helper so that forward result sets and
            // metadata proxies convert in the same way.
            return ResultSetUtilities.getObjectByType(
                this, 
                columnIndex, 
                type);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance()
                .toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(
            m_logger, 
            columnLabel, 
            type);
        
        // The label is resolved to an index first, so an unknown label fails in findColumn before
        // any conversion.
        return getObject(
            findColumn(columnLabel), 
            type);
    }
    
    /**
     * Creates the SArray object which represents a result set in the format
     * of an SQL Array.
     * 
     * @return The new instance of SArray
     */
    @Override
    protected SArray createArrayResult(IArray array) throws SQLException
    {
        return new S41Array(
            array, 
            getParentConnection(),
            getLogger(),
            getWarningListener());
    }
    
}
