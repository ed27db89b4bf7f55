package com.brameto.jdbc.jdbc41;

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
 * S41MetaDataProxy represents a wrapper class for metadata result sets with
 * the JDBC 4.1 API and specific methods for this JDBC API version.
 */
public class S41MetaDataProxy extends SMetaDataProxy
{
    /**
     * S41MetaDataProxy constructor.
     * 
     * @param dbMeta
     *            Database metadata defining the type of metadata that is used
     *            to build the metadata result set implementation.
     * @param resultSet
     *            An internal result set implementation used to in the creation
     *            of the metadata result.
     * @param metadataType
     *            Source of metadata.
     * @param logger
     *            Used to log method entrance and exit events for this method 
     * @throws SQLException
     */
    protected S41MetaDataProxy(
        DatabaseMetaData dbMeta, 
        IResultSet resultSet,
        MetadataSourceID metadataType,
        ILogger logger)
    throws SQLException
    {
        // Passes JDBC41 so the base proxy behaves according to the 4.1 API version.
        super(dbMeta, resultSet, metadataType, logger, JDBCVersion.JDBC41);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        // Built lazily from the generated column list and cached; this path neither checks that
        // the result is open nor converts exceptions.
        if(null == m_resultMetaData)
        {
            generateMetadataList();
            m_resultMetaData = new S41ResultSetMetaData(
                m_resultSetColumns, m_logger, m_warningListener);
        }
        return m_resultMetaData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type)
            throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);
            checkIfOpen();

            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, 
                    getWarningListener(), getLogger());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type)
            throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, type);

        // The label lookup happens before the index overload, which performs the open check.
        return getObject(findColumn(columnLabel), type);
    }
}
