/*
 * A forward-only result set for client info property rows whose column metadata is not taken from
 * the core result set but built from MetaDataFactory's client info column list the first time
 * getMetaData finds none cached, then kept in the inherited metadata field.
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
 * ResultSet for meta data result sets that leverages JDBC 4.1 methods.
 */
public class ClientInfoPropertiesResultSet extends S41ForwardResultSet
{
    public ClientInfoPropertiesResultSet(
            final SStatement statement,
            final IResultSet coreResultSet,
            final ILogger logger) throws SQLException
    {
        super(statement, coreResultSet, logger);
        // Runs after the parent constructor has attached the core result set, so the column name
        // map is built on a fully set up object.
        initializeColumnNameMap();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            // Runs before the cache test, so any column setup the parent does first has happened
            // before m_resultMetaData is checked.
            initializeColumnsIfNeeded();

            // Metadata is built only on the first call; later calls return the same cached object.
            if (null == m_resultMetaData)
            {
                List<ColumnMetadata> metadataList = MetaDataFactory.createClientInfoPropertiesMetadata();
                // The column list is replaced with the same list given to the metadata object, so
                // the result set columns and the reported metadata describe one layout.
                m_resultSetColumns = metadataList;
                m_resultMetaData = new S41ResultSetMetaData(metadataList, m_logger, m_warningListener);
            }

            return m_resultMetaData;
        }
        catch (Exception e)
        {
            // Every failure, including runtime exceptions, leaves as a SQLException built with the
            // warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
