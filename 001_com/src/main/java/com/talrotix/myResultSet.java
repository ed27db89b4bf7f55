/*
 * Wraps a JDBC ResultSet so a console client can print each row as text, hiding any columns the
 * caller marks as ignored. Public methods take visible column indices, and col2ndx maps each one
 * to the underlying result set's index before any metadata or value is read. getString turns each
 * value into display text by its SQL type, and optIsqlMode switches between two layouts. The
 * calendar and the four date formatters all use the time zone in kisql.optTZ, which is read once
 * in the constructor. Columns should be marked with ignoreThisColumn before reading, because every
 * later index lookup depends on that mask.
 */
package com.talrotix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class myResultSet {

  //---------------------------------------------------------------------------
  // Private members.
  //---------------------------------------------------------------------------

  private ResultSet            rs;
  /**
   * Indexed by native column number from 1 to nCols, so slot 0 is never used; true means the
   * column is hidden from every visible-index method.
   */
  private boolean[]            ignoreCol;
  private int                  nCols;
  private ResultSetMetaData    md;
  private boolean              optIsqlMode;

  /**
   * Significant digits kept when an isql-mode REAL is rounded; DOUBLE_PRECISION_DIGITS plays the
   * same role for DOUBLE and FLOAT.
   */
  private static final int     SINGLE_PRECISION_DIGITS = 7;  // E38
  private static final int     DOUBLE_PRECISION_DIGITS = 15; // E308

  /**
   * Passed to getTime and getTimestamp so the driver reads zone-less values in the configured zone
   * rather than the JVM default.
   */
  private Calendar m_calendar;

  /**
   * Instance fields rather than static, and each has its zone set in the constructor, so every
   * formatter in one object agrees with m_calendar.
   */
  private SimpleDateFormat DATETIME_FORMAT_0_MS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private SimpleDateFormat DATETIME_FORMAT_3_MS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  private SimpleDateFormat    TIME_FORMAT_0_MS  = new SimpleDateFormat("HH:mm:ss");
  private SimpleDateFormat    TIME_FORMAT_3_MS  = new SimpleDateFormat("HH:mm:ss.SSS");


  //---------------------------------------------------------------------------
  // Constructor.
  //---------------------------------------------------------------------------

  public myResultSet(ResultSet r, boolean isqlMode) throws Exception {
    rs          = r;
    md          = rs.getMetaData();
    nCols       = md.getColumnCount();
    ignoreCol   = new boolean[nCols + 1];  // indexed by native index
    optIsqlMode = isqlMode;

    m_calendar = Calendar.getInstance(kisql.optTZ);

    DATETIME_FORMAT_0_MS.setTimeZone(kisql.optTZ);
    DATETIME_FORMAT_3_MS.setTimeZone(kisql.optTZ);

    TIME_FORMAT_0_MS.setTimeZone(kisql.optTZ);
    TIME_FORMAT_3_MS.setTimeZone(kisql.optTZ);
  }


  //---------------------------------------------------------------------------
  // Convert a user column index (1-based) to a native column index (1-based),
  // skipping ignored columns.
  //---------------------------------------------------------------------------

  private int col2ndx(int col) {
    // Counts visible columns while walking native ones. For example, with three columns and column
    // 2 ignored, visible column 2 maps to native column 3.
    int n = 0;

    for (int i = 1; i <= nCols; i++) {
      if (!ignoreCol[i])
        ++n;

      if (n == col)
        return i;
    }

    // Reached only when col is larger than the visible column count.
    return 0; // invalid
  }


  //---------------------------------------------------------------------------
  // Pass-through methods to the underlying result set.
  //---------------------------------------------------------------------------

  public void close() throws Exception {
    rs.close();
  }

  public boolean next() throws Exception {
    return rs.next();
  }

  public boolean wasNull() throws Exception {
    return rs.wasNull();
  }


  //---------------------------------------------------------------------------
  // getString( columnIndex ).
  //---------------------------------------------------------------------------

  public String getString(int colIndex) throws Exception {
    // The colIndex here is the user column index.  We need the native column
    // index.

    colIndex = col2ndx(colIndex);

    String ret;

    // We must "convert to string" all non-string type and bytes.

    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
    // The type comes from the native index that was just computed, so hidden columns never choose
    // the branch.
    int sqlColumnType = md.getColumnType(colIndex);

    switch (sqlColumnType) {

      //-----------------------------------------------------------------------
      // Convert native BINARY type to a hex string.
      //-----------------------------------------------------------------------

      case Types.BINARY: {

        byte[] byteAr = rs.getBytes(colIndex);
        ret = "";

        if (null != byteAr) {
          // A SQL NULL leaves the empty string. Otherwise isql mode prints bare hex, and the other
          // mode adds a "0x" prefix.
          ret = ((!optIsqlMode) ? "0x" : "") + printHexBinary(byteAr);
        }
        break;
      }

      //-----------------------------------------------------------------------
      // Convert native DECIMAL/FLOAT/REAL/DOUBLE to numeric-type string.
      //-----------------------------------------------------------------------

      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE: {
        // FLOAT is grouped with DOUBLE, so it gets the 15-digit rules, while REAL gets the 7-digit
        // ones.
        boolean isDouble = (sqlColumnType == Types.DOUBLE) || (sqlColumnType == Types.FLOAT);
        Double dbl       = rs.getDouble(colIndex);

        // NaN and infinities are handled first because they have no BigDecimal form.
        if (Double.isNaN(dbl)) { ret = "NaN"; break; }

        if (Double.isInfinite(dbl)) { ret = dbl.toString(); break; }

        // A null here means the value was SQL NULL, so the cell is empty.
        BigDecimal d = rs.getBigDecimal(colIndex);

        if (null == d) { ret = ""; break; }

        if (sqlColumnType == Types.DECIMAL) {
          if (optIsqlMode) {
            if (d.compareTo(BigDecimal.ZERO) == 0) {
              ret = BigDecimal.ZERO.toString();
              break;
            }
            // Always four decimals, with no leading zero in isql mode, so 0.5 prints as ".5000";
            // an exact zero is caught above and prints as "0".
            DecimalFormat df = new DecimalFormat(".0000", otherSymbols);
            ret = df.format(d);
          } else {
            DecimalFormat df = new DecimalFormat("#0.0000", otherSymbols);
            ret = df.format(d);
          }
        } else {
          if (optIsqlMode) {
            // The double is rounded to 7 or 15 significant digits, and trailing zeros are dropped.
            // For example, 1.23456789 on a REAL column becomes 1.234568.
            int           total_digits = isDouble ? DOUBLE_PRECISION_DIGITS : SINGLE_PRECISION_DIGITS;
            DecimalFormat df           = new DecimalFormat(isDouble ? "#0.###############" : "#0.#######", otherSymbols);

            ret = df.format(
                new BigDecimal(
                    rs.getDouble(colIndex), new MathContext(total_digits, RoundingMode.HALF_UP)
                )
            );
          } else {
            // At least one decimal digit is always printed. For example, 2.5 prints as "2.5" under
            // both patterns.
            DecimalFormat df = new DecimalFormat(isDouble ? "#0.0###############" : "#0.0#####", otherSymbols);
            ret = df.format(d);

            // Discover how many digits were printed after the decimal point, and pad it out to the maximum number of
            // digits so the column will line up.
            int decimalDigits = ret.length() - ret.lastIndexOf('.') - 1;
            // Spaces pad the fraction to a fixed width of 16 for DOUBLE and FLOAT or 6 for REAL,
            // so "2.5" gets 15 or 5 trailing spaces.
            ret = ret + "                    ".substring(0, (isDouble ? 16 : 6) - decimalDigits);
          }
        }
        break;
      }

      case Types.TIME: {
        // A SQL NULL returns null here and gives an empty cell.
        Time tVal = rs.getTime(colIndex, m_calendar);

        if (null == tVal) { ret = ""; break; }

        if (!optIsqlMode) {
          ret = TIME_FORMAT_3_MS.format(tVal);
        } else {
          ret = TIME_FORMAT_0_MS.format(tVal);
        }
        break;
      }

      case Types.TIMESTAMP: {
        // Always specify a calendar in order to override a driver's default values where timezone is not specified.
        Timestamp tsVal = rs.getTimestamp(colIndex, m_calendar);
        if (null == tsVal) { ret = ""; break; }

        if (!optIsqlMode) {
          ret = DATETIME_FORMAT_3_MS.format(tsVal);
        } else {
          // Whole-second timestamps drop the fraction in isql mode; otherwise milliseconds are
          // shown.
          if (tsVal.getNanos() == 0) {
            ret = DATETIME_FORMAT_0_MS.format(tsVal);
          } else {
            // Milliseconds are padded to six fraction digits, so ".123" becomes ".123000".
            ret = DATETIME_FORMAT_3_MS.format(tsVal) + "000";
          }
        }
        break;
      }

      default:
        ret = rs.getString(colIndex);

        // Text holding a JSON_REQUEST field is unescaped for display: each literal "\n" becomes a
        // newline plus a 12-space indent, and each "\"" becomes a plain quote.
        if ((null != ret) && ret.contains("\"JSON_REQUEST\": \"")) {
          ret = ret.replace("\\n", "\n            ");
          ret = ret.replace("\\\"", "\"");
        }
        break;
    }

    // wasNull reflects the last getter called in the branch, so a SQL NULL in any type gives an
    // empty string.
    if (rs.wasNull())
      ret = "";

    return ret;
  }


  //---------------------------------------------------------------------------
  // Print hexBinary string for a byte[].
  //---------------------------------------------------------------------------

  private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

  /**
   * Two uppercase hex digits per byte, high nibble first; an empty array gives "".
   */
  private String printHexBinary(byte[] byteAr) {
    StringBuilder r = new StringBuilder(byteAr.length * 2);

    for (byte b : byteAr) {
      // The mask strips sign extension, so byte -1 becomes 'F' and not a negative index.
      r.append(hexCode[(b >> 4) & 0xF]);
      r.append(hexCode[(b & 0xF)]);
    }

    return r.toString();
  }


  //---------------------------------------------------------------------------
  // Utility methods.
  //---------------------------------------------------------------------------

  public void ignoreThisColumn(int n) {
    // n is a native index from 1 to nCols, not a visible index.
    this.ignoreCol[n] = true;
  }

  public String getColumnName(int colIndex) throws Exception {
    return md.getColumnName(col2ndx(colIndex));
  }

  public int getColumnType(int colIndex) throws Exception {
    return md.getColumnType(col2ndx(colIndex));
  }

  /**
   * Recounted on each call, so the result reflects every ignoreThisColumn call made so far.
   */
  public int getColumnCount() {
    int n = 0;

    for (int i = 1; i <= nCols; i++)
      if (!ignoreCol[i])
        ++n;

    return n;
  }

  //---------------------------------------------------------------------------
  // Returns the printf-style column justification flag that should be used
  // based on the type of data in that column. Text and binary columns are
  // left aligned; all other types are right aligned.
  //---------------------------------------------------------------------------
  public String colPrintfFlags(int colIndex) throws Exception {
    String flags;
    int colType = md.getColumnType(col2ndx(colIndex));

    switch (colType) {
      case Types.CHAR:        // Text data.
      case Types.NCHAR:       // Text data.
      case Types.VARCHAR:     // Text data.
      case Types.NVARCHAR:    // Text data.
      case Types.BINARY:      // Shown as a hex string.
        // "-" is the printf flag that left-aligns a field; the empty flag keeps the default right
        // alignment.
        flags = "-";
        break;

      default:
        flags = "";
    }
    return flags;
  }
}
