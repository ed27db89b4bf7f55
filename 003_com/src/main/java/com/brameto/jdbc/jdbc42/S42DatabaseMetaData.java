/*
 * Builds JDBC 4.2 DatabaseMetaData answers on top of SDatabaseMetaData. Catalog queries gather
 * their filter strings into a list and go through one of three synchronized factories. Each
 * factory asks m_dataEngine for a metadata result, wraps it in an S42MetaDataProxy and records the
 * proxy in m_resultSets. The factories differ only in row ordering (JDBC_42 or none), or in
 * wrapping no data at all. Most scalar capability methods check the parent connection first and
 * return fixed values, and each failure is turned into an SQLException through ExceptionConverter.
 */
package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SDatabaseMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC 4.2 implementation of SDatabaseMetaData .
 */
public class S42DatabaseMetaData extends SDatabaseMetaData
{
    // The JDBC minor version associated with this class.
    private static final int JDBC_MINOR_VERSION = 2;

    /**
     * Create new DatabaseMetaData.
     * @param in_conn Connection.
     * @param in_logger Driver's ILogger instance.
     * @throws SQLException
     */
    public S42DatabaseMetaData(SConnection in_conn, ILogger in_logger) throws SQLException
    {
        super(in_conn, in_logger);
    }

    /*
     * Create a new metadata result ordered as required by JDBC 4.2.
     */
    @Override
    protected synchronized ResultSet createMetaDataResult(MetadataSourceID dsiSourceType,
                                                          List<String> filterValues)
        throws SQLException
    {
        try
        {
            // Rows come back in OrderType.JDBC_42 order. filterValues must be an ArrayList at run
            // time, because any other List makes the cast throw ClassCastException, which the
            // catch converts.
            IResultSet dsi_resultSet = m_dataEngine.makeNewMetadataResult(dsiSourceType, (ArrayList)filterValues,
                getSearchStringEscape(), getIdentifierQuoteString(), false, OrderType.JDBC_42);
            ResultSet out_resultSet = new S42MetaDataProxy(this, dsi_resultSet, dsiSourceType, m_logger);
            // Recording the proxy in m_resultSets ties it to this metadata object, and the
            // synchronized factories keep two callers from adding to that collection at the same
            // moment.
            m_resultSets.add(out_resultSet);

            return out_resultSet;
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener);
        }
    }

    /**
     * Create an empty metadata result.
     * @param dsiSourceType Metadata Type.
     * @return ResultSet instance.
     * @throws SQLException
     */
    @Override
    protected synchronized ResultSet createNullMetaDataResult(MetadataSourceID dsiSourceType)
        throws SQLException
    {
        try
        {
            // Passing null as the DSI result set gives a proxy for dsiSourceType with no data
            // engine result behind it, and m_dataEngine is never called.
            ResultSet out_result = new S42MetaDataProxy(this, null, dsiSourceType, m_logger);
            m_resultSets.add(out_result);
            return out_result;
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener);
        }
    }

    /**
     * Create a new unordered metadata result.
     * @param dsiSourceType MetadataSourceID.
     * @param filterValues Filter values.
     * @return ResultSet instance.
     * @throws SQLException
     */
    @Override
    protected synchronized ResultSet createUnorderedMetaDataResult(MetadataSourceID dsiSourceType,
                                                                    List<String> filterValues)
        throws SQLException
    {
        try
        {
            // Works the same as createMetaDataResult except for OrderType.NONE, so rows keep
            // whatever order the data engine produces.
            IResultSet dsi_resultSet = m_dataEngine.makeNewMetadataResult(dsiSourceType, (ArrayList)filterValues,
                getSearchStringEscape(), getIdentifierQuoteString(), false, OrderType.NONE);
            ResultSet out_resultSet = new S42MetaDataProxy(this, dsi_resultSet, dsiSourceType, m_logger);
            m_resultSets.add(out_resultSet);

            return out_resultSet;
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener);
        }
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            // If checkParentConnection throws, the catch converts that exception instead of the
            // version being returned.
            checkParentConnection();
            return JDBC_MINOR_VERSION;
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener, m_logger);
        }
    }

    @Override
    public ResultSet getPseudoColumns(String in_catalog, String in_schemaPattern, String in_tableNamePattern,
                                      String in_columnNamePattern)
                                      throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_catalog, in_schemaPattern, in_tableNamePattern,
                                             in_columnNamePattern);
            checkParentConnection();
            // The filters are positional (catalog, schema, table, column) and must match what the
            // data engine expects for PSEUDO_COLUMNS_JDBC41. A null argument is added as a null
            // entry, so the list always holds four items.
            List<String> in_filters = new ArrayList<String>();
            in_filters.add(in_catalog);
            in_filters.add(in_schemaPattern);
            in_filters.add(in_tableNamePattern);
            in_filters.add(in_columnNamePattern);

            // Goes through the ordered factory, so pseudo-column rows are sorted per
            // OrderType.JDBC_42.
            return createMetaDataResult(MetadataSourceID.PSEUDO_COLUMNS_JDBC41, in_filters);
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener, m_logger);
        }
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        // Unlike the neighbouring methods, this neither logs nor calls checkParentConnection, so
        // it returns false even where the connection check would fail.
        return false;
    }

    @Override
    public boolean supportsRefCursors() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();
            // Answers false only after the connection check passes; the catch applies when logging
            // or checkParentConnection throws.
            return false;
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener, m_logger);
        }
    }

    @Override
    public long getMaxLogicalLobSize() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();

            // LOB Logical size is not currently supported.
            return 0;
        }
        catch (Exception in_e)
        {
            throw ExceptionConverter.getInstance().toSQLException(in_e, m_warningListener, m_logger);
        }
    }
}
