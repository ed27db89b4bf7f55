package com.brameto.jdbc.interfaces;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.support.IWarningListener;

import java.sql.Connection;

/**
 * Commonly-needed operations on JDBC connection that the base type does not
 * provide.
 *
 */
public interface IJDBCConnection extends Connection
{
    /**
     * Get the {@link IWarningListener} that the external code can register.
     *
     * @return a warning listener
     */
    IWarningListener getWarningListener();

    /**
     * Close all resources that are created on this connection.
     */
    void closeChildObjects();

    /**
     * Returns the internal DSI Core connection.
     */
    IConnection getDSIConnection();
}
