/*
 * Builds the JDBC 4.2 front-end objects that sit over DSI objects: statements, connections,
 * metadata, pooled connections, connection handles, arrays and result sets. The class holds no
 * fields and its constructor does nothing, so each call just constructs or wraps one object from
 * its arguments. Most products are the S42 classes of this package. Pooled connections, connection
 * handles and arrays come from shared common classes. Result sets are split by the updatable flag.
 */
package com.brameto.jdbc.jdbc42.future;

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
import com.brameto.jdbc.jdbc42.S42Connection;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 4.2 object factory. Produces instances of JDBC 4.2 classes.
 *
 */
public class JDBC42ObjectFactory implements IJDBCObjectFactory
{

    // ======================== Constructor ===============================

    public JDBC42ObjectFactory()
    {
    }

    // ==========================================================================
    // Factory Methods
    // ==========================================================================

    /**
     * {@inheritDoc}
     */
    public IJDBCCallableStatement newCallableStatement(String sql, IStatement dsiStatement,
        SConnection parentConnection, int mode) throws SQLException
    {
        // The int is passed on as the statement's id parameter. The single-version
        // S42CallableStatement constructor pins the JDBC version to JDBC42.
        return new S42CallableStatement(sql, dsiStatement, parentConnection, mode);
    }

    /**
     * {@inheritDoc}
     */
    public SConnection newConnection(IConnection dsiConnection, String url) throws SQLException
    {
        // The factory hands itself to the new connection together with the DSI connection and URL.
        return new S42Connection(dsiConnection, url, this);
    }

    /**
     * {@inheritDoc}
     */
    public IConnectionHandle newConnectionHandle(SConnection connection, IPooledConnection poolingConnection) throws SQLException
    {
        // No new type is built here; the static helper combines the physical connection with its
        // pooling connection.
        return PooledConnObjectHandler.wrapConnection(connection, poolingConnection);
    }

    /**
     * {@inheritDoc}
     */
    public IDatabaseMetaData newDatabaseMetaData(SConnection conn, ILogger logger) throws SQLException
    {
        return new S42DatabaseMetaData(conn, logger);
    }

    /**
     * {@inheritDoc}
     */
    public IJDBCPreparedStatement newPreparedStatement(String sql, IStatement dsiStatement, SConnection parentConnection, int mode)
        throws SQLException
    {
        return new S42PreparedStatement(sql, dsiStatement, parentConnection, mode);
    }

    /**
     * {@inheritDoc}
     */
    public IPooledConnection newPooledConnection(SConnection connection) throws SQLException
    {
        // Pooled connections use the common SPooledConnection class rather than an S42-specific
        // one.
        return new SPooledConnection(connection);
    }

    /**
     * {@inheritDoc}
     */
    public IJDBCStatement newStatement(IStatement dsiStatement, SConnection parentConnection, int mode)
        throws SQLException
    {
        return new S42Statement(dsiStatement, parentConnection, mode);
    }

    /**
     * {@inheritDoc}
     */
    public IJDBCArray newArray(IArray toCopy, SConnection parent, IWarningListener warningListener, ILogger logger) throws SQLException 
    {
        // SArray takes the logger before the warning listener, the reverse of this method's
        // parameter order, so keep the order straight when editing.
        return new SArray(toCopy, parent, logger, warningListener);
    }

    /**
     * {@inheritDoc}
     */
    public ResultSet newResultSet(IResultSetParent parent, IResultSet resultSet, boolean bUpdatable, ILogger dottedLogger)
            throws SQLException
    {
       ResultSet rs = null;
       // The flag alone picks the class: true gives S42UpdatableForwardResultSet, false gives the
       // read-only S42ForwardResultSet. Both are forward-only, and both get the same parent, DSI
       // result set and logger.
       if (bUpdatable)
       {
           rs = new S42UpdatableForwardResultSet(parent, resultSet, dottedLogger);
       }
       else
       {
           rs = new S42ForwardResultSet(parent, resultSet, dottedLogger);
       }
       return rs;
    }

}
