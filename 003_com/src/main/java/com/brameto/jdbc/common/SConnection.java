/*
 * Adapts a DSI connection to java.sql.Connection. Statements, prepared and callable statements,
 * metadata and arrays are built by the JDBC object factory on top of DSI objects, and each
 * statement is registered so that close() can close it. Auto-commit, the in-transaction flag,
 * isolation, catalog and type map are kept in this object, while read-only and client info are
 * kept in the DSI connection. Statements call beginTransaction() before they execute, which opens
 * a DSI transaction lazily while auto-commit is off; commit(), rollback(), setAutoCommit(true) and
 * close() end it. Errors and warnings pass through one warning listener, and the DSI connection
 * also reports into it.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IDriver;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.ClientInfoData;
import com.brameto.dsi.core.utilities.PropertyUtilities;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.jdbc.interfaces.IDatabaseMetaData;
import com.brameto.jdbc.interfaces.IJDBCCallableStatement;
import com.brameto.jdbc.interfaces.IJDBCConnection;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.interfaces.IJDBCPreparedStatement;
import com.brameto.jdbc.interfaces.IJDBCStatement;
import com.brameto.jdbc.jdbc42.future.JDBC42ObjectFactory;
import com.brameto.support.EscapeTypes;
import com.brameto.support.ILogger;
import com.brameto.support.IMessageSource;
import com.brameto.support.IReplacer;
import com.brameto.support.JDBCEscaper;
import com.brameto.support.LogUtilities;
import com.brameto.support.Warning;
import com.brameto.support.WarningCode;
import com.brameto.support.exceptions.ClientInfoException;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.support.exceptions.FailedPropertiesReason;
import com.brameto.utilities.FunctionID;

import java.sql.Array;
import java.sql.Blob;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Implements java.sql.Connection over a DSI {@link IConnection}. Statements, metadata and
 * arrays are made by the JDBC object factory; connection state (read-only, current schema,
 * client info) lives in the DSI connection's properties. With auto-commit off, the first
 * execution after a commit or rollback begins a DSI transaction.
 */
public abstract class SConnection implements IJDBCConnection
{
    /**
     * The transaction isolation of a new connection.
     */
    static final int DEFAULT_TRANSACTION_ISOLATION = Connection.TRANSACTION_READ_COMMITTED;

    /**
     * The result set holdability: a DSI commit does not close the open cursors.
     */
    static final int HOLDABILITY = ResultSet.HOLD_CURSORS_OVER_COMMIT;

    /**
     * The DSI connection.
     */
    protected IConnection m_connection;

    /**
     * The connection logger.
     */
    protected ILogger m_logger;

    /**
     * Collects the warnings of this connection.
     */
    protected SWarningListener m_warningListener;

    /**
     * The URL the connection was made with.
     */
    private final String m_url;

    /**
     * Makes the statements, metadata and arrays of this connection.
     */
    private final IJDBCObjectFactory m_objectFactory;

    /**
     * Whether the connection is closed.
     */
    private volatile boolean m_isClosed = false;

    /**
     * The auto-commit mode.
     */
    private boolean m_isAutoCommit = true;

    /**
     * Whether a DSI transaction has begun and is not committed or rolled back yet.
     */
    private boolean m_isInTransaction = false;

    /**
     * The transaction isolation level.
     */
    private int m_transactionIsolation = DEFAULT_TRANSACTION_ISOLATION;

    /**
     * The current catalog, kept only when the DSI connection supports catalogs.
     */
    private String m_catalog = null;

    /**
     * The type map.
     */
    private Map<String, Class<?>> m_typeMap = new HashMap<String, Class<?>>();

    /**
     * The statements created on this connection, closed with it. Weak, so that statements
     * closed and dropped by the application are not kept.
     */
    private final Set<Statement> m_statements =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Statement, Boolean>()));

    /**
     * The metadata object, made on first use.
     */
    private IDatabaseMetaData m_metadata = null;

    /**
     * Constructor.
     *
     * @param connection
     *            The connected DSI connection to wrap.
     * @param url
     *            The URL the connection was made with.
     * @param objectFactory
     *            The object factory that created this connection.
     * @throws SQLException
     *             If the connection is null.
     */
    protected SConnection(IConnection connection, String url, IJDBCObjectFactory objectFactory)
        throws SQLException
    {
        // Throws before any field is assigned or any listener is registered, so a rejected call
        // leaves nothing half-built.
        if (null == connection)
        {
            throw new SQLException("The DSI connection is null.", JDBCMessageKey.NULL_ERROR.getSQLState());
        }

        m_connection = connection;
        m_url = url;
        // A null factory is replaced by the JDBC 4.2 factory, so m_objectFactory is never null.
        m_objectFactory =
            (null == objectFactory) ? new JDBC42ObjectFactory() : objectFactory;
        m_logger = connection.getConnectionLog();

        // Falls back to the driver singleton's message source. If both are missing, the listener
        // has no source, and postOptionChanged() then posts its raw text.
        IMessageSource messageSource = connection.getMessageSource();
        if (null == messageSource)
        {
            IDriver driver = DSIDriverSingleton.getInstance();
            messageSource = (null == driver) ? null : driver.getMessageSource();
        }
        m_warningListener = new SWarningListener(messageSource, null);
        // The listener formats messages in the DSI connection's locale.
        m_warningListener.setLocale(connection.getLocale());

        // Warnings the DSI connection raises end up in this connection's warning chain.
        connection.registerWarningListener(m_warningListener);

        // The entrance log comes last, after the logger field has been set.
        LogUtilities.logFunctionEntrance(m_logger, url);
    }

    /**
     * Constructor for connections made without an object factory: the JDBC 4.2 one is used.
     *
     * @param connection
     *            The connected DSI connection to wrap.
     * @param url
     *            The URL the connection was made with.
     * @throws SQLException
     *             If the connection is null.
     * @deprecated Use {@link #SConnection(IConnection, String, IJDBCObjectFactory)}.
     */
    @Deprecated
    protected SConnection(IConnection connection, String url) throws SQLException
    {
        // Passing null makes the main constructor choose the JDBC 4.2 factory.
        this(connection, url, null);
    }

    /**
     * Returns the holdability of result sets on a DSI connection.
     *
     * @param connection
     *            The DSI connection.
     * @param warningListener
     *            The warning listener of the caller.
     * @return {@link ResultSet#HOLD_CURSORS_OVER_COMMIT}: committing a DSI transaction does not
     *         close the cursors.
     */
    public static int getHoldability(IConnection connection, SWarningListener warningListener)
    {
        // The instance getHoldability() routes through here, so both always give the same
        // constant.
        return HOLDABILITY;
    }

    // ---------------------------------------------------------------------------------------
    // Accessors for the other JDBC objects
    // ---------------------------------------------------------------------------------------

    /**
     * @return The DSI connection.
     */
    public IConnection getConnection()
    {
        // Returns the same object as getDSIConnection().
        return m_connection;
    }

    @Override
    public IConnection getDSIConnection()
    {
        return m_connection;
    }

    /**
     * @return The object factory of this connection.
     */
    public IJDBCObjectFactory getJDBCObjectFactory()
    {
        return m_objectFactory;
    }

    @Override
    public SWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * @return The URL the connection was made with.
     */
    public String getURL()
    {
        return m_url;
    }

    /**
     * @return The logger of this connection.
     */
    public ILogger getLogger()
    {
        return m_logger;
    }

    // ---------------------------------------------------------------------------------------
    // Statements
    // ---------------------------------------------------------------------------------------

    @Override
    public Statement createStatement() throws SQLException
    {
        // Uses forward-only, read-only and hold-over-commit, which pass checkResultSetOptions()
        // with no warning.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, HOLDABILITY);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return createStatement(resultSetType, resultSetConcurrency, HOLDABILITY);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, resultSetType, resultSetConcurrency, resultSetHoldability);
        // The open check comes first, so a closed connection reports that it is closed rather than
        // reporting an option error.
        checkIfOpen();
        // Runs before the DSI statement is created, so a rejected option leaves nothing to clean
        // up. It may also post a warning and let the call go on.
        checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);

        // From here on, the DSI statement belongs to this method until the JDBC statement has been
        // built and registered.
        IStatement dsiStatement = createDSIStatement();
        try
        {
            // Only the concurrency is passed on. The type and holdability have already been
            // reduced by checkResultSetOptions() to forward-only and hold-over-commit.
            IJDBCStatement statement = m_objectFactory.newStatement(dsiStatement, this, resultSetConcurrency);
            // Registration lets close() and closeChildObjects() close the statement later.
            addStatement(statement);
            return statement;
        }
        catch (SQLException | RuntimeException e)
        {
            // Closes the DSI statement so that a failing factory call does not leave it open; the
            // original exception is rethrown unchanged.
            closeDSIStatement(dsiStatement, m_logger);
            throw e;
        }
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql) throws SQLException
    {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, HOLDABILITY);
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, HOLDABILITY);
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(
        String sql,
        int resultSetType,
        int resultSetConcurrency,
        int resultSetHoldability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        checkIfOpen();
        // The SQL is checked before the options, so a null SQL is reported first even when the
        // options are also invalid.
        checkSql(sql);
        checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);

        IStatement dsiStatement = createDSIStatement();
        try
        {
            // The factory receives the SQL text together with the new DSI statement.
            IJDBCPreparedStatement statement =
                m_objectFactory.newPreparedStatement(sql, dsiStatement, this, resultSetConcurrency);
            addStatement(statement);
            return statement;
        }
        catch (SQLException | RuntimeException e)
        {
            closeDSIStatement(dsiStatement, m_logger);
            throw e;
        }
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
        // Only the two Statement constants are accepted; for example, 5 is rejected. The open
        // check inside this branch makes a closed connection report that it is closed. A valid
        // value on a closed connection gets the same error from prepareStatement(sql).
        if ((Statement.RETURN_GENERATED_KEYS != autoGeneratedKeys)
            && (Statement.NO_GENERATED_KEYS != autoGeneratedKeys))
        {
            checkIfOpen();
            throw error(JDBCMessageKey.INVALID_ATTRIBUTE, ExceptionType.DEFAULT, autoGeneratedKeys);
        }
        // The statement is built with default options, and the generated-value request is attached
        // afterwards. If the build throws, nothing is attached.
        return withGeneratedValues(prepareStatement(sql), new ParameterGeneratedValues(autoGeneratedKeys));
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
        // The index array is passed on unchecked; this method neither checks it nor copies it.
        return withGeneratedValues(prepareStatement(sql), new ParameterGeneratedValues(columnIndexes));
    }

    @Override
    public IJDBCPreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
        // The name array is passed on unchecked, just like the index array.
        return withGeneratedValues(prepareStatement(sql), new ParameterGeneratedValues(columnNames));
    }

    @Override
    public IJDBCCallableStatement prepareCall(String sql) throws SQLException
    {
        // Default options, as for prepareStatement(sql).
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, HOLDABILITY);
    }

    @Override
    public IJDBCCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareCall(sql, resultSetType, resultSetConcurrency, HOLDABILITY);
    }

    @Override
    public IJDBCCallableStatement prepareCall(
        String sql,
        int resultSetType,
        int resultSetConcurrency,
        int resultSetHoldability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        checkIfOpen();
        checkSql(sql);
        checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);

        IStatement dsiStatement = createDSIStatement();
        try
        {
            IJDBCCallableStatement statement =
                m_objectFactory.newCallableStatement(sql, dsiStatement, this, resultSetConcurrency);
            addStatement(statement);
            return statement;
        }
        catch (SQLException | RuntimeException e)
        {
            closeDSIStatement(dsiStatement, m_logger);
            throw e;
        }
    }

    /**
     * Translates the JDBC escape sequences of the SQL ({d ...}, {fn ...}, {call ...}, {oj ...},
     * {limit ...}, LIKE ... {escape ...}) and lets the DSI connection turn the result into its
     * native SQL.
     */
    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        checkIfOpen();
        checkSql(sql);

        try
        {
            // Each call makes a new escaper; EscapeReplacer renders every sequence it finds, and
            // only then is the text handed to the DSI connection.
            String escaped = new JDBCEscaper().Apply(new EscapeReplacer(), sql);
            return m_connection.toNativeSQL(escaped);
        }
        catch (Exception e)
        {
            // Catches every exception, including runtime errors from the escaper, and reports it
            // as an SQLException through the listener.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Transactions
    // ---------------------------------------------------------------------------------------

    @Override
    public synchronized void setAutoCommit(boolean autoCommit) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, autoCommit);
        checkIfOpen();

        // Switching auto-commit on commits the transaction in progress.
        if (autoCommit && !m_isAutoCommit && m_isInTransaction)
        {
            // Commits before the flag changes. If the commit throws, auto-commit stays off and the
            // transaction stays marked as in progress.
            endTransaction(true);
        }
        // Turning auto-commit off begins nothing; the next beginTransaction() call from a
        // statement does.
        m_isAutoCommit = autoCommit;
    }

    @Override
    public synchronized boolean getAutoCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return m_isAutoCommit;
    }

    /**
     * Begins a DSI transaction if auto-commit is off and none is in progress. Called by the
     * statements before they execute.
     *
     * @throws SQLException
     *             If the connection is closed or the transaction cannot begin.
     */
    public synchronized void beginTransaction() throws SQLException
    {
        checkIfOpen();
        // Example: with auto-commit off and no transaction, the first execution begins one. Later
        // executions do nothing here until commit or rollback clears the flag.
        if (!m_isAutoCommit && !m_isInTransaction)
        {
            try
            {
                m_connection.beginTransaction();
                // The flag is set only after the DSI begin succeeds, so a failed begin is tried
                // again on the next execution.
                m_isInTransaction = true;
            }
            catch (ErrorException e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    @Override
    public synchronized void commit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        if (m_isAutoCommit)
        {
            // Commit is refused in auto-commit mode, with a non-transient error.
            throw error(JDBCMessageKey.COMMIT_AUTOCOMMIT, ExceptionType.NON_TRANSIENT);
        }
        // When no transaction has begun since the last commit, commit makes no DSI call and raises
        // no error.
        if (m_isInTransaction)
        {
            endTransaction(true);
        }
    }

    @Override
    public synchronized void rollback() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        if (m_isAutoCommit)
        {
            // Rollback is refused in auto-commit mode, just like commit.
            throw error(JDBCMessageKey.ROLLBACK_AUTOCOMMIT, ExceptionType.NON_TRANSIENT);
        }
        if (m_isInTransaction)
        {
            // As with commit, nothing happens when no transaction is in progress.
            endTransaction(false);
        }
    }

    /**
     * Commits or rolls back the DSI transaction in progress.
     */
    private void endTransaction(boolean isCommit) throws SQLException
    {
        try
        {
            // Clears the earlier warnings, with no function id, so the chain holds only what the
            // commit or rollback raises.
            m_warningListener.clearAndSetFunction(null);
            if (isCommit)
            {
                m_connection.commit();
            }
            else
            {
                m_connection.rollback();
            }
            // Cleared only after the DSI call returns. After a failure the flag stays true, so a
            // later commit or rollback tries again, and close() rolls back.
            m_isInTransaction = false;
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized void setTransactionIsolation(int level) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, level);
        checkIfOpen();
        switch (level)
        {
            case Connection.TRANSACTION_READ_UNCOMMITTED:
            case Connection.TRANSACTION_READ_COMMITTED:
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                // The level is stored only in this object; this class passes it nowhere.
                // Connections start at READ_COMMITTED.
                m_transactionIsolation = level;
                break;

            case Connection.TRANSACTION_NONE:
                // TRANSACTION_NONE is a known level, but it is not supported, so it gets a
                // feature-not-implemented error.
                throw error(JDBCMessageKey.UNSUPPORTED_TXN_ISOLATION, ExceptionType.FEATURE_NOT_IMPLEMENTED, level);

            default:
                // Any other value, for example 3, is not a JDBC level and gets an invalid-value
                // error.
                throw error(JDBCMessageKey.UNKNOWN_ISOLATION, ExceptionType.DEFAULT, level);
        }
    }

    @Override
    public synchronized int getTransactionIsolation() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return m_transactionIsolation;
    }

    /**
     * Savepoints are not part of the DSI connection.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // notCapable() checks that the connection is open first, so a closed connection reports
        // that it is closed instead.
        throw notCapable();
    }

    /**
     * Savepoints are not part of the DSI connection.
     */
    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        throw notCapable();
    }

    /**
     * Savepoints are not part of the DSI connection.
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        throw notCapable();
    }

    /**
     * Savepoints are not part of the DSI connection.
     */
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, holdability);
        checkIfOpen();
        // Asking for the one supported holdability does nothing and succeeds.
        if (HOLDABILITY == holdability)
        {
            return;
        }
        if (ResultSet.CLOSE_CURSORS_AT_COMMIT == holdability)
        {
            // CLOSE_CURSORS_AT_COMMIT is a valid JDBC value but is not supported here.
            throw error(JDBCMessageKey.UNSUPPORTED_HOLDABILITY, ExceptionType.FEATURE_NOT_IMPLEMENTED, holdability);
        }
        // Values that are not JDBC holdability constants get a different error from unsupported
        // ones.
        throw error(JDBCMessageKey.UNKNOWN_HOLDABILITY, ExceptionType.DEFAULT, holdability);
    }

    @Override
    public int getHoldability() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Always HOLD_CURSORS_OVER_COMMIT, the same value checkResultSetOptions() enforces.
        return getHoldability(m_connection, m_warningListener);
    }

    // ---------------------------------------------------------------------------------------
    // Connection state kept in the DSI connection
    // ---------------------------------------------------------------------------------------

    @Override
    public synchronized void setReadOnly(boolean readOnly) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, readOnly);
        checkIfOpen();
        if (m_isInTransaction)
        {
            // The flag can only be true while auto-commit is off, because setAutoCommit(true) ends
            // the transaction. So read-only can always be changed in auto-commit mode.
            throw error(JDBCMessageKey.SETREADONLY_IN_TRANSACTION, ExceptionType.NON_TRANSIENT);
        }
        try
        {
            // Tags the warnings raised during the property write with the set-property function.
            m_warningListener.clearAndSetFunction(FunctionID.CONNECTION_SET_PROPERTY);
            // The setting lives in the DSI connection's properties, and isReadOnly() reads it back
            // from there; no copy is kept here.
            PropertyUtilities.setReadOnly(m_connection, readOnly);
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        try
        {
            // Reads from the DSI properties on every call.
            return PropertyUtilities.isReadOnly(m_connection);
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Sets the current catalog; ignored when the DSI connection has no catalogs, as JDBC allows.
     */
    @Override
    public synchronized void setCatalog(String catalog) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog);
        checkIfOpen();
        // Catalog support is asked on every call. A catalog set while support is absent is
        // dropped, not kept for later.
        if (hasCatalogSupport())
        {
            m_catalog = catalog;
        }
    }

    /**
     * @return The current catalog, or null when the DSI connection has no catalogs.
     */
    @Override
    public synchronized String getCatalog() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // A stored catalog is hidden, not cleared, while support is absent.
        return hasCatalogSupport() ? m_catalog : null;
    }

    /**
     * @return Whether the DSI connection supports catalogs.
     */
    private boolean hasCatalogSupport() throws SQLException
    {
        try
        {
            // Converts a DSI error into an SQLException for both callers.
            return PropertyUtilities.hasCatalogSupport(m_connection);
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized Map<String, Class<?>> getTypeMap() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Returns the stored map itself, not a copy, so the caller's changes alter this
        // connection's map.
        return m_typeMap;
    }

    @Override
    public synchronized void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, map);
        checkIfOpen();
        // The caller's map is stored as is. Null becomes an empty map, so getTypeMap() never
        // returns null.
        m_typeMap = (null == map) ? new HashMap<String, Class<?>>() : map;
    }

    @Override
    public Properties getClientInfo() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();

        // A new Properties object on each call, so changes to it never reach the connection.
        Properties properties = new Properties();
        // Only the key set of this map is used; each value is then read through
        // getClientInfoProperty().
        Map<String, ClientInfoData> infos = m_connection.getClientInfoProperties();
        if (null != infos)
        {
            for (String name : infos.keySet())
            {
                String value = m_connection.getClientInfoProperty(name);
                // Null values are skipped because Properties, being a Hashtable, rejects null
                // values.
                if (null != value)
                {
                    properties.setProperty(name, value);
                }
            }
        }
        return properties;
    }

    @Override
    public String getClientInfo(String name) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, name);
        checkIfOpen();
        // A null name returns null without asking the DSI connection.
        return (null == name) ? null : m_connection.getClientInfoProperty(name);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        LogUtilities.logFunctionEntrance(m_logger, name, value);
        Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
        // The helper returns the failure instead of throwing it, which lets the Properties
        // overload share it and go on after a failure.
        SQLClientInfoException exception = setClientInfo(name, value, failed);
        if (null != exception)
        {
            throw exception;
        }
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        LogUtilities.logFunctionEntrance(m_logger, properties);
        Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
        SQLClientInfoException first = null;
        if (null != properties)
        {
            // Every property is tried, even after a failure. All failures collect in one map, so
            // the thrown exception lists each of them.
            for (String name : properties.stringPropertyNames())
            {
                SQLClientInfoException exception = setClientInfo(name, properties.getProperty(name), failed);
                // Keeps the first failure in the iteration order of stringPropertyNames(), which
                // is a set with no fixed order.
                if (null == first)
                {
                    first = exception;
                }
            }
        }
        if (null != first)
        {
            // Example: if a and b both fail, the exception has the message, state and code of
            // whichever failed first, a failed map holding both names, and that first exception as
            // its cause.
            throw new SQLClientInfoException(first.getMessage(), first.getSQLState(), first.getErrorCode(), failed, first);
        }
    }

    /**
     * Sets one client info property; a failure is added to the failed properties and returned.
     */
    private SQLClientInfoException setClientInfo(String name, String value, Map<String, ClientInfoStatus> failed)
    {
        // The open check is done here and not through checkIfOpen(), because the public setters
        // may only throw SQLClientInfoException.
        if (m_isClosed)
        {
            // In the Properties overload every name arrives here once, so a closed connection
            // lists all of them as failed.
            failed.put(name, ClientInfoStatus.REASON_UNKNOWN);
            SQLException closed = ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT_CONNECTION);
            // Gives the exception its own copy of the map, so later additions do not change the
            // exception already built.
            return new SQLClientInfoException(
                closed.getMessage(), closed.getSQLState(), closed.getErrorCode(),
                new HashMap<String, ClientInfoStatus>(failed), closed);
        }

        try
        {
            m_connection.setClientInfoProperty(name, value);
            return null;
        }
        catch (ClientInfoException e)
        {
            // The DSI reasons may name properties other than the one being set, and each is
            // recorded with its mapped status. With no reasons, the name is recorded with
            // REASON_UNKNOWN.
            Map<String, FailedPropertiesReason> reasons = e.getFailedProperties();
            if ((null == reasons) || reasons.isEmpty())
            {
                failed.put(name, ClientInfoStatus.REASON_UNKNOWN);
            }
            else
            {
                for (Map.Entry<String, FailedPropertiesReason> entry : reasons.entrySet())
                {
                    failed.put(entry.getKey(), entry.getValue().getClientInfoStatus());
                }
            }
            IMessageSource messageSource = m_warningListener.getMessageSource();
            // The message is loaded only when a source exists and the exception does not already
            // carry a formatted message.
            if ((null != messageSource) && !e.hasPreformattedMessage())
            {
                e.loadMessage(messageSource, m_warningListener.getLocale());
            }
            LogUtilities.logError(e, m_logger);
            // The DSI state and native error code are carried into the JDBC exception, with the
            // DSI exception as its cause.
            return new SQLClientInfoException(
                e.getMessage(), e.getSqlState(), e.getNativeErrorCode(),
                new HashMap<String, ClientInfoStatus>(failed), e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Metadata, warnings, objects
    // ---------------------------------------------------------------------------------------

    @Override
    public synchronized DatabaseMetaData getMetaData() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        if (null == m_metadata)
        {
            // Made lazily and reused; closeChildObjects() resets the field, so the next call
            // builds a new object.
            m_metadata = m_objectFactory.newDatabaseMetaData(this, m_logger);
        }
        return m_metadata;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Returns the chain collected by the shared listener, which also holds the warnings the
        // DSI connection raised.
        return m_warningListener.getSQLWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Clears the shared listener, which also removes the warnings the DSI connection raised.
        m_warningListener.clear();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, typeName, elements);
        checkIfOpen();
        try
        {
            // The DSI connection builds the array, and the factory wraps it as a java.sql.Array.
            IArray dsiArray = m_connection.createArrayOf(typeName, elements);
            return m_objectFactory.newArray(dsiArray, this, m_warningListener, m_logger);
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * LOBs are not part of the DSI connection.
     */
    @Override
    public Blob createBlob() throws SQLException
    {
        // notCapable() checks that the connection is open first, so a closed connection reports
        // that it is closed.
        throw notCapable();
    }

    /**
     * LOBs are not part of the DSI connection.
     */
    @Override
    public Clob createClob() throws SQLException
    {
        throw notCapable();
    }

    /**
     * LOBs are not part of the DSI connection.
     */
    @Override
    public NClob createNClob() throws SQLException
    {
        throw notCapable();
    }

    /**
     * XML values are not part of the DSI connection.
     */
    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        throw notCapable();
    }

    /**
     * Structured types are not part of the DSI connection.
     */
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        throw notCapable();
    }

    // ---------------------------------------------------------------------------------------
    // Life cycle
    // ---------------------------------------------------------------------------------------

    /**
     * Returns whether the connection is open and its DSI connection is alive. The DSI connection
     * answers at once, so the timeout is only checked.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, timeout);
        if (timeout < 0)
        {
            // A negative timeout is rejected even on a closed connection, because it is checked
            // before the closed flag.
            throw error(JDBCMessageKey.INVALID_TIMEOUT, ExceptionType.DEFAULT, timeout);
        }
        // On a closed connection the call returns false without asking the DSI connection.
        return !m_isClosed && m_connection.isAlive();
    }

    @Override
    public boolean isClosed()
    {
        // Has no open check and no log, so it can be called at any time, including after close.
        return m_isClosed;
    }

    /**
     * Closes the statements and metadata of this connection, rolls back an open transaction, and
     * disconnects and closes the DSI connection and its environment.
     */
    @Override
    public synchronized void close() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        if (m_isClosed)
        {
            // A second close returns at once, without error.
            return;
        }

        SQLException failure = null;
        try
        {
            // Runtime failures while closing child objects are logged and swallowed, so the
            // rollback and the release still run.
            closeChildObjects();
        }
        catch (RuntimeException e)
        {
            LogUtilities.logError(e, m_logger);
        }

        if (m_isInTransaction)
        {
            // Uncommitted work is rolled back, never committed, when the connection closes.
            try
            {
                m_connection.rollback();
            }
            catch (ErrorException e)
            {
                // A rollback failure is held back until the DSI connection has been released.
                failure = ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
            // Cleared even when the rollback fails, because the connection is going away either
            // way.
            m_isInTransaction = false;
        }

        // Released before the held failure is thrown, so a failing rollback still leaves the
        // connection closed.
        releaseDSIConnection();
        if (null != failure)
        {
            throw failure;
        }
    }

    /**
     * Closes every statement created on this connection and its metadata object; the connection
     * itself stays open. Errors are logged.
     */
    @Override
    public void closeChildObjects()
    {
        Statement[] statements;
        synchronized (m_statements)
        {
            // Takes a snapshot and empties the set under its lock. The statements are closed
            // outside that lock, so it is not held while each statement closes.
            statements = m_statements.toArray(new Statement[m_statements.size()]);
            m_statements.clear();
        }

        for (Statement statement : statements)
        {
            try
            {
                // Statements that are already closed are skipped. A failure on one statement is
                // logged, and the loop goes on to the rest.
                if ((null != statement) && !statement.isClosed())
                {
                    statement.close();
                }
            }
            catch (SQLException e)
            {
                LogUtilities.logError(e, m_logger);
            }
        }

        IDatabaseMetaData metadata;
        // Swapped under the same lock that getMetaData() uses, so a concurrent call either sees
        // the old object before the swap or builds a new one after it.
        synchronized (this)
        {
            metadata = m_metadata;
            m_metadata = null;
        }
        if (null != metadata)
        {
            // Closed outside the lock, after the field has been cleared.
            metadata.close();
        }
    }

    /**
     * Abort work: closes the statements and releases the DSI connection without waiting for a
     * transaction to end. Runs on the executor given to abort().
     *
     * @throws SQLException
     *             Never in this implementation; declared for subclasses.
     */
    protected void abortInternal() throws SQLException
    {
        // Unlike close(), this makes no rollback; the DSI connection is released straight away.
        closeChildObjects();
        releaseDSIConnection();
    }

    /**
     * Marks the connection closed, so that every later call fails, while abort work goes on.
     */
    protected void markConnectionClosed()
    {
        // The field is volatile, so other threads see the flag at their next checkIfOpen().
        m_isClosed = true;
    }

    /**
     * Disconnects and closes the DSI connection and its environment (each connection has its
     * own environment).
     */
    private void releaseDSIConnection()
    {
        // Set first, so that calls racing with the release fail at checkIfOpen().
        m_isClosed = true;
        // The environment is fetched before the connection is disconnected and closed, and it is
        // closed last.
        IEnvironment environment = m_connection.getParentEnvironment();
        m_connection.disconnect();
        m_connection.close();
        if (null != environment)
        {
            environment.close();
        }
    }

    /**
     * Throws if the connection is closed.
     *
     * @throws SQLException
     *             If the connection is closed.
     */
    protected void checkIfOpen() throws SQLException
    {
        if (m_isClosed)
        {
            // The error is non-transient and connection-level, built through the shared listener.
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT_CONNECTION);
        }
    }

    /**
     * Also unwraps to the DSI connection.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // A null interface gives false. Otherwise it is true when this object or the DSI
        // connection is an instance of the interface.
        return (null != iface) && (iface.isInstance(this) || iface.isInstance(m_connection));
    }

    /**
     * Returns this connection, or the DSI connection, as the given interface or class.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // This object takes precedence. The DSI connection is returned only when it matches and
        // this object does not; every other case goes to WrapperUtilities.
        if ((null != iface) && !iface.isInstance(this) && iface.isInstance(m_connection))
        {
            return iface.cast(m_connection);
        }
        return WrapperUtilities.unwrap(iface, this);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Creates a DSI statement on the DSI connection.
     */
    private IStatement createDSIStatement() throws SQLException
    {
        try
        {
            // Converts a DSI creation error into an SQLException before any JDBC statement exists.
            return m_connection.createStatement();
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Closes a DSI statement that will not be used any more; a failure is only logged.
     *
     * @param statement
     *            The DSI statement.
     * @param logger
     *            The logger.
     */
    static void closeDSIStatement(IStatement statement, ILogger logger)
    {
        try
        {
            // Catches every exception, so that the caller's original exception is the one that
            // propagates.
            statement.close();
        }
        catch (Exception e)
        {
            LogUtilities.logError(e, logger);
        }
    }

    /**
     * Remembers a statement, to close it with the connection; statements already closed are
     * forgotten.
     */
    private void addStatement(Statement statement)
    {
        // Iterating a synchronized set needs the set's own lock, which is why the whole scan runs
        // inside this block.
        synchronized (m_statements)
        {
            Iterator<Statement> it = m_statements.iterator();
            while (it.hasNext())
            {
                Statement known = it.next();
                try
                {
                    // Each add drops the statements that are already closed, so long-lived
                    // connections do not collect them.
                    if ((null == known) || known.isClosed())
                    {
                        it.remove();
                    }
                }
                catch (SQLException e)
                {
                    // A statement whose isClosed() throws is dropped as well.
                    it.remove();
                }
            }
            // Added after pruning; the set is weak, so a statement the application drops can also
            // vanish without being closed.
            m_statements.add(statement);
        }
    }

    /**
     * Sets which generated values a prepared statement returns.
     */
    private static IJDBCPreparedStatement withGeneratedValues(
        IJDBCPreparedStatement statement,
        ParameterGeneratedValues values)
    {
        // Mutates the statement it receives and returns that same statement, so the call can be
        // chained.
        statement.setGeneratedValues(values);
        return statement;
    }

    /**
     * Throws if the SQL is null.
     */
    private void checkSql(String sql) throws SQLException
    {
        if (null == sql)
        {
            // Only null is rejected; an empty string passes.
            throw error(JDBCMessageKey.NULL_SQL_STRING, ExceptionType.DEFAULT);
        }
    }

    /**
     * Checks the result set options of a new statement. Only forward-only result sets exist:
     * a scrollable type is changed to forward-only with a warning, as is a holdability other
     * than the connection's.
     */
    private void checkResultSetOptions(int type, int concurrency, int holdability) throws SQLException
    {
        // The type is checked first, so an invalid type is reported before an invalid concurrency.
        // Example: TYPE_SCROLL_INSENSITIVE posts a warning and goes on, while 1234 throws.
        switch (type)
        {
            case ResultSet.TYPE_FORWARD_ONLY:
                break;

            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                postOptionChanged("result set type " + type + " (TYPE_FORWARD_ONLY is used)");
                break;

            default:
                throw error(JDBCMessageKey.INVALID_ATTRIBUTE, ExceptionType.DEFAULT, "result set type " + type);
        }

        // Both read-only and updatable are accepted and passed to the factory; anything else
        // throws.
        if ((ResultSet.CONCUR_READ_ONLY != concurrency) && (ResultSet.CONCUR_UPDATABLE != concurrency))
        {
            throw error(JDBCMessageKey.INVALID_ATTRIBUTE, ExceptionType.DEFAULT, "concurrency " + concurrency);
        }

        // CLOSE_CURSORS_AT_COMMIT becomes a warning here, while setHoldability() rejects the same
        // value.
        if (ResultSet.CLOSE_CURSORS_AT_COMMIT == holdability)
        {
            postOptionChanged("holdability " + holdability + " (HOLD_CURSORS_OVER_COMMIT is used)");
        }
        else if (HOLDABILITY != holdability)
        {
            // Values that are not JDBC holdability constants throw.
            throw error(JDBCMessageKey.UNKNOWN_HOLDABILITY, ExceptionType.DEFAULT, holdability);
        }
    }

    /**
     * Posts an "option value changed" warning to the connection.
     */
    private void postOptionChanged(String what)
    {
        String message = what;
        IMessageSource messageSource = m_warningListener.getMessageSource();
        if (null != messageSource)
        {
            // With a message source, the text is built from the FEATURE_NOT_SUPPORTED key with the
            // option text as its argument; without one, the option text is posted as it is.
            message = messageSource.loadMessage(
                m_warningListener.getLocale(), 1, JDBCMessageKey.FEATURE_NOT_SUPPORTED.name(), what);
        }
        // Posted with the OPTION_VALUE_CHANGED code to the connection's listener, where
        // getWarnings() returns it.
        m_warningListener.postWarning(new Warning(WarningCode.OPTION_VALUE_CHANGED, message));
    }

    /**
     * Creates the SQLException of a message key, with this connection's warning listener.
     */
    private SQLException error(JDBCMessageKey key, ExceptionType type, Object... args)
    {
        // Logs the exception when it is built and returns it; every caller throws it.
        SQLException e = ExceptionConverter.getInstance().toSQLException(key, m_warningListener, type, args);
        LogUtilities.logError(e, m_logger);
        return e;
    }

    /**
     * Checks the connection is open and returns the "driver not capable" exception.
     */
    private SQLException notCapable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Reached only on an open connection; a closed one has already thrown in checkIfOpen().
        return error(JDBCMessageKey.DRIVER_NOT_CAPABLE, ExceptionType.FEATURE_NOT_IMPLEMENTED, "");
    }

    /**
     * Renders JDBC escape sequences as SQL.
     */
    private static final class EscapeReplacer implements IReplacer
    {
        @Override
        public StringBuilder replace(EscapeTypes etype, ArrayList<StringBuilder> args)
        {
            StringBuilder out = new StringBuilder();
            switch (etype)
            {
                case PARAM:
                    // A parameter escape becomes a plain ? marker.
                    return out.append('?');

                // The escaper drops the white space after these escapes, so one blank follows.
                case DATE:
                    // Example: argument x gives "DATE x " with a trailing blank; TIME, TIMESTAMP
                    // and INTERVAL work the same way.
                    return out.append("DATE ").append(arg(args, 0)).append(' ');

                case TIME:
                    return out.append("TIME ").append(arg(args, 0)).append(' ');

                case TIMESTAMP:
                    return out.append("TIMESTAMP ").append(arg(args, 0)).append(' ');

                case INTERVAL:
                    return out.append("INTERVAL ").append(arg(args, 0)).append(' ');

                case GUID:
                    // Only the value and a trailing blank are kept, with no keyword in front.
                    return out.append(arg(args, 0)).append(' ');

                case ESCAPE:
                    return out.append("ESCAPE ").append(arg(args, 0)).append(' ');

                case LIKE_ESCAPE:
                    // Arguments a and b give "a ESCAPE b", with no trailing blank, unlike the
                    // other escapes.
                    return out.append(arg(args, 0)).append(" ESCAPE ").append(arg(args, 1));

                case LIMIT_OFFSET:
                    // Example: arguments 10 and 5 give "LIMIT 10 OFFSET 5 "; with one argument,
                    // only the LIMIT part is written.
                    out.append("LIMIT ").append(arg(args, 0));
                    if (args.size() > 1)
                    {
                        out.append(" OFFSET ").append(arg(args, 1));
                    }
                    return out.append(' ');

                case OUTERJOIN:
                    // The join text is trimmed and written with no keyword.
                    return out.append(arg(args, 0).trim());

                case FN:
                    // Function escapes are written as calls; CONVERT with three arguments also
                    // loses the SQL_ prefix of its type.
                    return appendCall(out, args, isConvert(args));

                case CALL:
                    // Example: arguments proc, a and b give "CALL proc(a, b)".
                    return appendCall(out.append("CALL "), args, false);

                case RESULT:
                    // The same call form, with a leading "? = " for the result parameter.
                    return appendCall(out.append("? = CALL "), args, false);

                default:
                    // Any other escape type is written as its arguments joined in order, with no
                    // separators.
                    for (StringBuilder arg : args)
                    {
                        out.append(arg);
                    }
                    return out;
            }
        }

        /**
         * @return Whether the arguments are those of CONVERT(value, SQL_type).
         */
        private static boolean isConvert(ArrayList<StringBuilder> args)
        {
            // Needs exactly three arguments, the name, the value and the type. Example: "convert",
            // x and SQL_INTEGER match, but a two-argument CONVERT does not.
            return (3 == args.size()) && "CONVERT".equalsIgnoreCase(arg(args, 0).trim());
        }

        /**
         * Appends name(arg, ...); for CONVERT the SQL_ prefix of the type is dropped.
         */
        private static StringBuilder appendCall(StringBuilder out, ArrayList<StringBuilder> args, boolean isConvert)
        {
            out.append(arg(args, 0).trim());
            // A name with no arguments gets no parentheses: arguments proc alone give "proc".
            if (args.size() < 2)
            {
                return out;
            }
            out.append('(');
            for (int i = 1; i < args.size(); ++i)
            {
                String arg = arg(args, i).trim();
                // The prefix is matched without regard to case and only in the type position.
                // Example: CONVERT, col and sql_char give "CONVERT(col, char)".
                if (isConvert && (2 == i) && arg.regionMatches(true, 0, "SQL_", 0, 4))
                {
                    arg = arg.substring(4);
                }
                // A separator goes before every argument after the first, so nothing trails the
                // last one.
                if (i > 1)
                {
                    out.append(", ");
                }
                out.append(arg);
            }
            return out.append(')');
        }

        /**
         * @return The argument at the index, or "" if there is none.
         */
        private static String arg(ArrayList<StringBuilder> args, int index)
        {
            // A missing index gives an empty string, so an escape with too few arguments never
            // throws here.
            return (index < args.size()) ? args.get(index).toString() : "";
        }
    }
}
