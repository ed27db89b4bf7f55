package com.brameto.jdbc.jdbc41;

import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.AbstractDataSource;
import com.brameto.jdbc.common.JDBCObjectFactory;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * Provides a JDBC 4.1 specific implementation of AbstractDataSource for use in
 * a javax.sql.DataSource object.
 *
 * Applications should implement a top level DataSource based off this object
 * to ensure JDBC 4.1 compatibility.
 */
public abstract class JDBC41AbstractDataSource extends AbstractDataSource
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        // Subclasses get the JDBC 4.1 wrappers (S41Connection, S41 statements and result sets)
        // through this factory instead of the common ones.
        return new JDBC41ObjectFactory();
    }

    /**
     * Data source does not implement java.util.logging so this method will
     * always be unsupported. Please refer to the javadoc for
     * {@link java.sql.Driver#getParentLogger()} - the parent logger relates
     * only to java.util.logging which is not used.
     *
     * {@inheritDoc}
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        // This always throws, so callers that probe for a parent logger must catch it. The SQL
        // state comes from the driver-not-capable message key.
        throw new SQLFeatureNotSupportedException(
            "Since java.util.logging is not used, " +
            "this method is not supported. Please refer to" +
            "the javadoc of this method for more information. ",
            JDBCMessageKey.DRIVER_NOT_CAPABLE.getSQLState(),
            10220);
    }
}
