/*
 * Adds JDBC update, insert and delete support on top of the forward-only result set. Column edits
 * are staged in memory and then written to the DSI result set in one pass. Each updateXXX call
 * runs the common checks, then either wraps the value in a DataWrapper tagged with a SQL type or
 * records a PendingStream, replacing whatever was staged for that column before. updateRow and
 * insertRow open a row edit on the updatable DSI result set, push the staged values through
 * per-column converting data sinks that are built on first use, and then finish or cancel the
 * edit; the staging is cleared whether they succeed or fail. Every cursor move first refuses to
 * run on the insert row and then drops pending edits; the insert row is entered by moveToInsertRow
 * and left by moveToCurrentRow.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.utilities.ConnPropertyKey;
import com.brameto.dsi.core.utilities.impl.future.ConvertingJDBCDataSink;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.brameto.dsi.dataengine.interfaces.future.IUpdatableResultSet;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Updatable forward-only result set over a classic DSI result set.
 * <p>
 * updateXXX calls stage the new column values (m_updateValues, one DataWrapper per column, or a
 * pending stream); updateRow and insertRow write them to the DSI result set through its data
 * sinks, which convert them to the column types. The DSI result set must be an
 * {@link IUpdatableResultSet}, and the connection's update support bits (property 1001) must allow
 * the operation.
 */
public abstract class SUpdatableForwardResultSet extends SForwardResultSet
{
    /**
     * The kinds of stream a column update can carry.
     */
    private enum StreamKind
    {
        /**
         * Each kind selects one pair of sink setters in writeStream, the sized one when a length
         * was given. ASCII, BINARY and BLOB streams are cast to InputStream there, and the other
         * kinds are cast to Reader.
         */
        ASCII, BINARY, CHARACTER, NCHARACTER, BLOB, CLOB, NCLOB
    }

    /**
     * A stream given to an updateXXXStream call, written when the row is.
     */
    private static final class PendingStream
    {
        /**
         * The update methods always pair a kind with the matching stream class, which is what
         * makes the casts in writeStream succeed.
         */
        final StreamKind m_kind;
        final Object m_stream;
        /** -1 when no length was given. */
        final long m_length;

        /**
         * Any negative length means unsized at write time. The int-length JDBC overloads widen
         * their argument into this field, so a negative int also counts as no length.
         */
        PendingStream(StreamKind kind, Object stream, long length)
        {
            m_kind = kind;
            m_stream = stream;
            m_length = length;
        }
    }

    /**
     * Staged column values, indexed by 0-based column; null means the column is not updated.
     */
    protected List<DataWrapper> m_updateValues;

    /**
     * Whether any column value has been staged since the last write or cancel.
     */
    protected boolean m_hasUpdateValues = false;

    /**
     * Staged streams, keyed by 1-based column.
     */
    private final Map<Integer, PendingStream> m_updateStreams = new HashMap<Integer, PendingStream>();

    /**
     * The DSI result set as updatable one; null if it cannot be updated.
     */
    private final IUpdatableResultSet m_updatableResultSet;

    /**
     * The columns of the DSI result set (empty without one).
     */
    private final List<? extends IColumn> m_dsiColumns;

    /**
     * Data sinks of the columns, built on first write.
     */
    private IJDBCDataSink[] m_dataSinks = null;

    /**
     * Fixed at construction from the connection's update support bitmask. All three stay false
     * when the DSI result set is not updatable or there is no parent. That is why updateRow,
     * deleteRow and insertRow can use m_updatableResultSet once their support check has passed
     * (insertRow through moveToInsertRow).
     */
    private final boolean m_supportsInsert;
    private final boolean m_supportsUpdate;
    private final boolean m_supportsDelete;

    /**
     * Whether the cursor is on the insert row.
     */
    private boolean m_onInsertRow = false;

    /**
     * Constructor.
     *
     * @param resultSetParent The parent statement.
     * @param dsiResultSet The DSI result set.
     * @param logger The logger.
     * @throws SQLException On error.
     */
    public SUpdatableForwardResultSet(IResultSetParent resultSetParent, IResultSet dsiResultSet, ILogger logger)
        throws SQLException
    {
        super(resultSetParent, dsiResultSet, logger);

        try
        {
            // Without a DSI result set the column list is empty, so the staging list below gets
            // zero slots.
            m_dsiColumns = (null == dsiResultSet)
                ? Collections.<IColumn>emptyList()
                : dsiResultSet.getSelectColumns();
            int columnCount = m_dsiColumns.size();
            // One null slot per column, so set(columnIndex - 1, ...) in the staging methods
            // replaces a slot and never grows the list. nCopies returns an immutable list, so it
            // is copied into an ArrayList that can be written to.
            m_updateValues = new ArrayList<DataWrapper>(Collections.nCopies(columnCount, (DataWrapper) null));

            // A DSI result set that lacks the updatable interface stays readable but gets null
            // here, which leaves every update operation unsupported.
            m_updatableResultSet = (dsiResultSet instanceof IUpdatableResultSet)
                ? (IUpdatableResultSet) dsiResultSet
                : null;

            // Without a parent there is no connection to ask, so all operations stay unsupported
            // even for an updatable DSI result set.
            if (null != m_updatableResultSet && null != resultSetParent)
            {
                // Bitmask of the update operations the connection supports: 1 delete, 2 insert,
                // 4 update.
                final long updateSupport = resultSetParent
                    .getJDBCConnection()
                    .getDSIConnection()
                    .getProperty(ConnPropertyKey.RESULT_SET_UPDATE_SUPPORT)
                    .getLong();

                // For a mask of 6 (binary 110), insert and update are on and delete is off. Bits
                // above the lowest three are ignored.
                m_supportsInsert = (updateSupport & 2L) != 0;
                m_supportsUpdate = (updateSupport & 4L) != 0;
                m_supportsDelete = (updateSupport & 1L) != 0;
            }
            else
            {
                m_supportsInsert = false;
                m_supportsUpdate = false;
                m_supportsDelete = false;
            }
        }
        catch (Exception e)
        {
            // Every exception from the reads above, runtime ones included, leaves the constructor
            // as a SQLException.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    protected final boolean supportsInsert()
    {
        return m_supportsInsert;
    }

    protected final boolean supportsUpdate()
    {
        return m_supportsUpdate;
    }

    protected final boolean supportsDelete()
    {
        return m_supportsDelete;
    }

    /**
     * moveToInsertRow is the only caller that can set the insert row flag, so being on the insert
     * row already implies that insert support passed this check.
     */
    protected final void checkInsertSupported() throws SQLException
    {
        if (!m_supportsInsert)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULT_INSERT_NOT_SUPPORTED,
                m_warningListener, ExceptionType.DEFAULT);
        }
    }

    /**
     * Called by every updateXXX made off the insert row, and by updateRow once something is
     * staged.
     */
    protected final void checkUpdateSupported() throws SQLException
    {
        if (!m_supportsUpdate)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULT_UPDATE_NOT_SUPPORTED,
                m_warningListener, ExceptionType.DEFAULT);
        }
    }

    /**
     * Used only by deleteRow, before the row position is checked.
     */
    protected final void checkDeleteSupported() throws SQLException
    {
        if (!m_supportsDelete)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULT_DELETE_NOT_SUPPORTED,
                m_warningListener, ExceptionType.DEFAULT);
        }
    }

    protected final boolean isOnInsertRow()
    {
        return m_onInsertRow;
    }

    /**
     * Unlike the support checks, this one logs the error before throwing. Cursor moves, position
     * queries and fetch settings all call it, so none of them runs while on the insert row.
     */
    protected final void checkNotOnInsertRow() throws SQLException
    {
        if (m_onInsertRow)
        {
            final SQLException e = ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_ACTION_ON_INSERT_ROW, m_warningListener, ExceptionType.DEFAULT);
            LogUtilities.logError(e, m_logger);
            throw e;
        }
    }

    /**
     * Drops the stream staged for a column, if any.
     *
     * @param columnIndex The 1-based column index.
     */
    protected void clearStream(int columnIndex)
    {
        // The map key is the 1-based column index, so callers pass columnIndex itself, not the
        // 0-based slot used for m_updateValues.
        m_updateStreams.remove(columnIndex);
    }

    /**
     * Drops every staged value and stream.
     */
    protected void clearUpdateValues()
    {
        // The list keeps its size equal to the column count; only its slots are reset to null.
        Collections.fill(m_updateValues, null);
        m_updateStreams.clear();
        m_hasUpdateValues = false;
    }

    /**
     * Pending edits are discarded before the cursor moves, so values from one row never carry
     * over to another.
     */
    protected void onMovingFromCurrentRow()
    {
        // cancelRowUpdate is sent only when values are staged on a fetched row of an updatable DSI
        // result set. The local staging is cleared in every case, including on the insert row.
        if (m_hasUpdateValues && !m_onInsertRow && null != m_updatableResultSet)
        {
            m_updatableResultSet.cancelRowUpdate();
        }
        clearUpdateValues();
    }

    //--------------------------------------------------------------------------
    // Staging of column values
    //--------------------------------------------------------------------------

    /**
     * Common checks of every updateXXX call: open, valid column, positioned on a row or on the
     * insert row, and update support when not on the insert row.
     */
    private void checkUpdatable(int columnIndex) throws SQLException
    {
        // On the insert row neither update support nor a row position is required, because insert
        // support was checked when the row was entered.
        checkIfOpen();
        checkIfValidColumnNumber(columnIndex);
        if (!m_onInsertRow)
        {
            checkUpdateSupported();
            checkIfValidRowNumber();
        }
    }

    /**
     * Stages a value for a column.
     *
     * @param columnIndex The 1-based column index.
     * @param value The new value; null stages SQL NULL.
     * @throws SQLException If the column cannot take the value.
     */
    private void stageValue(int columnIndex, Object value) throws SQLException
    {
        try
        {
            checkUpdatable(columnIndex);
            // Converts the 1-based index to the 0-based list slot; for example, column 3 reads
            // m_dsiColumns.get(2).
            IColumn column = m_dsiColumns.get(columnIndex - 1);

            DataWrapper data = new DataWrapper();
            if (null == value)
            {
                // A column that takes no nulls rejects a null update at once.
                if (Nullable.NO_NULLS == column.getNullable())
                {
                    throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_NULL_UPDATE,
                        m_warningListener, ExceptionType.DATA, String.valueOf(columnIndex));
                }
                // A null has no value to take a type from, so it is tagged with the column's own
                // type. writeValue later passes the column type to setNull as well.
                data.setNull(column.getTypeMetadata().getType());
            }
            else
            {
                // A non-null value is tagged by its Java class, not by the column type. For
                // example, an Integer staged for a VARCHAR column is tagged INTEGER, and the
                // conversion is left to the sink at write time.
                data.setData(sqlTypeOf(value), value);
            }

            // A value replaces any stream staged earlier for the same column, so the last update
            // call for a column wins; otherwise writeStagedValues would still prefer the stream.
            clearStream(columnIndex);
            m_updateValues.set(columnIndex - 1, data);
            // Set for a staged SQL NULL too, so updateRow writes it and a cursor move cancels it.
            m_hasUpdateValues = true;
        }
        catch (Exception e)
        {
            // The SQLExceptions from checkUpdatable and from the null rejection above also pass
            // through this converter.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Stages a stream for a column.
     */
    private void stageStream(int columnIndex, StreamKind kind, Object stream, long length) throws SQLException
    {
        // A null stream stages SQL NULL through stageValue, which also applies its NO_NULLS check,
        // instead of recording a stream.
        if (null == stream)
        {
            stageValue(columnIndex, null);
            return;
        }
        // Here the check exceptions propagate directly, not through the converter used in
        // stageValue.
        checkUpdatable(columnIndex);
        // Clearing the value slot mirrors stageValue clearing the stream, so each column holds at
        // most one of the two.
        m_updateValues.set(columnIndex - 1, null);
        m_updateStreams.put(columnIndex, new PendingStream(kind, stream, length));
        m_hasUpdateValues = true;
    }

    /**
     * The SQL type of a Java value, as used to tag a staged value.
     */
    private static int sqlTypeOf(Object value)
    {
        // The checks run in order and the first match wins. NClob is tested before Clob because
        // NClob extends Clob. Any class not listed, such as Character, falls through to
        // JAVA_OBJECT.
        if (value instanceof String)
        {
            return Types.VARCHAR;
        }
        if (value instanceof BigDecimal)
        {
            return Types.DECIMAL;
        }
        if (value instanceof Boolean)
        {
            return Types.BOOLEAN;
        }
        if (value instanceof Byte)
        {
            return Types.TINYINT;
        }
        if (value instanceof Short)
        {
            return Types.SMALLINT;
        }
        if (value instanceof Integer)
        {
            return Types.INTEGER;
        }
        if (value instanceof Long || value instanceof BigInteger)
        {
            return Types.BIGINT;
        }
        if (value instanceof Float)
        {
            return Types.REAL;
        }
        if (value instanceof Double)
        {
            return Types.DOUBLE;
        }
        if (value instanceof byte[])
        {
            return Types.VARBINARY;
        }
        if (value instanceof Date)
        {
            return Types.DATE;
        }
        if (value instanceof Time)
        {
            return Types.TIME;
        }
        if (value instanceof Timestamp)
        {
            return Types.TIMESTAMP;
        }
        // Tagged ARRAY here, but writeValue gives it to setArray only if it is also an IJDBCArray;
        // otherwise it goes to setObject.
        if (value instanceof Array)
        {
            return Types.ARRAY;
        }
        if (value instanceof NClob)
        {
            return Types.NCLOB;
        }
        if (value instanceof Clob)
        {
            return Types.CLOB;
        }
        if (value instanceof Blob)
        {
            return Types.BLOB;
        }
        if (value instanceof Ref)
        {
            return Types.REF;
        }
        if (value instanceof RowId)
        {
            return Types.ROWID;
        }
        if (value instanceof SQLXML)
        {
            return Types.SQLXML;
        }
        return Types.JAVA_OBJECT;
    }

    //--------------------------------------------------------------------------
    // Writing staged values to the DSI result set
    //--------------------------------------------------------------------------

    /**
     * Gets the data sink of a 0-based column, wrapped for conversion from JDBC values.
     */
    private IJDBCDataSink getDataSink(int column) throws ErrorException, UnsupportedException
    {
        // Built for all columns on the first write and reused for every later row. Each raw sink
        // is fetched from the DSI result set by 0-based index and passed with the column's type
        // metadata so that JDBC values can be converted to that column type.
        if (null == m_dataSinks)
        {
            List<? extends IColumn> columns = m_dsiColumns;
            IJDBCDataSink[] sinks = new IJDBCDataSink[columns.size()];
            for (int i = 0; i < sinks.length; i++)
            {
                sinks[i] = ConvertingJDBCDataSink.wrapDataSinkIfNecessary(
                    m_updatableResultSet.getSqlDataSink(i), columns.get(i).getTypeMetadata(), m_warningListener);
            }
            // Assigned only after the whole loop succeeds, so if building fails partway the field
            // stays null and the next write starts over.
            m_dataSinks = sinks;
        }
        return m_dataSinks[column];
    }

    /**
     * Writes every staged value and stream to the current DSI row.
     */
    private void writeStagedValues() throws SQLException
    {
        // Declared outside the try so the catch blocks can refer to the column being written. It
        // is 1-based, matching the stream map keys.
        int columnIndex = 0;
        try
        {
            // Columns are written in index order. A column with neither a stream nor a value is
            // skipped, and its sink is never called.
            for (int i = 0; i < m_updateValues.size(); i++)
            {
                columnIndex = i + 1;
                PendingStream stream = m_updateStreams.get(columnIndex);
                DataWrapper data = m_updateValues.get(i);
                // A stream is checked first, although the staging methods keep at most one of the
                // two per column.
                if (null != stream)
                {
                    writeStream(getDataSink(i), stream);
                }
                else if (null != data)
                {
                    // The column's declared type is passed so that a staged null is written as a
                    // null of that type.
                    writeValue(getDataSink(i), data, m_dsiColumns.get(i).getTypeMetadata().getType());
                }
            }
        }
        catch (IncorrectTypeException e)
        {
            // A sink that rejects the value's type is reported as an invalid column type for the
            // 1-based column reached.
            throw getInvalidColumnTypeException(columnIndex);
        }
        catch (UnsupportedException e)
        {
            throw getUnsupportedException();
        }
        catch (ConversionFailed e)
        {
            // The message names the type of the column being written, looked up through its
            // 0-based slot.
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONVERT_TO_ERR,
                m_warningListener, ExceptionType.DATA,
                m_dsiColumns.get(columnIndex - 1).getTypeMetadata().getTypeName());
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Writes one staged value, choosing the sink setter by the value's class.
     */
    private static void writeValue(IJDBCDataSink sink, DataWrapper data, int columnType)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException
    {
        // The order matters. IJDBCArray, the LOBs, Ref, RowId and SQLXML have dedicated setters,
        // and NClob is tested before Clob because it is one. Everything else, including strings,
        // numbers, dates and java.sql.Array values that are not IJDBCArray, goes through setObject
        // for the sink to convert.
        Object value = data.getObject();
        // When the wrapper holds no object, a null of the column's type is written.
        if (null == value)
        {
            sink.setNull(columnType);
        }
        else if (value instanceof IJDBCArray)
        {
            sink.setArray((IJDBCArray) value);
        }
        else if (value instanceof NClob)
        {
            sink.setNClob((NClob) value);
        }
        else if (value instanceof Clob)
        {
            sink.setClob((Clob) value);
        }
        else if (value instanceof Blob)
        {
            sink.setBlob((Blob) value);
        }
        else if (value instanceof Ref)
        {
            sink.setRef((Ref) value);
        }
        else if (value instanceof RowId)
        {
            sink.setRowId((RowId) value);
        }
        else if (value instanceof SQLXML)
        {
            sink.setSQLXML((SQLXML) value);
        }
        else
        {
            sink.setObject(value);
        }
    }

    /**
     * Writes one staged stream.
     */
    private static void writeStream(IJDBCDataSink sink, PendingStream stream)
        throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException
    {
        // A length of 0 still counts as sized and is passed on. Only negative values, such as the
        // -1 used by the length-less overloads, select the unsized setter.
        boolean sized = 0 <= stream.m_length;
        switch (stream.m_kind)
        {
            case ASCII:
                if (sized)
                {
                    sink.setAsciiStream((InputStream) stream.m_stream, stream.m_length);
                }
                else
                {
                    sink.setAsciiStream((InputStream) stream.m_stream);
                }
                break;
            case BINARY:
                if (sized)
                {
                    sink.setBinaryStream((InputStream) stream.m_stream, stream.m_length);
                }
                else
                {
                    sink.setBinaryStream((InputStream) stream.m_stream);
                }
                break;
            case CHARACTER:
                if (sized)
                {
                    sink.setCharacterStream((Reader) stream.m_stream, stream.m_length);
                }
                else
                {
                    sink.setCharacterStream((Reader) stream.m_stream);
                }
                break;
            case NCHARACTER:
                if (sized)
                {
                    sink.setNCharacterStream((Reader) stream.m_stream, stream.m_length);
                }
                else
                {
                    sink.setNCharacterStream((Reader) stream.m_stream);
                }
                break;
            case BLOB:
                if (sized)
                {
                    sink.setBlob((InputStream) stream.m_stream, stream.m_length);
                }
                else
                {
                    sink.setBlob((InputStream) stream.m_stream);
                }
                break;
            case CLOB:
                if (sized)
                {
                    sink.setClob((Reader) stream.m_stream, stream.m_length);
                }
                else
                {
                    sink.setClob((Reader) stream.m_stream);
                }
                break;
            // NCLOB shares its branch with default, so any kind not matched above is written as an
            // NClob from a Reader.
            case NCLOB:
            default:
                if (sized)
                {
                    sink.setNClob((Reader) stream.m_stream, stream.m_length);
                }
                else
                {
                    sink.setNClob((Reader) stream.m_stream);
                }
                break;
        }
    }

    //--------------------------------------------------------------------------
    // updateXXX
    //--------------------------------------------------------------------------

    @Override
    public void updateArray(final int columnIndex, final Array columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    /**
     * The int length is widened to long; a negative value makes the stream unsized at write time.
     */
    @Override
    public void updateAsciiStream(final int columnIndex, final InputStream columnValue, final int length)
        throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.ASCII, columnValue, length);
    }

    @Override
    public void updateBigDecimal(final int columnIndex, final BigDecimal columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateBinaryStream(final int columnIndex, final InputStream columnValue, final int length)
        throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.BINARY, columnValue, length);
    }

    @Override
    public void updateBlob(final int columnIndex, final Blob columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateBoolean(final int columnIndex, final boolean columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // Primitives are boxed so that sqlTypeOf can tag them; for example, false becomes
        // Boolean.FALSE tagged BOOLEAN.
        stageValue(columnIndex, Boolean.valueOf(columnValue));
    }

    @Override
    public void updateByte(final int columnIndex, final byte columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, Byte.valueOf(columnValue));
    }

    @Override
    public void updateBytes(final int columnIndex, final byte[] columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // A null array goes through stageValue's null path and stages SQL NULL, like updateNull.
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateCharacterStream(final int columnIndex, final Reader columnValue, final int length)
        throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.CHARACTER, columnValue, length);
    }

    @Override
    public void updateClob(final int columnIndex, final Clob columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateDate(final int columnIndex, final Date columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateDouble(final int columnIndex, final double columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, Double.valueOf(columnValue));
    }

    @Override
    public void updateFloat(final int columnIndex, final float columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, Float.valueOf(columnValue));
    }

    @Override
    public void updateInt(final int columnIndex, final int columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, Integer.valueOf(columnValue));
    }

    @Override
    public void updateLong(final int columnIndex, final long columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, Long.valueOf(columnValue));
    }

    @Override
    public void updateNull(final int columnIndex) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // Uses the same null check as the other updates, so a column declared NO_NULLS throws here
        // rather than at updateRow.
        stageValue(columnIndex, null);
    }

    @Override
    public void updateObject(final int columnIndex, final Object columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // Only the value's class decides the staged type; an object of an unlisted class is tagged
        // JAVA_OBJECT.
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateObject(final int columnIndex, final Object columnValue, final int scaleOrLength)
        throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // For a decimal value the scale is applied here (half up, as setObject does); other
        // values are staged unchanged.
        Object value = columnValue;
        if (value instanceof BigDecimal)
        {
            // With scale 2, 1.005 becomes 1.01 and 3 becomes 3.00. A negative scale rounds to the
            // left of the point, so scale -1 turns 15 into 2E+1. For other values, such as a
            // String, scaleOrLength is ignored.
            value = ((BigDecimal) value).setScale(scaleOrLength, RoundingMode.HALF_UP);
        }
        stageValue(columnIndex, value);
    }

    @Override
    public void updateRef(final int columnIndex, final Ref columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateShort(final int columnIndex, final short columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, Short.valueOf(columnValue));
    }

    @Override
    public void updateString(final int columnIndex, final String columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // updateNString stages the same way as this method, and both are tagged VARCHAR.
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateTime(final int columnIndex, final Time columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    @Override
    public void updateTimestamp(final int columnIndex, final Timestamp columnValue) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, columnValue);
    }

    // ------------------------ 4.0 Methods ----------------------------------

    @Override
    public void updateAsciiStream(final int columnIndex, final InputStream x)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // -1 marks the stream as having no length, so writeStream uses the setter without one.
        stageStream(columnIndex, StreamKind.ASCII, x, -1L);
    }

    @Override
    public void updateAsciiStream(final int columnIndex, final InputStream x, final long length)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.ASCII, x, length);
    }

    @Override
    public void updateBinaryStream(final int columnIndex, final InputStream x)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.BINARY, x, -1L);
    }

    @Override
    public void updateBinaryStream(final int columnIndex, final InputStream x, final long length)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.BINARY, x, length);
    }

    @Override
    public void updateBlob(final int columnIndex, final InputStream inputStream)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.BLOB, inputStream, -1L);
    }

    @Override
    public void updateBlob(final int columnIndex, final InputStream inputStream, final long length)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.BLOB, inputStream, length);
    }

    @Override
    public void updateCharacterStream(final int columnIndex, final Reader x)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.CHARACTER, x, -1L);
    }

    @Override
    public void updateCharacterStream(final int columnIndex, final Reader x, final long length)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.CHARACTER, x, length);
    }

    @Override
    public void updateClob(final int columnIndex, final Reader reader)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.CLOB, reader, -1L);
    }

    @Override
    public void updateClob(final int columnIndex, final Reader reader, final long length)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.CLOB, reader, length);
    }

    @Override
    public void updateNCharacterStream(final int columnIndex, final Reader x)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.NCHARACTER, x, -1L);
    }

    @Override
    public void updateNCharacterStream(final int columnIndex, final Reader x, final long length)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.NCHARACTER, x, length);
    }

    @Override
    public void updateNClob(final int columnIndex, final NClob nClob)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // An NClob object is staged as a value, not as a stream, and is written through setNClob;
        // the Reader overloads below stage streams instead.
        stageValue(columnIndex, nClob);
    }

    @Override
    public void updateNClob(final int columnIndex, final Reader reader)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.NCLOB, reader, -1L);
    }

    @Override
    public void updateNClob(final int columnIndex, final Reader reader, final long length)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageStream(columnIndex, StreamKind.NCLOB, reader, length);
    }

    @Override
    public void updateNString(final int columnIndex, final String nString)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, nString);
    }

    @Override
    public void updateRowId(final int columnIndex, final RowId x)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, x);
    }

    @Override
    public void updateSQLXML(final int columnIndex, final SQLXML xmlObject)
        throws SQLException, SQLFeatureNotSupportedException
    {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        stageValue(columnIndex, xmlObject);
    }

    //--------------------------------------------------------------------------
    // Row operations
    //--------------------------------------------------------------------------

    @Override
    public void updateRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        checkNotOnInsertRow();

        // With no column updated since the last move or write, updateRow does nothing.
        if (!m_hasUpdateValues)
        {
            return;
        }
        // Support and the row position are checked only after the early return, so updateRow with
        // nothing staged succeeds even where updates are unsupported.
        checkUpdateSupported();
        checkIfValidRowNumber();

        try
        {
            // The DSI edit is bracketed by start and finish calls around the column writes. If a
            // write fails, cancelRowUpdate is sent after whatever columns were already written.
            m_updatableResultSet.onStartRowUpdate();
            writeStagedValues();
            m_updatableResultSet.onFinishRowUpdate();
        }
        catch (ErrorException e)
        {
            m_updatableResultSet.cancelRowUpdate();
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        catch (SQLException e)
        {
            m_updatableResultSet.cancelRowUpdate();
            throw e;
        }
        finally
        {
            // Staging is dropped on failure too, so a failed updateRow has to be staged again
            // before it can be retried.
            clearUpdateValues();
            // The row now holds the written values.
            clearCachedValues();
        }
    }

    @Override
    public void moveToInsertRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        checkNotOnInsertRow();
        // Insert support is checked only here. insertRow relies on this check, since the insert
        // row can only be reached through this method.
        checkInsertSupported();

        // Pending edits to the current row are dropped before moving to the insert row.
        onMovingFromCurrentRow();
        // From now on updateXXX skips the update support and row checks, and cursor moves throw
        // until moveToCurrentRow is called.
        m_onInsertRow = true;
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();

        // Off the insert row this method does nothing.
        if (m_onInsertRow)
        {
            // Values staged for the insert row are discarded. The DSI cursor was never moved by
            // moveToInsertRow, so the fetched row is current again.
            clearUpdateValues();
            m_onInsertRow = false;
        }
    }

    @Override
    public void insertRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();

        // This is the only row operation that requires the insert row, so it does not call
        // checkNotOnInsertRow.
        if (!m_onInsertRow)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NOT_POSITIONED_ON_INSERT_ROW,
                m_warningListener, ExceptionType.DEFAULT);
        }

        try
        {
            // appendRow opens a new DSI row in place of onStartRowUpdate, and the same finish call
            // closes it. With nothing staged, the row is still appended with no column written.
            m_updatableResultSet.appendRow();
            writeStagedValues();
            m_updatableResultSet.onFinishRowUpdate();
        }
        catch (ErrorException e)
        {
            m_updatableResultSet.cancelRowUpdate();
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        catch (SQLException e)
        {
            m_updatableResultSet.cancelRowUpdate();
            throw e;
        }
        finally
        {
            // The flag is not reset, so the cursor stays on the insert row with empty staging,
            // ready for another insert.
            clearUpdateValues();
            clearCachedValues();
        }
    }

    @Override
    public void deleteRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        checkNotOnInsertRow();
        checkDeleteSupported();
        checkIfValidRowNumber();

        try
        {
            // Pending edits are dropped before deleting, so the delete does not run with a
            // half-updated row.
            onMovingFromCurrentRow();
            // Staging is already cleared by this point; on success the cached values of the
            // current row are dropped as well.
            m_updatableResultSet.deleteRow();
            clearCachedValues();
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public void cancelRowUpdates() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        checkNotOnInsertRow();
        // The cursor does not move; this only cancels and clears the staged edits of the current
        // row.
        onMovingFromCurrentRow();
    }

    // ------------------------ Scroll/Cursor Methods ----------------------------------

    @Override
    public boolean relative(final int rows) throws SQLException
    {
        // The order is check, then discard, then move: the insert-row check comes first, so edits
        // staged on the insert row survive a refused move.
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.relative(rows);
    }

    @Override
    public boolean rowDeleted() throws SQLException
    {
        // The insert row is not a fetched row, so it never reports as deleted, inserted or
        // updated.
        return m_onInsertRow ? false : super.rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException
    {
        return m_onInsertRow ? false : super.rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
        return m_onInsertRow ? false : super.rowUpdated();
    }

    @Override
    public void setFetchDirection(final int direction) throws SQLException
    {
        // Fetch settings cannot be changed while on the insert row.
        checkNotOnInsertRow();
        super.setFetchDirection(direction);
    }

    @Override
    public void setFetchSize(final int rows) throws SQLException
    {
        checkNotOnInsertRow();
        super.setFetchSize(rows);
    }

    @Override
    public boolean isAfterLast() throws SQLException
    {
        // Position queries throw on the insert row instead of describing the fetched row behind
        // it.
        checkNotOnInsertRow();
        return super.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException
    {
        checkNotOnInsertRow();
        return super.isBeforeFirst();
    }

    @Override
    public boolean isFirst() throws SQLException
    {
        checkNotOnInsertRow();
        return super.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException
    {
        checkNotOnInsertRow();
        return super.isLast();
    }

    @Override
    public boolean last() throws SQLException
    {
        checkNotOnInsertRow();
        // Edits staged but not written by updateRow are lost when the cursor moves.
        onMovingFromCurrentRow();
        return super.last();
    }

    @Override
    public boolean next() throws SQLException
    {
        // Same order as relative, so a failed next from the insert row leaves the insert row
        // staging intact.
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.next();
    }

    @Override
    public boolean previous() throws SQLException
    {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.previous();
    }

    @Override
    public boolean absolute(final int row) throws SQLException
    {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.absolute(row);
    }

    @Override
    public void afterLast() throws SQLException
    {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        super.afterLast();
    }

    @Override
    public void beforeFirst() throws SQLException
    {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        super.beforeFirst();
    }

    @Override
    public boolean first() throws SQLException
    {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.first();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        // Even clearing warnings is refused on the insert row, and checkNotOnInsertRow logs the
        // error.
        checkNotOnInsertRow();
        super.clearWarnings();
    }

    @Override
    public int getConcurrency() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            // The only failure expected here is a closed result set, which checkIfOpen turns into
            // an exception.
            checkIfOpen();

            // Reported even when the DSI result set is not updatable; in that case each update
            // operation throws instead.
            return ResultSet.CONCUR_UPDATABLE;
        }
        catch (final Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int getRow() throws SQLException
    {
        // JDBC reports row 0 while positioned on the insert row.
        if (m_onInsertRow)
        {
            return 0;
        }
        // Off the insert row the parent's row number is reported unchanged.
        return super.getRow();
    }
}
