package com.brameto.jdbc.jdbc42.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.common.future.SDatabaseMetaData;
import com.brameto.jdbc.jdbc41.future.S41MetaDataProxy;
import com.brameto.jdbc.jdbc42.S42ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;
import java.sql.SQLType;

/**
 * JDBC 4.2 database meta data proxy that presents the IResultSet from the
 * DSI metadata function as a ResultSet.
 *
 */
public class S42MetaDataProxy extends S41MetaDataProxy
{

    public S42MetaDataProxy(SDatabaseMetaData dbMeta,
                            IResultSet resultSet,
                            MetadataSourceID whichResult,
                            ILogger logger)
            throws SQLException
    {
        // Defaults the version to JDBC42, which picks the metadata object definitions.
        this(dbMeta, resultSet, whichResult, logger, JDBCVersion.JDBC42);
    }
    /**
     * Convenience constructor that indicates the minor JDBC version that
     * this front-end object uses.
     *
     * @param dbMeta the database meta data
     * @param resultSet the internal result set data
     * @param whichResult the metadata type
     * @param logger to which to log
     * @param minorJDBCVersion the minor JDBC version that specifies which metadata
     * object definitions to use.
     * @throws SQLException
     */
    public S42MetaDataProxy(SDatabaseMetaData dbMeta,
                            IResultSet resultSet,
                            MetadataSourceID whichResult,
                            ILogger logger,
                            JDBCVersion minorJDBCVersion)
            throws SQLException
    {
        super(dbMeta, resultSet, whichResult, logger, minorJDBCVersion);
    }

    /**
     * {@inheritDoc}
     */
    protected SResultSetMetaData createResultSetMetadata()
    {
        // The proxy reports 4.2 column metadata for the metadata result.
        return new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException 
    {
       try
       {
           LogUtilities.logFunctionEntrance(
               m_logger, columnIndex, x, targetSqlType);

           // Order of errors: closed first, then a bad column number, then read-only.
           checkIfOpen();

           // This method needs to check for this infringement above and
           // beyond the other setters, so that INVALID_READONLY_ACTION
           // will be thrown in preference to index-based errors.
           checkIfValidColumnNumber(columnIndex);

           // Metadata results can never be updated, so every valid call ends here.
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

        // Labels are resolved to an index first, so an unknown label fails with the lookup error.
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
