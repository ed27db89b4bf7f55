package com.brameto.dsi.core.interfaces;

import com.brameto.dsi.core.utilities.Variant;
import com.brameto.support.ILogger;
import com.brameto.support.IMessageSource;
import com.brameto.support.exceptions.ErrorException;

/**
 * The DSI driver: the runtime object of the loaded driver. It owns the driver properties and the
 * message source, and creates the environments.
 */
public interface IDriver
{
    /**
     * Creates a new environment.
     *
     * @return The new environment.
     * @throws ErrorException If the environment cannot be created.
     */
    IEnvironment createEnvironment() throws ErrorException;

    /**
     * Called when the JDBC driver is deregistered from the DriverManager.
     */
    void deregister();

    /**
     * @return The driver log.
     */
    ILogger getDriverLog();

    /**
     * @return The source of the localized messages of the driver.
     */
    IMessageSource getMessageSource();

    /**
     * Gets a driver property.
     *
     * @param key The property id.
     * @return The value.
     * @throws ErrorException If the property is unknown.
     */
    Variant getProperty(int key) throws ErrorException;

    /**
     * Sets a driver property.
     *
     * @param key The property id.
     * @param value The value.
     * @throws ErrorException If the value is not accepted.
     */
    void setProperty(int key, Variant value) throws ErrorException;

}
