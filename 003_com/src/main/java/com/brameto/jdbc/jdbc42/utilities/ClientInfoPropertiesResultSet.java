package com.brameto.jdbc.jdbc42.utilities;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc42.S42ForwardResultSet;
import com.brameto.jdbc.jdbc42.S42ResultSetMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.MetaDataFactory;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * A client info properties result set.  Wrapper for the DataEngine IResultSet interface which
 * converts data source records into JDBC format on demand.
 */
public class ClientInfoPropertiesResultSet extends S42ForwardResultSet
{
    /**
     * Create result set from an IResultSet object.  This object must be wrapped by the ResultSet
     * class to ensure pooled connections, etc, work correctly.
     */
    public ClientInfoPropertiesResultSet(
        SStatement in_statement,
        IResultSet in_simbaResultSet,
        ILogger in_logger)
        throws SQLException
    {
        super(in_statement, in_simbaResultSet, in_logger);

        // The column name map is built here, before any call to getMetaData, so name lookups work
        // from the first use of the result set.
        initializeColumnNameMap();
    }


    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);

            // Ensure metadata has been initialized.
            initializeColumnsIfNeeded();

            // Create metadata if not already done.
            if (null == m_resultMetaData)
            {
                // The columns always come from the fixed client info properties layout, not from
                // the wrapped result set.
                List<ColumnMetadata> metadataList = MetaDataFactory.createClientInfoPropertiesMetadata();
                // Assigned together with m_resultMetaData so the column list and the metadata
                // object describe the same columns.
                m_resultSetColumns = metadataList;
                m_resultMetaData = new S42ResultSetMetaData(metadataList, m_logger, m_warningListener);
            }

            return m_resultMetaData;
        }
        catch (Exception e)
        {
            // Any failure, checked or not, reaches the caller as a SQLException.
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                m_warningListener,
                m_logger);
        }
    }
}
