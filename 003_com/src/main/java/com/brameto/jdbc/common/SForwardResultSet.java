/*
 * Reads the cells of a forward-only DSI result set and serves them through the JDBC typed getters.
 * Each public getter logs its entry and hands off to a shared static Getter or PrimitiveGetter.
 * That helper checks that the result set is open and that the column and row are valid, closes the
 * last stream it handed out, and asks the column's converting data source for the typed value. The
 * converting sources are built lazily, one per select column. Each wraps a CellDataSource that
 * reads the cell with getData, joins chunked character or binary data, normalizes its Java class
 * by SQL type, and caches it until the row number or cache generation changes. Primitive results
 * come back through the shared m_tempPrimitiveStorage slot, so a getter call and the read of that
 * slot must follow each other with no other getter in between.
 */
package com.brameto.jdbc.common;

import com.brameto.dsi.core.utilities.impl.future.ConvertingJDBCDataSource;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.future.IJDBCDataSource;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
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
import com.brameto.utilities.TypeNames;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Base class implementation of a forward-only result set over a classic DSI result set.
 * <p>
 * Each cell is read with {@link IResultSet#getData(int, long, long, DataWrapper)} and handed to the
 * SDK's converting data sources, so the typed getters convert exactly as the future result set does.
 */
public abstract class SForwardResultSet extends BaseForwardResultSet<IResultSetParent, IResultSet> {

    /**
     * Maximum size passed to getData when the whole value is wanted.
     */
    protected static final long RETRIEVE_ALL_DATA = -1L;

    /**
     * One converting source per DSI column, built on first use.
     */
    private IJDBCDataSource[] m_dataSources = null;

    /**
     * Bumped whenever cached cell values must be read again (cursor move, row update).
     */
    private long m_cacheGeneration = 0;

    /**
     * Most recent stream that was returned by a getter. Stored so that we can be sure to close it
     * if needed.
     */
    private Closeable m_lastReturnedStream = null;

    /** Temp storage for accessors with primitive return types. */
    protected long m_tempPrimitiveStorage;

    /**
     * Creates a forward-only result set.
     *
     * @param parent     The parent statement (or other result set parent); may be null.
     * @param resultSet  The actual DSI result set; may be null for an empty result.
     * @param logger     Instance of a Jdbc specific logger.
     * @throws SQLException If the result set cannot be created.
     */
    public SForwardResultSet(IResultSetParent parent, IResultSet resultSet, ILogger logger) throws SQLException {
        // All cursor, column and listener state used below (m_resultSet, m_currentRow,
        // m_warningListener, m_logger) is set up by the base class from these three arguments.
        super(parent, resultSet, logger);
    }

    /**
     * Gets an appropriate exception to report as the result of using an unimplemented method.
     *
     * @return SQLException.
     */
    protected static final SQLException getUnsupportedException(IWarningListener warningListener) {
        // Both overloads build the same DRIVER_NOT_CAPABLE error with the FEATURE_NOT_IMPLEMENTED
        // type. This static form serves code that has only a warning listener at hand, such as
        // initDataSources.
        return ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.DRIVER_NOT_CAPABLE,
            warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * Gets an appropriate exception to report as the result of using an unimplemented method.
     *
     * @return SQLException.
     */
    protected final SQLException getUnsupportedException() {
        // Uses this result set's own warning listener, so the getters can report the error without
        // passing the listener along.
        return getUnsupportedException(m_warningListener);
    }

    /**
     * Moves the DSI cursor; values cached for the previous row are dropped.
     */
    @Override
    public boolean next() throws SQLException {
        // The generation is bumped before the cursor moves. A CellDataSource then rereads on its
        // next get even if the row number it compares against comes out the same as before.
        clearCachedValues();
        return super.next();
    }

    /**
     * Drops the cell values cached for the current row, so the next getter reads the DSI result
     * set again.
     */
    protected void clearCachedValues() {
        // Bumping a counter is enough because every CellDataSource compares its stored generation
        // on each get. Stale values are dropped lazily on the next read rather than walked and
        // cleared here.
        m_cacheGeneration++;
    }

    /**
     * Takes a 0-based index. Callers in this class convert from the 1-based JDBC index first.
     * The sources are built on first use from the DSI result set's own columns, in column order.
     */
    protected IJDBCDataSource getDataSource(int zeroBasedColumnIndex) throws SQLException {
        // The array is built once per result set, on the first getter call, so a result set that
        // is never read never asks the DSI side for its select columns.
        if (null == m_dataSources) {
            if (null == m_resultSet) {
                // No DSI result set: there are no rows, so no value can be read.
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CURSOR_AFTER_LAST_ROW,
                    m_warningListener, ExceptionType.DEFAULT);
            }
            // From here on the array is reused for every row; its length fixes how many columns
            // this method accepts.
            m_dataSources = initDataSources();
        }
        // Only the upper bound is checked here, because the getters pass the index only after
        // checkIfValidColumnNumber has accepted it. The message adds 1 back so it names the JDBC
        // column: a 0-based index of 4 is reported as column 5.
        if (zeroBasedColumnIndex >= m_dataSources.length) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_INDEX,
                m_warningListener, ExceptionType.DEFAULT, String.valueOf(zeroBasedColumnIndex + 1));
        }
        // The returned object is the converting wrapper, which calls back into its CellDataSource
        // for the raw, normalized cell value.
        return m_dataSources[zeroBasedColumnIndex];
    }

    /**
     * Builds one converting source per select column of the DSI result set. A column whose type
     * code the converters do not know is read as character data.
     */
    private IJDBCDataSource[] initDataSources() throws SQLException {
        // Failures while reading the columns or their metadata land in the catches below.
        // UnsupportedException becomes the driver-not-capable error, and anything else is
        // converted with logging.
        try {
            // The array is sized from the select columns, so source i always serves select column
            // i and 0-based index i.
            List<? extends IColumn> columns = m_resultSet.getSelectColumns();
            IJDBCDataSource[] dataSources = new IJDBCDataSource[columns.size()];
            for (int i = 0; i < dataSources.length; i++) {
                // The same metadata goes both to the CellDataSource, which uses it to normalize,
                // and to the wrapper, which uses it to choose conversions.
                TypeMetadata meta = columns.get(i).getTypeMetadata();
                // The inner try covers only the first wrap. If the converters reject this column's
                // type, that one column falls back to VARCHAR instead of the whole result set
                // failing.
                try {
                    dataSources[i] = ConvertingJDBCDataSource.wrapSqlDataSourceIfNecessary(
                        new CellDataSource(this, i, meta), meta, m_warningListener);
                } catch (UnsupportedException e) {
                    // The CellDataSource gets the VARCHAR metadata too, so normalize turns every
                    // cell of this column into a String (a byte[] is decoded as UTF-8, for
                    // example). The converting source then reads it as character data.
                    TypeMetadata charMeta = TypeMetadata.createTypeMetadata(Types.VARCHAR);
                    dataSources[i] = ConvertingJDBCDataSource.wrapSqlDataSourceIfNecessary(
                        new CellDataSource(this, i, charMeta), charMeta, m_warningListener);
                }
            }
            // Only a fully built array is returned, so a failure part way through leaves
            // m_dataSources null and the next getter call tries to build it again.
            return dataSources;
        } catch (UnsupportedException e) {
            throw getUnsupportedException(m_warningListener);
        } catch (Exception e) {
            // The converter receives the logger, so unexpected failures from the DSI side are
            // recorded as well as turned into a SQLException.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Reads the whole value of one cell of the current row.
     *
     * @param column The 0-based DSI column.
     * @return The value the DSI result set put in the DataWrapper, or null for SQL NULL.
     * @throws ErrorException If the DSI result set fails.
     */
    protected Object readCell(int column) throws ErrorException {
        // A fresh DataWrapper is used for each read, so nothing from an earlier column or row can
        // show through when getData sets no value.
        DataWrapper data = new DataWrapper();
        // Offset 0 with RETRIEVE_ALL_DATA asks for the value from its start; the boolean result
        // reports whether more data is still waiting after this chunk.
        boolean moreData = m_resultSet.getData(column, 0, RETRIEVE_ALL_DATA, data);
        Object value = data.getObject();
        // A value that came in one piece, or SQL NULL, returns at once with no extra getData
        // calls.
        if (!moreData || null == value) {
            return value;
        }

        // The DSI result set handed the value back in chunks: keep reading until it is complete.
        // Character offsets count UTF-16 bytes, binary offsets count bytes.
        if (value instanceof String) {
            // The first chunk seeds the builder, so later chunks are appended after it in the
            // order getData returns them.
            StringBuilder builder = new StringBuilder((String) value);
            // For example, a first chunk of 4000 characters puts the next read at offset 8000.
            long offset = 2L * builder.length();
            // The loop runs while getData reports more data; the emptiness check below ends it
            // early.
            while (moreData) {
                DataWrapper chunk = new DataWrapper();
                // Each chunk is read into its own new DataWrapper, so an empty read shows up as
                // null rather than as the previous chunk.
                moreData = m_resultSet.getData(column, offset, RETRIEVE_ALL_DATA, chunk);
                String part = (String) chunk.getObject();
                // A null or empty chunk stops the loop even when more data was reported. A source
                // that does not advance therefore cannot keep this loop running.
                if (null == part || part.isEmpty()) {
                    break;
                }
                builder.append(part);
                // With the example above, a second chunk of 1000 characters moves the offset from
                // 8000 to 10000.
                offset += 2L * part.length();
            }
            // The joined text is returned as one String, so the caller never sees that it arrived
            // in chunks.
            return builder.toString();
        }
        if (value instanceof byte[]) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] part = (byte[]) value;
            // Binary offsets count plain bytes: after a 1000-byte first chunk the next read starts
            // at offset 1000.
            long offset = 0;
            // Stops on a null or empty chunk, which is how an exhausted column reads.
            while (null != part && 0 < part.length) {
                bytes.write(part, 0, part.length);
                offset += part.length;
                // The check comes after the write, so the last chunk is always kept and no extra
                // getData call is made once the source reports no more data.
                if (!moreData) {
                    break;
                }
                DataWrapper chunk = new DataWrapper();
                moreData = m_resultSet.getData(column, offset, RETRIEVE_ALL_DATA, chunk);
                part = (byte[]) chunk.getObject();
            }
            // The parts are copied into one new array, so the result does not share storage with
            // any chunk.
            return bytes.toByteArray();
        }
        // Any other class is returned as the first chunk alone, even when more data was reported.
        return value;
    }

    /**
     * Brings a cell value to the Java class the converting source of the column type expects
     * (for example Integer for INTEGER, Long for BIGINT, Boolean for BIT).
     */
    static Object normalize(Object value, TypeMetadata meta) throws ErrorException {
        // SQL NULL passes through untouched for every type, so the converting source sees null and
        // treats the cell as NULL.
        if (null == value) {
            return null;
        }
        // Signedness matters only to the BIGINT and INTEGER cases below; the other cases ignore
        // it.
        boolean signed = meta.isSigned();
        switch (meta.getType()) {
            case Types.BIGINT:
                // These two classes are what the BIGINT source takes, so they pass through with no
                // range handling.
                if (value instanceof BigInteger || value instanceof Long) {
                    return value;
                }
                if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                    // toBigInteger drops any fraction, so a String "12.9" or a Double 12.9 becomes
                    // 12.
                    BigInteger big = toBigDecimal(value).toBigInteger();
                    // Signed columns always get a Long. Unsigned values with bitLength under 64
                    // (up to 9223372036854775807) also fit a Long. Larger unsigned values such as
                    // 18446744073709551615 stay BigInteger.
                    return (signed || big.bitLength() < 64) ? (Object) big.longValue() : (Object) big;
                }
                return value;
            case Types.INTEGER:
                if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                    // The fraction is truncated the same way, so "7.8" gives 7.
                    long asLong = toBigDecimal(value).longValue();
                    // A signed column gets an Integer. An unsigned column gets a Long so that
                    // values above the int range, such as 4294967295, keep their magnitude.
                    return signed ? (Object) Integer.valueOf((int) asLong) : (Object) Long.valueOf(asLong);
                }
                return value;
            case Types.SMALLINT:
                if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                    // SMALLINT is carried as an Integer, which also holds the unsigned 16-bit
                    // range up to 65535.
                    return Integer.valueOf(toBigDecimal(value).intValue());
                }
                return value;
            case Types.TINYINT:
                if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                    // TINYINT is carried as a Short, which also holds the unsigned 8-bit range up
                    // to 255.
                    return Short.valueOf(toBigDecimal(value).shortValue());
                }
                return value;
            case Types.DECIMAL:
            case Types.NUMERIC:
                if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                    // The result is an exact BigDecimal. A Double 0.1 goes through
                    // BigDecimal.valueOf and arrives as 0.1, not as its full binary expansion.
                    return toBigDecimal(value);
                }
                return value;
            case Types.REAL:
                if (value instanceof Number) {
                    // Any Number is narrowed to float, so a Double or BigDecimal loses precision
                    // beyond float.
                    return Float.valueOf(((Number) value).floatValue());
                }
                if (value instanceof String) {
                    // Text is trimmed and parsed. Text that is not a number makes Float.valueOf
                    // throw NumberFormatException, which leaves normalize unchanged.
                    return Float.valueOf(((String) value).trim());
                }
                return value;
            case Types.FLOAT:
            case Types.DOUBLE:
                if (value instanceof Number) {
                    // Any Number is widened or narrowed to double, so a very large BigInteger can
                    // round.
                    return Double.valueOf(((Number) value).doubleValue());
                }
                if (value instanceof String) {
                    // Text is trimmed and parsed as a double, with the same NumberFormatException
                    // on text that is not a number.
                    return Double.valueOf(((String) value).trim());
                }
                return value;
            case Types.BIT:
            case Types.BOOLEAN:
                if (value instanceof Number) {
                    // The value is cut to an int before the test, so 0.5 counts as 0 and gives
                    // false, while 2 gives true.
                    return Boolean.valueOf(0 != ((Number) value).intValue());
                }
                if (value instanceof String) {
                    String text = ((String) value).trim();
                    // Only "1" or "true" in any letter case, after trimming, give true; "yes", "0"
                    // and "" all give false.
                    return Boolean.valueOf("1".equals(text) || "true".equalsIgnoreCase(text));
                }
                return value;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                if (value instanceof String) {
                    // Text already in String form is passed on as it is.
                    return value;
                }
                if (value instanceof byte[]) {
                    // Bytes in a character column are decoded as UTF-8. This is also the path for
                    // any column that fell back to VARCHAR in initDataSources.
                    return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
                }
                if (value instanceof IArray) {
                    // An array value is shown through its own string representation rather than
                    // Object.toString.
                    return ((IArray) value).getStringRepresentation();
                }
                if (value instanceof BigDecimal) {
                    // toPlainString avoids exponent notation: a value written as 1E+3 becomes
                    // "1000", not "1E+3".
                    return ((BigDecimal) value).toPlainString();
                }
                // Any other class, such as Integer or Boolean, falls back to toString.
                return value.toString();
            case Types.DATE:
                // Any other java.util.Date, including a Timestamp, is rewrapped as java.sql.Date
                // with the same millisecond value.
                if (value instanceof java.util.Date && !(value instanceof Date)) {
                    return new Date(((java.util.Date) value).getTime());
                }
                return value;
            case Types.TIME:
                if (value instanceof java.util.Date && !(value instanceof Time)) {
                    // The same rewrap for TIME keeps the epoch milliseconds as they are, including
                    // any date part.
                    return new Time(((java.util.Date) value).getTime());
                }
                return value;
            case Types.TIMESTAMP:
                if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
                    // A plain java.util.Date becomes a Timestamp with the same milliseconds; its
                    // nanoseconds field takes only the millisecond part.
                    return new Timestamp(((java.util.Date) value).getTime());
                }
                return value;
            default:
                // Types with no case here, such as binary or ARRAY, reach the converting source
                // exactly as the DSI result set produced them.
                return value;
        }
    }

    /**
     * Exact decimal form of a numeric, boolean or character cell value.
     */
    private static BigDecimal toBigDecimal(Object value) {
        // The types are tested in order, so a BigDecimal is returned as is and never goes through
        // the string parse at the end.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Boolean) {
            // Booleans map to 1 and 0, so a true value in a BIGINT column becomes 1L.
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Double || value instanceof Float) {
            // Going through the double's string form keeps short decimals short. A Float 0.1f
            // still widens first, giving 0.10000000149011612.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            // Integer, Long, Short and Byte convert exactly; any other Number subclass is cut to
            // its long value first.
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        // Everything else is parsed from its trimmed string form; text that is not numeric throws
        // NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }

    /**
     * The raw source of one column: reads the cell of the current row through getData, once per
     * row, and hands it to the converting source in the class that source expects.
     */
    private static final class CellDataSource implements ISqlDataSource {
        /**
         * The owner supplies the cursor position, the cache generation and readCell, so one source
         * serves its column on every row.
         */
        private final SForwardResultSet m_owner;
        /**
         * 0-based DSI column index, the same value passed to getData.
         */
        private final int m_column;
        private final TypeMetadata m_meta;
        /**
         * Both markers start at -1, which matches neither the starting generation of 0 nor a row
         * number. The first get therefore always reads the cell.
         */
        private long m_cachedRow = -1;
        private long m_cachedGeneration = -1;
        /**
         * Holds the normalized value, which may be null for SQL NULL; the markers, not this field,
         * decide whether it is still valid.
         */
        private Object m_cachedValue = null;

        CellDataSource(SForwardResultSet owner, int column, TypeMetadata meta) {
            m_owner = owner;
            m_column = column;
            m_meta = meta;
        }

        @Override
        public Object get() throws ErrorException {
            // Both markers must match. The row number catches cursor moves made by the base class,
            // and the generation catches refreshes that keep the same row number.
            if (m_cachedRow != m_owner.m_currentRow || m_cachedGeneration != m_owner.m_cacheGeneration) {
                // The cell is read and normalized at most once per row and generation, so several
                // getters on one column share a single getData pass.
                m_cachedValue = normalize(m_owner.readCell(m_column), m_meta);
                // The markers are stored only after readCell and normalize succeed, so a failed
                // read is retried on the next get.
                m_cachedRow = m_owner.m_currentRow;
                m_cachedGeneration = m_owner.m_cacheGeneration;
            }
            // A NULL cell is cached as null too, so reading it again does not call getData.
            return m_cachedValue;
        }

        @Override
        public Reader getAsReader() throws IncorrectTypeException, ConversionFailed, ErrorException {
            Object value = get();
            // Only a String can be served as a reader; the value comes from the cache, so this
            // costs no extra DSI read.
            if (value instanceof String) {
                return new StringReader((String) value);
            }
            // Let the converting source do the conversion from the column type.
            throw new IncorrectTypeException();
        }

        @Override
        public InputStream getAsInputStream() throws IncorrectTypeException, ConversionFailed, ErrorException {
            Object value = get();
            // A byte[] is served straight from the cached value; the stream reads that same array,
            // not a copy made here.
            if (value instanceof byte[]) {
                return new ByteArrayInputStream((byte[]) value);
            }
            // Throwing IncorrectTypeException leaves the conversion to a byte stream with the
            // converting source, as in getAsReader.
            throw new IncorrectTypeException();
        }
    }

    /**
     * Fetches a typed value from a column, translating DSI exceptions into SQLExceptions.
     *
     * @param <T> Type which the parameter will be converted to.
     * @param <S> Type of the extra argument passed on to doGet(). Typically
     * this is a Calendar, but other types will work as well.
     */
    protected abstract static class Getter<T, S> {
        public final T get(SForwardResultSet rs, int columnIndex) throws SQLException {
            // Getters with no extra argument pass null, which their doGet implementations ignore.
            return get(rs, columnIndex, null);
        }

        public final T get(SForwardResultSet rs, int columnIndex, S param) throws SQLException {
            // The open check sits outside the try block, so its SQLException propagates as-is
            // instead of being re-wrapped by the generic catch below.
            rs.checkIfOpen();
            try {
                // The column number is validated before anything else so that an out-of-range
                // index fails before the current stream is closed or the source array is indexed.
                rs.checkIfValidColumnNumber(columnIndex);
                // A value can only be read while the cursor is on a row.
                rs.checkIfValidRowNumber();
                // Any stream handed out by an earlier getter is closed before a new column value
                // is read. A caller can therefore use only the most recently returned stream, and
                // any getter call invalidates it.
                rs.closeCurrentStream();
                // JDBC column indexes are 1-based, while the data source array is 0-based. For
                // example, column 3 maps to m_dataSources[2]. The index was range-checked on the
                // line above, so this lookup stays in bounds.
                IJDBCDataSource source = rs.getDataSource(columnIndex - 1);
                // The concrete getter does the typed conversion through the converting source;
                // param is handed on untouched.
                T result = doGet(rs, source, param);
                // For object getters, a null result is what marks the column value as SQL NULL.
                rs.m_wasLastValueNull = result == null;
                // Any result that is not null, including an empty String or an empty array, counts
                // as a real value.
                return result;
            } catch (IncorrectTypeException e) {
                // The requested type name, not the column's own type, goes into the message,
                // together with the 1-based JDBC index.
                throw rs.getInvalidColumnTypeException(columnIndex, getTypeName());
            } catch (UnsupportedException e) {
                // UnsupportedException from the converting source becomes the driver-not-capable
                // feature error.
                throw rs.getUnsupportedException();
            } catch (ConversionFailed e) {
                // ConversionFailed becomes a DATA-type error that names the target type the caller
                // asked for.
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONVERT_TO_ERR,
                        rs.m_warningListener,
                        ExceptionType.DATA,
                        getTypeName());
            } catch (Exception e) {
                // Everything else ends here, including ErrorException from the DSI read and
                // SQLExceptions from the column and row checks inside the try.
                throw ExceptionConverter.getInstance().toSQLException(e, rs.m_warningListener, rs.m_logger);
            }
        }

        /** Keeps track of streams so we can be sure to close them. */
        protected final <Y extends Closeable> Y returnStream(SForwardResultSet rs, Y stream) {
            // Only one stream is tracked. Storing a new one drops the reference to the previous
            // one, which get has already closed before this doGet ran.
            rs.m_lastReturnedStream = stream;
            return stream;
        }

        /**
         * Used only to build the error messages above, so it names the type the getter converts
         * to.
         */
        protected abstract String getTypeName();

        /**
         * Called only from get, after all checks have passed and the previous stream has been
         * closed.
         */
        protected abstract T doGet(SForwardResultSet rs, IJDBCDataSource source, S param)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed;
    }

    /**
     * The getter objects are static and hold no per-call state; everything they read or write
     * lives on the SForwardResultSet passed in. This one returns the raw IArray and leaves the
     * JDBC wrapping to getArray.
     */
    private static Getter<IArray, Object> s_arrayGetter = new Getter<IArray, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.ARRAY);
        }

        protected IArray doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getArray();
        }
    };

    /**
     * Stream getters pass their result through returnStream, so the next getter call on this
     * result set closes it.
     */
    private static Getter<InputStream, Object> s_asciiStreamGetter = new Getter<InputStream, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.LONGVARCHAR);
        }

        protected InputStream doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // Registered so that closeCurrentStream can close it before the next column is read.
            return returnStream(rs, source.getAsciiStream());
        }
    };

    private static Getter<BigDecimal, Object> s_bigDecimalGetter = new Getter<BigDecimal, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.DECIMAL);
        }

        protected BigDecimal doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // The converting source chooses the scale here; the overload below takes one from the
            // caller.
            return source.getBigDecimal();
        }
    };

    private static Getter<BigDecimal, Object> s_bigDecimalGetterWithScale = new Getter<BigDecimal, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.DECIMAL);
        }

        protected BigDecimal doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // The scale was placed in the slot by getBigDecimal(int, int) just before this call.
            // The cast recovers the original int.
            return source.getBigDecimal((int) rs.m_tempPrimitiveStorage);
        }
    };

    private static Getter<InputStream, Object> s_binaryStreamGetter = new Getter<InputStream, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.LONGVARCHAR);
        }

        protected InputStream doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // Tracked like the other streams, so reading any further column closes this
            // InputStream.
            return returnStream(rs, source.getBinaryStream());
        }
    };

    private static Getter<Blob, Object> s_blobGetter = new Getter<Blob, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.LONGVARBINARY);
        }

        protected Blob doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getBlob();
        }
    };

    private static Getter<byte[], Object> s_bytesGetter = new Getter<byte[], Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.VARBINARY);
        }

        protected byte[] doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getBytes();
        }
    };

    private static Getter<Reader, Object> s_charStreamGetter = new Getter<Reader, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.LONGVARCHAR);
        }

        protected Reader doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // The Reader is registered, so it is only usable until the next getter call on this
            // result set.
            return returnStream(rs, source.getCharacterStream());
        }
    };

    private static Getter<Clob, Object> s_clobGetter = new Getter<Clob, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.CLOB);
        }

        protected Clob doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getClob();
        }
    };

    private static Getter<Date, Object> s_dateGetter = new Getter<Date, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.DATE);
        }

        protected Date doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getDate();
        }
    };

    /**
     * The caller's Calendar reaches doGet as param through Getter.get; a null Calendar is passed
     * on unchanged.
     */
    private static Getter<Date, Calendar> s_dateGetterWithCal = new Getter<Date, Calendar>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.DATE);
        }

        protected Date doGet(SForwardResultSet rs, IJDBCDataSource source, Calendar cal)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getDate(cal);
        }
    };

    private static Getter<Reader, Object> s_nCharStreamGetter = new Getter<Reader, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.LONGNVARCHAR);
        }

        protected Reader doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return returnStream(rs, source.getNCharacterStream());
        }
    };

    private static Getter<NClob, Object> s_nClobGetter = new Getter<NClob, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.NCLOB);
        }

        protected NClob doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getNClob();
        }
    };

    private static Getter<String, Object> s_nStringGetter = new Getter<String, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.NVARCHAR);
        }

        protected String doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getNString();
        }
    };

    private static Getter<Object, Object> s_objectGetter = new Getter<Object, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.JAVA_OBJECT);
        }

        protected Object doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // The converting source chooses the Java class from the column type, using the value
            // already normalized by CellDataSource.
            return source.getObject();
        }
    };

    /**
     * The type map is passed through as param, so it reaches the converting source unchanged for
     * every call.
     */
    private static Getter<Object, Map<String, Class<?>>> s_objectGetterWithMap =
            new Getter<Object, Map<String, Class<?>>>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.JAVA_OBJECT);
        }

        protected Object doGet(SForwardResultSet rs, IJDBCDataSource source, Map<String, Class<?>> map)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getObject(map);
        }
    };

    /**
     * Protected rather than private, so subclasses can serve getObject with a target class through
     * the same checks and error handling.
     */
    protected static Getter<Object, Class<?>> s_objectGetterWithClass = new Getter<Object, Class<?>>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.JAVA_OBJECT);
        }

        protected Object doGet(SForwardResultSet rs, IJDBCDataSource source, Class<?> type)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // The requested class goes straight to the converting source, which decides whether it
            // can produce it.
            return source.getObject(type);
        }
    };

    private static Getter<Ref, Object> s_refGetter = new Getter<Ref, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.REF);
        }

        protected Ref doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getRef();
        }
    };

    private static Getter<RowId, Object> s_rowIdGetter = new Getter<RowId, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.ROWID);
        }

        protected RowId doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getRowId();
        }
    };

    private static Getter<SQLXML, Object> s_sqlXmlGetter = new Getter<SQLXML, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.SQLXML);
        }

        protected SQLXML doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getSQLXML();
        }
    };

    private static Getter<Time, Object> s_timeGetter = new Getter<Time, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.TIME);
        }

        protected Time doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getTime();
        }
    };

    private static Getter<Time, Calendar> s_timeGetterWithCal = new Getter<Time, Calendar>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.TIME);
        }

        protected Time doGet(SForwardResultSet rs, IJDBCDataSource source, Calendar cal)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getTime(cal);
        }
    };

    private static Getter<Timestamp, Object> s_timestampGetter = new Getter<Timestamp, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.TIMESTAMP);
        }

        protected Timestamp doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getTimestamp();
        }
    };

    private static Getter<Timestamp, Calendar> s_timestampGetterWithCal = new Getter<Timestamp, Calendar>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.TIMESTAMP);
        }

        protected Timestamp doGet(SForwardResultSet rs, IJDBCDataSource source, Calendar cal)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getTimestamp(cal);
        }
    };

    private static Getter<String, Object> s_stringGetter = new Getter<String, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.VARCHAR);
        }

        protected String doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getString();
        }
    };

    private static Getter<InputStream, Object> s_unicodeStreamGetter = new Getter<InputStream, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.LONGVARCHAR);
        }

        protected InputStream doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            // Registered so that the next getter call closes it.
            return returnStream(rs, source.getUnicodeStream());
        }
    };

    private static Getter<URL, Object> s_urlGetter = new Getter<URL, Object>() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.DATALINK);
        }

        protected URL doGet(SForwardResultSet rs, IJDBCDataSource source, Object unused)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, UnsupportedException,
            SQLException, ConversionFailed {
            return source.getURL();
        }
    };

    /**
     * A failure to close the stream is logged and ignored, and the reference is cleared either
     * way. This means one bad stream never blocks reading further columns.
     */
    @Override
    protected void closeCurrentStream() {
        // Nothing happens when no stream was handed out since the last call, so every getter can
        // call this without checking first.
        if (m_lastReturnedStream != null) {
            try {
                m_lastReturnedStream.close();
            } catch (IOException e) {
                LogUtilities.logDebug(e, m_logger);
            }
            // The reference is cleared even after a failed close, so the same stream is never
            // closed twice.
            m_lastReturnedStream = null;
        }
    }

    /**
     * This is the counterpart of Getter for primitive return types. Its result goes into
     * m_tempPrimitiveStorage instead of being returned, which avoids boxing.
     */
    private abstract static class PrimitiveGetter {
        /**
         * Mirrors Getter.get step for step, except that it returns nothing and reads the null flag
         * from the source.
         */
        public final void get(SForwardResultSet rs, int columnIndex) throws SQLException {
            // As in Getter.get, this check sits outside the try, so its SQLException is not
            // wrapped again.
            rs.checkIfOpen();
            try {
                rs.checkIfValidColumnNumber(columnIndex);
                // A value can only be read while the cursor is on a row.
                rs.checkIfValidRowNumber();
                rs.closeCurrentStream();
                IJDBCDataSource source = rs.getDataSource(columnIndex - 1);
                // doGet writes only m_tempPrimitiveStorage; the public method reads that slot
                // straight after this returns.
                doGet(rs, source);
                // Primitive getters cannot return null, so the null flag comes from the source
                // itself rather than from the result.
                rs.m_wasLastValueNull = source.wasNull();
            } catch (IncorrectTypeException e) {
                // As in Getter.get, the message names the requested primitive type and the 1-based
                // column.
                throw rs.getInvalidColumnTypeException(columnIndex, getTypeName());
            } catch (ConversionFailed e) {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.CONVERT_TO_ERR,
                        rs.m_warningListener,
                        ExceptionType.DATA,
                        getTypeName());
            } catch (Exception e) {
                // All other failures, including UnsupportedException, ErrorException and
                // SQLExceptions from the checks, are converted with logging here.
                throw ExceptionConverter.getInstance().toSQLException(e, rs.m_warningListener, rs.m_logger);
            }
        }
        protected abstract String getTypeName();
        protected abstract void doGet(SForwardResultSet rs, IJDBCDataSource source) throws
            com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed;
    }

    private static PrimitiveGetter s_booleanGetter = new PrimitiveGetter() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.BOOLEAN);
        }

        protected void doGet(SForwardResultSet rs, IJDBCDataSource source)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed {
            // A boolean is stored as 1 or 0, and getBoolean treats any nonzero value as true.
            rs.m_tempPrimitiveStorage = source.getBoolean() ? 1 : 0;
        }
    };

    private static PrimitiveGetter s_byteGetter = new PrimitiveGetter() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.TINYINT);
        }

        protected void doGet(SForwardResultSet rs, IJDBCDataSource source)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed {
            // The byte widens to long with its sign, so -1 is stored as -1L and getByte's cast
            // gives -1 back.
            rs.m_tempPrimitiveStorage = source.getByte();
        }
    };

    private static PrimitiveGetter s_shortGetter = new PrimitiveGetter() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.SMALLINT);
        }

        protected void doGet(SForwardResultSet rs, IJDBCDataSource source)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed {
            // The short widens with its sign; getShort's cast recovers the same value.
            rs.m_tempPrimitiveStorage = source.getShort();
        }
    };

    private static PrimitiveGetter s_intGetter = new PrimitiveGetter() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.INTEGER);
        }

        protected void doGet(SForwardResultSet rs, IJDBCDataSource source)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed {
            // The int widens with its sign, so Integer.MIN_VALUE survives the round trip through
            // getInt's cast.
            rs.m_tempPrimitiveStorage = source.getInt();
        }
    };

    private static PrimitiveGetter s_longGetter = new PrimitiveGetter() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.BIGINT);
        }

        protected void doGet(SForwardResultSet rs, IJDBCDataSource source)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed {
            // A long fills the slot exactly, so getLong reads it with no cast.
            rs.m_tempPrimitiveStorage = source.getLong();
        }
    };

    private static PrimitiveGetter s_floatGetter = new PrimitiveGetter() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.REAL);
        }

        protected void doGet(SForwardResultSet rs, IJDBCDataSource source)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed {
            // Float bits are packed into the shared long slot so one field serves every primitive
            // getter without boxing. For example, 1.5f becomes the raw bits 0x3FC00000, and
            // getFloat turns them back with intBitsToFloat. Raw bits are used so that NaN payloads
            // survive the round trip unchanged.
            rs.m_tempPrimitiveStorage = Float.floatToRawIntBits(source.getFloat());
        }
    };

    private static PrimitiveGetter s_doubleGetter = new PrimitiveGetter() {
        protected String getTypeName() {
            return TypeNames.getTypeName(Types.DOUBLE);
        }

        protected void doGet(SForwardResultSet rs, IJDBCDataSource source)
            throws com.brameto.support.exceptions.ErrorException, IncorrectTypeException, SQLException, ConversionFailed {
            // Double bits fill all 64 bits of the slot, and getDouble decodes them with
            // longBitsToDouble. For example, 1.0 is stored as 0x3FF0000000000000.
            rs.m_tempPrimitiveStorage = Double.doubleToRawLongBits(source.getDouble());
        }
    };

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The open check runs before the getter, which checks again, so a closed result set fails
        // before any other step here.
        checkIfOpen();
        // When the getter returns null, the array stays null and no JDBC Array wrapper is created.
        IArray array = s_arrayGetter.get(this, columnIndex);
        return array == null ? null : createArrayResult(array);
    }

    /**
     * Wraps a DSI array value in a JDBC Array. The JDBC 4.x subclasses return their own SArray;
     * this default asks the parent's object factory.
     */
    protected Array createArrayResult(IArray dsiArray) throws SQLException {
        // The array is tied to the parent statement's connection, so this default needs a parent
        // statement to be present.
        return m_parentStatement.getObjectFactory().newArray(
                dsiArray,
                m_parentStatement.getJDBCConnection(),
                m_warningListener,
                m_logger);
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // getString, like most getters below, logs entry and hands off to its static Getter, where
        // all checks, stream closing and error conversion happen.
        return s_stringGetter.get(this, columnIndex);
    }

    /**
     * Gets the appropriate exception to return when a getX call on the wrong type of column is used.
     *
     * @param columnIndex The 1-indexed column index.
     * @return The exception.
     */
    protected SQLException getInvalidColumnTypeException(int columnIndex) {
        // This overload reports the column's own type name. Its index is 1-based, matching the
        // JDBC convention.
        return getInvalidColumnTypeException(columnIndex,
                m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getTypeName());
    }
    /**
     * This overload reports the requested type name, which is what the getters pass.
     */
    protected SQLException getInvalidColumnTypeException(int columnIndex, String typeName) {
        // The column index is formatted as given, so callers must pass the 1-based JDBC number for
        // the message to name the right column.
        return ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_TYPE,
                m_warningListener, ExceptionType.DATA, String.valueOf(columnIndex), typeName);
    }
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        s_booleanGetter.get(this, columnIndex);
        // s_booleanGetter stores 1 or 0, so only 1 reaches here as true; a NULL cell reads as
        // whatever the source's getBoolean returned for it.
        return m_tempPrimitiveStorage != 0;
    }
    @Override
    public byte getByte(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The getter fills m_tempPrimitiveStorage, which is read on the next line before any other
        // getter can overwrite it.
        s_byteGetter.get(this, columnIndex);
        // The narrowing casts below recover the value the matching getter widened into the long
        // slot, so each cast matches the source type exactly.
        return (byte) m_tempPrimitiveStorage;
    }
    @Override
    public short getShort(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        s_shortGetter.get(this, columnIndex);
        return (short) m_tempPrimitiveStorage;
    }
    @Override
    public int getInt(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        s_intGetter.get(this, columnIndex);
        return (int) m_tempPrimitiveStorage;
    }
    @Override
    public long getLong(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        s_longGetter.get(this, columnIndex);
        // No cast is needed, since the slot is itself a long.
        return m_tempPrimitiveStorage;
    }
    @Override
    public float getFloat(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        s_floatGetter.get(this, columnIndex);
        // The cast keeps the low 32 bits, where the float's raw bits were put. For example, -2.0f
        // is stored sign-extended as 0xFFFFFFFFC0000000, and the cast drops the upper half to
        // leave 0xC0000000.
        return Float.intBitsToFloat((int) m_tempPrimitiveStorage);
    }
    @Override
    public double getDouble(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        s_doubleGetter.get(this, columnIndex);
        // All 64 bits of the slot are the double's raw bits, so no cast is needed before decoding.
        return Double.longBitsToDouble(m_tempPrimitiveStorage);
    }
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The scale travels to the getter through the shared slot, because Getter.get has no int
        // parameter. It must be written right before the get call, since any other primitive
        // getter overwrites the slot. The getter narrows it back to int, so a scale that fits in
        // an int round-trips exactly.
        m_tempPrimitiveStorage = scale;
        // The scale does not need to survive the call, since nothing reads it after the getter has
        // used it.
        return s_bigDecimalGetterWithScale.get(this, columnIndex);
    }
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The bytes come from the converting source; a binary cell read in chunks has already been
        // joined by readCell.
        return s_bytesGetter.get(this, columnIndex);
    }
    @Override
    public java.sql.Date getDate(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // Without a Calendar the converting source applies its own default; the overload further
        // down passes one in.
        return s_dateGetter.get(this, columnIndex);
    }
    @Override
    public java.sql.Time getTime(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_timeGetter.get(this, columnIndex);
    }
    @Override
    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_timestampGetter.get(this, columnIndex);
    }
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The returned stream stays valid only until the next getter call on this result set.
        return s_asciiStreamGetter.get(this, columnIndex);
    }
    @SuppressWarnings("deprecation")
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // Tracked like the other streams, so reading any further column closes it.
        return s_unicodeStreamGetter.get(this, columnIndex);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // A binary cell is served from the cached byte[], so reading the stream does not touch the
        // DSI result set again.
        return s_binaryStreamGetter.get(this, columnIndex);
    }
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The Java class of the result follows the column type via the converting source; null
        // marks SQL NULL through the check in Getter.get.
        return s_objectGetter.get(this, columnIndex);
    }
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The Reader is closed by the next getter call, so callers must finish reading before
        // fetching another column.
        return s_charStreamGetter.get(this, columnIndex);
    }
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_bigDecimalGetter.get(this, columnIndex);
    }
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The map reaches the converting source unchanged; a null map is passed through as well.
        return s_objectGetterWithMap.get(this, columnIndex, map);
    }
    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_refGetter.get(this, columnIndex);
    }
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_blobGetter.get(this, columnIndex);
    }
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The Clob is built by the converting source from the normalized cell value.
        return s_clobGetter.get(this, columnIndex);
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The Calendar reaches the source through the param slot of Getter.get.
        return s_dateGetterWithCal.get(this, columnIndex, cal);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_timeGetterWithCal.get(this, columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // Like getDate and getTime, the Calendar goes straight through to the converting source.
        return s_timestampGetterWithCal.get(this, columnIndex, cal);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_urlGetter.get(this, columnIndex);
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // Whether a RowId can be built from the cell is left to the converting source; a mismatch
        // becomes the invalid column type error.
        return s_rowIdGetter.get(this, columnIndex);
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_nClobGetter.get(this, columnIndex);
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        return s_sqlXmlGetter.get(this, columnIndex);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // National strings use the same cached cell value as getString; only the converting call
        // differs.
        return s_nStringGetter.get(this, columnIndex);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        LogUtilities.logFunctionEntranceOneLong(m_logger, columnIndex);
        // The Reader is registered through returnStream, so the next getter call closes it like
        // every other stream.
        return s_nCharStreamGetter.get(this, columnIndex);
    }
}
