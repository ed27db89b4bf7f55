/*
 * Base of a JDBC 4.2 driver: it supplies a JDBC42ObjectFactory to the inherited driver code. It
 * registers itself with DriverManager together with an S42DriverAction, whose deregister
 * DriverManager calls when the driver is deregistered.
 */
package com.brameto.jdbc.jdbc42;

import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.jdbc.jdbc41.JDBC41AbstractDriver;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Provides a JDBC 4.2 specific implementation of a driver for use in a java.sql.Driver object:
 * connections, statements and result sets come from {@link JDBC42ObjectFactory}, and the driver
 * is registered with an {@link S42DriverAction} so that deregistering it also deregisters the DSI
 * driver.
 */
public abstract class JDBC42AbstractDriver extends JDBC41AbstractDriver
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        return new JDBC42ObjectFactory();
    }

    /**
     * Registers this driver with the DriverManager, with the JDBC 4.2 driver action.
     *
     * @throws SQLException
     *             Thrown if a database access error occurs while registering the driver
     */
    @Override
    public void initializeDriver() throws SQLException
    {
        DriverManager.registerDriver(this, new S42DriverAction());
        // Set only after registerDriver returns, so a registration that throws leaves the driver
        // marked uninitialized.
        s_isInitialized = true;
    }
}
