/*
 * Builds the JDBC 4.1 versions of the objects the common JDBC layer asks for: statements,
 * connections, connection handles, database metadata, pooled connections, result sets and arrays.
 * Each create method passes its arguments to the matching S41 constructor and returns the result
 * as the common base type. A connection is also given this factory, so it keeps a reference to the
 * factory that built it. newResultSet adapts a generic result-set parent and result interface to
 * the forward-only S41 result sets.
 */
package com.brameto.jdbc.jdbc41;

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
 * Provides the implementations of each JDBC class
 */
@Deprecated
public class JDBC41ObjectFactory extends JDBCObjectFactory {
    /**
     * Protected, so instances can only be made within this package or by subclasses, such as the
     * createJDBCObjectFactory methods of JDBC41AbstractDriver and JDBC41AbstractDataSource.
     */
    protected JDBC41ObjectFactory() {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected SCallableStatement createCallableStatement(String sql,
            IStatement dsiStatement, SConnection parentConnection,
            int concurrency) throws SQLException {
        return new S41CallableStatement(sql, dsiStatement, parentConnection,
                concurrency);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SConnection createConnection(IConnection dsiConnection,
            String url) throws SQLException {
        // Passing this factory lets the new connection keep a reference to the factory that
        // created it.
        return new S41Connection(dsiConnection, url, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SConnectionHandle createConnectionHandle(SConnection connection,
            SPooledConnection pooledConnection) throws SQLException {
        return new S41ConnectionHandle(connection, pooledConnection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SDatabaseMetaData createDatabaseMetaData(SConnection conn,
            ILogger logger) throws SQLException {
        return new S41DatabaseMetaData(conn, logger);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PooledConnection createPooledConnection(SConnection connection)
            throws SQLException {
        return new S41PooledConnection(connection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SPreparedStatement createPreparedStatement(String sql,
            IStatement dsiStatement, SConnection parentConnection,
            int concurrency) throws SQLException {
        return new S41PreparedStatement(sql, dsiStatement,
                parentConnection, concurrency);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SStatement createStatement(IStatement dsiStatement,
            SConnection parentConnection, int concurrency)
            throws SQLException {
        return new S41Statement(dsiStatement, parentConnection,
                concurrency);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet newResultSet(IResultSetParent parent,
            IResultSet internalResultSet, boolean updatable, ILogger logger)
                    throws SQLException {
        // Only a statement parent is passed on; any other IResultSetParent, including null, leaves
        // the result set with a null statement.
        SStatement stmt = (parent instanceof SStatement)
                ? (SStatement) parent : null;

        // The future IResultSet is cast to the data-engine IResultSet the S41 result sets take, so
        // the object must implement both or a ClassCastException is thrown.
        com.brameto.dsi.dataengine.interfaces.IResultSet dsiResult =
                (com.brameto.dsi.dataengine.interfaces.IResultSet)
                internalResultSet;
        // The updatable flag alone picks the class; both choices are forward-only result sets.
        if (updatable) {
            return new S41UpdatableForwardResultSet(stmt, dsiResult, logger);
        } else {
            return new S41ForwardResultSet(stmt, dsiResult, logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IJDBCArray newArray(IArray dsiArray, SConnection parentConnection,
            IWarningListener warningListener, ILogger logger)
                    throws SQLException {
        // The array is given the DSI connection taken from the parent rather than the SConnection,
        // so parentConnection must be non-null; the constructor takes the logger before the
        // warning listener, the reverse of this method's parameter order.
        return new S41Array(
            dsiArray, parentConnection.getDSIConnection(), logger,
            warningListener);
    }
}
