/*
 * Result set for client info properties at the JDBC 4.1 level. It reads rows from the given
 * internal result set like any S41ForwardResultSet. Its metadata, however, comes from a fixed
 * column list built by MetaDataFactory.createClientInfoPropertiesMetadata and is cached after the
 * first request.
 */
package com.brameto.jdbc.jdbc41.utilities;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.S41ForwardResultSet;
import com.brameto.jdbc.jdbc41.S41ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.MetaDataFactory;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * S41ForwardResultSet for getClientInfoProperties.
 */
public class ClientInfoPropertiesResultSet extends S41ForwardResultSet {

    /**
     * Construct an S<Version>ForwardResultSet.
     *
     * @param statement The S<Version>Statement this result set was created by.
     * @param resultSet The internal result set.
     * @param logger The logger used to log the entrance of functions.
     * @throws SQLException If an error has occurred.
     */
    public ClientInfoPropertiesResultSet(SStatement statement, IResultSet resultSet, ILogger logger) throws
        SQLException {
        super(statement, resultSet, logger);

        // The column name map is built once in the constructor, after super has stored the
        // statement and the internal result set.
        initializeColumnNameMap();
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SForwardResultSet#getMetaData()
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // Metadata is built on the first call and cached. The same list is also stored as
            // m_resultSetColumns, so the column field and the returned metadata describe one
            // layout.
            if (null == m_resultMetaData) {
                List<ColumnMetadata> metadataList = MetaDataFactory.createClientInfoPropertiesMetadata();

                m_resultSetColumns = metadataList;
                m_resultMetaData = new S41ResultSetMetaData(metadataList, m_logger, m_warningListener);
            }

            return m_resultMetaData;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
