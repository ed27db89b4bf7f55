/*
 * Specializes the generic metadata base for IDataEngine: each metadata query gets its data engine
 * from the DSI statement it is given, and the engine is closed through its own close method.
 * Client info properties come from the parent connection's DSI connection.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.jdbc.common.utilities.ClientInfoPropertiesMetadataSource;
import com.brameto.support.ILogger;
import com.brameto.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The base DatabaseMetaData implementation backed by an IDataEngine.
 */
public abstract class SDatabaseMetaData extends
    BaseDatabaseMetaData<IDataEngine>
{
    /**
     * Creates a SDatabaseMetaData.
     */
    protected SDatabaseMetaData(SConnection conn, ILogger logger) throws SQLException
    {
        super(conn, logger);
    }

    /*
     * @see com.brameto.jdbc.common.BaseDatabaseMetaData#createDataEngine(com.brameto.dsi.core.interfaces.IStatement)
     */
    @Override
    protected IDataEngine createDataEngine(IStatement statement)
            throws ErrorException
    {
        return statement.createDataEngine();
    }

    @Override
    protected void closeDataEngine(IDataEngine dataEngine)
    {
        dataEngine.close();
    }
    
    /**
     * {@inheritDoc}
     * 
     * Returns the client info properties of the underlying DSI connection.
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        // The object factory builds the result set from a metadata source over the DSI
        // connection's current client info properties, passing this metadata object and the shared
        // logger.
        return getObjectFactory().newResultSet(
                this,
                new ClientInfoPropertiesMetadataSource(
                        m_parentConnection.getConnection()
                                .getClientInfoProperties()),
                            false,
                            m_logger);
    }
}
