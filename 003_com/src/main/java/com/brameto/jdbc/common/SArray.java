/*
 * Implements java.sql.Array on top of an IArray by reading every element through a result set that
 * the subclass builds in createResultSet. Each getArray form opens that result set, copies the
 * last column of each row into an Object[] and closes it again. Each getResultSet form instead
 * hands the open result set to the caller, who is then responsible for closing it. Both routes go
 * through elements, which refuses all work once free has cleared the IArray and rejects a negative
 * count. The base type name and code come from the metadata of that same last column.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * java.sql.Array over a DSI {@link IArray}.
 * <p>
 * The elements are read through the result set that {@link #createResultSet(long, int)} builds:
 * one row per element, the element value in the last column (a leading column, if any, holds the
 * element index).
 */
public abstract class SArray implements IJDBCArray
{
    /**
     * Element count asked for when the whole array (or the rest of it) is wanted; the DSI array
     * returns as many elements as it has.
     */
    private static final int ALL_ELEMENTS = Integer.MAX_VALUE;

    /**
     * The DSI array; null once the array has been freed.
     */
    private IArray m_dsiArray;

    /**
     * The DSI connection the array belongs to.
     */
    private final IConnection m_parentConnection;

    /**
     * The logger.
     */
    private final ILogger m_logger;

    /**
     * The warning listener of the object that created the array.
     */
    private final IWarningListener m_warningListener;

    /**
     * Constructor.
     *
     * @param dsiArray The DSI array.
     * @param parentConnection The DSI connection the array belongs to.
     * @param logger The logger.
     * @param warningListener The warning listener.
     */
    public SArray(IArray dsiArray, IConnection parentConnection, ILogger logger,
        IWarningListener warningListener)
    {
        // The references are stored as given; the IArray is the only one that changes later, when
        // free sets it to null.
        m_dsiArray = dsiArray;
        m_parentConnection = parentConnection;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    /**
     * Creates the result set over count elements starting at the 1-based index.
     *
     * @param index The 1-based index of the first element.
     * @param count The maximum number of elements.
     * @return The result set.
     * @throws SQLException On error.
     */
    protected abstract ResultSet createResultSet(long index, int count) throws SQLException;

    /**
     * {@inheritDoc}
     */
    @Override
    public IArray getDSIArray()
    {
        return m_dsiArray;
    }

    /**
     * @return The logger.
     */
    protected ILogger getLogger()
    {
        return m_logger;
    }

    /**
     * @return The DSI connection the array belongs to.
     */
    protected IConnection getParentConnection()
    {
        return m_parentConnection;
    }

    /**
     * @return The warning listener.
     */
    protected IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    @Override
    public String getBaseTypeName() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The type comes from the metadata of a result set over all elements, so a freed array
        // fails here too; the column count is used as the index because the value column is always
        // the last one.
        ResultSet rs = elements(1, ALL_ELEMENTS);
        try
        {
            ResultSetMetaData meta = rs.getMetaData();
            return meta.getColumnTypeName(meta.getColumnCount());
        }
        finally
        {
            // Closing in finally releases the result set even when reading the metadata throws.
            rs.close();
        }
    }

    @Override
    public int getBaseType() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Same route as getBaseTypeName, returning the java.sql.Types code of the value column
        // instead of its name.
        ResultSet rs = elements(1, ALL_ELEMENTS);
        try
        {
            ResultSetMetaData meta = rs.getMetaData();
            return meta.getColumnType(meta.getColumnCount());
        }
        finally
        {
            rs.close();
        }
    }

    @Override
    public Object getArray() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Index 1 with ALL_ELEMENTS reads every element; readElements stops when the rows run out,
        // so the large count never sizes anything.
        return readElements(1, ALL_ELEMENTS, null);
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, map);
        return readElements(1, ALL_ELEMENTS, map);
    }

    @Override
    public Object getArray(long index, int count) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, index, count);
        // Index and count go to the subclass as given and only a negative count is rejected here;
        // for index 3 and count 2 the result holds at most two values, starting with the third
        // element.
        return readElements(index, count, null);
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, index, count, map);
        return readElements(index, count, map);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The caller gets an open result set and must close it; no reference to it is kept here.
        return elements(1, ALL_ELEMENTS);
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, map);
        // The elements are not user-defined types, so the type map does not change them.
        return elements(1, ALL_ELEMENTS);
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, index, count);
        return elements(index, count);
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, index, count, map);
        // The map is only logged; the rows are the same as for getResultSet(index, count).
        return elements(index, count);
    }

    /**
     * Releases the DSI array. Any later call other than free() fails.
     */
    @Override
    public void free() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Dropping the reference is all freeing does; every later read fails in elements, and a
        // second free just sets null again.
        m_dsiArray = null;
    }

    /**
     * Creates the element result set after checking that the array has not been freed.
     */
    private ResultSet elements(long index, int count) throws SQLException
    {
        // A freed array is reported as an invalid statement action before createResultSet is
        // called with no IArray behind it.
        if (null == m_dsiArray)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.DEFAULT);
        }
        // A count of zero passes and yields no elements; only negative counts are refused, with
        // the count in the message.
        if (0 > count)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_PARAM_INDEX, m_warningListener, ExceptionType.DEFAULT, String.valueOf(count));
        }
        return createResultSet(index, count);
    }

    /**
     * Reads the element values into a Java array.
     */
    private Object[] readElements(long index, int count, Map<String, Class<?>> map) throws SQLException
    {
        ResultSet rs = elements(index, count);
        try
        {
            // The value sits in the last column whether or not the subclass puts an index column
            // before it.
            int valueColumn = rs.getMetaData().getColumnCount();
            List<Object> values = new ArrayList<Object>();
            // The size test stops at count even if the subclass returns more rows: for count 2 and
            // five rows, only the first two values are read.
            while (values.size() < count && rs.next())
            {
                // An empty map is treated like no map, so the plain getObject is used and no type
                // mapping is attempted.
                values.add((null == map || map.isEmpty()) ? rs.getObject(valueColumn) : rs.getObject(valueColumn, map));
            }
            // toArray returns an Object[], not an array of the base type; a result with no rows
            // gives a zero-length array.
            return values.toArray();
        }
        finally
        {
            rs.close();
        }
    }
}
