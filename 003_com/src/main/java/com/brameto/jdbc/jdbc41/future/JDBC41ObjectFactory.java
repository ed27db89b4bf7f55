/*
 * Creates the driver's JDBC 4.1 objects from engine-level statements, connections, result sets and
 * arrays. Most methods build a new 4.1 wrapper and pass their arguments straight through. Pooled
 * connections, connection handles and arrays come from common classes instead. The factory keeps
 * no fields of its own and hands itself to each connection it creates.
 */
package com.brameto.jdbc.jdbc41.future;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.jdbc.common.PooledConnObjectHandler;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SPooledConnection;
import com.brameto.jdbc.common.future.SArray;
import com.brameto.jdbc.interfaces.IConnectionHandle;
import com.brameto.jdbc.interfaces.IDatabaseMetaData;
import com.brameto.jdbc.interfaces.IJDBCCallableStatement;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.interfaces.IJDBCPreparedStatement;
import com.brameto.jdbc.interfaces.IJDBCStatement;
import com.brameto.jdbc.interfaces.IPooledConnection;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.jdbc.jdbc41.S41Connection;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The JDBC41ObjectFactory is a factory for creating JDBC objects of the target
 * JDBC version (4.1).
 *
 */
public class JDBC41ObjectFactory implements IJDBCObjectFactory
{
    @Override
    public IJDBCCallableStatement newCallableStatement(
            final String sql,
            final IStatement statement,
            final SConnection conn,
            final int concurrency)
            throws SQLException
    {
        // Callable, prepared and plain statements are all built as 4.1 subclasses whose public
        // constructors fix the version at 4.1.
        return new S41CallableStatement(sql, statement, conn, concurrency);
    }

    @Override
    public SConnection newConnection(final IConnection connection, final String connURL)
            throws SQLException
    {
        // The new connection is given this factory alongside the engine connection and URL.
        return new S41Connection(connection, connURL, this);
    }

    @Override
    public IConnectionHandle newConnectionHandle(
            final SConnection connection, final IPooledConnection poolConn)
            throws SQLException
    {
        // No 4.1-specific handle: the common handler wraps the connection together with its pooled
        // owner.
        return PooledConnObjectHandler.wrapConnection(connection, poolConn);
    }

    @Override
    public IDatabaseMetaData newDatabaseMetaData(final SConnection conn, final ILogger logger)
            throws SQLException
    {
        return new S41DatabaseMetaData(conn, logger);
    }

    @Override
    public IJDBCPreparedStatement newPreparedStatement(
            final String sql,
            final IStatement statement,
            final SConnection conn,
            final int concurrency)
            throws SQLException
    {
        return new S41PreparedStatement(sql, statement, conn, concurrency);
    }

    @Override
    public IPooledConnection newPooledConnection(final SConnection connection)
            throws SQLException
    {
        // Pooled connections use the common class directly, with no 4.1 subclass.
        return new SPooledConnection(connection);
    }

    @Override
    public IJDBCStatement newStatement(
            final IStatement statement,
            final SConnection conn,
            final int concurrency)
            throws SQLException
    {
        return new S41Statement(statement, conn, concurrency);
    }

    @Override
    public ResultSet newResultSet(final IResultSetParent resultSetParent,
                                  final IResultSet dsiResultSet,
                                  final boolean concurrencyUpdatable,
                                  final ILogger logger) throws SQLException
    {
        // The updatable flag alone picks the class; both classes take the same parent, engine
        // result set and logger. For example, a parent passed with false gets a read-only forward
        // result set.
        if (concurrencyUpdatable)
        {
            return new S41UpdatableForwardResultSet(resultSetParent, dsiResultSet, logger);
        }
        else
        {
            return new S41ForwardResultSet(resultSetParent, dsiResultSet, logger);
        }
    }

    @Override
    public IJDBCArray newArray(IArray dsiArray,
                               SConnection parentConnection,
                               IWarningListener warningListener,
                               ILogger logger) throws SQLException {
        // Arrays use the common array class; its constructor takes the logger before the warning
        // listener, the reverse of this method's parameter order.
        return new SArray(dsiArray, parentConnection, logger, warningListener);
    }
}
