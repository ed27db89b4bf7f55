package com.brameto.client.core.jdbc41;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.jdbc.common.SCallableStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SDatabaseMetaData;
import com.brameto.jdbc.common.SPreparedStatement;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.jdbc41.JDBC41ObjectFactory;
import com.brameto.support.ILogger;

import java.sql.SQLException;

/**
 * Object Factory for JDBC 4.1.
 * Creates connection, statement, prepared statement, callable statement and metadata objects.
 */
public class SCJDBC41ObjectFactory extends JDBC41ObjectFactory
{
    /**
     * Creates the factory.
     */
    protected SCJDBC41ObjectFactory()
    {
    }

    //==========================================================================
    //  Factory methods.
    //==========================================================================
    /**
     * Creates a SCallableStatement object for the specified DSI statement.
     *
     * @param   sql                   The SQL command.
     * @param   dsiCallableStatement  The DSI callable statement.
     * @param   conn                  The connection that owns the statement.
     * @param   concurrency           The concurrency of the result set.
     *
     * @return  The created SCallableStatement object.
     *
     * @throws  SQLException on error. 
     */
    @Override 
    protected SCallableStatement createCallableStatement(String sql, IStatement dsiCallableStatement, 
                                                SConnection conn, int concurrency) throws SQLException
    {
        // This only delegates to the base class and exists as the place to customise callable
        // statements for this client.
        return super.createCallableStatement(sql, dsiCallableStatement, conn, concurrency);
    }

    /**
     * Creates a SConnection object for a DSI connection.
     *
     * @param   dsiConnection         The DSI connection.
     * @param   connectionString      The JDBC connection string. 
     *
     * @return  The created SConnection object.
     * @throws  SQLException on error.
     */
    @Override 
    protected SConnection createConnection(IConnection dsiConnection, String connectionString)
                            throws SQLException
    {
        // This is a pure delegation, so the connection behaves exactly like the base JDBC 4.1
        // connection.
        return super.createConnection(dsiConnection, connectionString);
    }

    /**
     * Creates a SDatabaseMetaData object for a SConnection object.
     *
     * @param   connection          The SConnection object.
     * @param   log                 The log object.
     *
     * @return  The created SDatabaseMetaData object.
     * @throws  SQLException on error.
     */
    @Override 
    protected SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger log) 
                                throws SQLException
    {
        // This is a pure delegation to the base metadata factory.
        return super.createDatabaseMetaData(connection, log);
    }
    
    /**
     * Creates a SPreparedStatement object for the specified DSI statement.
     *
     * @param   sql                   The SQL command.
     * @param   dsiPreparedStatement  The DSI statement.
     * @param   conn                  The connection that owns the statement.
     * @param   concurrency           The concurrency of the result set.
     *
     * @return  The created SPreparedStatement object.
     *
     * @throws  SQLException on error. 
     */
    @Override 
    protected SPreparedStatement createPreparedStatement(String sql, IStatement dsiPreparedStatement, 
            SConnection conn, int concurrency) throws SQLException
    {
        // This is a pure delegation to the base prepared statement factory.
        return super.createPreparedStatement(sql, dsiPreparedStatement, conn, concurrency);
    }

    /**
     * Creates a SStatement object for a DSI statement.
     *
     * @param   dsiStatement    - The DSI statement
     * @param   conn            - The SConnection object for this statement.
     * @param   concurrency     - The concurrency of the result set.
     *
     * @return  The created SStatement object.
     *
     * @throws  SQLException on error.
     */
    @Override 
    protected SStatement createStatement(IStatement dsiStatement, SConnection conn, int concurrency) 
                            throws SQLException
    {
        // This is a pure delegation to the base statement factory.
        return super.createStatement(dsiStatement, conn, concurrency);
    }

}
