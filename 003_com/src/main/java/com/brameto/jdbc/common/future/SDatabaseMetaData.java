package com.brameto.jdbc.common.future;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.future.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.BaseDatabaseMetaData;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.utilities.future.ClientInfoPropertiesMetadataSource;
import com.brameto.support.ILogger;
import com.brameto.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Provides properties and features about the database and support for retrieving information about the database schema in the form of a ResultSet object. 
 */
public abstract class SDatabaseMetaData extends BaseDatabaseMetaData<IDataEngine>
{
    protected SDatabaseMetaData(SConnection connection, ILogger logger) throws SQLException
    {
        super(connection, logger);
    }

    @Override
    protected IDataEngine createDataEngine(IStatement parentStatement) throws ErrorException
    {
        // Builds the engine from m_parentStatement, not from the parentStatement argument, and
        // casts it to the future IDataEngine interface this class works with.
        return (IDataEngine)m_parentStatement.createDataEngine();
    }

    @Override
    protected void closeDataEngine(IDataEngine dataEngine)
    {
        dataEngine.close();
    }

    /**
     * Creates a DSI metadata result.
     *
     * @param metadataType the metadata type to create.
     * @param filterValues the filters to use.
     * @param orderType the order type.
     * 
     * @return an IResultSet for the requested result.
     *
     * @throws ErrorException on failure.
     * @throws SQLException
     */
    protected IResultSet createDSIMetadataResult(
        MetadataSourceID metadataType,
        List<String> filterValues,
        OrderType orderType) throws ErrorException, SQLException
    {
        // Every metadata query uses this connection's search string escape and identifier quote
        // string, so filter patterns follow the same escaping rules that getSearchStringEscape
        // reports to callers.
        return m_dataEngine.makeNewMetadataResult(new IDataEngine.MetadataParameters(
            metadataType,
            filterValues,
            getSearchStringEscape(),
            getIdentifierQuoteString(),
            false,
            orderType));
    }

    /**
     * Creates a JDBC ResultSet using the specified IResultSet and the specified
     * metadata source ID.
     *
     * @param dsiMetadataResultSet The IResultSet.
     * @param metadataSourceID The metadata type.
     *
     * @return The ResultSet represented by the specified IResultSet.
     *
     * @throws SQLException
     */
    protected abstract ResultSet wrapDSIMetadataResultSet(
        IResultSet dsiMetadataResultSet,
        MetadataSourceID metadataSourceID) throws SQLException;

    /**
     * Creates a ResultSet using the specified IResultSet.
     *
     * @param dsiResultSet The IResultSet.
     *
     * @return The ResultSet represented by the specified IResultSet.
     *
     * @throws SQLException
     */
    protected abstract ResultSet wrapDSIResultSet(IResultSet dsiResultSet) throws SQLException;

    /**
     * Returns the order type used for metadata results.
     * @return the order type used for metadata results.
     */
    protected abstract OrderType getJDBCOrderType();

    /**
     * Creates the metadata result.
     *
     * @param metadataType The metadata type.
     * @param filterValues The filter values.
     * @param orderType the order type.
     * @throws SQLException
     */
    protected ResultSet doCreateMetadataResult(
        MetadataSourceID metadataType,
        List<String> filterValues,
        OrderType orderType)
        throws SQLException
    {
        try
        {
            // The metadata type is passed again so the wrapper can give the columns their standard
            // JDBC names.
            return wrapDSIMetadataResultSet(createDSIMetadataResult(
                metadataType, filterValues, orderType), metadataType);
        }
        catch(ErrorException errorException)
        {
            // DSI errors become SQLExceptions, with warnings routed to the statement's warning
            // listener.
            throw ExceptionConverter.getInstance().
                toSQLException(errorException, m_parentStatement.getWarningListener());
        }
    }

    @Override
    protected ResultSet createMetaDataResult(MetadataSourceID metaType, List<String> filterValues) throws SQLException
    {
        // Ordered results use whatever order type the subclass picks for JDBC.
        return doCreateMetadataResult(
            metaType,
            filterValues,
            getJDBCOrderType());
    }

    @Override
    protected ResultSet createUnorderedMetaDataResult(MetadataSourceID metaType, List<String> filterValues) throws SQLException
    {
        // OrderType.NONE skips sorting, for callers that need no defined row order.
        return doCreateMetadataResult(
            metaType,
            filterValues,
            OrderType.NONE);
    }

    @Override
    protected ResultSet createNullMetaDataResult(MetadataSourceID metaType) throws SQLException
    {
        // A null IResultSet gives an empty result whose columns come from the metadata type alone.
        return wrapDSIMetadataResultSet(null, metaType);
    }

    /**
     * {@inheritDoc}
     * 
     * @throws SQLException
     * @see java.sql.DatabaseMetaData#getClientInfoProperties()
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        // Client info properties are read from the connection, not from the data engine.
        return wrapDSIResultSet(new ClientInfoPropertiesMetadataSource(
            m_parentConnection.getConnection().getClientInfoProperties(), m_parentConnection.getWarningListener()));
    }
}
