/*
 * Implements getObject(int, Class) for result sets by table lookup. A static map, built once in
 * the class initializer and then made read-only, links each supported class to a Getter that calls
 * the matching typed read on the IndexedJDBCDataSource. getObjectByType looks up the exact
 * requested class and runs its getter if one exists. Otherwise it reads the column's natural
 * object and returns it only if that object is already an instance of the requested class. The
 * JDBC 4.2 utilities add the java.time getters to the same map before it is frozen.
 */
package com.brameto.jdbc.jdbc41.utilities;

import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IndexedJDBCDataSource;
import com.brameto.support.exceptions.ExceptionType;

import java.io.InputStream;
import java.io.Reader;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared implementation of the JDBC 4.1 getObject(int, Class) for result sets: one getter per
 * supported class, each reading the column through the matching typed getter of the result set.
 */
public final class ResultSetUtilities
{
    /**
     * Reads one column of the current row as a given class.
     *
     * @param <T> The class read.
     */
    public interface Getter<T>
    {
        /**
         * Reads the column.
         *
         * @param rs The result set.
         * @param columnIndex The 1-based column index.
         * @param type The class asked for.
         * @return The value, or null for SQL NULL.
         * @throws SQLException On a failed read or conversion.
         */
        T get(IndexedJDBCDataSource rs, int columnIndex, Class<T> type) throws SQLException;
    }

    /**
     * Getters keyed by the exact class they return.
     */
    private static final Map<Class<?>, Getter<?>> s_getters;

    /**
     * Class initialization runs this block once and publishes the finished map to all threads, so
     * lookups need no locking. Each key is the same class as its getter's type argument, which is
     * what lets the unchecked cast in getObjectByType hold.
     */
    static
    {
        Map<Class<?>, Getter<?>> getters = new HashMap<Class<?>, Getter<?>>();

        getters.put(String.class, new Getter<String>()
        {
            @Override
            public String get(IndexedJDBCDataSource rs, int columnIndex, Class<String> type) throws SQLException
            {
                // String, byte[] and the LOB, date, time and stream types read through getters
                // whose result is returned unchanged, with no wasNull check, so SQL NULL comes
                // back as whatever those getters return for it.
                return rs.getString(columnIndex);
            }
        });
        getters.put(BigDecimal.class, new Getter<BigDecimal>()
        {
            @Override
            public BigDecimal get(IndexedJDBCDataSource rs, int columnIndex, Class<BigDecimal> type)
                throws SQLException
            {
                return rs.getBigDecimal(columnIndex);
            }
        });
        getters.put(BigInteger.class, new Getter<BigInteger>()
        {
            @Override
            public BigInteger get(IndexedJDBCDataSource rs, int columnIndex, Class<BigInteger> type)
                throws SQLException
            {
                // BigInteger is read through BigDecimal and drops any fraction toward zero, so a
                // stored 12.7 comes back as 12 and -12.7 as -12; a null BigDecimal is passed
                // through as null.
                BigDecimal value = rs.getBigDecimal(columnIndex);
                return null == value ? null : value.toBigInteger();
            }
        });
        getters.put(Boolean.class, new Getter<Boolean>()
        {
            @Override
            public Boolean get(IndexedJDBCDataSource rs, int columnIndex, Class<Boolean> type) throws SQLException
            {
                // Primitive reads cannot return null, so the value is read first and wasNull then
                // reports on that same read; a SQL NULL that getBoolean turns into false is
                // returned as null instead. The Byte, Short, Integer, Long, Float and Double
                // getters below follow the same order for the same reason.
                boolean value = rs.getBoolean(columnIndex);
                return rs.wasNull() ? null : Boolean.valueOf(value);
            }
        });
        getters.put(Byte.class, new Getter<Byte>()
        {
            @Override
            public Byte get(IndexedJDBCDataSource rs, int columnIndex, Class<Byte> type) throws SQLException
            {
                byte value = rs.getByte(columnIndex);
                return rs.wasNull() ? null : Byte.valueOf(value);
            }
        });
        getters.put(Short.class, new Getter<Short>()
        {
            @Override
            public Short get(IndexedJDBCDataSource rs, int columnIndex, Class<Short> type) throws SQLException
            {
                short value = rs.getShort(columnIndex);
                return rs.wasNull() ? null : Short.valueOf(value);
            }
        });
        getters.put(Integer.class, new Getter<Integer>()
        {
            @Override
            public Integer get(IndexedJDBCDataSource rs, int columnIndex, Class<Integer> type) throws SQLException
            {
                int value = rs.getInt(columnIndex);
                return rs.wasNull() ? null : Integer.valueOf(value);
            }
        });
        getters.put(Long.class, new Getter<Long>()
        {
            @Override
            public Long get(IndexedJDBCDataSource rs, int columnIndex, Class<Long> type) throws SQLException
            {
                long value = rs.getLong(columnIndex);
                return rs.wasNull() ? null : Long.valueOf(value);
            }
        });
        getters.put(Float.class, new Getter<Float>()
        {
            @Override
            public Float get(IndexedJDBCDataSource rs, int columnIndex, Class<Float> type) throws SQLException
            {
                float value = rs.getFloat(columnIndex);
                return rs.wasNull() ? null : Float.valueOf(value);
            }
        });
        getters.put(Double.class, new Getter<Double>()
        {
            @Override
            public Double get(IndexedJDBCDataSource rs, int columnIndex, Class<Double> type) throws SQLException
            {
                double value = rs.getDouble(columnIndex);
                return rs.wasNull() ? null : Double.valueOf(value);
            }
        });
        getters.put(byte[].class, new Getter<byte[]>()
        {
            @Override
            public byte[] get(IndexedJDBCDataSource rs, int columnIndex, Class<byte[]> type) throws SQLException
            {
                return rs.getBytes(columnIndex);
            }
        });
        getters.put(Date.class, new Getter<Date>()
        {
            @Override
            public Date get(IndexedJDBCDataSource rs, int columnIndex, Class<Date> type) throws SQLException
            {
                return rs.getDate(columnIndex);
            }
        });
        getters.put(Time.class, new Getter<Time>()
        {
            @Override
            public Time get(IndexedJDBCDataSource rs, int columnIndex, Class<Time> type) throws SQLException
            {
                return rs.getTime(columnIndex);
            }
        });
        getters.put(Timestamp.class, new Getter<Timestamp>()
        {
            @Override
            public Timestamp get(IndexedJDBCDataSource rs, int columnIndex, Class<Timestamp> type)
                throws SQLException
            {
                return rs.getTimestamp(columnIndex);
            }
        });
        // A request for java.util.Date is served by getTimestamp, so the value returned is a
        // java.sql.Timestamp, which is a subclass of java.util.Date and carries both the date and
        // the time of day.
        getters.put(java.util.Date.class, new Getter<java.util.Date>()
        {
            @Override
            public java.util.Date get(IndexedJDBCDataSource rs, int columnIndex, Class<java.util.Date> type)
                throws SQLException
            {
                return rs.getTimestamp(columnIndex);
            }
        });
        getters.put(Array.class, new Getter<Array>()
        {
            @Override
            public Array get(IndexedJDBCDataSource rs, int columnIndex, Class<Array> type) throws SQLException
            {
                return rs.getArray(columnIndex);
            }
        });
        getters.put(Blob.class, new Getter<Blob>()
        {
            @Override
            public Blob get(IndexedJDBCDataSource rs, int columnIndex, Class<Blob> type) throws SQLException
            {
                return rs.getBlob(columnIndex);
            }
        });
        getters.put(Clob.class, new Getter<Clob>()
        {
            @Override
            public Clob get(IndexedJDBCDataSource rs, int columnIndex, Class<Clob> type) throws SQLException
            {
                return rs.getClob(columnIndex);
            }
        });
        getters.put(NClob.class, new Getter<NClob>()
        {
            @Override
            public NClob get(IndexedJDBCDataSource rs, int columnIndex, Class<NClob> type) throws SQLException
            {
                return rs.getNClob(columnIndex);
            }
        });
        getters.put(Ref.class, new Getter<Ref>()
        {
            @Override
            public Ref get(IndexedJDBCDataSource rs, int columnIndex, Class<Ref> type) throws SQLException
            {
                return rs.getRef(columnIndex);
            }
        });
        getters.put(RowId.class, new Getter<RowId>()
        {
            @Override
            public RowId get(IndexedJDBCDataSource rs, int columnIndex, Class<RowId> type) throws SQLException
            {
                return rs.getRowId(columnIndex);
            }
        });
        getters.put(SQLXML.class, new Getter<SQLXML>()
        {
            @Override
            public SQLXML get(IndexedJDBCDataSource rs, int columnIndex, Class<SQLXML> type) throws SQLException
            {
                return rs.getSQLXML(columnIndex);
            }
        });
        getters.put(URL.class, new Getter<URL>()
        {
            @Override
            public URL get(IndexedJDBCDataSource rs, int columnIndex, Class<URL> type) throws SQLException
            {
                return rs.getURL(columnIndex);
            }
        });
        // InputStream is served by getBinaryStream, and Reader by getCharacterStream.
        getters.put(InputStream.class, new Getter<InputStream>()
        {
            @Override
            public InputStream get(IndexedJDBCDataSource rs, int columnIndex, Class<InputStream> type)
                throws SQLException
            {
                return rs.getBinaryStream(columnIndex);
            }
        });
        getters.put(Reader.class, new Getter<Reader>()
        {
            @Override
            public Reader get(IndexedJDBCDataSource rs, int columnIndex, Class<Reader> type) throws SQLException
            {
                return rs.getCharacterStream(columnIndex);
            }
        });
        // Object.class maps straight to getObject; without this entry the fallback in
        // getObjectByType would give the same result, since every non-null value is an Object.
        getters.put(Object.class, new Getter<Object>()
        {
            @Override
            public Object get(IndexedJDBCDataSource rs, int columnIndex, Class<Object> type) throws SQLException
            {
                return rs.getObject(columnIndex);
            }
        });

        // The java.time classes of JDBC 4.2.
        com.brameto.jdbc.jdbc42.utilities.ResultSetUtilities.getGetters(getters);

        // Any entry the JDBC 4.2 call puts under a class already listed above replaces that entry,
        // because HashMap.put overwrites. Wrapping the map afterwards makes any later put throw
        // UnsupportedOperationException.
        s_getters = Collections.unmodifiableMap(getters);
    }

    /**
     * Private, so the class is used only through its static method.
     */
    private ResultSetUtilities()
    {
    }

    /**
     * Reads a column of the current row as the given class (ResultSet.getObject(int, Class)).
     *
     * @param <T> The class read.
     * @param rs The result set.
     * @param columnIndex The 1-based column index.
     * @param type The class asked for.
     * @return The value, or null for SQL NULL.
     * @throws SQLException If the class is null or not supported, or the read fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObjectByType(IndexedJDBCDataSource rs, int columnIndex, Class<T> type)
        throws SQLException
    {
        // A null class is rejected up front with INVALID_RETRIEVE_TYPE, ExceptionType.DEFAULT and
        // the text "null"; the later mismatch error uses ExceptionType.DATA and the class name
        // instead.
        if (null == type)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_RETRIEVE_TYPE,
                rs.getWarningListener(), ExceptionType.DEFAULT, "null");
        }

        // The lookup is by exact class, so subclasses and interfaces not listed do not match here:
        // a request for Number or CharSequence skips the table and goes to the fallback below.
        Getter<T> getter = (Getter<T>) s_getters.get(type);
        if (null != getter)
        {
            return getter.get(rs, columnIndex, type);
        }

        // Any other class is served when the column's natural object already is one.
        Object value = rs.getObject(columnIndex);
        // For example, with type Number and a column for which getObject returns Integer 5,
        // isInstance holds and 5 is returned. SQL NULL returns null for any type. A String value
        // requested as Number raises INVALID_RETRIEVE_TYPE.
        if (null == value || type.isInstance(value))
        {
            return type.cast(value);
        }
        throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_RETRIEVE_TYPE,
            rs.getWarningListener(), ExceptionType.DATA, type.getName());
    }
}
