package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.jdbc41.S41Connection;
import com.brameto.support.LogUtilities;

import java.sql.Array;
import java.sql.SQLException;

/**
 * S42Connection implementation of SConnection.
 */
public class S42Connection extends S41Connection
{
    /**
     * Construct a new S42Connection instance for the given DSI connection.
     * 
     * @param conn the associated DSI connection
     * @param url the connection URL
     * @param jdbcObjectFactory The factory for creating the JDBC objects.
     * @throws SQLException if failed to initialize.
     */
    public S42Connection(final IConnection conn, final String url, final IJDBCObjectFactory jdbcObjectFactory) throws
        SQLException
    {
        super(conn, url, jdbcObjectFactory);
    }

    /**
     * Construct a new S42Connection instance for the given DSI connection.
     * 
     * @param conn the associated DSI connection
     * @param url the connection URL
     * @throws SQLException if failed to initialize.
     */
    @Deprecated
    public S42Connection(final IConnection conn, final String url) throws SQLException
    {
        super(conn, url);
    }

    @Override
    public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, typeName, elements);
            IConnection dsiConnection = this.getDSIConnection();
            // The DSI connection builds the array from the elements; the JDBC wrapper and the DSI
            // array share the same connection.
            IArray dsiArray = dsiConnection.createArrayOf(typeName, elements);
            return new S42Array(dsiArray, dsiConnection, m_logger, m_warningListener);
        }
        catch (Exception e)
        {
            // DSI and runtime failures are converted to SQLException so callers see only the JDBC
            // exception type.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
