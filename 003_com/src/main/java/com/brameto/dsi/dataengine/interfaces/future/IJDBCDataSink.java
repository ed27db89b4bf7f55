/*
 * Declares setters that each write one value into a data sink, extending ISqlDataSink with one
 * method per JDBC value kind, mostly named and shaped like the java.sql.PreparedStatement setters
 * but without a parameter index. Values arrive as primitives, library objects, streams or readers,
 * with optional length, Calendar, type code, type name, scale or SqlTypeWrapper arguments. Every
 * setter declares IncorrectTypeException, ConversionFailed, ErrorException and SQLException, so a
 * value that does not fit the sink can be refused through any of them.
 */
package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.utilities.SqlTypeWrapper;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.future.UnsupportedException;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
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

/**
 * Interface to provide JDBC-specific methods for setting data. Methods that are not supported may throw
 * UnsupportedException.
 */
public interface IJDBCDataSink extends ISqlDataSink
{
    /**
     * Takes only a type code; the overload further down adds a type name. Unlike the scalar
     * setters that follow, this one declares UnsupportedException.
     */
    void setNull(int i_sqlType) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * This run of scalar setters through setTimestamp, together with the Calendar overloads, are
     * the only methods here whose throws clause omits UnsupportedException.
     */
    void setBoolean(boolean i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setByte(byte i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setShort(short i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setInt(int i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setLong(long i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setFloat(float i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setDouble(double i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setBigDecimal(BigDecimal i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setString(String i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setBytes(byte[] i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setDate(Date i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setTime(Time i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    void setTimestamp(Timestamp i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException;

    /**
     * Stream setters come in int-length, long-length and no-length overloads; a call such as
     * setAsciiStream(in, 10) binds to this int form by Java overload rules, while
     * setAsciiStream(in, 10L) binds to the long form further down.
     */
    void setAsciiStream(InputStream i_in, int i_length) throws IncorrectTypeException, ConversionFailed, ErrorException,
        SQLException, UnsupportedException;

    void setUnicodeStream(InputStream i_in, int i_length) throws IncorrectTypeException, ConversionFailed,
        ErrorException, SQLException, UnsupportedException;

    void setBinaryStream(InputStream i_in, int i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * The int argument here is a target SQL type code, while in setObjectWithScaleOrLength it is a
     * scale or length; both would take (Object, int), so the second cannot be an overload of
     * setObject and carries its own name.
     */
    void setObject(Object i_value, int i_targetSqlType) throws IncorrectTypeException, ConversionFailed,
        ErrorException, SQLException, UnsupportedException;

    void setObjectWithScaleOrLength(Object i_value, int i_scaleOrLength) throws IncorrectTypeException,
        ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setObject(Object i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setCharacterStream(Reader i_reader, int i_length) throws SQLException, ErrorException, IncorrectTypeException, ConversionFailed, UnsupportedException;

    void setRef(Ref i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBlob(Blob i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setClob(Clob i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * Takes IJDBCArray rather than plain java.sql.Array, so whatever is passed can also return its
     * DSI array through getDSIArray.
     */
    void setArray(IJDBCArray i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * Each Calendar overload has a matching form without a Calendar above, and both share the same
     * throws clause, with no UnsupportedException.
     */
    void setDate(Date i_value, Calendar i_calendar) throws IncorrectTypeException, ConversionFailed, ErrorException,
        SQLException;

    void setTime(Time i_value, Calendar i_calendar) throws IncorrectTypeException, ConversionFailed, ErrorException,
        SQLException;

    void setTimestamp(Timestamp i_value, Calendar i_calendar) throws IncorrectTypeException, ConversionFailed,
        ErrorException, SQLException;

    /**
     * Adds a type name to the type code taken by the single-argument setNull.
     */
    void setNull(int i_sqlType, String i_typeName) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setURL(URL i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setRowId(RowId i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNString(String i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * Character and large-object readers and streams take long lengths here, unlike the int
     * lengths of the earlier stream setters.
     */
    void setNCharacterStream(Reader i_value, long i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNClob(NClob i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setClob(Reader i_reader, long i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBlob(InputStream i_inputStream, long i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNClob(Reader i_reader, long i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setSQLXML(SQLXML i_xmlObject) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * Same shape as setObject(Object, SqlTypeWrapper, int) near the end, but with an int type
     * code; an int argument selects this one and a SqlTypeWrapper argument the other.
     */
    void setObject(Object i_value, int i_targetSqlType, int i_scaleOrLength) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setAsciiStream(InputStream i_in, long i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBinaryStream(InputStream i_in, long i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setCharacterStream(Reader i_reader, long i_length) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * These no-length forms give the caller no way to state the stream size, unlike the int and
     * long overloads of the same names.
     */
    void setAsciiStream(InputStream i_in) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBinaryStream(InputStream i_in) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setCharacterStream(Reader i_reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNCharacterStream(Reader i_value) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setClob(Reader i_reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setBlob(InputStream i_inputStream) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    void setNClob(Reader i_reader) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;

    /**
     * Pairs with setObject(Object, int, int): the wrapper stands in for the int type code, and the
     * scale or length argument keeps the same int position.
     */
    public void setObject(
            final Object value,
            final SqlTypeWrapper targetSqlType,
            final int scaleOrLength) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;
    
    /**
     * Two-argument wrapper form matching setObject(Object, int); a caller passing a plain int type
     * code reaches that method instead of this one.
     */
    public void setObject(final Object value, final SqlTypeWrapper targetSqlType) throws IncorrectTypeException, ConversionFailed, ErrorException, SQLException, UnsupportedException;
}
