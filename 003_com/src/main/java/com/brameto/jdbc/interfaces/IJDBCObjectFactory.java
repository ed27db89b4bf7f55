package com.brameto.jdbc.interfaces;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.jdbc.common.SConnection;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Interface for an object that can create instances of all JDBC objects.
 *
 */
public interface IJDBCObjectFactory
{
    /**
     * Creates and returns a new JDBC Statement that executes statements on the
     * connection given.
     *
     * @param  dsiStatement DSI statement to wrap
     * @param  connection JDBC connection that this statement will pass
     *                    statements to.
     * @param  resultSetHoldability Result set holdability.
     * @return A new JDBC statement.
     * @exception SQLException thrown if an error occurs.
     */
    IJDBCStatement newStatement(IStatement dsiStatement,
                                SConnection connection,
                                int resultSetHoldability) throws SQLException;


    /**
     * Creates and returns a new JDBC prepared statement that executes statements on the
     * connection given.
     *
     * @param  sql SQL for this prepared statement
     * @param  dsiStatement DSI statement to wrap
     * @param  connection JDBC connection that this statement will pass
     *                    statements to.
     * @param  resultSetHoldability Result set holdability.
     * @return A new JDBC prepared statement.
     * @exception SQLException thrown if an error occurs.
     */
    IJDBCPreparedStatement newPreparedStatement(String sql,
                                                IStatement dsiStatement,
                                                SConnection connection,
                                                int resultSetHoldability) throws SQLException;



    /**
     * Creates and returns a new JDBC callable statement that executes statements on the
     * connection given.
     *
     * @param  sql SQL for this callable statement
     * @param  dsiStatement DSI statement to wrap
     * @param  connection JDBC connection that this statement will pass
     *                    statements to.
     * @param  resultSetHoldability Result set holdability.
     * @return A new callable statement.
     * @exception SQLException thrown if an error occurs.
     */
    IJDBCCallableStatement newCallableStatement(String sql,
                                                IStatement dsiStatement,
                                                SConnection connection,
                                                int resultSetHoldability) throws SQLException;

    /**
     * Creates and returns a new JDBC connection that wraps the core connection.
     *
     * @param dsiConnection the core connection for this connection to wrap
     * @param connectionString The connection string used to create this connection
     * @return a new JDBC connection that wraps the core connection.
     * @throws SQLException
     *          Thrown if a connection cannot be created.
     */
    SConnection newConnection(IConnection dsiConnection, String connectionString) throws SQLException;

    /**
     * Creates a connection handle that can be used to represent the given connection. It may not be closed
     * until the paired pool connection is closed (but it can be reopened on another connection, if it was
     * logically closed on this one).
     *
     * @param connection the connection to represent
     * @param poolConnection the pooled connection this is representing
     * @return a new IConnectionHandle
     * @throws SQLException
     *          Thrown if a connection handle cannot be created.
     */
    IConnectionHandle newConnectionHandle(SConnection connection, IPooledConnection poolConnection) throws SQLException;

    /**
     * Create a new DatabaseMetaData.
     *
     * @param jdbcConnection the parent JDBC connection
     * @param lgr logger to create metadata with
     * @return a new DatabaseMetaData
     * @throws SQLException
     *          Thrown when a new DatabaseMetaData cannot be created.
     */
    IDatabaseMetaData newDatabaseMetaData(SConnection jdbcConnection,
                                          ILogger lgr) throws SQLException;

    /**
     * Create a new PooledConnection.
     *
     * @param jdbcConnection the connection this pooled connection is for
     * @return the new PooledConnection
     * @throws SQLException
     *          Thrown when a PooledConnection cannot be created.
     */
    IPooledConnection newPooledConnection(SConnection jdbcConnection) throws SQLException;

    /**
     * Create a new ResultSet.
     *
     * @param parent the parent to change this result set with.
     * @param dsiRs the core result set
     * @param forwardOnly if movement should only be allowed forward
     * @param logger logger to create the resultset with.
     * @return A new resultset
     * @throws SQLException
     *          Thrown when a new ResultSet cannot be created.
     */
    ResultSet newResultSet(IResultSetParent parent,
                           IResultSet dsiRs,
                           boolean forwardOnly,
                           ILogger logger) throws SQLException;

    /**
     * Create a new Array.
     *
     * @param arr the core array
     * @param conn JDBC connection this array was created on
     * @param warningListener warning listener for the array to utilize
     * @param logger logger to create the array with
     * @return a new Array
     * @throws SQLException
     *          Thrown when a new Array cannot be created.
     */
    IJDBCArray newArray(IArray arr,
                        SConnection conn,
                        IWarningListener warningListener,
                        ILogger logger) throws SQLException;
}
