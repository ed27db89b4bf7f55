/*
 * Extends the JDBC 4.1 updatable forward-only result set with JDBC 4.2 metadata and with
 * updateObject overloads that take an SQLType. The index-based overloads build an anonymous
 * Updater and call update(this, columnIndex, value). That call drives doUpdate, which hands the
 * value, a SqlTypeWrapper around the SQLType and, where given, the scale to the IJDBCDataSink. The
 * label-based overloads turn the label into an index with findColumn and then call the index-based
 * ones, so all four share one path. Every updateObject overload is synchronized on the result set.
 */
package com.brameto.jdbc.jdbc42.future;

import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.common.future.SUpdatableForwardResultSet;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.jdbc.jdbc41.future.S41UpdatableForwardResultSet;
import com.brameto.jdbc.jdbc42.S42ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;
import java.sql.SQLType;

/**
 * JDBC 4.2 implementation of SUpdatableForwardResultSet.
 */
public class S42UpdatableForwardResultSet extends S41UpdatableForwardResultSet
{
    /**
     * Creates a new updatable forward-only ResultSet object for the specified platform.
     *
     * @param parent     A pointer to the parent of this object.
     * @param dsiResultSet    The IResultSet instance providing the results.
     * @param logger     The logger to use.
     * @throws SQLException if an error occurs.
     */
    public S42UpdatableForwardResultSet(
        IResultSetParent parent,
        IResultSet dsiResultSet,
        ILogger logger) throws SQLException
    {
        // Defaults the version to JDBC42 for callers that do not pass one.
        this(parent, dsiResultSet, logger, JDBCVersion.JDBC42);
    }

    /**
     * @param parent      The parent of this object.
     * @param dsiResultSet     The IResultSet instance that provides results for this ResultSet.
     * @param logger      The logger to use.
     * @param jdbcVersion The JDBC version of this object.
     * @throws SQLException if there is an error
     */
    public S42UpdatableForwardResultSet(
        IResultSetParent parent,
        IResultSet dsiResultSet,
        ILogger logger,
        JDBCVersion jdbcVersion) throws SQLException
    {
        super(parent, dsiResultSet, logger, jdbcVersion);
    }

    /**
     * Overrides the metadata factory so this result set reports S42ResultSetMetaData built from
     * its own columns, logger and warning listener.
     */
    @Override
    protected SResultSetMetaData createResultSetMetadata()
    {
        return new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void updateObject(final int columnIndex,
                                          final Object columnValue,
                                          final SQLType targetSqlType) throws SQLException
    {
        // Only the column index is logged, not the value or the type.
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // update(this, columnIndex, columnValue) drives the callback below and supplies the sink
        // and the value doUpdate receives as convertedValue. The SQLType is used only inside
        // doUpdate.
        new SUpdatableForwardResultSet.Updater<Object>()
        {
            protected void doUpdate(
                IJDBCDataSink sink,
                SUpdatableForwardResultSet rs,
                Object convertedValue) throws ErrorException, IncorrectTypeException,
                                              SQLException, UnsupportedException,
                                              ConversionFailed
            {
                // The target type reaches the sink wrapped in SqlTypeWrapper, the same wrapping
                // the prepared statement uses for its parameters.
                sink.setObject(convertedValue, new SqlTypeWrapper(targetSqlType));
            }
        }.update(this, columnIndex, columnValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void updateObject(final int columnIndex,
                                          final Object x,
                                          final SQLType targetSqlType,
                                          final int scale) throws SQLException
    {
        // Only the column index is logged, and the scale is captured for the callback.
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        new SUpdatableForwardResultSet.Updater<Object>()
        {
            protected void doUpdate(
                IJDBCDataSink sink,
                SUpdatableForwardResultSet rs,
                Object convertedValue) throws ErrorException, IncorrectTypeException,
                                              SQLException, UnsupportedException,
                                              ConversionFailed
            {
                // Unlike the prepared statement's scale overload, the scale goes to the sink as a
                // direct argument rather than through a field.
                sink.setObject(convertedValue, new SqlTypeWrapper(targetSqlType), scale);
            }
        }.update(this, columnIndex, x);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void updateObject(String columnLabel,
                                          Object x,
                                          SQLType targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType);
        // findColumn turns the label into an index before the index overload does the update, so
        // an exception from findColumn stops the call before any sink is touched.
        updateObject(findColumn(columnLabel), x, targetSqlType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void updateObject(String columnLabel,
                                          Object x,
                                          SQLType targetSqlType,
                                          int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, x, targetSqlType, scale);
        // The label is resolved to an index in the same way, and the scale is forwarded unchanged.
        updateObject(findColumn(columnLabel), x, targetSqlType, scale);
    }
}
