package com.brameto.dsi.core.interfaces;

import com.brameto.support.exceptions.ErrorException;

/**
 * Told by a DSI connection when the data source begins or ends a transaction on its own (e.g. a
 * COMMIT statement), so the JDBC connection can follow the transaction state.
 */
public interface ITransactionStateListener
{
    /**
     * A transaction was begun.
     *
     * @throws ErrorException If the state cannot be followed.
     */
    void notifyBeginTransaction() throws ErrorException;

    /**
     * The transaction was committed.
     *
     * @throws ErrorException If the state cannot be followed.
     */
    void notifyCommit() throws ErrorException;

    /**
     * The transaction was rolled back.
     *
     * @throws ErrorException If the state cannot be followed.
     */
    void notifyRollback() throws ErrorException;
}
