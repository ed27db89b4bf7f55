package com.brameto.jdbc.interfaces;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * A PooledConnection that provides functionality needed by the driver, but not provided by default
 * in the JDBC specification.
 *
 */
public interface IPooledConnection extends PooledConnection
{
    /**
     * Event that indicates an SQLException has occurred on the handle whose underlying connection
     * this pooled connection represents.
     * <p>
     * This must notify listeners of the exception.
     *
     * @param sqlException
     *          The exception that occurred.
     */
    void onHandleError(SQLException sqlException);

    /**
     * Event that indicates an SQLException has occurred on a statement tied to a handle whose
     * underlying connection this pooled connection represents.
     * <p>
     * This must notify listeners of the exception.
     *
     * @param preparedStatement
     *          The prepared statement the handle was currently executing.
     * @param sqlException
     *          The exception that occurred.
     */
    void onHandleStatementError(PreparedStatement preparedStatement, SQLException sqlException);

    /**
     * Event that indicates a connection handle has been closed. It can now be reopened by getConnection()
     * if any handles have this pooled connection and have not been closed.
     */
    void onHandleClose();

    /**
     * Event that indicates a prepared statement has been closed, given that it was attached to a connection handle.
     *
     * @param preparedStatement
     *          The prepared statement that has been closed.
     */
    void onHandleStatementClose(PreparedStatement preparedStatement);
}
