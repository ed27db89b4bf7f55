/*
 * Gives JDBC objects a shared Wrapper implementation in which an object only ever wraps itself.
 * isWrapperFor tests whether the object is an instance of the requested interface. unwrap returns
 * that same object cast to the interface, or fails.
 */
package com.brameto.jdbc.common.utilities;

import com.brameto.exceptions.JDBCMessageKey;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Shared implementation of {@link java.sql.Wrapper#isWrapperFor(Class)} and
 * {@link java.sql.Wrapper#unwrap(Class)} for JDBC objects that wrap nothing but themselves.
 */
public final class WrapperUtilities
{
    /**
     * Not to be instantiated.
     */
    private WrapperUtilities()
    {
    }

    /**
     * Returns whether the given object implements the given interface.
     *
     * @param iface
     *            The interface to test for.
     * @param wrapper
     *            The JDBC object asked.
     * @return True if the object is an instance of the interface.
     */
    public static boolean isWrapperFor(Class<?> iface, Object wrapper)
    {
        // A null interface answers false instead of throwing, because isInstance is never called
        // on null.
        return (null != iface) && iface.isInstance(wrapper);
    }

    /**
     * Returns the given object as the given interface.
     *
     * @param iface
     *            The interface wanted.
     * @param wrapper
     *            The JDBC object asked.
     * @return The object, cast to the interface.
     * @throws SQLException
     *             If the object does not implement the interface.
     */
    public static <T> T unwrap(Class<T> iface, Object wrapper) throws SQLException
    {
        if (isWrapperFor(iface, wrapper))
        {
            return iface.cast(wrapper);
        }

        // The message names null when the interface is null; the SQLSTATE comes from the
        // DRIVER_NOT_CAPABLE message key.
        throw new SQLFeatureNotSupportedException(
            wrapper.getClass().getName() + " is not a wrapper for "
                + ((null == iface) ? "null" : iface.getName()),
            JDBCMessageKey.DRIVER_NOT_CAPABLE.getSQLState());
    }
}
