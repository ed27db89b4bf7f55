/*
 * Turns the public IJDBCObjectFactory calls into calls on the protected abstract create* methods,
 * so each JDBC level supplies its own statement, connection, handle, metadata and
 * pooled-connection classes while callers only see interface types. Every public method passes its
 * arguments on unchanged and returns what the level built. The one choice made here is in
 * newConnectionHandle, which picks between the level's own handle and a proxy from
 * PooledConnObjectHandler by the class of the pooled connection. No state is kept, so one factory
 * can serve any number of connections.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.jdbc.interfaces.IConnectionHandle;
import com.brameto.jdbc.interfaces.IDatabaseMetaData;
import com.brameto.jdbc.interfaces.IJDBCCallableStatement;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.interfaces.IJDBCPreparedStatement;
import com.brameto.jdbc.interfaces.IJDBCStatement;
import com.brameto.jdbc.interfaces.IPooledConnection;
import com.brameto.support.ILogger;

import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * Base of the classic object factories (one per JDBC level): the public {@link IJDBCObjectFactory}
 * methods hand over to the protected create* methods that each level implements with its own
 * classes. Result sets and arrays are made by the level's newResultSet/newArray.
 */
public abstract class JDBCObjectFactory implements IJDBCObjectFactory
{
    /**
     * Constructor.
     */
    protected JDBCObjectFactory()
    {
    }

    /**
     * Creates a callable statement.
     *
     * @param sql
     *            The SQL of the call.
     * @param dsiStatement
     *            The DSI statement to wrap.
     * @param parentConnection
     *            The connection creating the statement.
     * @param concurrency
     *            The result set concurrency.
     * @return The new callable statement.
     * @throws SQLException
     *             If the statement cannot be created.
     */
    protected abstract SCallableStatement createCallableStatement(
        String sql,
        IStatement dsiStatement,
        SConnection parentConnection,
        int concurrency) throws SQLException;

    /**
     * Creates a connection over a connected DSI connection.
     *
     * @param dsiConnection
     *            The DSI connection.
     * @param url
     *            The URL the connection was made with.
     * @return The new connection.
     * @throws SQLException
     *             If the connection cannot be created.
     */
    protected abstract SConnection createConnection(IConnection dsiConnection, String url)
        throws SQLException;

    /**
     * Creates a connection handle for a pooled connection.
     *
     * @param connection
     *            The physical connection.
     * @param pooledConnection
     *            The pooled connection the handle belongs to.
     * @return The new handle.
     * @throws SQLException
     *             If the handle cannot be created.
     */
    protected abstract SConnectionHandle createConnectionHandle(
        SConnection connection,
        SPooledConnection pooledConnection) throws SQLException;

    /**
     * Creates the DatabaseMetaData of a connection.
     *
     * @param connection
     *            The connection.
     * @param logger
     *            The logger to use.
     * @return The new metadata object.
     * @throws SQLException
     *             If it cannot be created.
     */
    protected abstract SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger logger)
        throws SQLException;

    /**
     * Creates a pooled connection over a connection.
     *
     * @param connection
     *            The physical connection.
     * @return The new pooled connection.
     * @throws SQLException
     *             If it cannot be created.
     */
    protected abstract PooledConnection createPooledConnection(SConnection connection)
        throws SQLException;

    /**
     * Creates a prepared statement.
     *
     * @param sql
     *            The SQL to prepare.
     * @param dsiStatement
     *            The DSI statement to wrap.
     * @param parentConnection
     *            The connection creating the statement.
     * @param concurrency
     *            The result set concurrency.
     * @return The new prepared statement.
     * @throws SQLException
     *             If the statement cannot be created.
     */
    protected abstract SPreparedStatement createPreparedStatement(
        String sql,
        IStatement dsiStatement,
        SConnection parentConnection,
        int concurrency) throws SQLException;

    /**
     * Creates a statement.
     *
     * @param dsiStatement
     *            The DSI statement to wrap.
     * @param parentConnection
     *            The connection creating the statement.
     * @param concurrency
     *            The result set concurrency.
     * @return The new statement.
     * @throws SQLException
     *             If the statement cannot be created.
     */
    protected abstract SStatement createStatement(
        IStatement dsiStatement,
        SConnection parentConnection,
        int concurrency) throws SQLException;

    /**
     * Plain forwarding: the SStatement the level creates is returned as the interface type, and
     * any SQLException from creation reaches the caller unchanged.
     */
    @Override
    public IJDBCStatement newStatement(IStatement dsiStatement, SConnection connection, int concurrency)
        throws SQLException
    {
        return createStatement(dsiStatement, connection, concurrency);
    }

    /**
     * The SQL text is passed through untouched; preparing it is left to the statement class the
     * level creates.
     */
    @Override
    public IJDBCPreparedStatement newPreparedStatement(
        String sql,
        IStatement dsiStatement,
        SConnection connection,
        int concurrency) throws SQLException
    {
        return createPreparedStatement(sql, dsiStatement, connection, concurrency);
    }

    /**
     * The level's class extends SCallableStatement, whose constructor reads the parameter
     * metadata, so errors from preparing the call surface from this method.
     */
    @Override
    public IJDBCCallableStatement newCallableStatement(
        String sql,
        IStatement dsiStatement,
        SConnection connection,
        int concurrency) throws SQLException
    {
        return createCallableStatement(sql, dsiStatement, connection, concurrency);
    }

    /**
     * The connectionString argument becomes the url parameter of createConnection; nothing here
     * checks or rewrites it.
     */
    @Override
    public SConnection newConnection(IConnection dsiConnection, String connectionString)
        throws SQLException
    {
        return createConnection(dsiConnection, connectionString);
    }

    /**
     * The level's own handle class serves pooled connections of this SDK; any other pooled
     * connection gets a proxy handle.
     */
    @Override
    public IConnectionHandle newConnectionHandle(SConnection connection, IPooledConnection poolConnection)
        throws SQLException
    {
        // createConnectionHandle only accepts the SPooledConnection class, hence the instanceof
        // test; it is also false for null, so a null pooled connection takes the proxy path below.
        if (poolConnection instanceof SPooledConnection)
        {
            return createConnectionHandle(connection, (SPooledConnection) poolConnection);
        }
        // Any other IPooledConnection implementation is wrapped by PooledConnObjectHandler, so the
        // handle class is chosen on each call by the pooled connection passed in, not once per
        // factory.
        return PooledConnObjectHandler.wrapConnection(connection, poolConnection);
    }

    @Override
    public IDatabaseMetaData newDatabaseMetaData(SConnection jdbcConnection, ILogger lgr)
        throws SQLException
    {
        // The logger is handed on so the metadata object logs through the logger the caller chose.
        return createDatabaseMetaData(jdbcConnection, lgr);
    }

    /**
     * createPooledConnection is declared with the javax.sql type; the cast narrows it for this
     * interface method and depends on the rule stated in the comment just below.
     */
    @Override
    public IPooledConnection newPooledConnection(SConnection jdbcConnection) throws SQLException
    {
        // Every level creates an IPooledConnection (SPooledConnection or a subclass).
        return (IPooledConnection) createPooledConnection(jdbcConnection);
    }
}
