/*
 * Metadata result proxy for JDBC 4.1. It passes the parent metadata, engine result, source ID and
 * version to its base, and builds 4.1 column metadata. Typed getObject calls are routed to the
 * static helpers of the same-package forward result set, so both classes convert values the same
 * way.
 */
package com.brameto.jdbc.jdbc41.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.common.future.SDatabaseMetaData;
import com.brameto.jdbc.common.future.SMetaDataProxy;
import com.brameto.jdbc.jdbc41.S41ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * JDBC 4.1 MetaData Proxy.
 *
 */
public class S41MetaDataProxy extends SMetaDataProxy
{
    public S41MetaDataProxy(SDatabaseMetaData parent,
                            IResultSet dsiResultSet,
                            MetadataSourceID sourceID,
                            ILogger logger)
        throws SQLException
    {
        // The public constructor fixes 4.1; the protected one lets subclasses choose the version,
        // which the base receives directly.
        this(parent, dsiResultSet, sourceID, logger, JDBCVersion.JDBC41);
    }

    protected S41MetaDataProxy(SDatabaseMetaData parent,
                            IResultSet dsiResultSet,
                            MetadataSourceID sourceID,
                            ILogger logger,
                            JDBCVersion jdbcVersion)
            throws SQLException
    {
        super(parent, dsiResultSet, sourceID, logger, jdbcVersion);
    }

    @Override
    protected SResultSetMetaData createResultSetMetadata()
    {
        // Built from this proxy's result columns, logger and warning listener.
        return new S41ResultSetMetaData(
            getResultSetColumns(),
            getLogger(),
            getWarningListener()
        );
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> clazz) throws SQLException {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, columnIndex, clazz);
        // Passing this works because the helper accepts any forward result set, which this proxy
        // is through its base class.
        return S41ForwardResultSet.getObject(this, columnIndex, clazz);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> clazz) throws SQLException {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnLabel, clazz);
        // The helper resolves the label with this proxy's findColumn, then takes the same index
        // path as above.
        return S41ForwardResultSet.getObject(this, columnLabel, clazz);
    }
}
