/*
 * Supplies the JDBC 4.2 classes through the creation hooks of JDBCObjectFactory: each protected
 * create method returns the 4.2 subclass for its kind of object, and newResultSet and newArray
 * return 4.2 result sets and arrays. Calls pass their arguments straight to the constructors,
 * except that newResultSet narrows its parent and result set types first and newArray swaps the
 * JDBC connection for its DSI connection. The connection is given this factory itself.
 */
package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.common.SCallableStatement;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SConnectionHandle;
import com.brameto.jdbc.common.SDatabaseMetaData;
import com.brameto.jdbc.common.SPooledConnection;
import com.brameto.jdbc.common.SPreparedStatement;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * JDBC 4.2 implementation of JDBCObjectFactory.
 */
@Deprecated
public class JDBC42ObjectFactory extends JDBCObjectFactory
{

    /**
     * Create a new JDBC42ObjectFactory.
     */
    protected JDBC42ObjectFactory()
    {
        super();
    }

    @Override
    protected SCallableStatement createCallableStatement(final String sql, final IStatement dsiStatement,
        final SConnection parentConnection, final int concurrency) throws SQLException
    {
        // Concurrency is passed on unchanged and governs the result sets this statement later
        // produces.
        return new S42CallableStatement(sql, dsiStatement, parentConnection, concurrency);
    }

    @Override
    protected SConnection createConnection(final IConnection dsiConnection, final String url) throws SQLException
    {
        // Hands the connection this factory, so the connection holds a reference to the 4.2 hooks.
        return new S42Connection(dsiConnection, url, this);
    }

    @Override
    protected SConnectionHandle createConnectionHandle(final SConnection connection,
        final SPooledConnection pooledConnection) throws SQLException
    {
        // The handle wraps the physical connection together with the pooled connection that owns
        // it.
        return new S42ConnectionHandle(connection, pooledConnection);
    }

    @Override
    protected SDatabaseMetaData createDatabaseMetaData(final SConnection conn, final ILogger logger) throws
        SQLException
    {
        return new S42DatabaseMetaData(conn, logger);
    }

    @Override
    protected PooledConnection createPooledConnection(final SConnection connection) throws SQLException
    {
        return new S42PooledConnection(connection);
    }

    @Override
    protected SPreparedStatement createPreparedStatement(final String sql, final IStatement dsiStatement,
        final SConnection parentConnection, final int concurrency) throws SQLException
    {
        return new S42PreparedStatement(sql, dsiStatement, parentConnection, concurrency);
    }

    @Override
    protected SStatement createStatement(final IStatement dsiStatement, final SConnection parentConnection,
        final int concurrency) throws SQLException
    {
        return new S42Statement(dsiStatement, parentConnection, concurrency);
    }

    @Override
    public ResultSet newResultSet(final IResultSetParent parent, final IResultSet internalResultSet,
        final boolean updatable, final ILogger logger) throws SQLException
    {
        // Only a parent that is an SStatement is passed on; any other IResultSetParent yields a
        // result set whose statement is null.
        SStatement stmt = (parent instanceof SStatement) ? (SStatement) parent : null;
        // Casts the future-interface result set to the data engine IResultSet that the 4.2
        // constructors take; an object that does not implement it fails here with
        // ClassCastException.
        com.brameto.dsi.dataengine.interfaces.IResultSet dsiResult =
            (com.brameto.dsi.dataengine.interfaces.IResultSet) internalResultSet;
        // An updatable request chooses the updatable forward-only class; otherwise a read-only
        // forward-only result set is built.
        if (updatable)
        {
            return new S42UpdatableForwardResultSet(stmt, dsiResult, logger);
        }
        else
        {
            return new S42ForwardResultSet(stmt, dsiResult, logger);
        }
    }

    @Override
    public IJDBCArray newArray(final IArray dsiArray, final SConnection parentConnection,
        final IWarningListener warningListener, final ILogger logger) throws SQLException
    {
        // The array receives the DSI connection from the parent, not the JDBC connection, and the
        // constructor takes logger before warning listener, the reverse of this method's order.
        return new S42Array(dsiArray, parentConnection.getDSIConnection(), logger, warningListener);
    }
}
