/*
 * Updatable forward-only JDBC 4.1 result set. On top of its base class it adds the 4.1 version
 * tag, lazily built and cached 4.1 column metadata, and typed getObject lookups. getMetaData and
 * the index getObject log entry, check that the set is open and convert failures to SQLException,
 * the same way the read-only 4.1 result set does.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.common.SUpdatableForwardResultSet;
import com.brameto.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * JDBC 4.1 UpdatableResultSet.
 *
 */
public class S41UpdatableForwardResultSet extends SUpdatableForwardResultSet {
    public S41UpdatableForwardResultSet(SStatement statement,
                                        IResultSet dsiResultSet,
                                        ILogger logger) throws SQLException {
        super(statement, dsiResultSet, logger);

        // Assigned after the base constructor, overriding any value the base set.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            initializeColumnsIfNeeded();


            // Built only on the first call; later calls return the same cached metadata object.
            if (null == getResultSetMetaData())
            {
                initializeResultSetColumns();
                setResultSetMetadata(
                    new S41ResultSetMetaData(
                        getResultSetColumns(),
                        getLogger(),
                        getWarningListener()
                    )
                );
            }

            return getResultSetMetaData();
        }
        catch (Exception exception)
        {
            throw ExceptionConverter.getInstance().toSQLException(exception, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> clazz) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, clazz);
            checkIfOpen();
            // The shared utility performs the conversion to clazz, using this result set as the
            // source.
            return ResultSetUtilities.<T>getObjectByType(this, columnIndex, clazz);
        }
        catch (Exception exception)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                exception,
                getWarningListener(),
                getLogger()
            );
        }
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> clazz) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, clazz);
        // Label lookup goes through findColumn outside any try block, so its SQLException reaches
        // the caller unconverted; the index overload then logs and checks openness. A label at
        // column 2 becomes getObject(2, clazz).
        return getObject(findColumn(columnLabel), clazz);
    }
}
