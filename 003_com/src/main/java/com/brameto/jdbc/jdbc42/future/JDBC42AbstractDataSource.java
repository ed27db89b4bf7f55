package com.brameto.jdbc.jdbc42.future;

import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.jdbc41.future.JDBC41AbstractDataSource;

/**
 * JDBC4.2 data source.
 *
 */
public abstract class JDBC42AbstractDataSource extends JDBC41AbstractDataSource
{
    // ==========================================================================
    //
    // JDBC protected methods
    //
    // ==========================================================================

    /**
     * Factory method for JDBC Object Factory.
     *
     * @return The JDBC Object Factory this data source will use.
     */
    protected IJDBCObjectFactory createIJDBCObjectFactory()
    {
        // Overriding this factory is what makes a data source built from this class hand out JDBC
        // 4.2 connections, statements and result sets instead of the 4.1 ones.
        return new JDBC42ObjectFactory();
    }
}
