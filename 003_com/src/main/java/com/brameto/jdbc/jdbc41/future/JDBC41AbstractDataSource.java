/*
 * Abstract data source that supplies a new JDBC 4.1 object factory whenever its base asks for one.
 */
package com.brameto.jdbc.jdbc41.future;

import com.brameto.jdbc.common.AbstractDataSource;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;

public abstract class JDBC41AbstractDataSource extends AbstractDataSource {

    @Override
    protected IJDBCObjectFactory createIJDBCObjectFactory() {
        return new JDBC41ObjectFactory();
    }
}
