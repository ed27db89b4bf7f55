/*
 * Abstract driver that hands its base a fresh JDBC 4.1 object factory each time one is requested.
 */
package com.brameto.jdbc.jdbc41.future;

import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;

public abstract class JDBC41AbstractDriver extends AbstractDriver {

    @Override
    protected IJDBCObjectFactory createIJDBCObjectFactory() {
        return new JDBC41ObjectFactory();
    }

}
