/*
 * JDBC 4.2 pooled connection over a physical SConnection; it adds no state or members beyond its
 * constructor, so all other behaviour is inherited from S41PooledConnection.
 */
package com.brameto.jdbc.jdbc42;

import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.jdbc41.S41PooledConnection;

/**
 * JDBC 4.2 pooled connection; its connection handles wrap prepared statements in
 * {@link S42PreparedStatementHandle}, which reports statement close and error events through the
 * inherited onHandleStatementClose/onHandleStatementError.
 */
public class S42PooledConnection extends S41PooledConnection
{
    /**
     * Constructor.
     *
     * @param connection
     *            The physical connection.
     */
    public S42PooledConnection(SConnection connection)
    {
        super(connection);
    }
}
