/*
 * Pooled connection for JDBC 4.1 that hands the physical connection to the SPooledConnection
 * constructor and adds no state or methods of its own.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SPooledConnection;

/**
 * JDBC 4.1 pooled connection; its connection handles wrap prepared statements in
 * {@link S41PreparedStatementHandle}.
 */
public class S41PooledConnection extends SPooledConnection
{
    /**
     * Constructor.
     *
     * @param connection
     *            The physical connection.
     */
    public S41PooledConnection(SConnection connection)
    {
        super(connection);
    }
}
