/*
 * Implements java.sql.DriverAction: on deregistration it looks up the DSI driver singleton and, if
 * one exists, asks it to deregister, catching any failure so deregister() returns normally.
 */
package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.interfaces.IDriver;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.DriverAction;

/**
 * DriverAction implementation for JDBC 4.2.
 */
public class S42DriverAction implements DriverAction
{
    /**
     * {@inheritDoc}.
     */
    @Override
    public void deregister()
    {
        IDriver driver = DSIDriverSingleton.getInstance();
        // With no singleton there is nothing to release, so the method just returns.
        if (null != driver)
        {
            try
            {
                driver.deregister();
            }
            catch (Exception in_e)
            {
                ExceptionConverter.getInstance().toSQLException("HY000",
                                                                "An error occurred while de-registering the driver",
                                                                0, ExceptionType.DEFAULT);
            }
        }
    }
}
