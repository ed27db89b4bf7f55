package com.brameto.jdbc.jdbc41.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.common.future.SUpdatableForwardResultSet;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.jdbc.jdbc41.S41ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * JDBC 4.1 forward-only and updatable ResultSet implementation.
 */
public class S41UpdatableForwardResultSet extends SUpdatableForwardResultSet
{
    /**
     * Create a new S41UpdatableForwardResultSet object.
     * 
     * @param resultSetParent The parent result set interface.
     * @param resultSet A DSI ResultSet.
     * @param logger ILogger to use for logging activity.
     * @throws SQLException if failed to initialize.
     */
    public S41UpdatableForwardResultSet(final IResultSetParent resultSetParent, final IResultSet resultSet,
        final ILogger logger) throws SQLException
    {
        // Delegates to the protected constructor so this class and its subclasses share one
        // initialization path, with JDBC 4.1 as the default version.
        this(resultSetParent, resultSet, logger, JDBCVersion.JDBC41);
    }

    /**
     * Create a new S41UpdatableForwardResultSet object.
     * <p>
     * Version of constructor for subclasses that will override JDBC version.
     * 
     * @param resultSetParent The parent result set interface.
     * @param resultSet A DSI ResultSet.
     * @param logger ILogger to use for logging activity.
     * @param jdbcVersion The JDBC version number.
     * @throws SQLException if failed to initialize.
     */
    protected S41UpdatableForwardResultSet(final IResultSetParent resultSetParent, final IResultSet resultSet,
        final ILogger logger, final JDBCVersion jdbcVersion) throws SQLException
    {
        super(resultSetParent, resultSet, logger);
        // Set after the super constructor returns, so any version check made during super
        // construction sees the field's prior value, not the one passed here.
        m_jdbcVersion = jdbcVersion;
    }

    @Override
    protected SResultSetMetaData createResultSetMetadata()
    {
        // Builds JDBC 4.1 metadata over the current result set columns so getMetaData on this
        // result set exposes 4.1 behaviour.
        return new S41ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    @Override
    public <T> T getObject(
            final int columnIndex,
            final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, columnIndex, type);

        // Shares the typed getObject logic with the forward-only result set, so updatable and
        // read-only result sets convert column values the same way.
        return S41ForwardResultSet.getObject(this, columnIndex, type);
    }

    @Override
    public <T> T getObject(
            final String columnLabel,
            final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnLabel, type);
        // Same shared conversion as the index overload, looked up by column label instead.
        return S41ForwardResultSet.getObject(this, columnLabel, type);
    }
}
