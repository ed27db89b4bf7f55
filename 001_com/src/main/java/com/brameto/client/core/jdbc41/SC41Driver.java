package com.brameto.client.core.jdbc41;

import com.brameto.client.core.SCDriver;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.support.exceptions.ErrorException;

/**
 * Client specific, JDBC 4.1, Driver.
 */
public class SC41Driver extends SCDriver
{
    /**
     * Create a new driver.
     * 
     * @throws ErrorException if error occurs creating the driver.
     */
    public SC41Driver() throws ErrorException
    {
        // Any ErrorException from the base constructor reaches the caller unchanged.
        super();
    }

    /**
     * Creates an environment instance for the driver.
     */
    @Override
    public IEnvironment createEnvironment() throws ErrorException
    {
        // Each call builds a new environment bound to this driver, so the environment reports JDBC
        // 4.1 properties.
        return new SC41Environment(this);
    }
}
