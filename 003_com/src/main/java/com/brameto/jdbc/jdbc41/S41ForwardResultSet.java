/*
 * Forward-only JDBC 4.1 result set over a data-engine result set. It tags itself with the 4.1
 * version, builds 4.1 column metadata on first request and caches it, and serves typed getObject
 * lookups through a shared utility. It also wraps engine arrays as 4.1 array objects. Each
 * getMetaData and index getObject call logs entry, checks that the set is open, and turns any
 * failure into an SQLException.
 */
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
 * JDBC 4.1 ResultSet.
 *
 */
public class S41ForwardResultSet extends SForwardResultSet
{
    public S41ForwardResultSet(SStatement statement,
                               IResultSet dsiResultSet,
                               ILogger logger) throws SQLException
    {
        super(statement, dsiResultSet, logger);

        // Set after the superclass constructor returns, so code running inside that constructor
        // sees whatever version the base class assigns.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            initializeColumnsIfNeeded();


            // Metadata is built once and then reused; later calls return the cached object without
            // rebuilding columns.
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
    public <T> T getObject(int columnIndex, Class<T> clazz)
        throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, clazz);
            checkIfOpen();
            // The utility converts the value to clazz, given this result set and the column index.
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
        // Resolves the label to an index and reuses the index overload, which logs again and does
        // the open check; errors from findColumn are not passed through the converter here. For
        // example, a label found at column 3 becomes getObject(3, clazz).
        return getObject(findColumn(columnLabel), clazz);
    }

    @Override
    protected SArray createArrayResult(final IArray dsiArray) throws SQLException {
        // Engine arrays become 4.1 array objects tied to this result set's parent connection.
        return new S41Array(dsiArray, getParentConnection(), getLogger(), getWarningListener());
    }

}
