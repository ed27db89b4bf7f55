/*
 * Database metadata for JDBC 4.1. It reports minor version 1, says generated keys are not always
 * returned, and selects 4.1 ordering. Engine results are wrapped either as 4.1 metadata proxies or
 * as forward-only 4.1 result sets. Pseudo-column queries go to the metadata path with their four
 * filters.
 */
package com.brameto.jdbc.jdbc41.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.future.SDatabaseMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC 4.1 DatabaseMetaData.
 *
 */
public class S41DatabaseMetaData extends SDatabaseMetaData
{
    public S41DatabaseMetaData(SConnection parentConnection, ILogger logger)
        throws SQLException
    {
        super(parentConnection, logger);
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        // Minor part of the 4.1 level this class represents.
        return 1;
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return false;
    }

    @Override
    protected OrderType getJDBCOrderType()
    {
        return OrderType.JDBC_41;
    }

    @Override
    protected ResultSet wrapDSIMetadataResultSet(
        IResultSet resultSet,
        MetadataSourceID metadataType) throws SQLException
    {
        // Results of metadata queries are wrapped in a proxy that keeps this object as parent
        // along with the query's source ID.
        return new S41MetaDataProxy(this, resultSet, metadataType, m_logger);
    }

    @Override
    protected ResultSet wrapDSIResultSet(IResultSet resultSet) throws SQLException
    {
        S41ForwardResultSet result = new S41ForwardResultSet(this, resultSet, m_logger);
        // Columns are initialized before the result set leaves this method rather than on its
        // first use.
        result.initializeColumnsIfNeeded();
        return result;
    }

    @Override
    public ResultSet getPseudoColumns(
        String catalog,
        String schemaPattern,
        String tableNamePattern,
        String columnNamePattern) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(
                m_logger,
                catalog,
                schemaPattern,
                tableNamePattern,
                columnNamePattern);

            checkParentConnection();

            // Filter order matters: catalog, schema, table, column. Null arguments are added as
            // null entries, so each filter keeps its position.
            List<String> filters = new ArrayList<String>();
            filters.add(catalog);
            filters.add(schemaPattern);
            filters.add(tableNamePattern);
            filters.add(columnNamePattern);

            // All four filters go to the JDBC 4.1 pseudo-column source.
            return createMetaDataResult(MetadataSourceID.PSEUDO_COLUMNS_JDBC41, filters);
        }
        catch (Exception exception)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                exception,
                m_warningListener,
                m_logger
            );
        }
    }
}
