/*
 * Wraps a JDBC ResultSet for text output and lets callers hide columns. Visible indexes 1..n are
 * mapped onto the ResultSet columns that remain. getString renders each SQL type as a string, with
 * output that depends on the isql mode flag. The zone in kisql.optTZ is used both as the calendar
 * for date and time reads and as the zone of the output formatters. Each name, type and value
 * lookup re-maps through the ignore flags, so columns should be hidden before any of these are
 * asked for.
 */
package com.talrotix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;

class myResultSet {

    private ResultSet rs;
    /**
     * Indexed by ResultSet column number from 1 to nCols; slot 0 is never set.
     */
    private boolean[] ignoreCol;
    private int nCols;
    private ResultSetMetaData md;
    private boolean optIsqlMode;
    /**
     * Passed to getDate, getTime and getTimestamp so the driver reads values in the kisql.optTZ
     * zone.
     */
    private Calendar m_calendar;
    private ZoneId utcZone = ZoneId.of("UTC");
    /**
     * Formatters start in UTC or with no zone; the constructor moves all of them to the
     * kisql.optTZ zone.
     */
    private DateTimeFormatter DATETIME_FORMAT_0_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(utcZone);
    private DateTimeFormatter DATETIME_FORMAT_3_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(utcZone);
    private DateTimeFormatter TIME_FORMAT_0_MS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private DateTimeFormatter TIME_FORMAT_3_MS = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    private DateTimeFormatter DATE_FORMAT_0_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(utcZone);

    public myResultSet(ResultSet resultSet, boolean isqlMode) throws Exception {
        rs = resultSet;
        md = rs.getMetaData();
        nCols = md.getColumnCount();
        // One extra slot so the array can be indexed directly by the 1-based ResultSet column
        // number.
        ignoreCol = new boolean[nCols + 1];
        optIsqlMode = isqlMode;
        m_calendar = Calendar.getInstance(kisql.optTZ);
        ZoneId zoneId = kisql.optTZ.toZoneId();
        // The timestamp, date and time formatters are moved into the configured zone.
        DATETIME_FORMAT_0_MS = DATETIME_FORMAT_0_MS.withZone(zoneId);
        DATETIME_FORMAT_3_MS = DATETIME_FORMAT_3_MS.withZone(zoneId);
        DATE_FORMAT_0_MS = DATE_FORMAT_0_MS.withZone(zoneId);
        TIME_FORMAT_0_MS = TIME_FORMAT_0_MS.withZone(zoneId);
        TIME_FORMAT_3_MS = TIME_FORMAT_3_MS.withZone(zoneId);

    }

    // convert a visible column index (skipping ignored columns) to the ResultSet column index
    private int col2ndx(int col) {
        // For example, with three columns and column 2 hidden, visible column 2 maps to ResultSet
        // column 3. A visible index beyond the visible count returns 0.
        int n = 0;
        for (int i = 1; i <= nCols; i++) {
            if (!ignoreCol[i])
                n++;
            if (n == col)
                return i;
        }
        return 0;
    }

    // close ResultSet before closing Statement!
    public void close() throws Exception {
        rs.close();
    }

    public boolean next() throws Exception {
        return rs.next();
    }

    public boolean wasNull() throws Exception {
        return rs.wasNull();
    }

    // get ResultSet column data as string
    public String getString(int colIndex) throws Exception {
        int i = col2ndx(colIndex);
        // US symbols force '.' as the decimal separator whatever the default locale is, and the
        // exponent is written as lowercase "e".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setExponentSeparator("e");
        int sqlColumnType = md.getColumnType(i);
        String ret;
        switch (sqlColumnType) {
        case Types.BINARY:
            byte[] byteAr = rs.getBytes(i);
            ret = "";
            if (null != byteAr) { // dont confuse null with empty byte-array
                // An empty array prints "0x" outside isql mode and "" in isql mode; otherwise each
                // byte follows as two uppercase hex digits.
                ret = (!optIsqlMode) ? "0x" : "";
                ret += printHexBinary(byteAr);
            }
            break;
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.DECIMAL:
            // DOUBLE and FLOAT take the double-precision thresholds and digit counts. REAL takes
            // the single-precision ones. DECIMAL is handled on its own path below.
            boolean isDouble = (sqlColumnType == Types.DOUBLE) || (sqlColumnType == Types.FLOAT);
            // NaN and infinity are tested on the double first, because BigDecimal cannot hold
            // them. Infinity prints as "Infinity" or "-Infinity", upper-cased in isql mode.
            Double dbl = rs.getDouble(i);
            if (Double.isNaN(dbl)) {
                ret = "NaN";
                break;
            }
            if (Double.isInfinite(dbl)) {
                ret = dbl.toString();
                if (optIsqlMode)
                    ret = ret.toUpperCase();
                break;
            }
            // value != NAN && != INF
            BigDecimal d = rs.getBigDecimal(i);
            if (null == d) {
                ret = "";
                break;
            }
            if (sqlColumnType == Types.DECIMAL) {
                if (optIsqlMode) {
                    // In isql mode zero prints as "0". Other decimals use ".0000", so 0.5 becomes
                    // ".5000" with no leading zero, while the non-isql "#0.0000" gives "0.5000".
                    if (0 == d.compareTo(BigDecimal.ZERO)) {
                        ret = BigDecimal.ZERO.toString();
                        break;
                    }
                    DecimalFormat df = new DecimalFormat(".0000", otherSymbols);
                    ret = df.format(d);
                } else {
                    DecimalFormat df = new DecimalFormat("#0.0000", otherSymbols);
                    ret = df.format(d);
                }
            } else {
                if (optIsqlMode) {
                    // In isql mode, doubles switch to scientific notation for nonzero magnitudes
                    // below 1e-10 or at least 1e17. Singles switch below 1e-5 or at 1e8 and above.
                    int total_digits = 15;
                    String scientific_format;

                    if (isDouble) {
                        boolean use_scientific = (d.compareTo(new BigDecimal(1e-10)) < 0 && d.compareTo(new BigDecimal(0)) > 0)
                                || (d.compareTo(new BigDecimal(-1e-10)) > 0 && d.compareTo(new BigDecimal(0)) < 0)
                                || (d.compareTo(new BigDecimal(1e+17)) >= 0)
                                || (d.compareTo(new BigDecimal(-1e+17)) <= 0);
                        scientific_format = (use_scientific) ? "0.##########E000" : "#0.###############";

                    } else {
                        boolean use_scientific = (d.compareTo(new BigDecimal(1e-5)) < 0 && d.compareTo(new BigDecimal(0)) > 0)
                                || (d.compareTo(new BigDecimal(-1e-5)) > 0 && d.compareTo(new BigDecimal(0)) < 0)
                                || (d.compareTo(new BigDecimal(1e+8)) >= 0) || (d.compareTo(new BigDecimal(-1e+8)) <= 0);
                        scientific_format = (use_scientific) ? "0.#####E000" : "#0.#######";
                        // Singles keep 7 significant digits, or 8 once the value reaches 1e7. The
                        // double value is rounded half-up to that many digits before formatting.
                        total_digits = (dbl >= 1e7) ? 8 : 7;
                    }
                    DecimalFormat df = new DecimalFormat(scientific_format, otherSymbols);
                    ret = df.format(new BigDecimal(dbl, new MathContext(total_digits, RoundingMode.HALF_UP)));
                    // The E000 patterns always print three exponent digits. Positive exponents
                    // gain a plus sign, so 1.5e20 prints as "1.5e+020", while "e-011" is left
                    // unchanged.
                    if (ret.contains("e") && !ret.contains("e-"))
                        ret = ret.replace("e", "e+");

                } else {
                    boolean use_scientific = false;
                    String scientific_format;

                    if (isDouble) {
                        use_scientific = (d.compareTo(new BigDecimal(1e-10)) < 0 && d.compareTo(new BigDecimal(0)) > 0)
                                || (d.compareTo(new BigDecimal(-1e-10)) > 0 && d.compareTo(new BigDecimal(0)) < 0)
                                || (d.compareTo(new BigDecimal(1e+17)) >= 0)
                                || (d.compareTo(new BigDecimal(-1e+17)) <= 0);
                        scientific_format = (use_scientific) ? "0.0#########E0" : "#0.0###############";
                    } else {
                        // Outside isql mode, the single-precision upper threshold is 1e7 instead
                        // of 1e8.
                        use_scientific = (d.compareTo(new BigDecimal(1e-5)) < 0 && d.compareTo(new BigDecimal(0)) > 0)
                                || (d.compareTo(new BigDecimal(-1e-5)) > 0 && d.compareTo(new BigDecimal(0)) < 0)
                                || (d.compareTo(new BigDecimal(1e+7)) >= 0) || (d.compareTo(new BigDecimal(-1e+7)) <= 0);
                        scientific_format = (use_scientific) ? "0.0###E0" : "#0.0#####";
                    }

                    DecimalFormat df = new DecimalFormat(scientific_format, otherSymbols);
                    ret = df.format(d);
                    // print fixed number of decimal digits when not lagre dynamic range
                    int maxDecimalDigits = ((use_scientific)) ? ((isDouble) ? 14 : 8) : ((isDouble) ? 16 : 6);
                    int decimalDigits = ret.length() - Math.max(0, ret.lastIndexOf('.')) - 1;
                    ret += "                    ".substring(0, Math.max(0, maxDecimalDigits - decimalDigits));
                }
            }
            break;
        case Types.BOOLEAN:
            // In isql mode the values are 0 and 1. Otherwise "true " carries a trailing space so
            // it is as wide as "false".
            String[] bool_map = { (optIsqlMode) ? "0" : "false",
                                  (optIsqlMode) ? "1" : "true " };
            boolean bool_val = rs.getBoolean(i);
            ret = bool_map[bool_val ? 1 : 0];
            break;
        case Types.DATE:
            Date date = rs.getDate(i, m_calendar);
            if (null == date) {
                ret = "";
                break;
            }
            // Rendered from epoch millis in the configured zone.
            Instant instant = Instant.ofEpochMilli(date.getTime());
            // The UTC offset here does not affect the output, because the formatter's own zone
            // converts the instant before printing.
            OffsetDateTime odt = OffsetDateTime.ofInstant(instant, utcZone);
            ret = odt.format(DATE_FORMAT_0_MS);
            break;
        case Types.TIME:
            // Example: 13:14:15.678
            Time tVal = rs.getTime(i, m_calendar);
            if (null == tVal) {
                ret = "";
                break;
            }
            instant = Instant.ofEpochMilli(tVal.getTime());
            odt = OffsetDateTime.ofInstant(instant, utcZone);
            // Times show milliseconds outside isql mode and whole seconds in isql mode.
            if (!optIsqlMode)
                ret = odt.format(TIME_FORMAT_3_MS);
            else
                ret = odt.format(TIME_FORMAT_0_MS);
            break;
        case Types.TIMESTAMP: // date and time
            // Example: 1957-07-05 13:14:15.678
            Timestamp tsVal = rs.getTimestamp(i, m_calendar);
            if (null == tsVal) {
                ret = "";
                break;
            }
            instant = Instant.ofEpochMilli(tsVal.getTime());
            odt = OffsetDateTime.ofInstant(instant, utcZone);
            // In isql mode a timestamp with no fractional part prints whole seconds. Otherwise it
            // prints milliseconds followed by "000", so 15.678 shows as 15.678000 and any digits
            // below a millisecond are not shown.
            if (!optIsqlMode)
                ret = odt.format(DATETIME_FORMAT_3_MS); // timestamp to milliseconds
            else if (tsVal.getNanos() == 0)
                ret = odt.format(DATETIME_FORMAT_0_MS);
            else
                // timestamp to microseconds
                ret = odt.format(DATETIME_FORMAT_3_MS) + "000";
            break;
        default:
            ret = rs.getString(i);
            // JSON_REQUEST
            if (null != ret && ret.contains("\"JSON_REQUEST\": \"")) {
                ret = ret.replace("\\n", "\n            ");
                ret = ret.replace("\\\"", "\"");
            }
            break;
        }
        // Checks the last read made above, so a SQL NULL that a getter turned into 0 or false
        // still prints as empty.
        if (rs.wasNull())
            ret = "";
        return ret;
    }

    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    private String printHexBinary(byte[] byteAr) {
        // Two characters per byte, high nibble first. The 0xF mask drops the sign bits that
        // shifting a negative byte spreads, so -1 prints as "FF".
        StringBuilder r = new StringBuilder(byteAr.length * 2);
        for (byte b : byteAr) {
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

    // ignore the column with this ResultSet index
    public void ignoreThisColumn(int colIndex) {
        ignoreCol[colIndex] = true;
    }

    /**
     * Visible indexes are translated first, so names and types follow the columns that remain
     * after hiding.
     */
    public String getColumnName(int colIndex) throws Exception {
        return md.getColumnName(col2ndx(colIndex));
    }

    public int getColumnType(int colIndex) throws Exception {
        return md.getColumnType(col2ndx(colIndex));
    }

    public int getColumnCount() {
        // Counts only the columns not marked as ignored, which is the upper bound for the visible
        // indexes accepted elsewhere.
        int n = 0;
        for (int i = 1; i <= nCols; i++)
            if (!ignoreCol[i])
                n++;
        return n;
    }

    public String colPrintfFlags(int colIndex) throws Exception {
        int colType = md.getColumnType(col2ndx(colIndex));
        // left-align character and binary columns
        String flags = (colType == Types.CHAR || colType == Types.NCHAR || colType == Types.VARCHAR
                || colType == Types.NVARCHAR || colType == Types.BINARY) ? "-" : "";
        return flags;
    }

}
