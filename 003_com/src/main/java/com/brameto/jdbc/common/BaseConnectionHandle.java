package com.brameto.jdbc.common;

import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.jdbc.interfaces.IConnectionHandle;
import com.brameto.jdbc.interfaces.IPooledConnection;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * The connection handle maintains a reference to an underlying SConnection,
 * which is passed in from a PooledConnection. The purpose of a ConnectionHandle
 * is to abstract certain method calls for concurrency and error handling.
 *
 */
public abstract class BaseConnectionHandle<T extends SConnection, P extends IPooledConnection>
    implements IConnectionHandle
{
    /* Whether this connection handle is closed */
    protected boolean m_isClosed = true;

    /* The underlying connection */
    protected T m_connection;

    /* The pooled connection that maintains this handle */
    protected P m_pooledConnection;

    /**
     * Constructor.
     *
     * @param connection The underlying connection
     * @param pooledConnection The pooled connection wrapper
     * @throws NullPointerException
     *             If either argument is null
     */
    public BaseConnectionHandle(T connection, P pooledConnection) throws SQLException
    {
        // Both references are required because every delegated call and every error report goes
        // through them. A handle with either one missing could never forward a call or notify its
        // pool.
        if ((connection == null) || (pooledConnection == null))
        {
            // Throwing a null reference makes the JVM raise a NullPointerException, which is the
            // exception the constructor documents.
            throw null;
        }
        // The handle starts closed, because m_isClosed is initialised to true. Every checked
        // method will reject calls until open() is called.
        m_connection = connection;
        m_pooledConnection = pooledConnection;
    }

    /**
     * Centralized method for error handling that fires an error event on the
     * pooled connection if the underlying connection is no longer alive.
     *
     * @param exception
     *            The SQLException to handle
     * @return The SQLException.
     */
    protected <E extends SQLException> E handleException(E exception)
    {
        // Check whether the underlying connection is still alive
        if (!m_connection.getConnection().isAlive())
        {
            // Fire error
            m_pooledConnection.onHandleError(exception);
        }

        // The same exception is returned so callers can write "throw handleException(e)". This
        // keeps the caught type, for example SQLClientInfoException, without a cast.
        return exception;
    }

    /**
     * Clears all warnings on this Connection as well as the underlying Connection.
     *
     * @exception SQLException
     *                Thrown if the connection is closed.
     */
    @Override
    public void clearWarnings() throws SQLException
    {
        // Every delegating method follows the same order. First it rejects a closed handle, then
        // it forwards the call, and on failure it lets handleException tell the pool if the
        // underlying connection has died.
        checkIfOpen();

        try
        {
            m_connection.clearWarnings();
        }
        catch (SQLException exception)
        {
            // The exception is rethrown unchanged. The pool is notified first only if the
            // underlying connection is no longer alive.
            throw handleException(exception);
        }
    }

    /**
     * Close the connection, but leave the underlying connection open for
     * further use.
     *
     * @throws SQLException
     *             Arises from an error closing child statements. Propagate this
     *             exception up to the caller. Any objects that were closed
     *             successfully will not be reinitialized, even if close is
     *             called again.
     */
    @Override
    public void close() throws SQLException
    {
        // Repeated close() calls do nothing, which matches the JDBC rule that closing an already
        // closed connection is a no-op.
        if (m_isClosed)
        {
            return;
        }

        // The flag is set before the child objects are closed. If closing a child throws, the
        // handle stays closed and a second close() returns at once, so no object is closed twice.
        m_isClosed = true;

        try
        {
            // Only the statements and other children of the shared connection are closed here. The
            // underlying connection itself stays open so the pool can hand it out again.
            m_connection.closeChildObjects();
        }
        finally
        {
            // The finally block ensures the pool is told about the close even when closing a child
            // object fails. Without it, the pooled connection would never learn the handle was
            // released.
            m_pooledConnection.onHandleClose();
        }
    }

    /**
     * Makes all changes made since the previous commit/rollback permanent and
     * releases any database locks currently held by this Connection object.
     *
     * @throws SQLException
     *             If the connection is closed or auto commit is enabled.
     */
    @Override
    public void commit() throws SQLException
    {
        checkIfOpen();

        try
        {
            // The commit acts on the shared underlying connection, so it covers all work done
            // through this connection since the last commit or rollback.
            m_connection.commit();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Creates a Statement object for sending SQL statements to the database.
     *
     * @return a new default Statement object
     * @throws SQLException
     *             if a database access error occurs or this method is called on
     *             a closed connection
     */
    @Override
    public Statement createStatement() throws SQLException
    {
        checkIfOpen();

        try
        {
            // The statement is created on the underlying connection, so closing this handle closes
            // it as part of the connection's child objects.
            return m_connection.createStatement();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.prepareCall(sql);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.prepareCall(sql, resultSetType, resultSetConcurrency);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CallableStatement prepareCall(
        String sql,
        int resultSetType,
        int resultSetConcurrency,
        int resultSetHoldability) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.createStatement(resultSetType, resultSetConcurrency);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Gets the current auto-commit state of the underlying connection.
     *
     * @return The current state of the connection's auto-commit mode.
     * @throws SQLException
     *             If the connection is closed.
     */
    @Override
    public boolean getAutoCommit() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getAutoCommit();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Returns the connection catalog via the underlying connection.
     *
     * @return the name of the connection's current catalog.
     * @throws SQLException
     *             If the connection is closed.
     */
    @Override
    public String getCatalog() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getCatalog();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHoldability() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getHoldability();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Get the logger for this connection.
     *
     * @return The logger
     */
    protected ILogger getLogger()
    {
        // The logger belongs to the underlying connection, so every handle on that connection
        // shares it.
        return m_connection.m_logger;
    }

    /**
     * Returns the metadata for this connection.
     *
     * @throws SQLException
     *             If the connection is closed when the metadata is requested.
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getMetaData();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Returns the transaction isolation for the underlying connection.
     *
     * @return The transaction isolation of the underlying connection
     * @throws SQLException
     *             If the connection is closed
     */
    @Override
    public int getTransactionIsolation() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getTransactionIsolation();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Returns an object that represents the current Connection.getTypeMap
     * value.
     *
     * @return A Map representing the current type mapping of the underlying
     *         connection.
     * @throws SQLException
     *             If the method is called on a closed connection
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getTypeMap();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Returns the first warning for this connection.
     *
     * @throws SQLException
     *             If the connection is closed when attempting to get the
     *             warnings.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getWarnings();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Get the warning listener for this connection.
     *
     * @return The warning listener
     */
    protected IWarningListener getWarningListener()
    {
        // The warning listener is taken from the underlying connection, so warnings from all
        // handles on it are gathered in one place.
        return m_connection.m_warningListener;
    }

    /**
     * Determines whether the connection is closed.
     */
    @Override
    public boolean isClosed()
    {
        // This is true if either the handle was closed or the shared connection itself was closed,
        // for example through forceClose().
        return m_isClosed || m_connection.isClosed();
    }

    /**
     * Determines if this connection is read only.
     *
     * @return Whether the underlying connection is read only.
     * @throws SQLException
     *             If the connection is closed
     */
    @Override
    public boolean isReadOnly() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.isReadOnly();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Returns the "native" SQL by calling
     * nativeSQL on the underlying connection.
     *
     * @param sql
     *            An SQL string.
     * @return The native translation of the given SQL string.
     * @throws SQLException
     *             If the connection is closed or the underlying connection
     *             fails to translate the SQL string.
     */
    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.nativeSQL(sql);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        checkIfOpen();

        try
        {
            m_connection.releaseSavepoint(savepoint);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Undoes all changes made in the current transaction.
     *
     * @throws SQLException
     *             If the connection is closed or auto-commit is enabled.
     */
    @Override
    public void rollback() throws SQLException
    {
        checkIfOpen();

        try
        {
            m_connection.rollback();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        checkIfOpen();

        try
        {
            m_connection.rollback(savepoint);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Sets the underlying connection to autocommit.
     *
     * @param autoCommit
     *            If <code>true</code>, turn on autocommit. If <code>false</code>,
     *            turn off autocommit.
     * @throws SQLException
     *             If the connection is closed.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        checkIfOpen();

        try
        {
            // Auto-commit is set on the shared connection, so the setting stays in effect for
            // whichever handle uses that connection next.
            m_connection.setAutoCommit(autoCommit);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Sets the given catalog name in order to select a subspace of this
     * Connection object's database in which to work.
     *
     * @param catalog
     *            The new catalog name.
     * @throws SQLException
     *             If the connection is closed or the underlying connection
     *             fails to set the catalog.
     */
    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        checkIfOpen();

        try
        {
            m_connection.setCatalog(catalog);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        checkIfOpen();

        try
        {
            m_connection.setHoldability(holdability);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Sets the connection to read only mode.
     *
     * @param readOnly
     *            value.
     * @throws SQLException
     *             If the connection is closed.
     */
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        checkIfOpen();

        try
        {
            m_connection.setReadOnly(readOnly);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.setSavepoint();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.setSavepoint(name);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Sets the transaction isolation level for this Connection object to the
     * specified value on the underlying connection.
     *
     * @param level
     *            One of the following Connection constants:
     *            {@value java.sql.Connection#TRANSACTION_READ_UNCOMMITTED},
     *            {@value java.sql.Connection#TRANSACTION_READ_COMMITTED},
     *            {@value java.sql.Connection#TRANSACTION_REPEATABLE_READ}, or
     *            {@value java.sql.Connection#TRANSACTION_SERIALIZABLE}.
     * @throws SQLException
     *             If the connection is closed or the underlying connection
     *             fails to set the isolation level.
     */
    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        checkIfOpen();

        try
        {
            // The isolation level is forwarded unchanged, and the underlying connection decides
            // whether the value is accepted.
            m_connection.setTransactionIsolation(level);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Installs the type map for this connection. This takes a name of a SQL
     * type and maps it to a Java class.
     *
     * @param map
     *            A map relating names of SQL types to Java classes
     * @throws SQLException
     *             If the connection is closed
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        checkIfOpen();

        try
        {
            // The map is passed straight through, and the underlying connection decides what is
            // stored.
            m_connection.setTypeMap(map);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Construct an Array using the underlying connection's session state.
     *
     * @param typeName
     *            The name of the type in the database
     * @param elements
     *            Array containing the objects to add to the Array
     * @return An Array containing the given elements
     * @throws SQLException
     *             If the connection is closed or an Array cannot be created
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.createArrayOf(typeName, elements);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Create a Blob representation via the underlying connection.
     *
     * @return A Blob
     * @throws SQLException
     *             If the connection is closed or there is a database error
     * @throws SQLFeatureNotSupportedException
     *             If the underlying connection does not support Blobs
     */
    @Override
    public Blob createBlob() throws SQLException, SQLFeatureNotSupportedException
    {
        checkIfOpen();

        try
        {
            return m_connection.createBlob();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Create a Clob representation via the underlying connection.
     *
     * @return A Clob
     * @throws SQLException
     *             If the connection is closed or there is a database error
     * @throws SQLFeatureNotSupportedException
     *             If the underlying connection does not support Clobs
     */
    @Override
    public Clob createClob() throws SQLException, SQLFeatureNotSupportedException
    {
        checkIfOpen();

        try
        {
            return m_connection.createClob();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Create an NClob representation via the underlying connection.
     *
     * @return An NClob
     * @throws SQLException
     *             If the connection is closed or there is a database error
     * @throws SQLFeatureNotSupportedException
     *             If the underlying connection does not support NClobs
     */
    @Override
    public NClob createNClob() throws SQLException, SQLFeatureNotSupportedException
    {
        checkIfOpen();

        try
        {
            return m_connection.createNClob();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Create an SQLXML representation via the underlying connection.
     *
     * @return An SQLXML
     * @throws SQLException
     *             If the connection is closed or there is a database error
     * @throws SQLFeatureNotSupportedException
     *             If the underlying connection does not support SQLXML
     */
    @Override
    public SQLXML createSQLXML() throws SQLException, SQLFeatureNotSupportedException
    {
        checkIfOpen();

        try
        {
            return m_connection.createSQLXML();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Create a Struct representation via the underlying connection.
     *
     * @param typeName
     *            The SQL type name of the SQL structured type that this Struct
     *            object maps to
     * @param attributes
     *            The Array containing the attributes of the structured type
     * @return A Struct
     * @throws SQLException
     *             If the connection is closed or there is a database error
     * @throws SQLFeatureNotSupportedException
     *             If the underlying connection does not support Structs
     */
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException,
        SQLFeatureNotSupportedException
    {
        checkIfOpen();

        try
        {
            return m_connection.createStruct(typeName, attributes);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Determines whether this handle is open and the underlying DSI connection
     * is alive. The timeout is not used.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        // The timeout is ignored. Validity is judged by the handle's closed state together with
        // the liveness of the DSI connection, and no check query is sent.
        return !isClosed() && m_connection.getDSIConnection().isAlive();
    }

    /**
     * Determine whether the connection is wrapper for the specified interface
     *
     * @param iface
     *            The wrapping interface for which to check
     * @return Whether the connection is a wrapper for the given interface
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // No open check is made, so this answers even on a closed handle, while unwrap() below
        // rejects a closed one.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    /**
     * Unwrap this connection in the given interface
     *
     * @param iface
     *            The class of the desired interface
     * @return The wrapped interface
     * @throws SQLFeatureNotSupportedException
     *             The interface required is not supported for this connection
     * @throws SQLException
     *             The connection is closed.
     */
    @Override
    public <S> S unwrap(Class<S> iface) throws SQLException
    {
        // An unwrap failure is also passed through handleException. A dead underlying connection
        // is therefore reported to the pool here too.
        checkIfOpen();

        try
        {
            return WrapperUtilities.unwrap(iface, this);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Open the connection so that it can be used.
     *
     * @throws SQLException
     *             If the connection is not closed.
     */
    @Override
    public void open() throws SQLException
    {
        // A handle may not be opened twice. A second open() without a close() in between fails
        // with CONNECTION_OPEN instead of quietly continuing.
        if (!m_isClosed)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_OPEN,
                m_connection.getWarningListener(), ExceptionType.NON_TRANSIENT_CONNECTION);
        }
        // From here on checkIfOpen() lets calls through, until close() sets the flag again.
        m_isClosed = false;
    }

    /*
     * (non-Javadoc)
     * @see com.brameto.jdbc.interfaces.IConnectionHandle#forceClose()
     */
    @Override
    public void forceClose() throws SQLException
    {
        // Unlike close(), this closes the underlying connection itself and leaves m_isClosed
        // unchanged. From then on isClosed() reports true through the underlying connection's
        // state, not through the handle's flag.
        m_connection.close();
    }

    /**
     * If this connection is closed, throw an exception.
     *
     * @throws SQLException
     *             If the connection is closed.
     */
    protected void checkIfOpen() throws SQLException
    {
        // Only the handle's own flag is checked here. If the underlying connection was closed by
        // forceClose(), the call still passes this check, and any failure comes from the
        // underlying connection instead.
        if (m_isClosed)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONNECTION_CLOSED,
                m_connection.getWarningListener(), ExceptionType.NON_TRANSIENT_CONNECTION);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.Connection#getClientInfo()
     */
    @Override
    public Properties getClientInfo() throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getClientInfo();
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.sql.Connection#getClientInfo(java.lang.String)
     */
    @Override
    public String getClientInfo(String name) throws SQLException
    {
        checkIfOpen();

        try
        {
            return m_connection.getClientInfo(name);
        }
        catch (SQLException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Sets the value of the client info properties.
     *
     * @param properties
     *            The Properties with the new values
     * @throws SQLClientInfoException
     *             if the connection is closed or the properties could not be
     *             correctly set.
     */
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        // The check is done inline rather than through checkIfOpen(), because this method may only
        // throw SQLClientInfoException. The converter is asked for the CLIENT_INFO type, and its
        // result is cast to that subclass.
        if (m_isClosed)
        {
            throw (SQLClientInfoException) ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_connection.getWarningListener(), ExceptionType.CLIENT_INFO);
        }

        try
        {
            // Only SQLClientInfoException is caught, because that is the only checked exception
            // the underlying setter may raise under this signature.
            m_connection.setClientInfo(properties);
        }
        catch (SQLClientInfoException exception)
        {
            throw handleException(exception);
        }
    }

    /**
     * Sets the value of the client info property specified by name. Note that
     * this method is analogous to Connection.setClientInfo(Properties) and is
     * provided for application programs to use.
     *
     * @param name
     *            The name of the property
     * @param value
     *            The value of the property
     * @throws SQLClientInfoException
     *             if the connection is closed or the value could not be
     *             correctly set.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        // The check is done inline for the same reason as in setClientInfo(Properties): only an
        // SQLClientInfoException may escape from this method.
        if (m_isClosed)
        {
            throw (SQLClientInfoException) ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_connection.getWarningListener(), ExceptionType.CLIENT_INFO);
        }

        try
        {
            // The failure handling matches the Properties overload, so a dead connection is
            // reported to the pool before the exception is rethrown.
            m_connection.setClientInfo(name, value);
        }
        catch (SQLClientInfoException exception)
        {
            throw handleException(exception);
        }
    }
}
