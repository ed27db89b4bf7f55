/*
 * Adds the JDBC 4.1 connection methods on top of SConnection, working through the wrapped DSI
 * connection in m_connection. Schema is read and written as a DSI connection property, and both
 * directions quietly do nothing when the DSI layer reports no schema support. abort schedules the
 * DSI teardown on the caller's executor and marks the connection closed at once, network timeouts
 * are refused as unsupported, and createArrayOf wraps a DSI array in S41Array.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.utilities.PropertyUtilities;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SConnection;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.FunctionID;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.SQLPermission;
import java.util.concurrent.Executor;

/**
 * JDBC 41 implementation of SConnection, which represents a connection to a datasource.
 */
public class S41Connection extends SConnection 
{
    /**
     * Checked in abort against any installed SecurityManager before any teardown is scheduled.
     */
    private static final SQLPermission ABORT_PERM = new SQLPermission("callAbort");

    /**
     * Constructs a java connection with a specified property set.
     * 
     * @param conn
     *            internal DSI connection object
     * @param url
     *            an URL that is specific to the jdbc datasource
     */
    public S41Connection(IConnection conn, String url) throws SQLException 
    {
        super(conn, url);
    }

    /**
     * {@inheritDoc}
     */
    public void setSchema(String schema) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, schema);

            checkIfOpen();

            // Check to see that the driver supports schema.
            if (!PropertyUtilities.hasSchemaSupport(m_connection)) {
                // Without schema support the call is a no-op rather than an error.
                return;
            }
            Variant currentSchemaVar = null;
            // A null schema is sent as an empty string, so the DSI property always receives a
            // String value.
            if (null == schema) {
                currentSchemaVar = new Variant(0, "");
            } else {
                currentSchemaVar = new Variant(0, schema);
            }

            // Resetting the warning listener first ties any warnings raised by setProperty to the
            // set-property function.
            m_warningListener.clearAndSetFunction(FunctionID.CONNECTION_SET_PROPERTY);
            // 1008 is the current schema property.
            m_connection.setProperty(1008, currentSchemaVar);

        } catch (Exception e) {
            throw (ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger));
        }

    }

    /**
     * {@inheritDoc}
     */
    public String getSchema() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            checkIfOpen();

            // Check to see that the driver supports schema.
            if (!PropertyUtilities.hasSchemaSupport(m_connection))
            {
                // Mirrors setSchema: unsupported schema reads as null instead of failing.
                return null;}

            Variant var = m_connection.getProperty(1008);

            return var.getString();

        } catch (Exception e) {
            throw (ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void abort(final Executor executor) throws SQLException, SecurityException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // Check if the connection is already closed.
            checkIfOpen();

            // A SecurityException from checkPermission is a runtime exception, so the catch below
            // turns it into a SQLException as well.
            SecurityManager sec = System.getSecurityManager();
            if (null != sec)
            {
                sec.checkPermission(ABORT_PERM);
            }

            // The teardown runs on the caller's executor; a null executor throws
            // NullPointerException here, which is converted like any other failure.
            executor.execute(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            abortInternal();
                        }
                        catch (SQLException e)
                        {
                            // Errors on the executor thread cannot reach the caller, so they are
                            // only logged, and only when a logger exists.
                            if (null != m_logger)
                            {
                                LogUtilities.logError(e, m_logger);
                            }
                        }
                    }
                });

            // The connection is marked closed on the calling thread right after scheduling, so
            // later calls fail checkIfOpen even if abortInternal has not run yet.
            markConnectionClosed();

        } catch (Exception e) {
            throw (ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger));
        }

    }

    /**
     * {@inheritDoc}
     */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, milliseconds);
        // Checking open first means a closed connection reports that it is closed rather than that
        // the feature is unsupported.
        checkIfOpen();
        SQLException exception = ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, getWarningListener(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
        // The exception is logged before it is thrown; the executor and timeout arguments are
        // never used.
        LogUtilities.logError(exception, m_logger);
        throw exception;
    }

    /**
     * {@inheritDoc}
     */
    public int getNetworkTimeout() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        SQLException exception = ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, getWarningListener(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
        LogUtilities.logError(exception, m_logger);
        throw exception;
    }
    
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, typeName, elements);
            IConnection dsiConnection = getDSIConnection();
            // The DSI connection builds the array from the element objects and type name.
            IArray dsiArray = dsiConnection.createArrayOf(typeName, elements);
            // The same DSI connection is passed on so the array's result sets can reach it as
            // their parent connection.
            return new S41Array(dsiArray, dsiConnection, m_logger, m_warningListener);
        } catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
