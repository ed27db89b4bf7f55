package com.brameto.jdbc.interfaces;

import com.brameto.support.IWarningListener;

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
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A source of indexed data.
 *
 */
public interface IndexedJDBCDataSource
{
    /**
     * Check if the last read value was equal to null.
     */
    boolean wasNull() throws SQLException;

    /**
     * Get the value as a string
     */
    String getString(int columnIndex) throws SQLException;

    /**
     * Get the value as a boolean
     */
    boolean getBoolean(int columnIndex) throws SQLException;

    /**
     * Get the value as a byte
     */
    byte getByte(int columnIndex) throws SQLException;

    /**
     * Get the value as a short
     */
    short getShort(int columnIndex) throws SQLException;

    /**
     * Get the value as a int
     */
    int getInt(int columnIndex) throws SQLException;

    /**
     * Get the value as a long
     */
    long getLong(int columnIndex) throws SQLException;

    /**
     * Get the value as a float
     */
    float getFloat(int columnIndex) throws SQLException;

    /**
     * Get the value as a double
     */
    double getDouble(int columnIndex) throws SQLException;

    /**
     * Get the value as a bigdecimal with a scale.
     *
     * Deprecated in JDBC, but its still required by the spec.
     */
    @Deprecated
    BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException;

    /**
     * Get the value as a byte array
     */
    byte[] getBytes(int columnIndex) throws SQLException;

    /**
     * Get the value as a date
     */
    Date getDate(int columnIndex) throws SQLException;

    /**
     * Get the value as a time
     */
    Time getTime(int columnIndex) throws SQLException;

    /**
     * Get the value as a timestamp
     */
    Timestamp getTimestamp(int columnIndex) throws SQLException;

    /**
     * Get the value as an ascii stream
     */
    InputStream getAsciiStream(int columnIndex) throws SQLException;

    /**
     * Get the value as a unicode stream
     *
     * Deprecated in JDBC, but its still required by the spec.
     */
    @Deprecated
    InputStream getUnicodeStream(int columnIndex) throws SQLException;

    /**
     * Get the value as a binary stream
     */
    InputStream getBinaryStream(int columnIndex) throws SQLException;

    /**
     * Get the value as an object.
     */
    Object getObject(int columnIndex) throws SQLException;

    /**
     * Get the value as a character stream.
     */
    Reader getCharacterStream(int columnIndex) throws SQLException;

    /**
     * Get the value as a BigDecimal.
     */
    BigDecimal getBigDecimal(int columnIndex) throws SQLException;

    /**
     * Get the value as an object, using the given type map.
     */
    Object getObject(int columnIndex, Map<String, Class<?>> typeMap) throws SQLException;

    /**
     * Get the value as a Ref.
     */
    Ref getRef(int columnIndex) throws SQLException;

    /**
     * Get the value as a Blob.
     */
    Blob getBlob(int columnIndex) throws SQLException;

    /**
     * Get the value as a Clob.
     */
    Clob getClob(int columnIndex) throws SQLException;

    /**
     * Get the value as an Array.
     */
    Array getArray(int columnIndex) throws SQLException;

    /**
     * Get the value as an Date.
     */
    Date getDate(int columnIndex, Calendar cal) throws SQLException;

    /**
     * Get the value as an Time.
     */
    Time getTime(int columnIndex, Calendar cal) throws SQLException;

    /**
     * Get the value as an Timestamp.
     */
    Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException;

    /**
     * Get the value as an URL.
     */
    URL getURL(int columnIndex) throws SQLException;

    /**
     * Get the value as an RowId.
     */
    RowId getRowId(int columnIndex) throws SQLException;

    /**
     * Get the value as an NClob.
     */
    NClob getNClob(int columnIndex) throws SQLException;

    /**
     * Get the value as an SQLXML.
     */
    SQLXML getSQLXML(int columnIndex) throws SQLException;

    /**
     * Get the value as a national string.
     */
    String getNString(int columnIndex) throws SQLException;

    /**
     * Get the value as a national string.
     */
    String getNString(String columnLabel) throws SQLException;

    /**
     * Get the value as an NCharacterStream.
     */
    Reader getNCharacterStream(int columnIndex) throws SQLException;

    /**
     * Get the value as an Object.
     */
    <T> T getObject(int columnIndex, Class<T> clazz) throws SQLException;

    /**
     * Get the {@link IWarningListener} that the external code can register.
     * @return a warning listener
     */
    IWarningListener getWarningListener();
}
