package com.brameto.jdbc.common;

import com.brameto.dsi.core.impl.DSIDriverSingleton;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.common.utilities.NameToIndexMap;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.jdbc.interfaces.IndexedJDBCDataSource;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.utilities.CursorPosition;
import com.brameto.utilities.FunctionID;
import com.brameto.utilities.JDBCVersion;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for a forward-only, read-only result set.
 * Scrolling and update methods are rejected here; derived classes supply the column getters.
 */
public abstract class BaseForwardResultSet<T extends IResultSetParent, R extends IResultSet>
        implements ResultSet, IndexedJDBCDataSource
{
    /**
     * Three-valued answer to "does the underlying set have rows after this one". UNKNOWN is used
     * whenever hasMoreRows is unsupported.
     */
    private enum HAS_MORE_ROWS
    {
        TRUE,
        FALSE,
        UNKNOWN
    };

    protected ILogger m_logger = null;

    /***
     * Flag for if the result set is open
     */
    protected boolean m_isOpen = true;

    /***
     * The SResultSetMetaData for this result set, set through setResultSetMetadata().
     */
    protected SResultSetMetaData m_resultMetaData = null;

    // This list of columns corresponding to the select (or similar) that this result set represents.
    protected List<? extends IColumn> m_resultSetColumns;

    /**
     * Starts BEFORE_FIRST and is only changed by updateCursorPosition.
     */
    private CursorPosition m_cursorPosition = CursorPosition.BEFORE_FIRST;

    /***
     * Warning listener for this result set.
     */
    protected SWarningListener m_warningListener =
            new SWarningListener(DSIDriverSingleton.getInstance().getMessageSource(), null);

    /***
     * Whether the last value read from this result set was null.
     */
    protected boolean m_wasLastValueNull = false;

    /***
     * Reference to the IResultSet implementation that this result set Wraps.
     */
    protected R m_resultSet = null;

    //***********************************************
    // Column index tracking
    private NameToIndexMap m_nameToIndexMap;

    /**
     * Only valid after column initialization. Before that it is 0, and checkIfValidColumnNumber
     * runs the initialization first for that reason.
     */
    private int m_numColumns;

    /**
     * Counts next() calls, including the failed one at the end. Zero means before the first row.
     */
    protected long m_currentRow = 0;
    //***********************************************

    //***********************************************
    /***
     * Flag tracking if we can call hasMoreRows on this result set.
     */
    private final boolean m_canCallHasMoreRows;
    //***********************************************

    /**
     * Parent statement.
     */
    protected T m_parentStatement = null;
    
    /***
     * storage variable for the jdbcVersion
     * */
    protected JDBCVersion m_jdbcVersion;

    /***
     * Maximum number of rows to return from query. "0" indicates no limit
     */
    protected final int m_maxRows;
    
    /**
     * Flag to only initialize the columns once.
     */
    private boolean m_columnInitializationStarted = false; 
    
    /**
     * The logger is assigned first, so failures later in the constructor are reported through it
     * by the catch block.
     */
    protected BaseForwardResultSet(T resultSetParent,
                                   R resultSet,
                                   ILogger logger) throws SQLException
    {
        try
        {
            // Log entrance to this function
            m_logger = logger;
            LogUtilities.logFunctionEntrance(m_logger, resultSetParent, resultSet, logger);

            // Class Initializations
            m_parentStatement = resultSetParent;
            m_resultSet = resultSet;

            // The locale is taken only when a parent exists. A result set with no parent keeps the
            // listener's default locale.
            if (null != m_parentStatement)
            {
                m_warningListener.setLocale(m_parentStatement.getJDBCConnection().getDSIConnection().getLocale());
            }

            // Determine max rows.
            if (m_parentStatement instanceof Statement)
            {
                m_maxRows = ((Statement)m_parentStatement).getMaxRows();
            }
            else
            {
                m_maxRows = 0;
            }

            //clear inherited warnings, set function to the type.
            m_warningListener.clearAndSetFunction(FunctionID.STATEMENT_EXECUTE);

            // With no underlying result set, hasMoreRows support is recorded as false. That makes
            // isLast() unsupported and keeps the cursor states UNKNOWN-based.
            if (null != m_resultSet)
            {
                // Register warning listener with the underlying result set
                m_resultSet.registerWarningListener(m_warningListener);

                // Support is sampled once. updateCursorPosition and isLast() both rely on this
                // fixed answer.
                m_canCallHasMoreRows = resultSet.supportsHasMoreRows();
            }
            else
            {
                m_canCallHasMoreRows = false;
            }
        }
        catch(Exception e)
        {
            // Every failure, including ones from the parent's connection lookup, is converted into
            // an SQLException carrying this listener's warnings.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean absolute(final int row) throws SQLException
    {
        // The positioning is done by repeated next() calls. Every rule of next() applies here too:
        // the max-rows cap, warning clearing, and cursor state transitions.
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger, row);

            // No access on closed ResultSet
            checkIfOpen();

            // The cursor can only move forward. If the passed in row number is positive and not behind
            // the current row, "next" is called until the cursor is sitting on the desired row.
            // A row number of zero or less, or one behind the current row, fails.

            // check if the row parameter is valid.
            if((0 >= row) || (row < m_currentRow))
            {
                // the result set is FORWARD_ONLY so it cannot navigate backwards with absolute()
                if(ResultSet.TYPE_FORWARD_ONLY == getType())
                {
                    // Invalid Forward-Only Action
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
                }
                else
                {
                    // Driver Not Capable of operation
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
                }
            }

            // Steadily march ahead until we reach the desired row
            while(m_currentRow < row)
            {
                // Early return when the rows run out. m_currentRow has still been incremented by
                // the failed next(), so a later absolute() with a smaller target will be rejected.
                if(!next())
                {
                    // there were no rows left for us to move over.
                    return false;
                }
            }

            // Return true only if the current row is not "after" the last row.
            return !isAfterLast();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void afterLast() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // check if the result set is ResultSet.TYPE_FORWARD_ONLY,
            if(ResultSet.TYPE_FORWARD_ONLY == getType())
            {
                // Invalid Forward-Only Action
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
            }
            else
            {
                // Driver Not Capable of operation
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void beforeFirst() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // check if the result set is ResultSet.TYPE_FORWARD_ONLY,
            if(ResultSet.TYPE_FORWARD_ONLY == getType())
            {
                // Invalid Forward-Only Action
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
            }
            else
            {
                // Driver Not Capable of operation
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void cancelRowUpdates() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Invalid Read-only Action, this "statement" is read-only, its underlying resultset may be updatable.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearWarnings() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Only this listener is cleared. Warnings already passed to a caller are not affected.
            m_warningListener.clear();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void close() throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntrance(m_logger);
        
        //Explicitly set this to false before closing the resultset
        //This lets us know before doing child class cleanup that the close method was previously called.
        m_isOpen = false;            

        if(null != m_resultSet)
        {
            // The underlying result set is closed before the parent is told. The field is nulled
            // so a second close() does not close it twice.
            m_resultSet.close();
            m_resultSet = null;
        }

        if(null != m_parentStatement)
        {
            // The parent is notified with this wrapper, then dropped. After close, getStatement
            // and getHoldability can no longer reach it; they fail the open check first anyway.
            m_parentStatement.onResultSetClosed(this);
            m_parentStatement = null;
        }

        if(null != m_resultMetaData)
        {
            m_resultMetaData = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteRow() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Invalid Read-only Action, this "statement" is read-only, its underlying resultset may be updatable.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int findColumn(final String columnName) throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

            // No access on closed ResultSet
            checkIfOpen();

            // Building the map on first lookup means no name-based getter or updater works until
            // metadata and columns can be read.
            initializeColumnsIfNeeded();

            // Any result of 0 or less is treated as "not found" and reported with the name that
            // was asked for. A valid result is the 1-based JDBC index.
            int columnIndex = m_nameToIndexMap.getIndex(columnName);

            if(columnIndex <= 0)
            {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_NAME, m_warningListener, ExceptionType.DEFAULT, columnName);
            }
            return columnIndex;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean first() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // check if the result set is ResultSet.TYPE_FORWARD_ONLY,
            if(ResultSet.TYPE_FORWARD_ONLY == getType())
            {
                // Invalid Forward-Only Action
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
            }
            else
            {
                // Driver Not Capable of operation
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    // ResultSet methods
    /**
     * {@inheritDoc}
     */
    public Array getArray(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getArray(index)
        return getArray(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getAsciiStream(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);
    
        // Allow method extension of getAsciiStream(index)
        return getAsciiStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getBigDecimal(index)
        return getBigDecimal(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal(final String columnName, final int scale) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObjOneLong(m_logger, columnName, scale);

        // Allow method extension of getBigDecimal(index, scale)
        return getBigDecimal(findColumn(columnName), scale);
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getBinaryStream(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getBinaryStream(index)
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public Blob getBlob(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getBlob(index)
        return getBlob(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public boolean getBoolean(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getBoolean(index)
        return getBoolean(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public byte getByte(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getByte(index)
        return getByte(findColumn(columnName));
    }

    /***
     * {@inheritDoc}
     */
    public byte[] getBytes(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getBytes(index)
        return getBytes(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public Reader getCharacterStream(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getCharacterStream(index)
        return getCharacterStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public Clob getClob(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getClob(index)
        return getClob(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public int getConcurrency() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Currently this driver is only readonly
            return ResultSet.CONCUR_READ_ONLY;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public String getCursorName() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Call the parent statement to get the correct ResultSet cursor name
            return m_parentStatement.getCursorName(this);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public Date getDate(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getDate(index)
        return getDate(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public Date getDate(final String columnName, final Calendar cal) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnName, cal);

        // Allow method extension of getDate(index, cal)
        return getDate(findColumn(columnName), cal);
    }

    /**
     * {@inheritDoc}.
     */
    public double getDouble(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getDouble(index)
        return getDouble(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public int getFetchDirection() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Supports only fetch forward
            return ResultSet.FETCH_FORWARD;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public int getFetchSize() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Delegates to the underlying result set, so the value reflects whatever setFetchSize
            // last passed down or the underlying default.
            return m_resultSet.getFetchSize();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public float getFloat(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getFloat(index)
        return getFloat(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public int getInt(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getInt(index)
        return getInt(findColumn(columnName));
    }

    /**
     * Gets the Logger object set on this ResultSet.
     * 
     * @return the Logger object.
     */
    public ILogger getLogger()
    {
        return m_logger;
    }

    /**
     * {@inheritDoc}.
     */
    public long getLong(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getLong(index)
        return getLong(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public abstract ResultSetMetaData getMetaData() throws SQLException;

    /**
     * {@inheritDoc}.
     */
    public Object getObject(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getObject(index)
        return getObject(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public Object getObject(final String columnName, final Map<String, Class<?>> map) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnName, map);

        // Allow method extension of getObject(index, map)
        return getObject(findColumn(columnName), map);
    }
    
    /**
     * {@inheritDoc}.
     */
    public <S> S getObject(int columnIndex, Class<S> type) throws SQLException
    {
        // This overload does not look at the index or type. It always throws a plain SQLException,
        // and skips logging and the open check.
        throw new SQLException("Not implemented in JDBC 4.0");
    }

    /**
     * {@inheritDoc}.
     */
    public Ref getRef(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getRef(index)
        return getRef(findColumn(columnName));
    }

    /***
     * Returns the list of the columns in this result set.
     * @return the columns set by initializeResultSetColumns(), or null if not yet initialized.
     */
    protected List<? extends IColumn> getResultSetColumns()
    {
        return m_resultSetColumns;
    }

    /***
     * Returns the resultSet metadata for this result set.
     * @return the metadata set by setResultSetMetadata(), or null if not set.
     */
    protected SResultSetMetaData getResultSetMetaData()
    {
        return m_resultMetaData;
    }

    /**
     * {@inheritDoc}.
     */
    public int getRow() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            //Check if beforeFirst or after last to return 0, else return the current row.
            if((CursorPosition.AFTER_LAST == m_cursorPosition
                    || CursorPosition.BEFORE_FIRST == m_cursorPosition))
            {
                return 0;
            }
            else
            {
                // The counter is a long but getRow returns an int. Row numbers above
                // Integer.MAX_VALUE wrap when narrowed.
                return (int) m_currentRow;
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /***
     * 
     * @return The row count as returned from the resultSet.getRowcount call.
     * @throws SQLException
     */
    public long getRowCount() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            
            //No access on closed ResultSet
            checkIfOpen();
            
            // Returns the underlying result set's count unchanged; the max-rows cap applied in
            // next() is not reflected here.
            return m_resultSet.getRowCount();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
    
    /**
     * {@inheritDoc}.
     */
    public short getShort(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getShort(index)
        return getShort(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public Statement getStatement() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // A parent that is not a java.sql.Statement yields null, matching the constructor's
            // max-rows rule.
            if(!(m_parentStatement instanceof Statement))
            {
                return null;
            }

            return (Statement)m_parentStatement;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public String getString(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getString(index)
        return getString(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public Time getTime(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getTime(index)
        return getTime(findColumn(columnName));
    }

    /***
     * {@inheritDoc}.
     */
    public Time getTime(final String columnName, final Calendar cal) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnName, cal);

        // Allow method extension of getTime(index, cal)
        return getTime(findColumn(columnName), cal);
    }

    /**
     * {@inheritDoc}.
     */
    public Timestamp getTimestamp(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getTimestamp(index)
        return getTimestamp(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public Timestamp getTimestamp(final String columnName, final Calendar cal) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceTwoObj(m_logger, columnName, cal);

        // Allow method extension of getTimestamp(index, cal)
        return getTimestamp(findColumn(columnName), cal);
    }

    /**
     * {@inheritDoc}.
     */
    public int getType() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Always return ResultSet.TYPE_FORWARD_ONLY
            return ResultSet.TYPE_FORWARD_ONLY;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public InputStream getUnicodeStream(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getUnicodeStream(index)
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public URL getURL(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of getURL(index)
        return getURL(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public SQLWarning getWarnings() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            return m_warningListener.getSQLWarnings();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Exposes the warning listener for this result set.
     * 
     * @return the SWarningListener for this result set.
     */
    @Override
    public SWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * {@inheritDoc}.
     */
    public void insertRow() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Invalid Read-only Action, this "statement" is read-only, its underlying resultset may be updatable.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean isAfterLast() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            //Check to see if the cursor is after the last.
            return CursorPosition.AFTER_LAST == m_cursorPosition;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean isBeforeFirst() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();
            
            //Check to see if the cursor is before the first.
            return CursorPosition.BEFORE_FIRST == m_cursorPosition;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean isFirst() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            //See if the current cursor is at first or at first and at last.
            return CursorPosition.AT_FIRST == m_cursorPosition
                    || CursorPosition.AT_FIRST_AT_LAST == m_cursorPosition;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean isLast() throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntrance(m_logger);

        // No access on closed ResultSet
        checkIfOpen();

        //If this resultSet cannot call hasMoreRows then this function is not implemented
        if(!m_canCallHasMoreRows)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }

        //Check for at last or at first at last
        return CursorPosition.AT_LAST == m_cursorPosition
                || CursorPosition.AT_FIRST_AT_LAST == m_cursorPosition;
    }

    /**
     * {@inheritDoc}.
     */
    public boolean last() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // check if the result set is ResultSet.TYPE_FORWARD_ONLY
            if(ResultSet.TYPE_FORWARD_ONLY == getType())
            {
                // Invalid Forward-Only Action
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
            }
            else
            {
                // Driver Not Capable of operation
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void moveToCurrentRow() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Invalid Read-only Action, this "statement" is read-only, its underlying resultset may be updatable.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void moveToInsertRow() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Invalid Read-only Action, this "statement" is read-only, its underlying resultset may be updatable.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean next() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // A wrapper built with no underlying result set behaves as empty. The cursor state is
            // not touched, so it stays BEFORE_FIRST rather than becoming AFTER_LAST.
            if (null == m_resultSet)
            {
                // No underlying result set, so there are no rows
                return false;
            }

            // Check that we have not exceeded max rows and advance the cursor
            boolean moveSuccess = isBelowRowLimit() && m_resultSet.moveToNextRow();

            // Update the current row cursor position (before after first etc...)
            updateCursorPosition(moveSuccess);

            // Increment row count
            m_currentRow++;
            
            // Warnings are scoped to the current row, so moving always discards warnings raised
            // while reading the previous row.
            m_warningListener.clear();

            return moveSuccess;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean previous() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // check if the result set is ResultSet.TYPE_FORWARD_ONLY
            if(ResultSet.TYPE_FORWARD_ONLY == getType())
            {
                // Invalid Forward-Only Action
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
            }
            else
            {
                // Driver Not Capable of operation
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void refreshRow() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean relative(final int rows) throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // check if the result set is ResultSet.TYPE_FORWARD_ONLY
            if(getType() == ResultSet.TYPE_FORWARD_ONLY)
            {
                // Invalid Forward-Only Action
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
            }
            else
            {
                // Driver Not Capable of operation
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean rowDeleted() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Off-row positions answer false without consulting the underlying set. Otherwise the
            // underlying rowDeleted is asked about the current row. The same rule applies to
            // rowInserted and rowUpdated below.
            if (
                    CursorPosition.BEFORE_FIRST == m_cursorPosition
                    || CursorPosition.AFTER_LAST == m_cursorPosition
                    )
            {
                return false;
            }

            return m_resultSet.rowDeleted();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean rowInserted() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            if (
                    CursorPosition.BEFORE_FIRST == m_cursorPosition
                    || CursorPosition.AFTER_LAST == m_cursorPosition
                    )
            {
                return false;
            }

            return m_resultSet.rowInserted();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public boolean rowUpdated() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            if (
                    CursorPosition.BEFORE_FIRST == m_cursorPosition
                    || CursorPosition.AFTER_LAST == m_cursorPosition
                    )
            {
                return false;
            }

            return m_resultSet.rowUpdated();
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void setFetchDirection(final int direction) throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger, direction);

            // No access on closed ResultSet
            checkIfOpen();

            // The three JDBC direction constants are accepted as arguments, but on a forward-only
            // set only FETCH_FORWARD passes. The other two raise a forward-only error, while
            // unknown values raise an unknown-direction error instead.
            switch(direction)
            {
                case ResultSet.FETCH_FORWARD:
                case ResultSet.FETCH_REVERSE:
                case ResultSet.FETCH_UNKNOWN:
                    {
                        // check if this result set is ResultSet.TYPE_FORWARD_ONLY
                        if(ResultSet.TYPE_FORWARD_ONLY == this.getType() && ResultSet.FETCH_FORWARD != direction)
                        {
                        	throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FORWARDONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
                        }
                        break;
                    }
                default:
                    {
                        // Not known fetch direction, throws exception.
                        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.UNKNOWN_FETCH_DIRECTION, m_warningListener, ExceptionType.DEFAULT, String.valueOf(direction));
                    }
            }
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void setFetchSize(final int rows) throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger, rows);

            // No access on closed ResultSet
            checkIfOpen();

            // Zero is accepted and passed on. The error message reports the allowed range as 0 to
            // Integer.MAX_VALUE.
            if(rows < 0)
            {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_FETCH_SIZE, m_warningListener, ExceptionType.DEFAULT, String.valueOf(rows), String.valueOf(0), String.valueOf(Integer.MAX_VALUE));
            }
            
            // Pass the fetch size on to the underlying result set
            m_resultSet.setFetchSize(rows);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Validates the column index and then rejects the update, since this result set is read-only.
     * @param columnIndex the column index.
     * @throws SQLException
     */
    private void onUpdateMethodCalled(int columnIndex) throws SQLException
    {
        // No access on closed ResultSet
        checkIfOpen();

        // Check valid column index
        checkIfValidColumnNumber(columnIndex);

        // Invalid Read-only Action, this "statement" is read-only, its underlying resultset may be updatable.
        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateArray(final int columnIndex, final Array columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateArray(final String columnName, final Array columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateArray(index)
        updateArray(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateAsciiStream(final int columnIndex, final InputStream columnValue, final int length)
            throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateAsciiStream(final String columnName, final InputStream columnValue, final int length)
            throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateAsciiStream(index)
        updateAsciiStream(findColumn(columnName), columnValue, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBigDecimal(final int columnIndex, final BigDecimal columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBigDecimal(final String columnName, final BigDecimal columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateBigDecimal(index)
        updateBigDecimal(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBinaryStream(final int columnIndex, final InputStream columnValue, final int length)
            throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBinaryStream(final String columnName, final InputStream columnValue, final int length)
            throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateBinaryStream(index)
        updateBinaryStream(findColumn(columnName), columnValue, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBlob(final int columnIndex, final Blob columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBlob(final String columnName, final Blob columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateBlob(index)
        updateBlob(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBoolean(final int columnIndex, final boolean columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBoolean(final String columnName, final boolean columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateBoolean(index)
        updateBoolean(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateByte(final int columnIndex, final byte columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateByte(final String columnName, final byte columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateByte(index)
        updateByte(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBytes(final int columnIndex, final byte[] columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBytes(final String columnName, final byte[] columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateBytes(index)
        updateBytes(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateCharacterStream(final int columnIndex, final Reader columnValue, final int length)
            throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateCharacterStream(final String columnName, final Reader columnValue, final int length)
            throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateCharacterStream(index)
        updateCharacterStream(findColumn(columnName), columnValue, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateClob(final int columnIndex, final Clob columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateClob(final String columnName, final Clob columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateClob(index)
        updateClob(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateDate(final int columnIndex, final Date columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateDate(final String columnName, final Date columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateDate(index)
        updateDate(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateDouble(final int columnIndex, final double columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateDouble(final String columnName, final double columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateDouble(index)
        updateDouble(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateFloat(final int columnIndex, final float columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateFloat(final String columnName, final float columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateFloat(index)
        updateFloat(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateInt(final int columnIndex, final int columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateInt(final String columnName, final int columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateInt(index)
        updateInt(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateLong(final int columnIndex, final long columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateLong(final String columnName, final long columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateLong(index)
        updateLong(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNull(final int columnIndex) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNull(final String columnName) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateNull(index)
        updateNull(findColumn(columnName));
    }

    /**
     * {@inheritDoc}.
     */
    public void updateObject(final int columnIndex, final Object columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateObject(final int columnIndex, final Object columnValue, final int scale) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateObject(final String columnName, final Object columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateObject(index)
        updateObject(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateObject(final String columnName, final Object columnValue, final int scale) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateObject(index, scale)
        updateObject(findColumn(columnName), columnValue, scale);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateRef(final int columnIndex, final Ref columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateRef(final String columnName, final Ref columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateRef(index)
        updateRef(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateRow() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Invalid Read-only Action, this "statement" is read-only, its underlying resultset may be updatable.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_READONLY_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void updateShort(final int columnIndex, final short columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateShort(final String columnName, final short columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateShort(index)
        updateShort(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateString(final int columnIndex, final String columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateString(final String columnName, final String columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateString(index)
        updateString(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateTime(final int columnIndex, final Time columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateTime(final String columnName, final Time columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateTime(index)
        updateTime(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateTimestamp(final int columnIndex, final Timestamp columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateTimestamp(final String columnName, final Timestamp columnValue) throws SQLException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnName);

        // Allow method extension of updateTimestamp(index)
        updateTimestamp(findColumn(columnName), columnValue);
    }

    /**
     * {@inheritDoc}.
     */
    public boolean wasNull() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(m_logger);

            // No access on closed ResultSet
            checkIfOpen();

            // Reports the flag left by the most recent column read. Subclass getters are
            // responsible for setting it.
            return m_wasLastValueNull;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }

    }

    /******************************
     * JDBC 4.0 methods.
     ******************************/
    
    /**
     * {@inheritDoc}.
     */
    public int getHoldability() throws SQLException
    {
        try
        {
            // Log entrance to this function
            LogUtilities.logFunctionEntrance(getLogger());

            // No access on closed resultSet
            checkIfOpen();

            // The holdability comes from the parent connection.
            return SConnection.getHoldability(m_parentStatement.getJDBCConnection().getDSIConnection(), m_warningListener);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * {@inheritDoc}.
     */
    public Reader getNCharacterStream(final String columnLabel) throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // Allow method extension of getNCharacterStream(index)
        return getNCharacterStream(findColumn(columnLabel));
    }

    /**
     * {@inheritDoc}.
     */
    public NClob getNClob(final String columnLabel) throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // Allow method extension of getNClob(index)
        return getNClob(findColumn(columnLabel));
    }

    /**
     * {@inheritDoc}.
     */
    public String getNString(final String columnLabel) throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // Allow method extension of getNString(index)
        return getNString(findColumn(columnLabel));
    }

    /**
     * {@inheritDoc}.
     */
    public RowId getRowId(final String columnLabel) throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // Allow method extension of getRowId(index)
        return getRowId(findColumn(columnLabel));
    }

    /**
     * {@inheritDoc}.
     */
    public SQLXML getSQLXML(final String columnLabel) throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // Allow method extension of getSQLXML(index)
        return getSQLXML(findColumn(columnLabel));
    }

    /**
     * {@inheritDoc}. Note: This does not throw an exception.
     */
    public boolean isClosed() throws SQLException
    {
        // Unlike other accessors, this does not throw on a closed result set, as JDBC requires.
        return !m_isOpen;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    /**
     * {@inheritDoc}
     */
    public <S> S unwrap(Class<S> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateAsciiStream(final int columnIndex, final InputStream x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateAsciiStream(final int columnIndex, final InputStream x, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateAsciiStream(final String columnLabel, final InputStream x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnLabel);

        updateAsciiStream(findColumn(columnLabel), x);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateAsciiStream(final String columnLabel, final InputStream x, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnLabel);

        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBinaryStream(final int columnIndex, final InputStream x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBinaryStream(final int columnIndex, final InputStream x, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBinaryStream(final String columnLabel, final InputStream x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnLabel);

        // Allow method extension of updateBinaryStream(index)
        updateBinaryStream(findColumn(columnLabel), x);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBinaryStream(final String columnLabel, final InputStream x, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnLabel);

        // Allow method extension of updateBinaryStream(index, length)
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBlob(final int columnIndex, final InputStream inputStream)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBlob(final int columnIndex, final InputStream inputStream, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBlob(final String columnLabel, final InputStream inputStream)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // Allow method extension of updateBlob(index)
        updateBlob(findColumn(columnLabel), inputStream);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateBlob(final String columnLabel, final InputStream inputStream, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // Allow method extension of updateBlob(index)
        updateBlob(findColumn(columnLabel), inputStream, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateCharacterStream(final int columnIndex, final Reader x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateCharacterStream(final int columnIndex, final Reader x, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateCharacterStream(final String columnLabel, final Reader reader)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnLabel);

        // allow method extension of updateCharacterStream(index)
        updateCharacterStream(findColumn(columnLabel), reader);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateCharacterStream(final String columnLabel, final Reader reader, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(m_logger, columnLabel);

        // allow method extension of updateCharacterStream(index, length)
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateClob(final int columnIndex, final Reader reader)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // do process
        onUpdateMethodCalled(columnIndex);

    }

    /**
     * {@inheritDoc}.
     */
    public void updateClob(final int columnIndex, final Reader reader, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateClob(final String columnLabel, final Reader reader)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // allow method extension of updateClob(index)
        updateClob(findColumn(columnLabel), reader);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateClob(final String columnLabel, final Reader reader, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // allow method extension of updateClob(index, length)
        updateClob(findColumn(columnLabel), reader, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNCharacterStream(final int columnIndex, final Reader x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNCharacterStream(final int columnIndex, final Reader x, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNCharacterStream(final String columnLabel, final Reader reader)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // allow method extension of updateNCharacterStream(index)
        updateNCharacterStream(findColumn(columnLabel), reader);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNCharacterStream(final String columnLabel, final Reader reader, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);

        // allow method extension of updateNCharacterStream(index, length)
        updateNCharacterStream(findColumn(columnLabel), reader, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNClob(final int columnIndex, final NClob nClob)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNClob(final int columnIndex, final Reader reader)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNClob(final int columnIndex, final Reader reader, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNClob(final String columnLabel, final NClob nClob)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // allow method extension of updateNClob(index)
        updateNClob(findColumn(columnLabel), nClob);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNClob(final String columnLabel, final Reader reader)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // allow method extension of updateNClob(index)
        updateNClob(findColumn(columnLabel), reader);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNClob(final String columnLabel, final Reader reader, final long length)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // allow method extension of updateNClob(index, length)
        updateNClob(findColumn(columnLabel), reader, length);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNString(final int columnIndex, final String nString)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateNString(final String columnLabel, final String nString)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // allow method extension of updateNString(index)
        updateNString(findColumn(columnLabel), nString);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateRowId(final int columnIndex, final RowId x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateRowId(final String columnLabel, final RowId x)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // allow method extension of updateRowId(index)
        updateRowId(findColumn(columnLabel), x);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateSQLXML(final int columnIndex, final SQLXML xmlObject)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // do process
        onUpdateMethodCalled(columnIndex);
    }

    /**
     * {@inheritDoc}.
     */
    public void updateSQLXML(final String columnLabel, final SQLXML xmlObject)
            throws SQLException, SQLFeatureNotSupportedException
    {
        // Log entrance to this function
        LogUtilities.logFunctionEntranceOneObj(getLogger(), columnLabel);
        
        // allow method extension of updateSQLXML(index)
        updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    // end of JDBC 4.0 methods
    /**********************************/

    /****************************************************************
     *
     * Additional Utility Methods
     *
     ***************************************************************/

    /**
     * Loads the select columns from the underlying result set.
     * 
     * This method should be called after the result set has been given.
     * @throws ErrorException 
     * */
    protected void initializeResultSetColumns()
            throws ErrorException, SQLException
    {
        // Requires m_resultSet to be set. Must run before the first column initialization, because
        // the name map is built from this list.
        m_resultSetColumns = m_resultSet.getSelectColumns();
    }

    /***
     * Sets the result set metadata wrapper for this result set.
     */
    protected void setResultSetMetadata(SResultSetMetaData resultMetaData)
    {
        m_resultMetaData = resultMetaData;
    }

    /**
     * Initializes the column count and the column name map once.
     * @throws SQLException 
     */
    public final void initializeColumnsIfNeeded() throws SQLException
    {
        if (!m_columnInitializationStarted)
        {
            m_columnInitializationStarted = true;
            
            // Starts as true, so any exception, including unchecked ones, leaves the flag reset.
            // The next caller will then retry initialization instead of using a half-built name
            // map or a zero column count.
            boolean exceptionThrown = true;
            try 
            {
                initializeColumnNameMap();
                exceptionThrown = false;
            }
            finally
            {
                // Allow a later retry if initialization failed
                if (exceptionThrown)
                {
                    // Only reset on failure. After a success, initialization never runs again for
                    // this result set.
                    m_columnInitializationStarted = false;
                }
            }
        }
    }
    
    /***
     * Creates a map that will allow the retrieval of an index of a column name provided,
     * and records the number of columns.
     * @throws SQLException 
     * */
    protected void initializeColumnNameMap() throws SQLException
    {
        if (null == m_nameToIndexMap)
        {
            // The column count comes from getMetaData(), which a subclass supplies. Name lookup,
            // however, uses m_resultSetColumns. Both must describe the same columns, and
            // initializeResultSetColumns() must already have run, or the map is built from a null
            // list.
            m_numColumns = getMetaData().getColumnCount();

            //mark the data of every column as needed
            if (null != m_resultSet)
            {
                // Marks columns 0 to count - 1 as needed, so the underlying set uses 0-based
                // indexes here. JDBC callers use 1-based indexes everywhere else in this class.
                for (int i = 0; i < m_numColumns; ++i)
                {
                    m_resultSet.setDataNeeded(i, true);
                }
            }

            // Column lookup goes through IColumn.getName(), so findColumn matches against these
            // names.
            m_nameToIndexMap = 
                    new NameToIndexMap(m_resultSetColumns, new NameToIndexMap.NameGetter<IColumn>()
                    {
                        public String getName(IColumn column)
                        {
                            return column.getName();
                        }
                    });
        }
    }

    /**
     * Check if the current resultSet has been closed.
     * @throws SQLException 
     */
    protected void checkIfOpen() throws SQLException
    {
        // Goes through isClosed() rather than the field, so a subclass override of isClosed() also
        // controls every access check in this class.
        if (isClosed())
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULTSET_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
    }
    
    /**
     * Check to see if this is a valid columnIndex based off the metaData available for this result set.
     * @param columnIndex
     * @throws SQLException
     */
    protected void checkIfValidColumnNumber(int columnIndex) throws SQLException
    {
        initializeColumnsIfNeeded();

        // Make sure it is a valid column number
        if(1 > columnIndex || m_numColumns < columnIndex)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_INDEX, m_warningListener, ExceptionType.DEFAULT, String.valueOf(columnIndex));
        }
    }

    /***
     * Checks if the current row number is valid. This method should be used to check if its
     * valid to call any get method on this result set.
     * @throws SQLException
     * */
    protected void checkIfValidRowNumber() throws SQLException
    {
        // Determine if the row is in a valid state.
        if(0 == m_currentRow)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CURSOR_BEFORE_FIRST_ROW, m_warningListener, ExceptionType.DEFAULT);
        }

        //Check if the cursor is after the last row.
        if(CursorPosition.AFTER_LAST == m_cursorPosition)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CURSOR_AFTER_LAST_ROW, m_warningListener, ExceptionType.DEFAULT);
        }
    }

    /***
     * Closes the current open stream in this result set.
     * This is an abstract method so all implementations of a forward only cursor have to implement this.
     * @throws SQLException
     */
    protected abstract void closeCurrentStream() throws SQLException;

    /***
     * Close the result set upon calling the garbage collection.
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Reaching close() from finalization also notifies the parent statement, if it is still
        // set.
        close();
    }
    
    /**
     * Moves the cursor position state after a call to next().
     * @param moveSuccess whether the underlying result set moved to a new row.
     * @throws SQLException
     * @throws ErrorException
     */
    private void updateCursorPosition(boolean moveSuccess) throws SQLException, ErrorException
    {
        //Result of if the row has more rows or not.
        HAS_MORE_ROWS hasMoreRows = null;

        //If the move failed, the cursor is after the last row.
        if(!moveSuccess)
        {
            m_cursorPosition = CursorPosition.AFTER_LAST;
            return;
        }

        //Determine if we can call has more rows, if we can get the results.
        if(m_canCallHasMoreRows)
        {
            if(m_resultSet.hasMoreRows())
            {
                hasMoreRows = HAS_MORE_ROWS.TRUE;
            }
            else
            {
                hasMoreRows = HAS_MORE_ROWS.FALSE;
            }
        }
        else
        {
            hasMoreRows = HAS_MORE_ROWS.UNKNOWN;
        }

        //Process the state and move to the appropriate position
        switch(m_cursorPosition)
        {
            //We were just before the first and we have been moved
            case BEFORE_FIRST:
            {
                //Unless we know there are no more rows, we are at the first.
                if(HAS_MORE_ROWS.FALSE != hasMoreRows)
                {
                    m_cursorPosition = CursorPosition.AT_FIRST;
                }
                else //We know for sure the resultSet has one row.
                {
                    // Only reached when hasMoreRows answered false on the first row, which means
                    // exactly one row. isFirst() and isLast() then both return true.
                    m_cursorPosition = CursorPosition.AT_FIRST_AT_LAST;
                }
                break;
            }

            //We were at the first and are about to be at either during or last.
            case AT_FIRST:
            {
                //If there are more rows then the upcoming row is during
                if(HAS_MORE_ROWS.TRUE == hasMoreRows)
                {
                    m_cursorPosition = CursorPosition.DURING;
                }
                else //This has to be the last since there are no more rows left!
                {
                    if(HAS_MORE_ROWS.FALSE == hasMoreRows)
                    {
                        m_cursorPosition = CursorPosition.AT_LAST;
                    }
                    else //It was unknown whether or not there were going to be more rows. (Has to be unknown since hasMoreRows is neither with more rows or not)
                    {
                        m_cursorPosition = CursorPosition.UNKNOWN;
                    }
                }
                break;
            }

            //We are in the unknown state and need to determine if we are at the last or still during.
            //We don't want to transition to at first because that means the cursor has moved.
            case UNKNOWN:
            // UNKNOWN and DURING share this case. Once the cursor leaves AT_FIRST without
            // hasMoreRows support, it stays UNKNOWN until a failed move makes it AFTER_LAST. With
            // support, it stays DURING until hasMoreRows answers false.
            case DURING:
            {
                //If there are no more rows then we are now at the last!
                if(HAS_MORE_ROWS.FALSE == hasMoreRows)
                {
                    m_cursorPosition = CursorPosition.AT_LAST;
                }
                //Else we are still during because there are rows after this new one.
                //or we are still unknown because the result set does not implement hasMoreRows.
                break;
            }

            //We were at the last or first at last and moved one more time. (this shouldn't be happening.)
            case AT_LAST:
            // A successful move from a position already known to be last is only accepted if the
            // underlying set now reports no further rows. A TRUE answer contradicts the earlier
            // FALSE and is raised as an invalid transition.
            case AT_FIRST_AT_LAST:
            {
                //More rows after the last one is an invalid transition.
                if(HAS_MORE_ROWS.TRUE == hasMoreRows)
                {
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_CURSOR_TRANSITION, m_warningListener, ExceptionType.DEFAULT);
                }

                //Otherwise, we have caught the move to last and one more and should be after last.
                m_cursorPosition = CursorPosition.AFTER_LAST;
                break;
            }

            //With all of the logic above, the cursor shouldn't be fetching more rows with 
            //next() if its already after the last row.
            case AFTER_LAST:
            {
                // do nothing
                break;
            }

            //Any other state is an invalid transition.
            default:
            {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_CURSOR_TRANSITION, m_warningListener, ExceptionType.DEFAULT, m_cursorPosition.toString());
            }
        }
    }

    /**
     * Gets the DSI connection of the parent statement.
     * @return the parent IConnection.
     * @throws SQLException
     */
    protected IConnection getParentConnection() throws SQLException
    {
        // Needs the parent statement; after close() the parent has been dropped.
        return m_parentStatement.getJDBCConnection().getDSIConnection();
    }
    
    /**
     * Check if the number of rows is still below the maximum 
     * number of rows allowed to be returned from the query.
     * @return true if we have not yet fetched the max number of rows or max rows is not set, false otherwise.
     */
    private boolean isBelowRowLimit()
    {
        return (0 == m_maxRows)
                || (m_currentRow < m_maxRows);
    }
}
