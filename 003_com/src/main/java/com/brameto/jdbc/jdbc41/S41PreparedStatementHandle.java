/*
 * Prepared statement handle for JDBC 4.1. It forwards closeOnCompletion and isCloseOnCompletion to
 * the wrapped prepared statement obtained from getPreparedStatement. Each SQLException from that
 * statement is routed through handleException in the base class.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.jdbc.common.SPreparedStatementHandle;

import java.sql.SQLException;

/**
 * JDBC 4.1 prepared statement handle given out by a pooled connection's handle: adds the
 * JDBC 4.1 statement methods to the forwarding done by {@link SPreparedStatementHandle}.
 */
public class S41PreparedStatementHandle extends SPreparedStatementHandle
{
    /**
     * Constructor.
     *
     * @param pooledConnection
     *            The pooled connection told about statement close and errors.
     * @param preparedStatement
     *            The prepared statement wrapped.
     */
    public S41PreparedStatementHandle(
        S41PooledConnection pooledConnection,
        S41PreparedStatement preparedStatement)
    {
        super(pooledConnection, preparedStatement);
    }

    @Override
    public void closeOnCompletion() throws SQLException
    {
        try
        {
            getPreparedStatement().closeOnCompletion();
        }
        catch (SQLException sqlex)
        {
            // Any SQLException from the wrapped statement goes to handleException, and the
            // exception it returns is what the caller sees; both methods use this pattern, so
            // every failure is reported through the one path the base class provides.
            throw handleException(sqlex);
        }
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        try
        {
            return getPreparedStatement().isCloseOnCompletion();
        }
        catch (SQLException sqlex)
        {
            throw handleException(sqlex);
        }
    }
}
