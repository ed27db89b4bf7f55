package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.utilities.ConnPropertyKey;
import com.brameto.dsi.core.utilities.PropertyUtilities;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.FunctionID;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.SQLPermission;
import java.util.concurrent.Executor;

/**
 * Implements a JDBC41 java.sql.Connection object that interacts with
 * IConnection DSI interface
 *
 * @see    SConnection
 */
public class S41Connection extends SConnection {
    /**
     * Permission to invoke Connection.abort(Executor)
     */
    private static final SQLPermission ABORT_PERM =
            new SQLPermission("callAbort");

    /**
     * Constructs S41Connection instance. This constructor should only be called
     * by JDBC41ObjectFactory.
     *
     * @param conn
     *        The IConnection DSI object that will be wrapped
     * @param url
     *        The jdbc connection url
     * @param objFactory
     *        The JDBCObjectFactory object which created this instance
     *
     * @throws SQLException
     *         Thrown if getting the metadata fails
     * @see    JDBC41ObjectFactory
     */
    public S41Connection(IConnection conn, String url, IJDBCObjectFactory objFactory)
            throws SQLException {
        super(conn, url, objFactory);
    }

    /**
     * Constructs a S41Connection instance without an object factory.
     *
     * @param conn
     *        The IConnection DSI object that will be wrapped
     * @param url
     *        The jdbc connection url
     * @throws SQLException
     *         Thrown if getting the metadata fails
     * @deprecated Use {@link #S41Connection(IConnection, String,
     *             IJDBCObjectFactory)} instead.
     */
    @Deprecated
    public S41Connection(IConnection conn, String url) throws SQLException {
        super(conn, url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, schema);

            Variant currentSchemaVar = null;

            /* Check if this connection is closed. */
            checkIfOpen();

            // If the driver does not support schema then ignore it silently.
            // The spec says that this is an optional feature, and
            // recommendation for unsupported cases is to ignore.
            if (!PropertyUtilities.hasSchemaSupport(m_connection)) {
                // When the driver lacks schema support the call succeeds and the value is silently
                // dropped.
                return;
            }

            /* If schema is null, set an empty schema name. */
            if (null == schema) {
                // A null schema is sent as an empty string, so the property always receives a
                // string variant.
                currentSchemaVar = new Variant(Variant.TYPE_WSTRING, "");
            } else {
                currentSchemaVar = new Variant(Variant.TYPE_WSTRING, schema);
            }

            /* Attempt to set the current schema. */
            m_warningListener.clearAndSetFunction(
                    FunctionID.CONNECTION_SET_PROPERTY);
            // The warning listener is reset to this function before the call, so any warnings the
            // DSI raises are tied to it. getSchema reads the same property id.
            m_connection.setProperty(ConnPropertyKey.CURRENT_SCHEMA,
                    currentSchemaVar);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSchema() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            Variant var;

            /* Check if this connection is closed. */
            checkIfOpen();

            // If schema is not supported, this function _SHOULD_ since it is an optional feature,
            // return null to the caller, since they cannot disambiguate between an exception
            // being thrown and the schema actually being an empty string, which is a legal value
            // retrieved for the catalog property.
            if (!PropertyUtilities.hasSchemaSupport(m_connection)) {
                // Returning null rather than throwing keeps unsupported schema distinct from a
                // legal empty-string schema.
                return null;
            }

            /* Retrieve the current schema. */
            var = m_connection.getProperty(ConnPropertyKey.CURRENT_SCHEMA);

            return var.getString();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener, m_logger);
        }
    }

    /**
     * Aborts this connection. Abort will make this connection unusable by
     * cancelling in progress asynchronous operations, performing an unobstructed
     * network close, and connection resource release.
     *
     * @param executor
     *        An object which will invoke the operations to abort the connection.
     *        This method will check for this connection's close status and
     *        abort permission before passing the operations to the specified
     *        executor for execution.
     * @throws SQLException
     *         Thrown when connection was previously closed
     * @throws SecurityException
     *         Thrown when the current permission restrictions do not allow this
     *         connection to be aborted. The internal call to 'checkPermission'
     *         on the SecurityManager is made prior to passing the Runnable
     *         object to the executor
     */
    @Override
    public void abort(final Executor executor) throws SQLException,
            SecurityException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // A closed connection fails here, before the permission check and before anything is
            // queued.
            checkIfOpen();

            // Check abort permission. Do nothing if no security manager exists
            SecurityManager sec = System.getSecurityManager();
            if (null != sec) {
                // A denial throws before any work reaches the executor, so the connection stays
                // open.
                sec.checkPermission(ABORT_PERM);
            }

            // If the executor is null or rejects the task, the exception is caught below and the
            // connection is not marked closed.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This may run on another thread after abort has returned. Failures can
                        // only be logged, not reported to the caller.
                        abortInternal();
                    } catch (SQLException e) {
                        if (null != m_logger) {
                            LogUtilities.logError(e, m_logger);
                        }
                    }
                }
            });

            // The connection is marked closed without waiting for the queued abort, so later calls
            // fail the open check while the abort may still be running.
            markConnectionClosed();

        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener, m_logger);
        }
    }

    /**
     * Setting the network timeout is not supported by this S41Connection.
     *
     * @param executor
     *        Executor that will be used by the driver to enforce network
     *        timeouts.
     * @param milliseconds
     *        The number of milliseconds to wait for network calls.
     * @throws SQLException
     *         Thrown if the connection has been closed, or always since
     *         this method is not supported.
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds)
            throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, milliseconds);

        // The open check comes first, so a closed connection reports that instead of the
        // not-capable error.
        checkIfOpen();

        SQLException exception =
                ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.DRIVER_NOT_CAPABLE, getWarningListener(),
                        ExceptionType.FEATURE_NOT_IMPLEMENTED);
        // The exception is built here rather than caught, so it is logged before being thrown.
        LogUtilities.logError(exception, m_logger);
        throw exception;

    }

    /**
     * Getting the network timeout is not supported by this S41Connection.
     *
     * @return
     *        Never returns normally.
     * @throws SQLException
     *         Thrown if the connection has been closed, or always since
     *         this method is not supported.
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);

        // As with the setter, a closed connection gets the closed error instead of the not-capable
        // error.
        checkIfOpen();

        SQLException exception =
                ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.DRIVER_NOT_CAPABLE, getWarningListener(),
                        ExceptionType.FEATURE_NOT_IMPLEMENTED);
        LogUtilities.logError(exception, m_logger);
        throw exception;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements)
            throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, typeName, elements);
            IConnection dsiConnection = getDSIConnection();
            // The DSI connection builds the array from the raw elements. The wrapper below shares
            // that same DSI connection.
            IArray dsiArray = dsiConnection.createArrayOf(typeName, elements);

            return new S41Array(dsiArray, dsiConnection, m_logger, m_warningListener);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener, m_logger);
        }
    }
}
