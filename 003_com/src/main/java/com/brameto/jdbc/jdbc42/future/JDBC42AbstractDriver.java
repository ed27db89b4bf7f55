package com.brameto.jdbc.jdbc42.future;

import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.jdbc41.future.JDBC41AbstractDriver;

/**
 * The JDBC 42 driver class.
 *
 */
public abstract class JDBC42AbstractDriver  extends JDBC41AbstractDriver
{
    // ==========================================================================
    //
    // JDBC4.2 protected methods
    //
    // ==========================================================================

    /**
     * Factory method for JDBC Object Factory.
     *
     * @return The JDBC Object Factory this driver will use.
     */
    protected IJDBCObjectFactory createIJDBCObjectFactory()
    {
        // Overriding this factory is what makes the driver hand out JDBC 4.2 objects; subclasses
        // inherit it unless they override it again.
        return new JDBC42ObjectFactory();
    }
}
