/*
 * Wraps a JDBC ResultSet so that each column value can be read as display text, with columns that
 * can be hidden so callers address only the visible ones by a 1-based position. col2ndx maps that
 * visible position to the real JDBC column index, and getString, getColumnName, getColumnType and
 * colPrintfFlags all resolve their argument through it. getString picks a format by the column's
 * SQL type, and the isqlMode flag given at construction switches number layout, boolean spelling,
 * time precision and hex quoting between two styles. Dates, times and timestamps are read through
 * a Calendar in kisql.optTZ and printed in that zone. Columns should be hidden before any reads by
 * position, since hiding one shifts every later visible position.
 */
package com.talrotix;

import com.gpudb.util.json.JsonUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

class myResultSet
{
	private final ResultSet rs;
	/**
	 * Indexed by JDBC column number 1..nCols, so slot 0 is unused and the array has nCols+1
	 * entries.
	 */
	private final boolean[] ignoreCol;
	private final int nCols;
	private final ResultSetMetaData md;
	private final boolean optIsqlMode;
	/**
	 * Passed to getDate, getTime and getTimestamp so the driver reads values in kisql.optTZ.
	 */
	private final Calendar m_calendar;
	// Use UTC as zone ID
	private final ZoneId utcZone = ZoneId.of("UTC");
	// Date/time formatters without and with milliseconds
	private DateTimeFormatter DATETIME_FORMAT_0_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(utcZone);
	/**
	 * Not final, because the constructor replaces both date-time formatters with copies zoned to
	 * kisql.optTZ.
	 */
	private DateTimeFormatter DATETIME_FORMAT_3_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(utcZone);
	// Time formatters without and with milliseconds
	private final DateTimeFormatter TIME_FORMAT_0_MS = DateTimeFormatter.ofPattern("HH:mm:ss");
	private final DateTimeFormatter TIME_FORMAT_3_MS = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
	// Date formatter
	private final DateTimeFormatter DATE_FORMAT_0_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public myResultSet(ResultSet r, boolean isqlMode) throws Exception
    {
		this.rs = r;
		this.md = this.rs.getMetaData();
		this.nCols = this.md.getColumnCount();
		this.ignoreCol = new boolean[this.nCols+1];
        this.optIsqlMode = isqlMode;
        this.m_calendar = Calendar.getInstance(kisql.optTZ);
        // Reflect the configured time zone to datetime formatters
        ZoneId zoneId = kisql.optTZ.toZoneId();
        // Only the date-time formatters take kisql.optTZ. Dates and times are shifted to it when read.
        this.DATETIME_FORMAT_0_MS = DATETIME_FORMAT_0_MS.withZone(zoneId);
        this.DATETIME_FORMAT_3_MS = DATETIME_FORMAT_3_MS.withZone(zoneId);
    }

	/**
	 * Counts visible columns in order and returns the JDBC index of the col-th one. For example,
	 * with 3 columns and column 2 hidden, col=2 steps i=1 (n=1), i=2 (n stays 1), i=3 (n=2) and
	 * returns 3. A col larger than the visible count returns 0.
	 */
	private int col2ndx(int col){
	   int n = 0;
	   for (int i = 1; i <= this.nCols; ++i) {
		  if (! this.ignoreCol[i]) ++n;
		  if (n == col) return i;
	   }
	   return 0;
	}

    public void close() throws Exception {
      this.rs.close();
    }

    public boolean next() throws Exception {
      return this.rs.next();
    }

    public boolean wasNull() throws Exception {
      return this.rs.wasNull();
    }

    public String getString(int colIndex) throws Exception {
        String ret = "";
        int i = col2ndx(colIndex);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        // A lower-case exponent marker, which the exponent-sign fix-up below (ret.replace("e","e+")) depends on.
        otherSymbols.setExponentSeparator("e");
        int sqlColumnType=this.md.getColumnType(i);
		switch ( sqlColumnType ) {
			case java.sql.Types.DECIMAL :
			case java.sql.Types.FLOAT :
			case java.sql.Types.REAL :
			case java.sql.Types.DOUBLE :
				boolean isDouble = (sqlColumnType==java.sql.Types.DOUBLE || sqlColumnType==java.sql.Types.FLOAT);
				// The value is read as a double first because NaN and infinity cannot be held in a
				// BigDecimal; DECIMAL columns take this path too.
				Double dbl = this.rs.getDouble(i);
				if ( Double.isNaN(dbl) ) {
					ret = "NaN";
					break;
				}
				if ( Double.isInfinite(dbl) ) {
					ret = dbl.toString();
					if ( optIsqlMode ) ret = ret.toUpperCase();
					break;
				}
				// Only finite values reach this point; the BigDecimal drives the range checks
				// below.
				BigDecimal d = this.rs.getBigDecimal(i);
				if ( null == d ){
					ret="";
					break;
				}
				// DECIMAL keeps its declared scale: with scale 2 the pattern is "#0.00", so 3.5
				// prints as "3.50".
				if ( sqlColumnType == java.sql.Types.DECIMAL ) {
					int scale = this.md.getScale(i);
					String scale_zeros = ( scale > 0 ? ("."+String.join("", Collections.nCopies(scale,"0"))) : "" );
					DecimalFormat df = new DecimalFormat("#0"+scale_zeros, otherSymbols);
					ret = df.format(d);
					break;
				}
				// For DOUBLE and FLOAT, magnitudes below 1e-10 or at or above 1e17 go scientific;
				// for REAL the limits are 1e-5 and 1e8. The double is rounded HALF_UP to 15
				// significant digits, or to 7 or 8 for REAL, before formatting.
				if ( this.optIsqlMode ) {  // ISQL mode
					int total_digits = 15;
					String scientific_format; 
					if ( isDouble ) {
						boolean use_scientific = (d.compareTo(new BigDecimal("1e-10"))<0 && d.compareTo(new BigDecimal(0))>0)||
								(d.compareTo(BigDecimal.valueOf(-1e-10))>0 && d.compareTo(new BigDecimal(0))<0)||
								(d.compareTo(new BigDecimal("1e17"))>=0)||
								(d.compareTo(BigDecimal.valueOf(-1e17))<=0); 
						scientific_format = use_scientific ? "0.##########E000" : "#0.###############";
					} else {
						boolean use_scientific = (d.compareTo(new BigDecimal("1e-5"))<0 && d.compareTo(new BigDecimal(0))>0)||
								(d.compareTo(BigDecimal.valueOf(-1e-5))>0 && d.compareTo(new BigDecimal(0))<0)||
								(d.compareTo(new BigDecimal("1e8"))>=0)||
								(d.compareTo(BigDecimal.valueOf(-1e8))<=0);				
						scientific_format = use_scientific ? "0.#####E000" : "#0.#######";
						total_digits = (dbl>=1e7?8:7);
					}
					DecimalFormat df = new DecimalFormat(scientific_format, otherSymbols);
					ret = df.format(new BigDecimal(dbl, new MathContext(total_digits,RoundingMode.HALF_UP)));
					// DecimalFormat writes no sign for a positive exponent, so 1.5e20 first comes
					// out as "1.5e020" and becomes "1.5e+020".
					if ( ret.contains("e") && ! ret.contains("e-")) ret = ret.replace("e","e+");
					break;
				}
				// Outside ISQL mode the BigDecimal is formatted without rounding, always with at
				// least one fractional digit; the REAL upper limit here is 1e7.
				boolean use_scientific=false;
				String scientific_format;
				if ( isDouble ) {
					use_scientific = (d.compareTo(new BigDecimal("1e-10"))<0 && d.compareTo(new BigDecimal(0))>0)||
								(d.compareTo(BigDecimal.valueOf(-1e-10))>0 && d.compareTo(new BigDecimal(0))<0)||
								(d.compareTo(new BigDecimal("1e17"))>=0)||
								(d.compareTo(BigDecimal.valueOf(-1e17))<=0);
					scientific_format = use_scientific ? "0.0#########E0" : "#0.0###############";
				} else {
					use_scientific = (d.compareTo(new BigDecimal("1e-5"))<0 && d.compareTo(new BigDecimal(0))>0)||
								(d.compareTo(BigDecimal.valueOf(-1e-5))>0 && d.compareTo(new BigDecimal(0))<0)||
								(d.compareTo(new BigDecimal("1e7"))>=0)||
								(d.compareTo(BigDecimal.valueOf(-1e7))<=0);
					scientific_format = use_scientific ? "0.0###E0" : "#0.0#####";
				}
				DecimalFormat df = new DecimalFormat(scientific_format, otherSymbols);
				ret = df.format((Number) d);
				// Pad with spaces so the fractional digits line up
				int maxDecimalDigits = ( use_scientific ? (isDouble ? 14 : 8) : (isDouble ? 16 : 6) );
				// Counts every character after the last point, including any exponent. For REAL
				// 2.5 the text is "2.5", which gives 1 digit, so 6-1=5 spaces are added.
				int decimalDigits = ret.length() - Math.max(0, ret.lastIndexOf('.')) - 1;
				ret += "                    ".substring(0,Math.max(0, maxDecimalDigits-decimalDigits));
				break;
			case java.sql.Types.BOOLEAN :
				// Outside ISQL mode "true " carries a trailing space so it is as wide as "false".
				String[] bool_map = { (this.optIsqlMode ? "0" : "false" ), (this.optIsqlMode ? "1" : "true ") };
				boolean bool_val = rs.getBoolean(i);
				ret = bool_map[bool_val?1:0];
				break;
			case java.sql.Types.DATE :
				// Get date with calendar
				java.sql.Date date = rs.getDate(i, this.m_calendar);
				// A null value gives an empty string
				if ( null == date ) {
					ret = "";
					break;
				}
				// Get date instant from epoch milliseconds
				Instant instant = Instant.ofEpochMilli(date.getTime());
				// Reflect instant to zone
				OffsetDateTime odt = OffsetDateTime.ofInstant(instant, kisql.optTZ.toZoneId());
				// Format date time
				ret = odt.format(DATE_FORMAT_0_MS);
				break;
			case java.sql.Types.TIME :
				// Get time with calendar
				Time tVal = rs.getTime(i, this.m_calendar);
				// A null value gives an empty string
				if ( null == tVal ) {
					ret = "";
					break;
				}
				// Get time instant from epoch milliseconds (nanos are ignored)
				instant = Instant.ofEpochMilli(tVal.getTime());
				// Reflect instant to zone
				odt = OffsetDateTime.ofInstant(instant, kisql.optTZ.toZoneId());
				if ( ! this.optIsqlMode ) {
					// Format time in 3 decimals precision
					ret = odt.format(TIME_FORMAT_3_MS);
				} else {
					// Format time in 0 decimal precision
					ret = odt.format(TIME_FORMAT_0_MS);
				}
				break;
			case java.sql.Types.TIMESTAMP :
				// Get time with calendar
				Timestamp tsVal = rs.getTimestamp(i, this.m_calendar);
				// A null value gives an empty string
				if ( null == tsVal ) {
					ret = "";
					break;
				}
				// Get date-time instant from epoch milliseconds
				instant = Instant.ofEpochMilli(tsVal.getTime());
				// Reflect instant to zone
				odt = OffsetDateTime.ofInstant(instant, utcZone);
				if ( ! this.optIsqlMode) {
					// Format date-time
					ret = odt.format(DATETIME_FORMAT_3_MS);
				} else {
					// Format date-time in six fraction digits
					if (tsVal.getNanos() == 0)
						// optimize the case when the date-time does not have any fraction seconds
						ret = odt.format(DATETIME_FORMAT_0_MS);
					else
						ret = odt.format(DATETIME_FORMAT_3_MS) + "000";
				}
				break;
			case java.sql.Types.BINARY :
				byte[] byteAr = this.rs.getBytes(i);
				ret="";
				// Bytes 0x0A, 0xFF print as x'0AFF', or as bare 0AFF in ISQL mode.
				if ( null != byteAr ) ret=(!this.optIsqlMode?"x'":"")+this.printHexBinary(byteAr)+(!this.optIsqlMode?"'":"");
				break;
			case java.sql.Types.ARRAY :    // arrays are printed as one JSON string
				Array array = rs.getArray(i);
				if ( null != array ) ret = JsonUtils.toJsonString(array.getArray());
				break;
			default :
				ret = this.rs.getString(i);
				// Only text holding a JSON_REQUEST key is unescaped; other strings pass through
				// unchanged.
				if ( null != ret && ret.contains("\"JSON_REQUEST\": \"") ) {
					// Replace escaped \n symbols with indented line breaks for a nicer formatting of the multi-line JSON
					ret = ret.replace("\\n","\n            ");
					// Remove all escaped \" 
					ret = ret.replace("\\\"","\"");
				}
		}; // switch
        // wasNull reports on the last getter called, which for numbers is getBigDecimal, or
        // getDouble when a NaN or infinity ended the case early.
        if ( this.rs.wasNull() ) ret="";
		return ret;
    }

    final private static char[] hexCode = "0123456789ABCDEF".toCharArray();

    private String printHexBinary(byte[] byteAr) {
        StringBuilder r = new StringBuilder(byteAr.length * 2);
        for (byte b : byteAr) {
            // The mask is needed because a byte sign-extends on shift: (byte)0xF0 >> 4 is -1, and
            // & 0xF gives 15, so "F" is printed.
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

	/**
	 * n is a JDBC column number, not a visible position, and the column stays hidden for every
	 * later call.
	 */
	public void ignoreThisColumn(int n){
		this.ignoreCol[n] = true;
	}
	
	public String getColumnName(int i) throws Exception{
		return this.md.getColumnName(col2ndx(i));	
	}
	
	public int getColumnType(int i) throws Exception{
		return this.md.getColumnType(col2ndx(i));	
	}
	
	public int getColumnCount(){
		int n=0;
		for ( int i = 1; i<=this.nCols; ++i ) if ( ! this.ignoreCol[i] ) ++n;
		return n;
	}
	
	/**
	 * Returns the printf left-justify flag "-" for text, binary, array and OTHER columns, so those
	 * align left while all other types align right.
	 */
	public String colPrintfFlags(int i) throws Exception {
		int type = this.md.getColumnType(col2ndx(i));
		String ret;
		switch (type) {
			case java.sql.Types.ARRAY :
			case java.sql.Types.BINARY :
			case java.sql.Types.CHAR :
			case java.sql.Types.NCHAR :
			case java.sql.Types.NVARCHAR :
			case java.sql.Types.OTHER :
			case java.sql.Types.VARCHAR :
				ret = "-";
				break;
			default :
				ret = "";
		}
		return ret;
	}

}
