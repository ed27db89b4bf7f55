package com.brameto.dsi.core.interfaces;

import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.ILogger;
import com.brameto.support.exceptions.ErrorException;

/**
 * A DSI environment: creates the connections of one driver.
 */
public interface IEnvironment
{
    /**
     * Releases the environment.
     */
    void close();

    /**
     * Creates a new, not yet connected connection.
     *
     * @return The connection.
     * @throws ErrorException If the connection cannot be created.
     */
    IConnection createConnection() throws ErrorException;

    /**
     * @return The parent driver.
     */
    IDriver getParentDriver();

    /**
     * @return The environment log.
     */
    ILogger getLog();

    /**
     * Gets an environment property.
     *
     * @param key The property id.
     * @return The value.
     * @throws ErrorException If the property is unknown.
     */
    Variant getProperty(int key) throws ErrorException;

    /**
     * Sets an environment property.
     *
     * @param key The property id.
     * @param value The value.
     * @throws ErrorException If the value is not accepted.
     */
    void setProperty(int key, Variant value) throws ErrorException;
}
