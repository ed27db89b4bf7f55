package com.brameto.jdbc.jdbc41;

import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.AbstractDriver;
import com.brameto.jdbc.common.JDBCObjectFactory;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * Provides a JDBC 4.1 specific implementation of a driver for use in
 * a java.sql.Driver object.
 *
 * Provides a JDBC 4.1 specific Object Factory implementation to ensure JDBC 4.1
 * compatibility. A driver for use in a java.sql.Driver object should extend
 * this class.
 *
 */
public abstract class JDBC41AbstractDriver extends AbstractDriver {
    /**
     * {@inheritDoc}
     */
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        // This factory makes the driver hand out JDBC 4.1 connections, statements and result sets.
        // The data source uses the same factory.
        return new JDBC41ObjectFactory();
    }

    /**
     * This driver does not implement the java.util.logging API, so we will
     * always throw an exception here if called.
     *
     * {@inheritDoc}
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // This always throws, matching the data source, because no java.util.logging logger exists
        // to return.
        throw new SQLFeatureNotSupportedException("Since "
                + "java.util.logging is not used, so this method is not "
                + "supported. Please refer to" + "the javadoc of this method "
                + "for more information.",
                JDBCMessageKey.DRIVER_NOT_CAPABLE.getSQLState(), 10220);
    }

    /**
     * Method used for initializing the driver. Registers the driver with
     * DriverManager as a default Driver.
     *
     * @throws SQLException
     *             Thrown if a database access error occurs while registering
     *             the driver
     */
    @Override
    public void initializeDriver() throws SQLException {
        try {
            // The initialized flag is set only after registerDriver returns normally, so a failed
            // registration leaves the driver marked uninitialized.
            DriverManager.registerDriver(this);
            s_isInitialized = true;
        } catch (SQLException e) {
            // Any registration failure is reported as a generic HY000 error with vendor code 0.
            throw ExceptionConverter.getInstance()
                    .toSQLException("HY000",
                            "A database access error occurred while registering"
                                    + " the driver", 0,
                                    ExceptionType.DEFAULT);
        }
    }
}
