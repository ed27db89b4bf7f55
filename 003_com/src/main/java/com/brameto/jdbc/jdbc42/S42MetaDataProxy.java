package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SMetaDataProxy;
import com.brameto.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * JDBC 4.2 implementation of ResultSet for metadata result sets.
 */
public class S42MetaDataProxy extends SMetaDataProxy
{
    /**
     * Constructs a new metadata ResultSet wrapping the given DSI result set, which may be null when the metadata
     * result set is not supported.
     * @param in_dbMetaData DatabaseMetaData the ResultSet was created from.
     * @param in_dsiResultSet New ResultSet object from the DataEngine.
     * @param in_metaDataType Type of ResultSet.
     * @param in_logger ILogger instance.
     * @throws SQLException
     */
    public S42MetaDataProxy(
        DatabaseMetaData in_dbMetaData,
        IResultSet in_dsiResultSet,
        MetadataSourceID in_metaDataType,
        ILogger in_logger
    ) throws SQLException
    {
        super(in_dbMetaData, in_dsiResultSet, in_metaDataType, in_logger, JDBCVersion.JDBC42);
    }
    
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        // Built on first request and cached; generateMetadataList must run first so
        // m_resultSetColumns is filled.
        if (null == m_resultMetaData)
        {
            generateMetadataList();
            m_resultMetaData = new S42ResultSetMetaData(m_resultSetColumns, m_logger, m_warningListener);
        }

        return m_resultMetaData;
    }
    
    @Override
    public <T> T getObject(int in_columnIndex, Class<T> in_type) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_columnIndex, in_type);
            checkIfOpen();
            // Type conversion is shared with the JDBC 4.1 utilities, so supported target classes
            // match that version.
            return ResultSetUtilities.getObjectByType(this, in_columnIndex, in_type);
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e,
                                                                    getWarningListener(),
                                                                    getLogger());
        }
    }

    @Override
    public <T> T getObject(String in_columnLabel, Class<T> in_type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, in_columnLabel, in_type);
        // findColumn throws for an unknown label before any conversion is attempted.
        return getObject(findColumn(in_columnLabel), in_type);
    }
}
