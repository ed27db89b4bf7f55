package com.brameto.jdbc.jdbc42.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.jdbc.jdbc41.future.S41ForwardResultSet;
import com.brameto.jdbc.jdbc42.S42ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;
import java.sql.SQLType;

/**
 * Class implementing basic forward-only, read-only result set functionality.
 *
 */
public class S42ForwardResultSet extends S41ForwardResultSet
{

    /**
     * Constructor using the JDBC 4.2 version.
     *
     * @param resultSetParent the parent statement object
     * @param internalResultSet the internal object providing data
     * @param logger to which to log
     *
     * @throws SQLException
     */
    public S42ForwardResultSet(IResultSetParent resultSetParent, IResultSet internalResultSet, ILogger logger)
        throws SQLException 
    {
        // Defaults the version to JDBC42.
        this(resultSetParent, internalResultSet, logger, JDBCVersion.JDBC42);
    }

    /**
     * Convenience constructor that indicates the minor JDBC version that
     * this front-end object uses.
     *
     * @param resultSetParent the parent statement object
     * @param internalResultSet the internal object providing data
     * @param logger to which to log
     * @param minorJDBCVersion the minor JDBC version
     *
     * @throws SQLException
     */
    public S42ForwardResultSet(IResultSetParent resultSetParent, 
                               IResultSet internalResultSet,
                               ILogger logger,
                               JDBCVersion minorJDBCVersion) 
        throws SQLException
    {
        super(resultSetParent, internalResultSet, logger, minorJDBCVersion);
    }

    /**
     * {@inheritDoc}
     */
    protected SResultSetMetaData createResultSetMetadata()
    {
        // Column metadata for this result set is the 4.2 kind, built from the current columns.
        return new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    /**
     * {@inheritDoc}
     * <p> Forward only result sets do not support updateObject because they
     * do not support any updates.
     */
    public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException 
    {
       try
       {
           LogUtilities.logFunctionEntrance(
               m_logger, columnIndex, x, targetSqlType);

           // Being open is checked before anything else, so a closed result set reports that
           // first.
           checkIfOpen();

           // This method needs to check for this infringement above and
           // beyond the other setters, so that INVALID_READONLY_ACTION
           // will be thrown in preference to index-based errors.
           checkIfValidColumnNumber(columnIndex);

           // Reached only for an open result set with a valid column number; this method always
           // ends by throwing.
           throw ExceptionConverter.getInstance().toSQLException(
               JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
       }
       catch (Exception e)
       {
           throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
       }
    }

    /**
     * {@inheritDoc}
     * <p> Forward only result sets do not support updateObject because they
     * do not support any updates.
     */
    public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scale) throws SQLException 
    {
       try
       {
           LogUtilities.logFunctionEntrance(
              m_logger, columnIndex, x, targetSqlType, scale);

           checkIfOpen();

           // This method needs to check for this infringement above and
           // beyond the other setters, so that INVALID_READONLY_ACTION
           // will be thrown in preference to index-based errors.
           checkIfValidColumnNumber(columnIndex);

           throw ExceptionConverter.getInstance().toSQLException(
               JDBCMessageKey.INVALID_READONLY_ACTION,
               m_warningListener,
               ExceptionType.DEFAULT);
       }
       catch (Exception e)
       {
           throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
       }
    }

    /**
     * {@inheritDoc}
     * <p> Forward only result sets do not support updateObject because they
     * do not support any updates.
     */
    public synchronized void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException 
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType);

        // If the label is unknown, findColumn fails before the read-only error can be raised.
        updateObject(findColumn(columnLabel), x, targetSqlType);
    }

    /**
     * {@inheritDoc}
     * <p> Forward only result sets do not support updateObject because they
     * do not support any updates.
     */
    public synchronized void updateObject(
        String columnLabel, Object x, SQLType targetSqlType, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType, scale);

        updateObject(findColumn(columnLabel), x, targetSqlType, scale);
    }
}
