/*
 * Adds JDBC row updates, inserts and deletes to a forward result set by sending each updateXXX
 * call into per-column data sinks of the underlying DSI result set. The constructor checks whether
 * that result set is an IUpdatableResultSet, builds one sink and one nullability flag per select
 * column, and reads a connection bitmask that decides whether insert, update and delete are
 * allowed. The updateXXX methods that take a length, scale or primitive first store it in the
 * inherited m_tempPrimitiveStorage field. They then call a shared static Updater, which validates
 * the call, writes to the column's sink and turns DSI exceptions into SQLExceptions. m_updateState
 * records whether the current row has pending writes or the cursor is on the insert row; every
 * overridden cursor move refuses to run on the insert row and discards pending writes first.
 */
package com.brameto.jdbc.common.future;

import com.brameto.dsi.core.utilities.ConnPropertyKey;
import com.brameto.dsi.core.utilities.impl.future.ConvertingJDBCDataSink;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCArray;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSinkVector;
import com.brameto.dsi.dataengine.interfaces.future.IUpdatableResultSet;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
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
import java.util.List;

/**
 * When the wrapped result set is not updatable, the sink and nullability arrays are null and all
 * three support flags are false. An updateXXX call then stops at checkUpdateSupported, because the
 * insert row cannot be entered without insert support, so the null arrays are never indexed.
 */
public abstract class SUpdatableForwardResultSet extends SForwardResultSet {

    // Only valid if the ResultSet is updatable, otherwise null
    // Set to null if the ResultSet is not updatable
    private final IUpdatableResultSet m_updatableResultSet;

    /**
     * One sink per select column, indexed by the zero-based column index. Each entry is whatever
     * ConvertingJDBCDataSink.wrapDataSinkIfNecessary returned for that column's raw sink and type
     * metadata.
     */
    private final IJDBCDataSink[] m_dataSinks;

    /**
     * Same indexing as m_dataSinks; false only for columns whose metadata reports NO_NULLS, so a
     * column with any other nullability value accepts null writes.
     */
    private final boolean[] m_columnNullability;

    /**
     * Decoded once in the constructor from the connection property and fixed for the life of the
     * result set; the three check methods below throw on a false flag.
     */
    private final boolean m_supportsInsert;
    private final boolean m_supportsUpdate;
    private final boolean m_supportsDelete;

    /**
     * UPDATING means at least one column of the current row was written through an Updater since
     * the last commit or discard; INSERTING means moveToInsertRow appended a row and the cursor
     * sits on it.
     */
    protected enum UpdateState {
        NOT_UPDATING_OR_INSERTING, UPDATING, INSERTING,
    };

    /**
     * Leaves idle only through a successful Updater.update off the insert row or a successful
     * moveToInsertRow, and both need a support flag that is set only for an updatable result set.
     */
    private UpdateState m_updateState = UpdateState.NOT_UPDATING_OR_INSERTING;

    public SUpdatableForwardResultSet(
        IResultSetParent resultSetParent,
        IResultSet dsiResultSet,
        ILogger log
    ) throws SQLException {
        super(resultSetParent, dsiResultSet, log);

        try {
            // Only an IUpdatableResultSet enables updates; any other IResultSet gets null sinks
            // and all flags false.
            m_updatableResultSet = dsiResultSet instanceof IUpdatableResultSet ? (IUpdatableResultSet) dsiResultSet : null;

            if (m_updatableResultSet != null) {
                // Both arrays are built from the same getSelectColumns list in the same order, so
                // index i names the same column in each.
                m_dataSinks = initDataSinks(m_updatableResultSet, m_warningListener, m_logger);
                m_columnNullability = initColumnNullability(m_updatableResultSet);

                // Bitmask of the update operations the connection supports
                final long updateSupport = resultSetParent
                    .getJDBCConnection()
                    .getDSIConnection()
                    .getProperty(ConnPropertyKey.RESULT_SET_UPDATE_SUPPORT)
                    .getLong();

                // Bit values: 1 allows delete, 2 allows insert and 4 allows update. For example, a
                // property value of 6 (binary 110) gives insert and update but not delete, since 6
                // & 1 is 0.
                m_supportsInsert = (updateSupport & 2L) != 0;
                m_supportsUpdate = (updateSupport & 4L) != 0;
                m_supportsDelete = (updateSupport & 1L) != 0;
            } else {
                // Not read in this state: Updater.update throws at checkUpdateSupported before it
                // indexes either array.
                m_dataSinks = null;
                m_columnNullability = null;

                m_supportsInsert = false;
                m_supportsUpdate = false;
                m_supportsDelete = false;
            }
        } catch (Exception e) {
            // Catches checked and runtime failures from the DSI calls and the property lookup,
            // including the SQLException that initDataSinks may already have thrown, and passes
            // each one through the converter.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    protected final boolean supportsInsert() {
        return m_supportsInsert;
    }

    protected final boolean supportsUpdate() {
        return m_supportsUpdate;
    }

    protected final boolean supportsDelete() {
        return m_supportsDelete;
    }

    /**
     * Reads each select column's nullability once, so Updater.update can check a NO_NULLS column
     * without going back to the metadata on every write.
     */
    private static boolean[] initColumnNullability(final IUpdatableResultSet rs) throws ErrorException {
        final List<? extends IColumn> columns = rs.getSelectColumns();

        final boolean[] result = new boolean[columns.size()];
        for (int i = 0; i < columns.size(); ++i) {
            result[i] = columns.get(i).getNullable() != Nullable.NO_NULLS;
        }

        return result;
    }

    /**
     * Fetches the raw sink for each zero-based column index from the result set viewed as an
     * ISqlDataSinkVector. It passes that sink, the column's type metadata and the warning listener
     * to ConvertingJDBCDataSink.wrapDataSinkIfNecessary and stores what it returns.
     */
    private static IJDBCDataSink[] initDataSinks(
        final IUpdatableResultSet rs,
        final IWarningListener warningListener,
        final ILogger logger
    ) throws SQLException {
        // The constructor calls this only after its own null check, so this branch is not reached
        // from there.
        if (rs == null) {
            return null;
        }

        try {
            // The assignment needs no cast, so every IUpdatableResultSet is also an
            // ISqlDataSinkVector, and the sinks come from the same object that later commits or
            // cancels row changes.
            final ISqlDataSinkVector sourceVec = rs;
            final List<? extends IColumn> columns = rs.getSelectColumns();

            final IJDBCDataSink[] dataSinks = new IJDBCDataSink[columns.size()];
            for (int i = 0; i < dataSinks.length; ++i) {
                dataSinks[i] = ConvertingJDBCDataSink.wrapDataSinkIfNecessary(
                    sourceVec.getSqlDataSink(i),
                    columns.get(i).getTypeMetadata(),
                    warningListener
                );
            }

            return dataSinks;
        } catch (UnsupportedException e) {
            // An unsupported sink is reported with the class's generic unsupported-feature
            // SQLException instead of going through the converter.
            throw getUnsupportedException(warningListener);
        } catch (ErrorException e) {
            throw ExceptionConverter.getInstance().toSQLException(e, warningListener, logger);
        }
    }

    /**
     * Called by moveToInsertRow before anything changes, so a connection without insert support
     * never appends a row.
     */
    protected final void checkInsertSupported() throws SQLException {
        if (!m_supportsInsert) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULT_INSERT_NOT_SUPPORTED,
                m_warningListener, ExceptionType.DEFAULT);
        }
    }

    /**
     * Called by Updater.update only off the insert row; writes on the insert row need only the
     * insert support that was checked on entering it.
     */
    protected final void checkUpdateSupported() throws SQLException {
        if (!m_supportsUpdate) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULT_UPDATE_NOT_SUPPORTED,
                m_warningListener, ExceptionType.DEFAULT);
        }
    }

    /**
     * Called by deleteRow before pending writes are discarded, so a refused delete leaves the
     * current row's pending writes in place.
     */
    protected final void checkDeleteSupported() throws SQLException {
        if (!m_supportsDelete) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.RESULT_DELETE_NOT_SUPPORTED,
                m_warningListener, ExceptionType.DEFAULT);
        }
    }

    protected final boolean isOnInsertRow() {
        return m_updateState == UpdateState.INSERTING;
    }

    /**
     * Unlike the three support checks, this one logs the error before throwing. Most navigation,
     * position queries, fetch settings and clearWarnings call it first.
     */
    protected final void checkNotOnInsertRow() throws SQLException {
        if (isOnInsertRow()) {
            final SQLException e = ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_ACTION_ON_INSERT_ROW,
                m_warningListener,
                ExceptionType.DEFAULT
            );
            LogUtilities.logError(e, m_logger);
            throw e;
        }
    }

    /**
     * Discards pending writes on the current row, or the half-built insert row, through the DSI
     * and returns to idle. When already idle it makes no DSI call, which is why it cannot reach a
     * null m_updatableResultSet. Every overridden cursor move, moveToInsertRow and deleteRow call
     * it, so writes not committed with updateRow or insertRow are lost on leaving the row.
     */
    protected void onMovingFromCurrentRow() {
        if (m_updateState != UpdateState.NOT_UPDATING_OR_INSERTING) {
            m_updatableResultSet.cancelRowUpdate();
            m_updateState = UpdateState.NOT_UPDATING_OR_INSERTING;
        }
    }

    //--------------------------------------------------------------------------
    // Table used for dispatching JDBC column updates to the correct data sink,
    // depending on the type of the value passed in and the target data type
    // of the column we are updating. Handles all the other updateXXX functions.
    //--------------------------------------------------------------------------

    protected abstract static class Updater<T> {
        /**
         * Shared by every updateXXX method, in this order: open check, column range check, update
         * support unless on the insert row, optional null check, the sink write, exception
         * translation, then the state change. The state becomes UPDATING only after the write
         * succeeds, so a write that throws leaves m_updateState unchanged.
         */
        public void update(
            final SUpdatableForwardResultSet rs,
            final int columnIndex,
            final T columnValue
        ) throws SQLException {
            rs.checkIfOpen();
            rs.checkIfValidColumnNumber(columnIndex);

            if (!rs.isOnInsertRow()) {
                rs.checkUpdateSupported();
            }

            // JDBC column numbers start at 1 and the arrays start at 0; for example, column 3 uses
            // m_dataSinks[2] and m_columnNullability[2].
            final int zeroBasedColIndex = columnIndex - 1;

            // Only NO_NULLS columns are checked, and only by updaters that keep doNullCheck on.
            // For example, updateNull on a NO_NULLS column passes null here and fails with
            // INVALID_NULL_UPDATE before the sink is touched.
            if (doNullCheck() && !rs.m_columnNullability[zeroBasedColIndex]) {
                nullCheck(rs, columnIndex, columnValue);
            }

            // doUpdate may read rs.m_tempPrimitiveStorage, so the calling updateXXX method must
            // have set it before calling update on the same instance.
            try {
                doUpdate(rs.m_dataSinks[zeroBasedColIndex], rs, columnValue);
            } catch (IncorrectTypeException e) {
                // A sink that rejects the value's type is reported as an invalid column type for
                // the one-based column number.
                throw rs.getInvalidColumnTypeException(columnIndex);
            } catch (UnsupportedException e) {
                throw rs.getUnsupportedException();
            } catch (ConversionFailed e) {
                // A value that cannot be converted gives a DATA-type error naming the target
                // column's SQL type, from getTypeName.
                final SQLException exc = ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.CONVERT_TO_ERR,
                    rs.m_warningListener,
                    ExceptionType.DATA,
                    getTypeName(rs, columnIndex)
                );
                throw exc;
            } catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e, rs.m_warningListener, rs.m_logger);
            }

            // On the insert row the state stays INSERTING so insertRow can commit the written
            // columns; elsewhere UPDATING tells updateRow to commit and navigation to discard.
            if (!rs.isOnInsertRow()) {
                rs.m_updateState = UpdateState.UPDATING;
            }
        }

        private String getTypeName(final SUpdatableForwardResultSet rs, final int columnIndex) {
            // m_resultSetColumns is indexed from zero, so the one-based column number is shifted
            // here as it is in update.
            return rs.m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getTypeName();
        }

        /**
         * Writes the value into the column's sink. The anonymous updaters below call the matching
         * sink setter, and the ones that need a length or scale read it from
         * rs.m_tempPrimitiveStorage.
         */
        protected abstract void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final T columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed;

        /**
         * Reports the failing column as its one-based number in text form; for example, column 4
         * is reported as "4".
         */
        private final void nullCheck(
            final SUpdatableForwardResultSet rs,
            final int columnIndex,
            final T columnValue
        ) throws SQLException {
            if (columnValue == null) {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_NULL_UPDATE,
                    rs.m_warningListener,
                    ExceptionType.DATA,
                    String.valueOf(columnIndex)
                );
            }
        }

        /**
         * On by default; PrimitiveUpdater turns it off because primitive values arrive as a null
         * argument.
         */
        protected boolean doNullCheck() {
            return true;
        }
    }

    /**
     * The updaters are static and hold no state, so one instance serves every result set; all
     * per-call data is either the argument or the calling instance's m_tempPrimitiveStorage.
     */
    private static final Updater<IJDBCArray> s_arrayUpdater = new Updater<IJDBCArray>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final IJDBCArray columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setArray(columnValue);
        }
    };

    /**
     * Uses the sink's setAsciiStream overload without a length; updateAsciiStream(int,
     * InputStream) routes here.
     */
    private static final Updater<InputStream> s_asciiStreamUpdater = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setAsciiStream(columnValue);
        }
    };

    /**
     * Passes the full long from storage, as set by updateAsciiStream(int, InputStream, long).
     */
    private static final Updater<InputStream> s_asciiStreamUpdaterWithLong = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setAsciiStream(columnValue, rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<InputStream> s_asciiStreamUpdaterWithInt = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // The stored value came from an int parameter, so narrowing it back loses nothing; for
            // example, a length of 100 is stored as 100L and passed as 100.
            dataSink.setAsciiStream(columnValue, (int) rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<BigDecimal> s_bigDecimalUpdater = new Updater<BigDecimal>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final BigDecimal columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setBigDecimal(columnValue);
        }
    };

    private static final Updater<InputStream> s_binaryStreamUpdater = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setBinaryStream(columnValue);
        }
    };

    private static final Updater<InputStream> s_binaryStreamUpdaterWithLong = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // Long length form for updateBinaryStream(int, InputStream, long); the length is read
            // from storage, not from the argument.
            dataSink.setBinaryStream(columnValue, rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<InputStream> s_binaryStreamUpdaterWithInt = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // Narrows the length back to int; it was stored from updateBinaryStream's int
            // parameter.
            dataSink.setBinaryStream(columnValue, (int) rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<Blob> s_blobUpdater = new Updater<Blob>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Blob columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setBlob(columnValue);
        }
    };

    /**
     * Takes an InputStream instead of a Blob and calls the sink's setBlob overload for streams.
     */
    private static final Updater<InputStream> s_blobUpdaterWithInputStream = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setBlob(columnValue);
        }
    };

    private static final Updater<InputStream> s_blobUpdaterWithInputStreamAndLength = new Updater<InputStream>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final InputStream columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // The long length set by updateBlob(int, InputStream, long) is read from storage.
            dataSink.setBlob(columnValue, rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<byte[]> s_bytesUpdater = new Updater<byte[]>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final byte[] columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setBytes(columnValue);
        }
    };

    private static final Updater<Reader> s_characterStreamUpdater = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setCharacterStream(columnValue);
        }
    };

    private static final Updater<Reader> s_characterStreamUpdaterWithLong = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // The long length set by updateCharacterStream(int, Reader, long) is read from
            // storage.
            dataSink.setCharacterStream(columnValue, rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<Reader> s_characterStreamUpdaterWithInt = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // Narrows the length back to int; it was stored from updateCharacterStream's int
            // parameter.
            dataSink.setCharacterStream(columnValue, (int) rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<Clob> s_clobUpdater = new Updater<Clob>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Clob columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setClob(columnValue);
        }
    };

    /**
     * Takes a Reader and calls the sink's setClob overload for readers.
     */
    private static final Updater<Reader> s_clobUpdaterWithInputStream = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setClob(columnValue);
        }
    };

    private static final Updater<Reader> s_clobUpdaterWithInputStreamAndLength = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // The long length set by updateClob(int, Reader, long) is read from storage.
            dataSink.setClob(columnValue, rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<Date> s_dateUpdater = new Updater<Date>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Date columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setDate(columnValue);
        }
    };

    private static final Updater<Reader> s_nCharacterStreamUpdater = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setNCharacterStream(columnValue);
        }
    };

    private static final Updater<Reader> s_nCharacterStreamUpdaterWithLength = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // The long length set by updateNCharacterStream(int, Reader, long) is read from
            // storage.
            dataSink.setNCharacterStream(columnValue, rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<NClob> s_nClobUpdater = new Updater<NClob>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final NClob columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setNClob(columnValue);
        }
    };

    private static final Updater<Reader> s_nClobUpdaterWithReader = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // Takes a Reader and calls the sink's setNClob overload for readers.
            dataSink.setNClob(columnValue);
        }
    };

    private static final Updater<Reader> s_nClobUpdaterWithReaderAndLength = new Updater<Reader>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Reader columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // The long length set by updateNClob(int, Reader, long) is read from storage.
            dataSink.setNClob(columnValue, rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<String> s_nStringUpdater = new Updater<String>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final String columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setNString(columnValue);
        }
    };

    private static final Updater<Object> s_nullUpdater = new Updater<Object>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Object columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // Ignores the argument and always writes null; with doNullCheck left on, NO_NULLS
            // columns are rejected before this runs.
            dataSink.set(null);
        }
    };

    private static final Updater<Object> s_objectUpdater = new Updater<Object>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Object columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setObject(columnValue);
        }
    };

    private static final Updater<Object> s_objectUpdaterWithScale = new Updater<Object>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Object columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // The scale or length was stored from updateObject's int parameter, so the narrowing
            // cast gives back the caller's value.
            dataSink.setObjectWithScaleOrLength(columnValue, (int) rs.m_tempPrimitiveStorage);
        }
    };

    private static final Updater<Ref> s_refUpdater = new Updater<Ref>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Ref columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setRef(columnValue);
        }
    };

    private static final Updater<RowId> s_rowIdUpdater = new Updater<RowId>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final RowId columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setRowId(columnValue);
        }
    };

    private static final Updater<SQLXML> s_sqlXmlUpdater = new Updater<SQLXML>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final SQLXML columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setSQLXML(columnValue);
        }
    };

    private static final Updater<String> s_stringUpdater = new Updater<String>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final String columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setString(columnValue);
        }
    };

    private static final Updater<Time> s_timeUpdater = new Updater<Time>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Time columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setTime(columnValue);
        }
    };

    private static final Updater<Timestamp> s_timestampUpdater = new Updater<Timestamp>() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Timestamp columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            dataSink.setTimestamp(columnValue);
        }
    };

    /**
     * Carries the value in m_tempPrimitiveStorage as a long, not in the Object argument, so
     * primitives need no boxing on the way to the sink. Each subclass decodes the long back to its
     * own type.
     */
    private static abstract class PrimitiveUpdater extends Updater<Object> {
        /**
         * Two-argument form used by the double, float, int and long updates; it passes null, which
         * is why the null check is turned off.
         */
        public final void update(
            final SUpdatableForwardResultSet rs,
            final int columnIndex
        ) throws SQLException {
            update(rs, columnIndex, null);
        }

        @Override
        protected final void doUpdate(
            final IJDBCDataSink dataSink,
            final SUpdatableForwardResultSet rs,
            final Object columnValue
        ) throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed {
            // Replaces the ignored Object argument with the stored long. updateBoolean, updateByte
            // and updateShort pass a boxed value to the three-argument update, but that value is
            // dropped here too.
            doUpdate(dataSink, rs.m_tempPrimitiveStorage);
        }

        @Override
        protected final boolean doNullCheck() {
            // Final so no primitive updater can turn the check back on and reject the null
            // argument that always arrives.
            return false;
        }

        protected abstract void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed;
    }

    /**
     * updateBoolean stores 1 for true and 0 for false; any nonzero value decodes to true.
     */
    private static final PrimitiveUpdater s_booleanUpdater = new PrimitiveUpdater() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed {
            dataSink.setBoolean(primitiveAsLong != 0);
        }
    };

    private static final PrimitiveUpdater s_byteUpdater = new PrimitiveUpdater() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed {
            // The byte was widened with its sign, so the cast restores it; for example, -5 is
            // stored as -5L and cast back to -5.
            dataSink.setByte((byte) primitiveAsLong);
        }
    };

    private static final PrimitiveUpdater s_shortUpdater = new PrimitiveUpdater() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed {
            // Same sign-preserving round trip as the byte case; for example, a short of -300 is
            // stored as -300L and returned as -300.
            dataSink.setShort((short) primitiveAsLong);
        }
    };

    private static final PrimitiveUpdater s_intUpdater = new PrimitiveUpdater() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed {
            // Storage holds the int widened with its sign, so the cast returns the exact int.
            dataSink.setInt((int) primitiveAsLong);
        }
    };

    private static final PrimitiveUpdater s_longUpdater = new PrimitiveUpdater() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed {
            dataSink.setLong(primitiveAsLong);
        }
    };

    /**
     * updateFloat stores the float's raw 32 bits, sign-extended to a long. For example, 1.0f has
     * bits 0x3F800000, stored as 1065353216L; the int cast gives back those bits and
     * intBitsToFloat gives 1.0f. Negative floats have a negative bit pattern and come back the
     * same way.
     */
    private static final PrimitiveUpdater s_floatUpdater = new PrimitiveUpdater() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed {
            dataSink.setFloat(Float.intBitsToFloat((int) primitiveAsLong));
        }
    };

    private static final PrimitiveUpdater s_doubleUpdater = new PrimitiveUpdater() {
        @Override
        protected void doUpdate(
            final IJDBCDataSink dataSink,
            final long primitiveAsLong
        ) throws IncorrectTypeException, ErrorException, SQLException, ConversionFailed {
            // updateDouble stores doubleToRawLongBits, which keeps every bit including NaN
            // payloads, and longBitsToDouble reverses it exactly.
            dataSink.setDouble(Double.longBitsToDouble(primitiveAsLong));
        }
    };

    @Override
    public void updateArray(
        final int columnIndex,
        final Array columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // The argument must be an IJDBCArray; the cast happens here, before the open and column
        // checks inside update.
        s_arrayUpdater.update(this, columnIndex, (IJDBCArray) columnValue);
    }

    @Override
    public void updateAsciiStream(
        final int columnIndex,
        final InputStream columnValue,
        final int length
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // The length must be in storage before update runs, because s_asciiStreamUpdaterWithInt
        // reads it during the sink write.
        m_tempPrimitiveStorage = length;
        s_asciiStreamUpdaterWithInt.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateBigDecimal(
        final int columnIndex,
        final BigDecimal columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_bigDecimalUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateBinaryStream(
        final int columnIndex,
        final InputStream columnValue,
        final int length
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        m_tempPrimitiveStorage = length;
        s_binaryStreamUpdaterWithInt.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateBlob(
        final int columnIndex,
        final Blob columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_blobUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateBoolean(
        final int columnIndex,
        final boolean columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // The boolean is encoded as 1 or 0 for s_booleanUpdater; the boxed value also passed is
        // ignored by PrimitiveUpdater.
        m_tempPrimitiveStorage = columnValue ? 1 : 0;
        s_booleanUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateByte(
        final int columnIndex,
        final byte columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Widening keeps the sign, so s_byteUpdater can narrow back to the same byte.
        m_tempPrimitiveStorage = columnValue;
        s_byteUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateBytes(
        final int columnIndex,
        final byte[] columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_bytesUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateCharacterStream(
        final int columnIndex,
        final Reader columnValue,
        final int length
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        m_tempPrimitiveStorage = length;
        s_characterStreamUpdaterWithInt.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateClob(
        final int columnIndex,
        final Clob columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_clobUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateDate(
        final int columnIndex,
        final Date columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_dateUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateDouble(
        final int columnIndex,
        final double columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Raw bits rather than the numeric value, because a long cannot hold a fractional double.
        m_tempPrimitiveStorage = Double.doubleToRawLongBits(columnValue);
        s_doubleUpdater.update(this, columnIndex);
    }

    @Override
    public void updateFloat(
        final int columnIndex,
        final float columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Float bits fit in the low 32 bits; s_floatUpdater takes them back with an int cast.
        m_tempPrimitiveStorage = Float.floatToRawIntBits(columnValue);
        s_floatUpdater.update(this, columnIndex);
    }

    @Override
    public void updateInt(
        final int columnIndex,
        final int columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        m_tempPrimitiveStorage = columnValue;
        s_intUpdater.update(this, columnIndex);
    }

    @Override
    public void updateLong(
        final int columnIndex,
        final long columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        m_tempPrimitiveStorage = columnValue;
        s_longUpdater.update(this, columnIndex);
    }

    @Override
    public void updateNull(final int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Null here is checked against the column's nullability before s_nullUpdater writes it.
        s_nullUpdater.update(this, columnIndex, null);
    }

    @Override
    public void updateObject(
        final int columnIndex,
        final Object columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_objectUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateObject(
        final int columnIndex,
        final Object columnValue,
        final int scaleOrLength
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // The scale or length goes through storage because the Updater signature carries only one
        // value.
        m_tempPrimitiveStorage = scaleOrLength;
        s_objectUpdaterWithScale.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateRef(
        final int columnIndex,
        final Ref columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_refUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateRow() throws SQLException {
        // Commits only when an Updater wrote at least one column of this row; with no pending
        // writes it does nothing and makes no DSI call.
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Not allowed on the insert row; insertRow is the commit path there.
        checkNotOnInsertRow();

        if (m_updateState == UpdateState.UPDATING) {
            try {
                m_updatableResultSet.onFinishRowUpdate();
            } catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            } finally {
                // The state goes back to idle whether or not the commit succeeded, so later
                // navigation does not call cancelRowUpdate for this row.
                m_updateState = UpdateState.NOT_UPDATING_OR_INSERTING;
            }
        }
    }

    @Override
    public void updateShort(
        final int columnIndex,
        final short columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        m_tempPrimitiveStorage = columnValue;
        // Stored with its sign for s_shortUpdater; the boxed value also passed is ignored.
        s_shortUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateString(
        final int columnIndex,
        final String columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_stringUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateTime(
        final int columnIndex,
        final Time columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_timeUpdater.update(this, columnIndex, columnValue);
    }

    @Override
    public void updateTimestamp(
        final int columnIndex,
        final Timestamp columnValue
    ) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_timestampUpdater.update(this, columnIndex, columnValue);
    }

    // ------------------------ 4.0 Methods ----------------------------------

    @Override
    public void updateAsciiStream(
        final int columnIndex,
        final InputStream x
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Stream without a length; no storage is set because s_asciiStreamUpdater does not read
        // it.
        s_asciiStreamUpdater.update(this, columnIndex, x);
    }

    @Override
    public void updateAsciiStream(
        final int columnIndex,
        final InputStream x,
        final long length
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // The full long length is kept for s_asciiStreamUpdaterWithLong; no narrowing happens on
        // this path.
        m_tempPrimitiveStorage = length;
        s_asciiStreamUpdaterWithLong.update(this, columnIndex, x);
    }

    @Override
    public void updateBinaryStream(
        final int columnIndex,
        final InputStream x
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_binaryStreamUpdater.update(this, columnIndex, x);
    }

    @Override
    public void updateBinaryStream(
        final int columnIndex,
        final InputStream x,
        final long length
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Stored for s_binaryStreamUpdaterWithLong, which passes the long unchanged to the sink.
        m_tempPrimitiveStorage = length;
        s_binaryStreamUpdaterWithLong.update(this, columnIndex, x);
    }

    @Override
    public void updateBlob(
        final int columnIndex,
        final InputStream inputStream
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_blobUpdaterWithInputStream.update(this, columnIndex, inputStream);
    }

    @Override
    public void updateBlob(
        final int columnIndex,
        final InputStream inputStream,
        final long length
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Stored for s_blobUpdaterWithInputStreamAndLength, which passes the long length to
        // setBlob.
        m_tempPrimitiveStorage = length;
        s_blobUpdaterWithInputStreamAndLength.update(this, columnIndex, inputStream);
    }

    @Override
    public void updateCharacterStream(
        final int columnIndex,
        final Reader x
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_characterStreamUpdater.update(this, columnIndex, x);
    }

    @Override
    public void updateCharacterStream(
        final int columnIndex,
        final Reader x,
        final long length
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Stored for s_characterStreamUpdaterWithLong, which passes the long length to
        // setCharacterStream.
        m_tempPrimitiveStorage = length;
        s_characterStreamUpdaterWithLong.update(this, columnIndex, x);
    }

    @Override
    public void updateClob(
        final int columnIndex,
        final Reader reader
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_clobUpdaterWithInputStream.update(this, columnIndex, reader);
    }

    @Override
    public void updateClob(
        final int columnIndex,
        final Reader reader,
        final long length
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Stored for s_clobUpdaterWithInputStreamAndLength, which passes the long length to
        // setClob.
        m_tempPrimitiveStorage = length;
        s_clobUpdaterWithInputStreamAndLength.update(this, columnIndex, reader);
    }

    @Override
    public void updateNCharacterStream(
        final int columnIndex,
        final Reader x
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_nCharacterStreamUpdater.update(this, columnIndex, x);
    }

    @Override
    public void updateNCharacterStream(
        final int columnIndex,
        final Reader x,
        final long length
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Stored for s_nCharacterStreamUpdaterWithLength, which passes the long length to
        // setNCharacterStream.
        m_tempPrimitiveStorage = length;
        s_nCharacterStreamUpdaterWithLength.update(this, columnIndex, x);
    }

    @Override
    public void updateNClob(
        final int columnIndex,
        final NClob nClob
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_nClobUpdater.update(this, columnIndex, nClob);
    }

    @Override
    public void updateNClob(
        final int columnIndex,
        final Reader reader
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_nClobUpdaterWithReader.update(this, columnIndex, reader);
    }

    @Override
    public void updateNClob(
        final int columnIndex,
        final Reader reader,
        final long length
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        // Stored for s_nClobUpdaterWithReaderAndLength, which passes the long length to setNClob.
        m_tempPrimitiveStorage = length;
        s_nClobUpdaterWithReaderAndLength.update(this, columnIndex, reader);
    }

    @Override
    public void updateNString(
        final int columnIndex,
        final String nString
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_nStringUpdater.update(this, columnIndex, nString);
    }

    @Override
    public void updateRowId(
        final int columnIndex,
        final RowId x
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_rowIdUpdater.update(this, columnIndex, x);
    }

    @Override
    public void updateSQLXML(
        final int columnIndex,
        final SQLXML xmlObject
    ) throws SQLException, SQLFeatureNotSupportedException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);

        s_sqlXmlUpdater.update(this, columnIndex, xmlObject);
    }

    // ------------------------ Scroll/Cursor Methods ----------------------------------

    @Override
    public boolean relative(final int rows) throws SQLException {
        // The insert-row check comes first, so a refused move leaves everything as it was. Only
        // then are pending writes on the current row discarded, not committed, before the cursor
        // moves.
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.relative(rows);
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        // The insert row is not a fetched row, so it is never reported as deleted; the same holds
        // for the two queries below.
        return isOnInsertRow() ? false : super.rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return isOnInsertRow() ? false : super.rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return isOnInsertRow() ? false : super.rowUpdated();
    }

    @Override
    public void setFetchDirection(final int direction) throws SQLException {
        // Fetch settings cannot change while the cursor is on the insert row.
        checkNotOnInsertRow();
        super.setFetchDirection(direction);
    }

    @Override
    public void setFetchSize(final int rows) throws SQLException {
        checkNotOnInsertRow();
        super.setFetchSize(rows);
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();

        // Off the insert row this does nothing. On it, the DSI row is cancelled, and
        // onMovingFromCurrentRow, seeing INSERTING, issues its own cancelRowUpdate and resets the
        // state to idle.
        if (isOnInsertRow()) {
            m_updatableResultSet.cancelRowUpdate();
            onMovingFromCurrentRow();
        }
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Order matters: an open result set, not already inserting, and insert support, all
        // checked before any state changes.
        checkNotOnInsertRow();
        checkInsertSupported();

        // Pending writes on the current row are discarded, not committed, before the insert row is
        // created.
        onMovingFromCurrentRow();

        try {
            m_updatableResultSet.appendRow();
        } catch (ErrorException e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }

        // Set only after appendRow succeeds; if it throws, the state stays idle and no insert row
        // exists.
        m_updateState = UpdateState.INSERTING;
    }

    @Override
    public void insertRow() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();

        // Only valid after moveToInsertRow; otherwise no row has been appended to commit.
        if (!isOnInsertRow()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NOT_POSITIONED_ON_INSERT_ROW,
                m_warningListener, ExceptionType.DEFAULT);
        }

        try {
            // Commits the written columns of the insert row; when appendRow then succeeds the
            // state stays INSERTING, so further inserts can follow without calling moveToInsertRow
            // again.
            m_updatableResultSet.onFinishRowUpdate();
            // The cursor stays on the insert row until moveToCurrentRow: a new row is appended.
            m_updatableResultSet.appendRow();
        } catch (ErrorException e) {
            // On failure the state drops to idle without a DSI cancel, so the caller is no longer
            // on the insert row.
            m_updateState = UpdateState.NOT_UPDATING_OR_INSERTING;
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    // ------------------------ ResultSet Methods ----------------------------------

    @Override
    public boolean isAfterLast() throws SQLException {
        // Position queries are refused on the insert row, as are the three below.
        checkNotOnInsertRow();
        return super.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkNotOnInsertRow();
        return super.isBeforeFirst();
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkNotOnInsertRow();
        return super.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        checkNotOnInsertRow();
        return super.isLast();
    }

    @Override
    public boolean last() throws SQLException {
        checkNotOnInsertRow();
        // As in relative: refuse on the insert row, then discard pending writes, then move.
        onMovingFromCurrentRow();
        return super.last();
    }

    @Override
    public boolean next() throws SQLException {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.next();
    }

    @Override
    public boolean previous() throws SQLException {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.previous();
    }

    @Override
    public boolean absolute(final int row) throws SQLException {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.absolute(row);
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Refused on the insert row, where moveToCurrentRow discards the row instead. Elsewhere
        // the DSI discards the current row's writes directly, and m_updateState is left as it was.
        checkNotOnInsertRow();

        m_updatableResultSet.cancelRowUpdate();
    }

    @Override
    public void clearWarnings() throws SQLException {
        // Warnings cannot be cleared while on the insert row.
        checkNotOnInsertRow();
        super.clearWarnings();
    }

    @Override
    public void deleteRow() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        checkNotOnInsertRow();
        // Checks run before the try, so a refused delete throws its own message without going
        // through the converter.
        checkDeleteSupported();

        try {
            // Pending writes are discarded before the row is deleted; only an ErrorException from
            // deleteRow is converted here.
            onMovingFromCurrentRow();
            m_updatableResultSet.deleteRow();
        } catch (ErrorException e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public void afterLast() throws SQLException {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        super.afterLast();
    }

    @Override
    public void beforeFirst() throws SQLException {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        super.beforeFirst();
    }

    @Override
    public boolean first() throws SQLException {
        checkNotOnInsertRow();
        onMovingFromCurrentRow();
        return super.first();
    }

    @Override
    public int getConcurrency() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();

            // Returns CONCUR_UPDATABLE for every instance of this class; only the open check can
            // throw, and its failure goes through the converter.
            return ResultSet.CONCUR_UPDATABLE;
        } catch (final Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int getRow() throws SQLException {
        // The insert row has no position, so it reports 0, which JDBC uses to mean no current row.
        if (isOnInsertRow()) {
            return 0;
        }

        return super.getRow();
    }
}
