/*
 * Makes the forward-only result set report JDBC 4.2. The constructor tags it with
 * JDBCVersion.JDBC42, getMetaData lazily builds and caches an S42ResultSetMetaData, and array
 * columns come back as S42Array. Every SQLType updateObject overload rejects writes. The label
 * forms map the label to an index with findColumn and reuse the index forms, which check that the
 * set is open and the column is valid before raising the read-only error.
 */
package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SArray;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.S41ForwardResultSet;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;

/**
 * JDBC 4.2 implementation of S41ForwardResultSet.
 */
public class S42ForwardResultSet extends S41ForwardResultSet
{
    /**
     * Create a new ForwardResultSet using the specified ILogger.
     * @param in_statement Parent Statement object that created the ResultSet.
     * @param in_dsiResultSet DSI result set that holds the data.
     * @param in_logger Logger instance.
     * @throws SQLException
     */
    public S42ForwardResultSet(SStatement in_statement, IResultSet in_dsiResultSet, ILogger in_logger)
        throws SQLException
    {
        super(in_statement, in_dsiResultSet, in_logger);
        // Set after super returns, overriding any version value left by the superclass
        // constructor.
        m_jdbcVersion = JDBCVersion.JDBC42;
    }


    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            initializeColumnsIfNeeded();
            // Metadata is built on the first call and then returned from the cache on every later
            // call.
            if (null == getResultSetMetaData())
            {
                // Columns are initialized first because S42ResultSetMetaData is built from
                // getResultSetColumns().
                initializeResultSetColumns();
                setResultSetMetadata(new S42ResultSetMetaData(getResultSetColumns(),
                                                                               getLogger(), 
                                                                               getWarningListener()));
            }

            return getResultSetMetaData();
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, getWarningListener(), getLogger());
        }
    }

    @Override
    protected SArray createArrayResult(IArray in_dsiArrayResult) throws SQLException
    {
        // Each DSI array is wrapped with this result set's parent connection, logger and warning
        // listener, so array warnings go to the same listener as the result set's.
        return new S42Array(in_dsiArrayResult, getParentConnection(), getLogger(), getWarningListener());
    }
    
    @Override
    public synchronized void updateObject(int in_columnIndex,
                                          Object in_x,
                                          SQLType in_targetSqlType)
                                          throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_columnIndex, in_x, in_targetSqlType);
            // The order of checks decides which error the caller sees. A closed set reports that
            // first, then a bad column index, and only an otherwise valid call gets the read-only
            // error.
            checkIfOpen();
            checkIfValidColumnNumber(in_columnIndex);
            // This SQLException is caught by the catch below and passed through toSQLException
            // again, this time with m_logger.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION,
                                                                  m_warningListener,
                                                                  ExceptionType.DEFAULT);
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized void updateObject(int in_columnIndex, Object in_x,
                                          SQLType in_targetSqlType, int in_scaleOrLength) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_columnIndex, in_x, in_targetSqlType, in_scaleOrLength);
            checkIfOpen();
            checkIfValidColumnNumber(in_columnIndex);
            // Uses the same check order as the three-argument form; in_scaleOrLength is only
            // logged.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION,
                                                                  m_warningListener,
                                                                  ExceptionType.DEFAULT);
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized void updateObject(String in_columnLabel, Object in_x, SQLType in_targetSqlType)
                                          throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_columnLabel, in_x, in_targetSqlType);
        // findColumn runs outside any try here, so a label that matches no column fails with
        // findColumn's own exception before the read-only check.
        updateObject(findColumn(in_columnLabel), in_x, in_targetSqlType);
    }

    @Override
    public synchronized void updateObject(String in_columnLabel, Object in_x,
                                          SQLType in_targetSqlType, int in_scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_columnLabel, in_x, in_targetSqlType, in_scaleOrLength);
        // Delegates like the three-argument label form, passing in_scaleOrLength through
        // unchanged.
        updateObject(findColumn(in_columnLabel), in_x, in_targetSqlType, in_scaleOrLength);
    }
}
