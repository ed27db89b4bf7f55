package com.brameto.dsi.core.interfaces;

import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * A DSI statement: statement properties (by numeric id) and the data engine that prepares and
 * runs queries.
 */
public interface IStatement
{
    /**
     * Releases the statement.
     *
     * @throws ErrorException If the data source fails to release it.
     */
    void close() throws ErrorException;

    /**
     * Creates the data engine that prepares queries and builds metadata results.
     *
     * @return The data engine.
     * @throws ErrorException If the data engine cannot be created.
     */
    IDataEngine createDataEngine() throws ErrorException;

    /**
     * @return The connection that created this statement.
     */
    IConnection getParentConnection();

    /**
     * @return The statement log.
     */
    ILogger getLog();

    /**
     * Gets a statement property.
     *
     * @param key The property id.
     * @return The value.
     * @throws ErrorException If the property is unknown.
     */
    Variant getProperty(int key) throws ErrorException;

    /**
     * Sets a statement property.
     *
     * @param key The property id.
     * @param value The value.
     * @throws ErrorException If the value is not accepted.
     */
    void setProperty(int key, Variant value) throws ErrorException;

    /**
     * @return The warning listener registered by the JDBC layer, or null.
     */
    IWarningListener getWarningListener();

    /**
     * Registers the listener that receives the warnings of this statement.
     *
     * @param listener The listener.
     */
    void registerWarningListener(IWarningListener listener);
}
