package com.brameto.jdbc.jdbc41.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.common.future.SForwardResultSet;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.jdbc.jdbc41.S41ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;

public class S41ForwardResultSet extends SForwardResultSet
{
    public S41ForwardResultSet(
            final IResultSetParent resultSetParent,
            final IResultSet dsiResultSet,
            final ILogger logger)
            throws SQLException
    {
        // Public constructors fix the JDBC 4.1 tag; subclasses for later versions use the
        // protected constructor.
        this(resultSetParent, dsiResultSet, logger, JDBCVersion.JDBC41);
    }

    protected S41ForwardResultSet(
            final IResultSetParent resultSetParent,
            final IResultSet dsiResultSet,
            final ILogger logger,
            final JDBCVersion jdbcVersion)
            throws SQLException {
        super(resultSetParent, dsiResultSet, logger);

        // Set after the super call so the given tag is the one that remains.
        m_jdbcVersion = jdbcVersion;
    }

    @Override
    protected SResultSetMetaData createResultSetMetadata() {
        // Called by the base class when metadata is first needed, so the JDBC 4.1 metadata class
        // is used.
        return new S41ResultSetMetaData(
                getResultSetColumns(),
                getLogger(),
                getWarningListener());
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> clazz) throws SQLException {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, columnIndex, clazz);
        return getObject(this, columnIndex, clazz);
    }

    /**
     * Shared with {@link S41MetaDataProxy}, so the lookup is kept in a static helper.
     *
     * @param getObjectIFace Either a {@link SForwardResultSet} or {@link S41MetaDataProxy} instance.
     * @param columnIndex The column index.
     * @param clazz The requested type.
     * @return The result
     * @throws SQLException
     */
    static <T> T getObject(SForwardResultSet getObjectIFace, int columnIndex, Class<T> clazz)
            throws SQLException {
        // Unchecked cast; the shared getter is expected to return an instance of clazz or null.
        return (T) s_objectGetterWithClass.get(getObjectIFace, columnIndex, clazz);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> clazz) throws SQLException {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnLabel, clazz);

        return getObject(this, columnLabel, clazz);
    }

    /**
     * Shared with {@link S41MetaDataProxy}; resolves the label to an index and
     * delegates to {@link #getObject(SForwardResultSet, int, Class)}.
     *
     * @param getObjectIFace Either a {@link SForwardResultSet} or {@link S41MetaDataProxy} instance.
     * @param columnLabel The column label.
     * @param clazz The requested type.
     * @return The result
     * @throws SQLException
     */
    static <T> T getObject(SForwardResultSet getObjectIFace, String columnLabel, Class<T> clazz)
            throws SQLException {
        // Label resolution goes through the passed object, so a proxy resolves against its own
        // columns.
        return getObject(getObjectIFace, getObjectIFace.findColumn(columnLabel), clazz);
    }
}
