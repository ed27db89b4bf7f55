package com.brameto.jdbc.interfaces;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Represents a 'handle' to the connection, which can be opened/closed properly. Once forceClose is called,
 * open cannot succeed.
 *
 */
public interface IConnectionHandle extends Connection
{
    /**
     * Forcibly closes a connection, preventing it from ever being reused.
     *
     * @throws SQLException
     *            Thrown if the connection could not be closed.
     */
    void forceClose() throws SQLException;

    /**
     * Reopen a connection, if possible.
     *
     * @throws SQLException
     *            Thrown if the connection could not be reopened.
     */
    void open() throws SQLException;
}
