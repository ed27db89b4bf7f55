/*
 * Answers java.sql.DatabaseMetaData for a connection of the DSI-based driver, generic in the data
 * engine a subclass creates. The constructor opens a DSI statement on the parent connection and
 * lets the subclass build the data engine on it. Every catalog function turns its JDBC arguments
 * into a list of string restrictions, asks that engine for a metadata result under a metadata
 * source id, and wraps the result in a JDBC 4.1 or 4.2 metadata proxy chosen by
 * getJDBCMinorVersion. Each wrapper stays in m_resultSets until it reports its close through
 * onResultSetClosed, so close() can close the leftovers before the engine and the statement.
 * Scalar answers are constants, DSI connection or driver properties, or bitmasks turned into name
 * lists. Nearly every public method logs its entrance and then calls checkParentConnection, so
 * once this object or its connection is closed they throw instead of answering.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.interfaces.IDriver;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.ConnPropertyKey;
import com.brameto.dsi.core.utilities.PropertyUtilities;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.jdbc.interfaces.IDatabaseMetaData;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.jdbc.jdbc41.S41MetaDataProxy;
import com.brameto.jdbc.jdbc42.S42MetaDataProxy;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the DatabaseMetaData implementations, generic in the data engine type. Each catalog
 * function asks the data engine for a metadata result (a metadata source id with the JDBC
 * arguments as restrictions) and returns it wrapped as a ResultSet; names, versions and
 * capabilities come from the DSI connection and driver properties. Capabilities that no DSI
 * property describes are those of the SDK's JDBC layer (forward-only result sets, no savepoints)
 * and of its SQL layer (SQL-92 entry level).
 *
 * The restrictions follow the argument order of each JDBC method. Numeric restrictions are
 * passed as decimal strings (type of getTypeInfo, identifier type, scope and nullable of
 * getBestRowIdentifier/getVersionColumns); the unique and approximate flags of getIndexInfo as
 * one character whose code is the value (unique: 0 = unique only, 1 = all; approximate:
 * 0 = quick, 1 = ensure).
 *
 * @param <E> The data engine type.
 */
public abstract class BaseDatabaseMetaData<E> implements IDatabaseMetaData, IResultSetParent
{
    /**
     * DSI driver property holding the driver name.
     */
    private static final int DRIVER_NAME_PROPERTY = 3;

    /**
     * DSI driver property holding the driver version.
     */
    private static final int DRIVER_VERSION_PROPERTY = 5;

    /**
     * DSI connection property holding the bitmask of the string functions.
     */
    private static final int STRING_FUNCTIONS_PROPERTY = 104;

    /**
     * DSI connection property holding the bitmask of the time and date functions.
     */
    private static final int TIMEDATE_FUNCTIONS_PROPERTY = 135;

    /**
     * The JDBC major version.
     */
    private static final int JDBC_MAJOR_VERSION = 4;

    /**
     * The identifier quote of the SQL layer.
     */
    private static final String IDENTIFIER_QUOTE = "\"";

    /**
     * The escape of wildcards in search patterns, also given to the data engine.
     */
    private static final String SEARCH_STRING_ESCAPE = "\\";

    /**
     * Identifier type of getBestRowIdentifier in SPECIAL_COLUMNS restrictions.
     */
    private static final String BEST_ROW_ID = "1";

    /**
     * Identifier type of getVersionColumns in SPECIAL_COLUMNS restrictions.
     */
    private static final String ROW_VERSION = "2";

    /**
     * getTypeInfo restriction: all types.
     */
    private static final String ALL_TYPES = "0";

    /**
     * String function names by bit of the string function bitmask.
     */
    protected static final Map<Long, String> STRING_FUNCTION_NAME_MAP = new LinkedHashMap<Long, String>();

    /**
     * Time and date function names by bit of the time and date function bitmask.
     */
    protected static final Map<Long, String> TIME_FUNCTION_NAME_MAP = new LinkedHashMap<Long, String>();

    /**
     * Fills both name maps once, when the class loads. Each key is a single bit, and a
     * LinkedHashMap keeps insertion order, which here is alphabetical by name. createListFromMap
     * walks that order, so the order of these put calls is the order of names in
     * getStringFunctions and getTimeDateFunctions, whatever the bit values are.
     */
    static
    {
        STRING_FUNCTION_NAME_MAP.put(8192L, "ASCII");
        STRING_FUNCTION_NAME_MAP.put(524288L, "BIT_LENGTH");
        STRING_FUNCTION_NAME_MAP.put(16384L, "CHAR");
        STRING_FUNCTION_NAME_MAP.put(1048576L, "CHAR_LENGTH");
        STRING_FUNCTION_NAME_MAP.put(2097152L, "CHARACTER_LENGTH");
        STRING_FUNCTION_NAME_MAP.put(1L, "CONCAT");
        STRING_FUNCTION_NAME_MAP.put(32768L, "DIFFERENCE");
        STRING_FUNCTION_NAME_MAP.put(2L, "INSERT");
        STRING_FUNCTION_NAME_MAP.put(64L, "LCASE");
        STRING_FUNCTION_NAME_MAP.put(4L, "LEFT");
        STRING_FUNCTION_NAME_MAP.put(16L, "LENGTH");
        STRING_FUNCTION_NAME_MAP.put(32L, "LOCATE");
        STRING_FUNCTION_NAME_MAP.put(65536L, "LOCATE2");
        STRING_FUNCTION_NAME_MAP.put(8L, "LTRIM");
        STRING_FUNCTION_NAME_MAP.put(4194304L, "OCTET_LENGTH");
        STRING_FUNCTION_NAME_MAP.put(8388608L, "POSITION");
        STRING_FUNCTION_NAME_MAP.put(128L, "REPEAT");
        STRING_FUNCTION_NAME_MAP.put(256L, "REPLACE");
        STRING_FUNCTION_NAME_MAP.put(512L, "RIGHT");
        STRING_FUNCTION_NAME_MAP.put(1024L, "RTRIM");
        STRING_FUNCTION_NAME_MAP.put(131072L, "SOUNDEX");
        STRING_FUNCTION_NAME_MAP.put(262144L, "SPACE");
        STRING_FUNCTION_NAME_MAP.put(2048L, "SUBSTRING");
        STRING_FUNCTION_NAME_MAP.put(4096L, "UCASE");

        // The time and date bits are a separate bit space: the key 2 names INSERT in the string
        // map but CURDATE here, so each bitmask must be read against its own map.
        TIME_FUNCTION_NAME_MAP.put(2L, "CURDATE");
        TIME_FUNCTION_NAME_MAP.put(131072L, "CURRENT_DATE");
        TIME_FUNCTION_NAME_MAP.put(262144L, "CURRENT_TIME");
        TIME_FUNCTION_NAME_MAP.put(524288L, "CURRENT_TIMESTAMP");
        TIME_FUNCTION_NAME_MAP.put(512L, "CURTIME");
        TIME_FUNCTION_NAME_MAP.put(32768L, "DAYNAME");
        TIME_FUNCTION_NAME_MAP.put(4L, "DAYOFMONTH");
        TIME_FUNCTION_NAME_MAP.put(8L, "DAYOFWEEK");
        TIME_FUNCTION_NAME_MAP.put(16L, "DAYOFYEAR");
        TIME_FUNCTION_NAME_MAP.put(1048576L, "EXTRACT");
        TIME_FUNCTION_NAME_MAP.put(1024L, "HOUR");
        TIME_FUNCTION_NAME_MAP.put(2048L, "MINUTE");
        TIME_FUNCTION_NAME_MAP.put(32L, "MONTH");
        TIME_FUNCTION_NAME_MAP.put(65536L, "MONTHNAME");
        TIME_FUNCTION_NAME_MAP.put(1L, "NOW");
        TIME_FUNCTION_NAME_MAP.put(64L, "QUARTER");
        TIME_FUNCTION_NAME_MAP.put(4096L, "SECOND");
        TIME_FUNCTION_NAME_MAP.put(8192L, "TIMESTAMPADD");
        TIME_FUNCTION_NAME_MAP.put(16384L, "TIMESTAMPDIFF");
        TIME_FUNCTION_NAME_MAP.put(128L, "WEEK");
        TIME_FUNCTION_NAME_MAP.put(256L, "YEAR");
    }

    /**
     * The data engine the metadata results come from.
     */
    protected E m_dataEngine;

    /**
     * The logger.
     */
    protected ILogger m_logger;

    /**
     * The connection this metadata describes.
     */
    protected SConnection m_parentConnection;

    /**
     * The DSI statement the data engine was created on.
     */
    protected IStatement m_parentStatement;

    /**
     * The result sets given out and not closed yet.
     */
    protected List<ResultSet> m_resultSets = new ArrayList<ResultSet>();

    /**
     * The warning listener (the connection's).
     */
    protected IWarningListener m_warningListener;

    /**
     * Whether close() has been called.
     */
    private boolean m_isClosed = false;

    /**
     * Constructor: creates a DSI statement on the connection and the data engine on it.
     *
     * @param connection
     *            The connection this metadata describes.
     * @param logger
     *            The logger.
     * @throws SQLException
     *             If the statement or the data engine cannot be created.
     */
    protected BaseDatabaseMetaData(SConnection connection, ILogger logger) throws SQLException
    {
        // The fields are set before anything can fail, so the catch below can already use the
        // logger and the warning listener. The listener is taken from the connection, so warnings
        // raised by this metadata go to the same listener as the connection's.
        m_parentConnection = connection;
        m_logger = logger;
        m_warningListener = connection.getWarningListener();
        LogUtilities.logFunctionEntrance(m_logger, connection);

        try
        {
            // Order matters: the statement must exist before the data engine, which is built on
            // it, and the listener is registered first so that warnings raised while the engine is
            // created already go to it.
            m_parentStatement = connection.getConnection().createStatement();
            m_parentStatement.registerWarningListener(m_warningListener);
            m_dataEngine = createDataEngine(m_parentStatement);
        }
        catch (ErrorException e)
        {
            // If createStatement itself failed there is nothing to close. If the registration or
            // createDataEngine failed, the statement would otherwise stay open, because the
            // half-built object is never returned and close() can never run on it.
            if (null != m_parentStatement)
            {
                SConnection.closeDSIStatement(m_parentStatement, m_logger);
            }
            // The DSI ErrorException reaches the JDBC caller as an SQLException built by the
            // shared converter, with the connection's warning listener and this logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Creates the data engine on the DSI statement.
     *
     * @param statement
     *            The DSI statement.
     * @return The data engine.
     * @throws ErrorException
     *             If it cannot be created.
     */
    protected abstract E createDataEngine(IStatement statement) throws ErrorException;

    /**
     * Closes the data engine.
     *
     * @param dataEngine
     *            The data engine.
     */
    protected abstract void closeDataEngine(E dataEngine);

    /**
     * Creates the metadata result of a catalog function, in the order JDBC specifies.
     *
     * @param metadataType
     *            The metadata source.
     * @param filterValues
     *            The restrictions, in the argument order of the JDBC method.
     * @return The result set.
     * @throws SQLException
     *             If the data engine fails.
     */
    protected ResultSet createMetaDataResult(MetadataSourceID metadataType, List<String> filterValues)
        throws SQLException
    {
        // Default ordering for catalog functions: a concrete class whose getJDBCMinorVersion is 2
        // or more gets OrderType.JDBC_42, any lower value gets OrderType.JDBC_41.
        // wrapMetaDataResult uses the same test to pick the proxy class, so ordering and column
        // naming always follow the same JDBC level.
        return createMetaDataResult(
            metadataType,
            filterValues,
            (getJDBCMinorVersion() >= 2) ? OrderType.JDBC_42 : OrderType.JDBC_41);
    }

    /**
     * Creates the metadata result of a catalog function, in the order the data engine returns it.
     *
     * @param metadataType
     *            The metadata source.
     * @param filterValues
     *            The restrictions, in the argument order of the JDBC method.
     * @return The result set.
     * @throws SQLException
     *             If the data engine fails.
     */
    protected ResultSet createUnorderedMetaDataResult(MetadataSourceID metadataType, List<String> filterValues)
        throws SQLException
    {
        // OrderType.NONE asks for no particular order, so rows come back as the engine produces
        // them; restrictions, escape and quote are passed exactly as in the ordered form.
        return createMetaDataResult(metadataType, filterValues, OrderType.NONE);
    }

    /**
     * Creates an empty result with the columns of a catalog function.
     *
     * @param metadataType
     *            The metadata source.
     * @return The result set.
     * @throws SQLException
     *             If it cannot be created.
     */
    protected ResultSet createNullMetaDataResult(MetadataSourceID metadataType) throws SQLException
    {
        // No data engine call is made, so no restrictions are needed and the engine cannot fail
        // here. The empty result is still tracked in m_resultSets and is closed by close() like
        // any other.
        return wrapMetaDataResult(null, metadataType);
    }

    /**
     * Asks the (classic) data engine for a metadata result and wraps it.
     */
    private synchronized ResultSet createMetaDataResult(
        MetadataSourceID metadataType,
        List<String> filterValues,
        OrderType orderType) throws SQLException
    {
        // The method is synchronized on this object, so two threads cannot drive the one data
        // engine at once. Registering the wrapper in wrapMetaDataResult, also synchronized and
        // reentrant here, happens under the same lock.
        try
        {
            // The cast requires the subclass's E to implement IDataEngine; any other type fails
            // here with ClassCastException, which the catch below does not convert. The
            // restrictions are copied, so the engine gets its own list and the caller's list is
            // untouched. getSearchStringEscape and getIdentifierQuoteString are public methods, so
            // they log and check the connection again, and the engine receives the same backslash
            // escape and double quote that JDBC callers are told about.
            IResultSet result = ((IDataEngine) m_dataEngine).makeNewMetadataResult(
                metadataType,
                new ArrayList<String>(filterValues),
                getSearchStringEscape(),
                getIdentifierQuoteString(),
                false,
                orderType);
            // Wrapping happens only after the engine call returns, so a failed call adds nothing
            // to m_resultSets.
            return wrapMetaDataResult(result, metadataType);
        }
        catch (ErrorException e)
        {
            // Engine failures reach the caller as SQLException through the shared converter,
            // together with the connection's warning listener and this logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Wraps a metadata result in the metadata result set of this JDBC level, which gives the
     * columns their JDBC names, and tracks it until it is closed.
     */
    private synchronized ResultSet wrapMetaDataResult(IResultSet result, MetadataSourceID metadataType)
        throws SQLException
    {
        ResultSet resultSet;
        // Same version test as in the ordering choice: a minor version of 2 or more means the JDBC
        // 4.2 proxy. Each proxy receives this object as its IResultSetParent, whose
        // getJDBCConnection, onResultSetClosed and getObjectFactory form that side of the pairing.
        if (getJDBCMinorVersion() >= 2)
        {
            resultSet = new S42MetaDataProxy(this, result, metadataType, m_logger);
        }
        else
        {
            // An anonymous subclass with an empty body is created here, so the object's runtime
            // class is anonymous while its behaviour is that of S41MetaDataProxy.
            resultSet = new S41MetaDataProxy(this, result, metadataType, m_logger)
            {
            };
        }
        // Every wrapper is tracked, including the empty ones from createNullMetaDataResult, until
        // onResultSetClosed removes it or close() closes it.
        m_resultSets.add(resultSet);
        return resultSet;
    }

    // ---------------------------------------------------------------------------------------
    // IResultSetParent
    // ---------------------------------------------------------------------------------------

    @Override
    public SConnection getJDBCConnection()
    {
        // Returns the owning connection without checking whether it or this object is closed,
        // unlike getConnection.
        return m_parentConnection;
    }

    /**
     * Called when a tracked wrapper closes. List.remove(Object) matches by equals and removes only
     * the first match, so a result set that is not in the list, such as one already dropped by
     * close(), leaves the list unchanged. The method is synchronized like wrapMetaDataResult and
     * the first part of close, so the list is never changed from two threads at once.
     */
    @Override
    public synchronized void onResultSetClosed(ResultSet rs) throws SQLException
    {
        m_resultSets.remove(rs);
    }

    /**
     * Metadata result sets have no cursor name.
     */
    @Override
    public String getCursorName(ResultSet rs) throws SQLException
    {
        // Every call throws, with DRIVER_NOT_CAPABLE as the message key and
        // FEATURE_NOT_IMPLEMENTED as the type, so the caller gets an unsupported-feature
        // SQLException whatever result set it passes.
        throw ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED, "");
    }

    @Override
    public IJDBCObjectFactory getObjectFactory()
    {
        // No factory is held here; each call asks the parent connection for its
        // IJDBCObjectFactory.
        return m_parentConnection.getJDBCObjectFactory();
    }

    // ---------------------------------------------------------------------------------------
    // Life cycle
    // ---------------------------------------------------------------------------------------

    /**
     * Closes the result sets given out, the data engine and the DSI statement.
     */
    @Override
    public void close()
    {
        List<ResultSet> resultSets;
        // The flag is set and the list is copied and cleared under the lock, and then the result
        // sets are closed outside it. A second call returns at once, so each wrapper, the engine
        // and the statement are closed at most once. Clearing first means any onResultSetClosed
        // callback triggered while closing finds nothing to remove. Iterating the copy keeps those
        // callbacks from changing the list being walked.
        synchronized (this)
        {
            if (m_isClosed)
            {
                return;
            }
            m_isClosed = true;
            resultSets = new ArrayList<ResultSet>(m_resultSets);
            m_resultSets.clear();
        }

        for (ResultSet resultSet : resultSets)
        {
            // A result set that fails to close is logged and skipped, so the rest, the engine and
            // the statement still get their close call; close() itself declares no exception.
            try
            {
                resultSet.close();
            }
            catch (SQLException e)
            {
                LogUtilities.logError(e, m_logger);
            }
        }

        // Resources close in reverse order of creation: result sets first, then the engine, then
        // the statement the engine was built on. The null test covers a subclass whose
        // createDataEngine returned null.
        if (null != m_dataEngine)
        {
            closeDataEngine(m_dataEngine);
        }
        // The statement is non-null here, because a constructor that could not create it threw,
        // and no object then exists to close.
        SConnection.closeDSIStatement(m_parentStatement, m_logger);
    }

    /**
     * Throws if the connection, or this metadata object, is closed.
     *
     * @throws SQLException
     *             If it is closed.
     */
    protected void checkParentConnection() throws SQLException
    {
        // Both conditions are checked on every call: the local flag set by close() and the parent
        // connection's own closed state. Closing the connection without closing this object
        // therefore still makes its methods fail. Both cases give the same CONNECTION_CLOSED error
        // of type NON_TRANSIENT_CONNECTION.
        if (m_isClosed || m_parentConnection.isClosed())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT_CONNECTION);
        }
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Returns the SConnection as a java.sql.Connection; unlike getJDBCConnection, it refuses
        // once this object or the connection is closed.
        checkParentConnection();
        return m_parentConnection;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Both wrapper methods defer to WrapperUtilities with this object as the candidate. They
        // skip checkParentConnection, so they still answer after close.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    // ---------------------------------------------------------------------------------------
    // General answers
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
        // Like every capability answer below, the value is fixed: the method logs, throws if
        // closed, and then returns a constant that depends neither on the data engine nor on the
        // DSI connection.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
        // Exactly one of the four null-sorting answers is true. Nulls sort low, so they come first
        // in ascending order and last in descending order, and therefore nullsAreSortedAtStart and
        // nullsAreSortedAtEnd both stay false.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Identifiers: unquoted ones are case-insensitive and kept as written; quoted ones are case-sensitive
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        // These eight answers form one rule. Unquoted names are case-insensitive, so
        // supportsMixedCaseIdentifiers is false, and they are kept as written, so
        // storesMixedCaseIdentifiers is true. Quoted names are case-sensitive, so
        // supportsMixedCaseQuotedIdentifiers is true, and then none of the three stores answers
        // for quoted names applies. Changing one answer alone would make the set contradict
        // itself.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public String getSQLKeywords() throws SQLException
    {
        // An empty string reports no keywords beyond those of SQL:2003, which is what JDBC defines
        // this list to contain.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "";
    }

    @Override
    public String getExtraNameCharacters() throws SQLException
    {
        // An empty string declares no characters beyond letters, digits and underscore as usable
        // in unquoted names.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "";
    }

    // ---------------------------------------------------------------------------------------
    // SQL grammar of the DSI SQL layer
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        // None of the grammar answers reads a DSI property, so every connection and every data
        // source gets the same answers.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsConvert() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        // Every pair of type codes answers true. fromType and toType are only logged and never
        // compared, so even codes that are not java.sql.Types constants get true.
        LogUtilities.logFunctionEntrance(m_logger, fromType, toType);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        // Correlation names are supported, and this false answer means they are not required to
        // differ from the table name: FROM t t is accepted as well as FROM t x.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    /**
     * The grammar levels are cumulative: minimum and core are true and extended is false. Of the
     * ANSI-92 levels only entry level is true, and the integrity enhancement facility is not
     * claimed.
     */
    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
        // Outer joins are reported as limited: true overall and for the limited form, false for
        // FULL OUTER JOIN.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
        // Positioned DELETE and UPDATE and SELECT FOR UPDATE all answer false, so clients must
        // update rows with searched statements.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsUnion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Catalogs, schemas and procedures, as the DSI connection's properties tell
    // ---------------------------------------------------------------------------------------

    @Override
    public String getSchemaTerm() throws SQLException
    {
        // The three terms are fixed words. They stay the same even when the DSI connection reports
        // no catalogs or schemas, so getCatalogTerm still gives catalog.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "schema";
    }

    @Override
    public String getProcedureTerm() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "procedure";
    }

    @Override
    public String getCatalogTerm() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "catalog";
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
        // Together with the dot separator, this means a fully qualified name reads catalog, then
        // schema, then table.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public String getCatalogSeparator() throws SQLException
    {
        // The separator follows the DSI connection: a dot when it reports catalog support, and
        // otherwise an empty string, which JDBC reads as no catalog qualification. A DSI error
        // while reading the property surfaces as SQLException from hasCatalogSupport.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasCatalogSupport() ? "." : "";
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        // The five schema answers all give the same value from hasSchemaSupport, and the five
        // catalog answers all give the same value from hasCatalogSupport, so a data source cannot
        // report schemas in table definitions but not in data manipulation. Each call reads the
        // property again; nothing is cached.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasSchemaSupport();
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasSchemaSupport();
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasSchemaSupport();
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasSchemaSupport();
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasSchemaSupport();
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasCatalogSupport();
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasCatalogSupport();
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasCatalogSupport();
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasCatalogSupport();
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return hasCatalogSupport();
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Read from the DSI connection through hasStoredProcedureSupport, while
        // supportsStoredFunctionsUsingCallSyntax below stays false whatever the connection
        // reports.
        return hasStoredProcedureSupport();
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Limits: 0 means no limit or not known
    // ---------------------------------------------------------------------------------------

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        // None of the limits is read from the DSI connection, so every data source reports the
        // same 0.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxConnections() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxRowSize() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        // With getMaxRowSize at 0 there is no row limit for blobs to count toward, and this answer
        // stays false.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public int getMaxStatementLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    @Override
    public long getMaxLogicalLobSize() throws SQLException
    {
        // JDBC declares this limit as long, and it is 0 like the int limits.
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Transactions, as SConnection handles them
    // ---------------------------------------------------------------------------------------

    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Taken from SConnection's constant rather than a literal, so changing that constant
        // changes this answer too.
        return SConnection.DEFAULT_TRANSACTION_ISOLATION;
    }

    @Override
    public boolean supportsTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, level);
        checkParentConnection();
        // Only the four standard levels return true, and any other int returns false. For example,
        // TRANSACTION_SERIALIZABLE (8) gives true, while TRANSACTION_NONE (0) or 3, which is no
        // level, gives false.
        return (Connection.TRANSACTION_READ_UNCOMMITTED == level)
            || (Connection.TRANSACTION_READ_COMMITTED == level)
            || (Connection.TRANSACTION_REPEATABLE_READ == level)
            || (Connection.TRANSACTION_SERIALIZABLE == level);
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The DDL answers form one set: transactions hold data manipulation only, and a DDL
        // statement inside a transaction commits it rather than being ignored.
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Open cursors and statements are reported to survive both commit and rollback.
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // An SQLException while auto-commit is on is reported as leaving open result sets open.
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Result sets: forward-only, read-only or updatable, held over commit
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        // Only TYPE_FORWARD_ONLY is supported; TYPE_SCROLL_INSENSITIVE and TYPE_SCROLL_SENSITIVE
        // give false.
        return ResultSet.TYPE_FORWARD_ONLY == type;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type, concurrency);
        checkParentConnection();
        // Concurrency is accepted only with the forward-only type. (TYPE_FORWARD_ONLY,
        // CONCUR_UPDATABLE) gives true, (TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY) gives false,
        // and any concurrency code other than the two constants gives false.
        return (ResultSet.TYPE_FORWARD_ONLY == type)
            && ((ResultSet.CONCUR_READ_ONLY == concurrency) || (ResultSet.CONCUR_UPDATABLE == concurrency));
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        // The nine visibility and detection answers only log the type argument and never use it:
        // own and others' changes are never visible and never detected, for any result set type.
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, type);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, holdability);
        checkParentConnection();
        // Exactly one holdability is supported, the one getResultSetHoldability returns, so these
        // two answers always agree.
        return SConnection.HOLDABILITY == holdability;
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return SConnection.HOLDABILITY;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // One open result per statement, which agrees with supportsMultipleResultSets being false
        // above.
        return false;
    }

    @Override
    public boolean supportsRefCursors() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Statements
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return true;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Both generated-key answers are false: keys are not returned, so they cannot always be
        // returned.
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // ROWID_UNSUPPORTED tells callers that the RowId type is not available.
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public boolean supportsSharding() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Versions and names, from the DSI connection and driver properties
    // ---------------------------------------------------------------------------------------

    @Override
    public String getURL() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The URL comes from the connection object, not from a DSI property.
        return m_parentConnection.getURL();
    }

    @Override
    public String getUserName() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // User name, product name and product version are DSI connection properties read as
        // strings. Each of them gives null, instead of throwing, when the property is absent or
        // reading it throws ErrorException.
        return getConnectionPropertyString(ConnPropertyKey.USER_NAME);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Read-only state comes from the DSI connection via PropertyUtilities, and a DSI error
        // becomes SQLException rather than a default.
        return isConnectionReadOnly();
    }

    @Override
    public String getDatabaseProductName() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getConnectionPropertyString(ConnPropertyKey.DBMS_NAME);
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getConnectionPropertyString(ConnPropertyKey.DBMS_VERSION);
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The major version is the first dot-separated part of the DBMS version string. 12.3.1
        // gives 12, and 12 alone also gives 12. An absent property, or a text such as v12, gives
        // 0.
        return getVersionPart(getConnectionPropertyString(ConnPropertyKey.DBMS_VERSION), 0);
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Takes the second part: 12.3.1 gives 3, 12 alone gives 0 because there is no second part,
        // and 12.x gives 0 because x is not a number.
        return getVersionPart(getConnectionPropertyString(ConnPropertyKey.DBMS_VERSION), 1);
    }

    @Override
    public String getDriverName() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Driver name and version come from the DSI driver singleton, not from the connection, so
        // they are the same for every connection and are null when the singleton is absent.
        return getDriverPropertyString(DRIVER_NAME_PROPERTY);
    }

    @Override
    public String getDriverVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return getDriverPropertyString(DRIVER_VERSION_PROPERTY);
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The major version is always 4; the minor version belongs to the concrete class, and it
        // also picks the proxy class and the ordering in the metadata helpers.
        return JDBC_MAJOR_VERSION;
    }

    @Override
    public int getSQLStateType() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // sqlStateSQL declares that SQLState codes follow the SQL standard rather than X/Open.
        return DatabaseMetaData.sqlStateSQL;
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Also passed to the data engine with every metadata request, so the quote callers use and
        // the quote the engine is given are the same.
        return IDENTIFIER_QUOTE;
    }

    @Override
    public String getSearchStringEscape() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // A single backslash; to match a literal underscore in a pattern, a caller writes a
        // backslash before it, and the engine receives this same escape with every request.
        return SEARCH_STRING_ESCAPE;
    }

    @Override
    public String getNumericFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Numeric and system function lists are empty strings; unlike the string and time-date
        // lists, no DSI property is read for them.
        return "";
    }

    @Override
    public String getStringFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The DSI property is a bitmask, and each set bit that the map names adds that name. For
        // example, bitmask 5 (bits 1 and 4) gives CONCAT,LEFT. Bitmask 0, an absent property or a
        // non-numeric value gives an empty string, because getConnectionPropertyLong turns the
        // last two into 0.
        return createListFromMap(STRING_FUNCTION_NAME_MAP, getConnectionPropertyLong(STRING_FUNCTIONS_PROPERTY));
    }

    @Override
    public String getSystemFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return "";
    }

    @Override
    public String getTimeDateFunctions() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Names come out in map order, not bit order: bitmask 3 (bits 1 and 2) gives CURDATE,NOW,
        // because CURDATE was put into the map before NOW.
        return createListFromMap(TIME_FUNCTION_NAME_MAP, getConnectionPropertyLong(TIMEDATE_FUNCTIONS_PROPERTY));
    }
    // ---------------------------------------------------------------------------------------
    // Catalog functions
    // ---------------------------------------------------------------------------------------

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, procedureNamePattern);
        checkParentConnection();
        // All catalog functions share one shape: log, check, then pass the arguments in JDBC order
        // as restrictions. Patterns go out as written, with no escaping or case change here. A
        // null argument stays a null entry in the list, which keeps every later restriction in its
        // position.
        return createMetaDataResult(MetadataSourceID.PROCEDURES, filters(catalog, schemaPattern, procedureNamePattern));
    }

    @Override
    public ResultSet getProcedureColumns(
        String catalog,
        String schemaPattern,
        String procedureNamePattern,
        String columnNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, procedureNamePattern, columnNamePattern);
        checkParentConnection();
        return createMetaDataResult(
            MetadataSourceID.PROCEDURE_COLUMNS,
            filters(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
    }

    /**
     * The table types are passed as one comma-separated restriction, null for all types.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, types);
        checkParentConnection();
        // String.join turns TABLE and VIEW into TABLE,VIEW. A null array becomes a null
        // restriction, while an empty array becomes an empty string, which is a different
        // restriction from null.
        String typeList = (null == types) ? null : String.join(",", types);
        return createMetaDataResult(MetadataSourceID.TABLES, filters(catalog, schemaPattern, tableNamePattern, typeList));
    }

    @Override
    public ResultSet getSchemas() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The no-argument form uses SCHEMA_ONLY with an empty restriction list; the two-argument
        // form below uses CATALOG_SCHEMA_ONLY with the catalog and the schema pattern.
        return createMetaDataResult(MetadataSourceID.SCHEMA_ONLY, filters());
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.CATALOG_SCHEMA_ONLY, filters(catalog, schemaPattern));
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // Catalogs and table types take no restrictions, and filters() with no arguments yields an
        // empty modifiable list.
        return createMetaDataResult(MetadataSourceID.CATALOG_ONLY, filters());
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.TABLETYPE_ONLY, filters());
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, columnNamePattern);
        checkParentConnection();
        return createMetaDataResult(
            MetadataSourceID.COLUMNS,
            filters(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table, columnNamePattern);
        checkParentConnection();
        // Schema and table are plain names here and only the column is a pattern, but all four go
        // into the list in the same way; any pattern handling is the engine's.
        return createMetaDataResult(
            MetadataSourceID.COLUMN_PRIVILEGES,
            filters(catalog, schema, table, columnNamePattern));
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.TABLE_PRIVILEGES, filters(catalog, schemaPattern, tableNamePattern));
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table, scope, nullable);
        checkParentConnection();
        // The scope is checked before the engine is called. Only bestRowTemporary (0),
        // bestRowTransaction (1) and bestRowSession (2) pass; 3 or -1 throws with UNKNOWN_SCOPE
        // and the rejected value.
        if ((DatabaseMetaData.bestRowTemporary != scope)
            && (DatabaseMetaData.bestRowTransaction != scope)
            && (DatabaseMetaData.bestRowSession != scope))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.UNKNOWN_SCOPE, m_warningListener, ExceptionType.DEFAULT, scope);
        }
        // The restrictions begin with the identifier type, so SPECIAL_COLUMNS serves both this
        // method and getVersionColumns. For example, scope bestRowSession with nullable false
        // gives 1, catalog, schema, table, 2, 0.
        return createMetaDataResult(
            MetadataSourceID.SPECIAL_COLUMNS,
            filters(BEST_ROW_ID, catalog, schema, table, String.valueOf(scope), nullable ? "1" : "0"));
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        // This method has no scope or nullable argument, so fixed values fill those positions:
        // bestRowTemporary as 0 and nullable as 1. The list is therefore 2, catalog, schema,
        // table, 0, 1.
        return createMetaDataResult(
            MetadataSourceID.SPECIAL_COLUMNS,
            filters(ROW_VERSION, catalog, schema, table, String.valueOf(DatabaseMetaData.bestRowTemporary), "1"));
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.PRIMARY_KEYS, filters(catalog, schema, table));
    }

    /**
     * FOREIGN_KEYS restrictions: primary key catalog, schema, table, then foreign key catalog,
     * schema, table.
     */
    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        // The named table goes into the foreign key positions and the primary key positions are
        // null. getExportedKeys does the reverse, and getCrossReference fills all six.
        return createMetaDataResult(MetadataSourceID.FOREIGN_KEYS, filters(null, null, null, catalog, schema, table));
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.FOREIGN_KEYS, filters(catalog, schema, table, null, null, null));
    }

    @Override
    public ResultSet getCrossReference(
        String parentCatalog,
        String parentSchema,
        String parentTable,
        String foreignCatalog,
        String foreignSchema,
        String foreignTable) throws SQLException
    {
        LogUtilities.logFunctionEntrance(
            m_logger, parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
        checkParentConnection();
        return createMetaDataResult(
            MetadataSourceID.FOREIGN_KEYS,
            filters(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable));
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkParentConnection();
        // The single restriction is the all-types value, passed as a decimal string.
        return createMetaDataResult(MetadataSourceID.TYPE_INFO, filters(ALL_TYPES));
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schema, table, unique, approximate);
        checkParentConnection();
        // The flags are single characters whose code is the value, not digits. unique true becomes
        // the character with code 0 and false the one with code 1, so the string has length 1 but
        // equals neither the digit 0 nor the digit 1. approximate maps the same way.
        return createMetaDataResult(
            MetadataSourceID.STATISTICS,
            filters(
                catalog,
                schema,
                table,
                String.valueOf((char) (unique ? 0 : 1)),
                String.valueOf((char) (approximate ? 0 : 1))));
    }

    /**
     * The types are passed as one comma-separated restriction, null for all types.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, typeNamePattern, types);
        checkParentConnection();
        // The int type codes are joined by hand, because String.join takes only strings: 2000 and
        // 2002 become 2000,2002. A null array gives a null restriction, and an empty array gives
        // an empty string.
        String typeList = null;
        if (null != types)
        {
            StringBuilder list = new StringBuilder();
            for (int type : types)
            {
                if (list.length() > 0)
                {
                    list.append(',');
                }
                list.append(type);
            }
            typeList = list.toString();
        }
        return createMetaDataResult(MetadataSourceID.UDT, filters(catalog, schemaPattern, typeNamePattern, typeList));
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, typeNamePattern);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.SUPERTYPES, filters(catalog, schemaPattern, typeNamePattern));
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern);
        checkParentConnection();
        return createMetaDataResult(MetadataSourceID.SUPERTABLES, filters(catalog, schemaPattern, tableNamePattern));
    }

    @Override
    public ResultSet getAttributes(
        String catalog,
        String schemaPattern,
        String typeNamePattern,
        String attributeNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, typeNamePattern, attributeNamePattern);
        checkParentConnection();
        return createMetaDataResult(
            MetadataSourceID.ATTRIBUTES,
            filters(catalog, schemaPattern, typeNamePattern, attributeNamePattern));
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, functionNamePattern);
        checkParentConnection();
        return createMetaDataResult(
            MetadataSourceID.FUNCTIONS_JDBC4,
            filters(catalog, schemaPattern, functionNamePattern));
    }

    @Override
    public ResultSet getFunctionColumns(
        String catalog,
        String schemaPattern,
        String functionNamePattern,
        String columnNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, functionNamePattern, columnNamePattern);
        checkParentConnection();
        return createMetaDataResult(
            MetadataSourceID.FUNCTION_COLUMNS_JDBC4,
            filters(catalog, schemaPattern, functionNamePattern, columnNamePattern));
    }

    @Override
    public ResultSet getPseudoColumns(
        String catalog,
        String schemaPattern,
        String tableNamePattern,
        String columnNamePattern) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, columnNamePattern);
        checkParentConnection();
        // Pseudo columns use the same four-restriction layout as getColumns but a different source
        // id.
        return createMetaDataResult(
            MetadataSourceID.PSEUDO_COLUMNS_JDBC41,
            filters(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * @return The restrictions as a modifiable list.
     */
    private static List<String> filters(String... values)
    {
        // Arrays.asList returns a fixed-size view of the arguments, so it is copied into an
        // ArrayList that can grow or shrink. With no arguments the result is an empty list, and
        // null arguments become null entries.
        return new ArrayList<String>(Arrays.asList(values));
    }

    /**
     * Reads a string property of the DSI connection.
     *
     * @param key
     *            The property id.
     * @return Its value, or null if the connection does not have it.
     */
    protected String getConnectionPropertyString(int key)
    {
        try
        {
            // Only ErrorException is caught, so both an absent property and a failed read give
            // null, which the public callers pass on unchanged.
            Variant value = m_parentConnection.getConnection().getProperty(key);
            return (null == value) ? null : value.getString();
        }
        catch (ErrorException e)
        {
            return null;
        }
    }

    /**
     * Reads a numeric property of the DSI connection.
     *
     * @param key
     *            The property id.
     * @return Its value, or 0 if the connection does not have it.
     */
    protected long getConnectionPropertyLong(int key)
    {
        try
        {
            // Unlike the string reader, this one catches every Exception, so a Variant that cannot
            // be read as a long also yields 0.
            Variant value = m_parentConnection.getConnection().getProperty(key);
            return (null == value) ? 0 : value.getLong();
        }
        catch (Exception e)
        {
            // No such property, or a value that is not numeric.
            return 0;
        }
    }

    /**
     * Reads a string property of the DSI driver.
     */
    private static String getDriverPropertyString(int key)
    {
        // Static because it uses only the process-wide driver singleton and no instance state. It
        // gives null when the singleton is null or the read throws ErrorException.
        IDriver driver = DSIDriverSingleton.getInstance();
        if (null == driver)
        {
            return null;
        }
        try
        {
            Variant value = driver.getProperty(key);
            return (null == value) ? null : value.getString();
        }
        catch (ErrorException e)
        {
            return null;
        }
    }

    @Override
    public int getDriverMajorVersion()
    {
        // DatabaseMetaData declares both driver version methods without throws SQLException, so
        // they cannot call checkParentConnection and answer even after close. They parse the same
        // property as getDriverVersion: 2.6.13 gives 2 here and 6 in the minor method.
        return getVersionPart(getDriverPropertyString(DRIVER_VERSION_PROPERTY), 0);
    }

    @Override
    public int getDriverMinorVersion()
    {
        return getVersionPart(getDriverPropertyString(DRIVER_VERSION_PROPERTY), 1);
    }

    /**
     * @return One dot-separated part of a version string, or 0 if it is not a number.
     */
    private static int getVersionPart(String version, int index)
    {
        if (null == version)
        {
            return 0;
        }
        // The dot is escaped because split takes a regex, and a bare dot would match every
        // character. Trimming the whole string and each part lets a padded text such as 12 . 3
        // parse as 12 and 3. An empty string splits into one empty part, which parseInt rejects,
        // so it gives 0, and so does a part like 6-beta.
        String[] parts = version.trim().split("\\.");
        try
        {
            return (index < parts.length) ? Integer.parseInt(parts[index].trim()) : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Lists the names of the bits set in a bitmask, comma-separated, in the order of the map.
     *
     * @param names
     *            Name by bit.
     * @param bitmask
     *            The bitmask.
     * @return The list.
     */
    protected static String createListFromMap(Map<Long, String> names, long bitmask)
    {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<Long, String> entry : names.entrySet())
        {
            // A key matches when it shares any bit with the bitmask; every key here is a single
            // bit, so this is a plain bit test. Bits in the mask with no map entry are ignored and
            // null names are skipped, so bit 40 alone gives an empty string with either map.
            if ((0 != (bitmask & entry.getKey())) && (null != entry.getValue()))
            {
                if (list.length() > 0)
                {
                    list.append(',');
                }
                list.append(entry.getValue());
            }
        }
        // There is no trailing comma, because the separator is added only before each name after
        // the first.
        return list.toString();
    }

    /**
     * @return Whether the DSI connection supports catalogs.
     */
    private boolean hasCatalogSupport() throws SQLException
    {
        try
        {
            // Nothing is cached, so each public call asks PropertyUtilities again. A DSI error is
            // not replaced by a default; it becomes SQLException for the public caller.
            return PropertyUtilities.hasCatalogSupport(m_parentConnection.getConnection());
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return Whether the DSI connection supports schemas.
     */
    private boolean hasSchemaSupport() throws SQLException
    {
        try
        {
            // Same pattern as hasCatalogSupport, for schemas; all five supportsSchemasIn answers
            // come through here.
            return PropertyUtilities.hasSchemaSupport(m_parentConnection.getConnection());
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return Whether the DSI connection supports stored procedures.
     */
    private boolean hasStoredProcedureSupport() throws SQLException
    {
        try
        {
            // Same pattern, for stored procedures; only supportsStoredProcedures uses it.
            return PropertyUtilities.hasStoredProcedureSupport(m_parentConnection.getConnection());
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return Whether the DSI connection is read-only.
     */
    private boolean isConnectionReadOnly() throws SQLException
    {
        try
        {
            // Same pattern, for read-only state; only isReadOnly uses it.
            return PropertyUtilities.isReadOnly(m_parentConnection.getConnection());
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
