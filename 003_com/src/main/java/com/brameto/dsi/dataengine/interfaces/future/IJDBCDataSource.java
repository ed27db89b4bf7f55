/*
 * Reads one value through typed getters modelled on java.sql.ResultSet's getters, but with no
 * column index or label, so each call works on the single value this source stands for. It widens
 * ISqlDataSource, adding JDBC-typed conversions beside the untyped get() and the Reader and
 * InputStream views. A getter signals a value that cannot become the requested type with
 * IncorrectTypeException or ConversionFailed.
 */
package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.interfaces.IArray;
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
import java.util.Map;

public interface IJDBCDataSource extends ISqlDataSource {

  /**
   * Takes no argument, so as with ResultSet.wasNull it can only describe a value already read;
   * primitive getters such as getInt cannot return null, so a caller checks this after them.
   */
  boolean wasNull() throws ErrorException, SQLException;

  /**
   * getString through getTimestamp declare no UnsupportedException, so callers handle only type,
   * conversion and SQL failures for these basic types.
   */
  String getString() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  boolean getBoolean() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  byte getByte() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  short getShort() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  int getInt() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  long getLong() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  float getFloat() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  double getDouble() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  /**
   * The int is a scale for the returned BigDecimal, as in ResultSet's overload of the same shape;
   * the getBigDecimal below takes none.
   */
  BigDecimal getBigDecimal(int scale) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  byte[] getBytes() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  Date getDate() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  Time getTime() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  Timestamp getTimestamp() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  /**
   * The four stream getters add UnsupportedException, so a source can refuse a stream view instead
   * of converting its value.
   */
  InputStream getAsciiStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

  InputStream getUnicodeStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

  InputStream getBinaryStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

  Object getObject() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  Reader getCharacterStream() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

  BigDecimal getBigDecimal() throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  /**
   * The map pairs SQL type names with Java classes, as in ResultSet.getObject with a type map;
   * unlike getObject(), it declares UnsupportedException.
   */
  Object getObject(Map<String, Class<?>> map) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException, UnsupportedException;

  Ref getRef() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  Blob getBlob() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  Clob getClob() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  /**
   * Returns the package's own IArray, not java.sql.Array.
   */
  IArray getArray() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  Date getDate(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  Time getTime(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  Timestamp getTimestamp(Calendar cal) throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException;

  URL getURL() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  RowId getRowId() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  NClob getNClob() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  SQLXML getSQLXML() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  /**
   * Unlike getString, getNString declares UnsupportedException.
   */
  String getNString() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  Reader getNCharacterStream() throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

  <T> T getObject(Class<T> typedClass) throws ErrorException, IncorrectTypeException, SQLException, ConversionFailed, UnsupportedException;

}
