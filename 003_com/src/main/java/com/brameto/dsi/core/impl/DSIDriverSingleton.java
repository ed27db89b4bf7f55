/*
 * Keeps one process-wide IDriver in a static field and builds it lazily by reflection from a class
 * name. All three accessors synchronize on the class, so concurrent initialize calls create at
 * most one driver. setInstance can still replace that driver at any time.
 */
package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.IDriver;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Holds the one DSI driver of the process. The JDBC layer creates it when the JDBC driver class
 * is loaded (AbstractDriver.initialize), by the DSI driver class name it is given.
 */
public final class DSIDriverSingleton
{
    /** The driver, or null before initialization. */
    private static IDriver s_driver = null;

    private DSIDriverSingleton()
    {
    }

    /**
     * @return The driver, or null if no driver has been created yet.
     */
    public static synchronized IDriver getInstance()
    {
        return s_driver;
    }

    /**
     * Sets the driver (replacing any earlier one).
     *
     * @param driver The driver.
     */
    public static synchronized void setInstance(IDriver driver)
    {
        s_driver = driver;
    }

    /**
     * Returns the driver, creating it first from the given class (no-argument constructor) if
     * there is none yet.
     *
     * @param driverClassName The name of a class implementing IDriver.
     * @return The driver.
     * @throws ErrorException If the class cannot be loaded or created.
     */
    public static synchronized IDriver initialize(String driverClassName) throws ErrorException
    {
        // Once a driver exists the class name is ignored, so a second call with a different name
        // returns the first driver unchanged.
        if (null == s_driver)
        {
            try
            {
                Class<?> driverClass = Class.forName(driverClassName);
                s_driver = (IDriver) driverClass.getDeclaredConstructor().newInstance();
            }
            catch (java.lang.reflect.InvocationTargetException e)
            {
                // When the driver's constructor throws an ErrorException, that error is rethrown
                // unwrapped, so callers see the driver's own diagnostic and not a reflection
                // wrapper. Any other constructor failure becomes a general error that carries the
                // real cause.
                if (e.getCause() instanceof ErrorException)
                {
                    throw (ErrorException) e.getCause();
                }
                throw creationFailed(driverClassName, e.getCause());
            }
            catch (ReflectiveOperationException | ClassCastException e)
            {
                // ClassCastException covers a loaded class that does not implement IDriver. The
                // cast fails before the assignment, so s_driver stays null and a later call can
                // try again.
                throw creationFailed(driverClassName, e);
            }
        }
        return s_driver;
    }

    private static ErrorException creationFailed(String driverClassName, Throwable cause)
    {
        ErrorException error = new ErrorException(DiagState.DIAG_GENERAL_ERROR,
            "Cannot create the DSI driver " + driverClassName + ": " + cause, 0);
        // The message already holds the cause's text, and initCause also attaches the throwable
        // itself so its stack trace is kept.
        error.initCause(cause);
        return error;
    }
}
