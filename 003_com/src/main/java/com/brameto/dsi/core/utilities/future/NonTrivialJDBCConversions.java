package com.brameto.dsi.core.utilities.future;

import com.brameto.dsi.core.utilities.impl.future.ConvertingJDBCDataSource;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.dataengine.utilities.TimeTz;
import com.brameto.dsi.dataengine.utilities.TimestampTz;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.utilities.StringConverter;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * This class contains complex JDBC conversions between object types.
 */
public final class NonTrivialJDBCConversions {

    /**
     * This is simply the HEX alphabet, used to convert bytes to their representations
     * in hexadecimal.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * This is a template array used by dateToString(). It contains the digits filled in as 0.
     */
    private final static char[] s_dateStringTemplate =
        new char[] {'-', '-', '-', '-', '-', '-', '0', '0', '0', '0', '-', '0', '0', '-', '0', '0'};

    /**
     * This is a template array used by timeToString(). It contains the digits filled in as 0, and
     * the other characters in their appropriate place.
     */
    private final static char[] s_timeStringTemplate =
        new char[] {'0', '0', ':', '0', '0', ':', '0', '0', '.', '0', '0', '0'};

    /**
     * This is a template array used by timestampToString(). It contains the digits filled in as 0, and
     * the other characters in their appropriate place.
     */
    private final static char[] s_timestampStringTemplate = new char[] {'-', '-', '-', '-', '-', '-', '0', '0', '0', '0',
        '-', '0', '0', '-', '0', '0', ' ', '0', '0', ':', '0', '0', ':', '0', '0', '.', '0', '0', '0', '0', '0', '0',
        '0', '0', '0'};

    /**
     * A {@link java.util.Map} used to normalize input strings to double; the string that
     * Double.parseDouble will accept.
     */
    private static Map<String, String> s_doubleNormalizationMap;
    static {
        // Case-insensitive ordering lets "inf", "Inf" and "INF" all find one key.
        // Double.parseDouble accepts only the exact spellings "Infinity" and "NaN".
        s_doubleNormalizationMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        s_doubleNormalizationMap.put("INF", "Infinity");
        s_doubleNormalizationMap.put("+INF", "+Infinity");
        s_doubleNormalizationMap.put("-INF", "-Infinity");
        s_doubleNormalizationMap.put("INFINITY", "Infinity");
        s_doubleNormalizationMap.put("+INFINITY", "+Infinity");
        s_doubleNormalizationMap.put("-INFINITY", "-Infinity");
        // NaN has no sign, so every signed spelling maps to plain "NaN".
        s_doubleNormalizationMap.put("NAN", "NaN");
        s_doubleNormalizationMap.put("+NAN", "NaN");
        s_doubleNormalizationMap.put("-NAN", "NaN");
    }

    /**
     * This is the number of nanoseconds per millisecond.
     */
    private static final int MILLIS_PER_NANO = 1000000;

    /**
     * Convert a byte[] to its equivalent hex (base 16) representation.
     * Two characters are written for each byte, and each character is a hexadecimal digit.
     * @param bytes The byte array; must not be null.
     * @param length The number of values from "bytes" to be written out; must not exceed bytes.length.
     * @param output The output character array.
     * @param outputIndex The offset in the output array to begin writing.
     */
    public static void bytesToHexChars(final byte[] bytes, final int length, final char[] output,
        final int outputIndex) {
        // output needs room for 2 * length characters starting at outputIndex. These checks exist
        // only as assertions.
        assert length >= 0;
        assert length <= bytes.length;
        assert output.length - outputIndex >= length * 2;

        int v; // Copy of the current unsigned byte
        for (int j = 0; j < length; ++j) {
            /*
             * The upper four bits of the byte give the first hex digit, and the lower four bits give the second.
             */
            v = bytes[j] & 0xFF; // Get unsigned value
            // Masking with 0xFF before the shift is required. Byte -1 would otherwise widen to int
            // -1, and v >>> 4 would index far outside HEX_ARRAY. With the mask, 0xAB gives v = 171
            // and the digits 10 ('A') and 11 ('B').
            output[outputIndex + j * 2] = HEX_ARRAY[v >>> 4];
            output[outputIndex + j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
    }

    /**
     * Convert a byte[] to its equivalent hex (base 16) representation.
     * The returned string is twice the length of the array passed in, and each character is a hexadecimal digit.
     * @param bytes A byte array containing binary data.
     * @return A hex string representation of the binary data.
     */
    public static String bytesToHex(final byte[] bytes) {
        // An empty array yields an empty string.
        char[] hexChars = new char[bytes.length * 2];
        bytesToHexChars(bytes, bytes.length, hexChars, 0);
        return new String(hexChars);
    }

    /**
     * A special reader that converts binary data (bytes) into character data that represents the hexadecimal value of
     * the binary data. In short, this reader converts:
     * <pre>{@code [0x00, 0x01, 0x00] -> "000100"}</pre>
     */
    public static final class HexStringReader extends Reader {

        /**
         * The stream wrapped by the reader.
         */
        private InputStream m_inputStream;

        /**
         * Buffer used to read-in bytes.
         */
        private byte[] m_buffer = new byte[1024];

        /**
         * If true, close() will close the wrapped stream when this reader is closed.
         */
        private final boolean m_closeWrapped;

        /**
         * Create a HexString reader backed by an InputStream.
         * @param inputStream The stream wrapped by this reader. HexStringReader takes a direct reference to
         *        inputStream.
         * @param closeWrapped Whether inputStream will also be closed if this reader is closed.
         */
        public HexStringReader(final InputStream inputStream, final boolean closeWrapped) {
            // The stream is held by reference, not copied. Reading it elsewhere shifts what this
            // reader returns.
            m_inputStream = inputStream;
            m_closeWrapped = closeWrapped;
        }

        @Override
        public int read(final char[] cbuf, final int off, final int len) throws IOException {
            assert cbuf != null;
            assert off < cbuf.length;
            assert cbuf.length - off >= len;
            // A zero-length request returns 0 without touching the stream, as the Reader contract
            // requires.
            if (len == 0) {
                return 0;
            }

            // Every byte takes up two hex characters
            int maxBytes = len / 2;

            // maxBytes is len / 2, so an odd len leaves the last slot unused rather than splitting
            // one byte's two hex digits across calls. With len 7, at most 3 bytes are read and 6
            // characters returned.
            int charsReturned = 0;
            int bytesRead;
            // InputStream.read may return fewer bytes than requested, so reading repeats until the
            // request is filled or the stream ends. Each pass is capped at the 1024-byte buffer.
            while (maxBytes > 0) {
                bytesRead = m_inputStream.read(m_buffer, 0, Math.min(maxBytes, m_buffer.length));
                if (bytesRead <= 0) {
                    break; // no more data
                }

                // Each pass appends after the characters written by earlier passes, at off +
                // charsReturned.
                NonTrivialJDBCConversions.bytesToHexChars(m_buffer, bytesRead, cbuf, off + charsReturned);
                charsReturned += bytesRead * 2; // each byte takes 2 hex characters
                maxBytes -= bytesRead;
            }

            // A call that produced no characters returns -1, the Reader end-of-stream value.
            return charsReturned > 0 ? charsReturned : -1;
        }

        @Override
        public long skip(final long n) throws IOException {
            // Only whole bytes are skipped: n / 2 bytes are skipped and twice that many characters
            // reported. skip(5) skips 2 bytes and returns 4, so the reported count is always even.
            return 2 * m_inputStream.skip(n / 2);
        }

        @Override
        public boolean markSupported() {
            // Mark support is exactly that of the wrapped stream.
            return m_inputStream.markSupported();
        }

        @Override
        public void mark(final int readAheadLimit) throws IOException {
            // Each byte yields two characters, so a read-ahead of N characters needs only N / 2
            // bytes from the wrapped stream.
            m_inputStream.mark(readAheadLimit / 2);
        }

        @Override
        public void reset() throws IOException {
            // Reads and skips always consume whole bytes, so the restored position falls on a byte
            // boundary of the hex output.
            m_inputStream.reset();
        }

        @Override
        public void close() throws IOException {
            // The reference is cleared on the first close, so a second close does nothing.
            if (null != m_inputStream) {
                // When closeWrapped is false the caller still owns the stream and must close it.
                if (m_closeWrapped) {
                    m_inputStream.close();
                }
                m_inputStream = null;
                m_buffer = null;
            }
        }
    }

    /**
     * Convert a date to a string representation.
     * @param value The date to convert.
     * @return A string representation of value.
     */
    public static String dateToString(final Date value) {
        return dateToString(value, null);
    }

    /**
     * Convert a date to a string representation.
     * @param value The date to convert.
     * @param cal The calendar used to convert the date. If this is null, uses Calendar.getInstance().
     * @return A string representation of value.
     */
    public static String dateToString(final Date value, Calendar cal) {
        assert value != null;

        if (cal == null) {
            cal = Calendar.getInstance();
        }

        // Calendar.YEAR counts years within an era, so 1 BC reads as year 1. The sign therefore
        // comes from comparing the instant with 0001-01-01 in the calendar's own time zone, not
        // from the year field.
        boolean isNegative = value.getTime() < getZeroTimeAD(cal);
        cal.setTime(value);

        /* Fast path; manually create a char array and drop the Date values into it. */
        char[] buf = s_dateStringTemplate.clone();
        // Year digits are written from index 1, and the template's first six characters are '-'.
        // So there is always a '-' just before the year start: 2024 starts at index 6, and a year
        // before AD backs up to 5, giving "-2024-01-02". A nine-digit year starts at 1 and takes
        // its sign from index 0.
        int startIndex = writeDateToCharArray(buf, 1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DATE));
        if (isNegative) {
            startIndex -= 1;
        }

        return new String(buf, startIndex, buf.length - startIndex);
    }

    /**
     * Convert a date to a Timestamp at midnight of that day in the given Calendar. The hour, minute, second and
     * millisecond fields are set to 0.
     * @param value The value to convert to a timestamp.
     * @param cal The calendar used to interpret value. If this is null, Calendar.getInstance() is used instead.
     * @return A timestamp representing value.
     */
    public static Timestamp dateToTimestamp(final Date value, Calendar cal) {
        assert value != null;
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        // Midnight is taken in the calendar's time zone. With a UTC calendar, a Date at 15:00 UTC
        // becomes 00:00 UTC of the same day, and the calendar is left holding that midnight.
        cal.setTimeInMillis(value.getTime());

        // Set hour-minute-second-millisecond to 0
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Convert a time object to a string.
     * @param value A time object.
     * @param cal The calendar used to format the string. If this is null, Calendar.getInstance() is used instead.
     * @param fractionalSecPrec The precision of the fractional seconds in the result. The maximum precision used is 3
     *        (millisecond).
     * @return The time as a string in the format:
     *         <p/>
     *         <ul>
     *         <li>hh:mm:ss</li>
     *         <li>hh:mm:ss.f</li>
     *         <li>hh:mm:ss.ff</li>
     *         <li>hh:mm:ss.fff</li>
     *         </ul>
     */
    public static String timeToString(final Time value, Calendar cal, final int fractionalSecPrec) {
        assert value != null;
        assert fractionalSecPrec >= 0;

        // Nothing finer than milliseconds is supported.
        int fracSecPrec = Math.min(fractionalSecPrec, 3);

        // Use the adjusted time for TimeTz values.
        Time aTime = value;
        if (aTime instanceof TimeTz) {
            aTime = ((TimeTz) aTime).getAdjustedTime();
        }

        if (cal == null) {
            cal = Calendar.getInstance();
        }

        // The caller's calendar is cleared and overwritten here, so it must not be in use
        // elsewhere during this call.
        cal.clear();
        cal.setTimeInMillis(aTime.getTime());
        // This pins the date to 1970-01-01 while keeping hour, minute, second and millisecond.
        // Only those time-of-day fields are read below.
        cal.set(1970, 0, 1);

        /* We need to have at least hour-minute-second */
        char[] buf = s_timeStringTemplate.clone();
        // The template already holds ':' and '.', so only digits are written. Without a fraction
        // the result is cut after 8 characters.
        writeTimeToCharArray(buf, 0, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        int millis;
        // Milliseconds are truncated, not rounded. 789 ms gives "7" at precision 1 and "78" at
        // precision 2, and 45 ms at precision 2 gives "04".
        if (fracSecPrec > 0) {
            millis = cal.get(Calendar.MILLISECOND);

            /* Fall-through writes every digit up to the requested precision */
            switch (fracSecPrec) {
                case 3:
                    buf[11] = digitToChar(millis % /* tens */10);
                case 2:
                    buf[10] = digitToChar(millis / /* tens */10 % /* mill */10);
                case 1:
                    buf[9] = digitToChar(millis / /* mill */100);
                default:
            }

            return new String(buf, 0, 9 + fracSecPrec);
        }

        return new String(buf, 0, 8);
    }

    /**
     * Write an HH-MM-SS time string to a char buffer (helper method).
     * @param buf The buffer to write to.
     * @param offset The offset to begin writing
     * @param hour The hour-of-day
     * @param minute The minute-of-the hour
     * @param second The second-of-the minute.
     * @return The offset after the writes are complete.
     */
    private static int writeTimeToCharArray(final char[] buf, int offset, final int hour, final int minute,
        final int second) {
        // These bounds accept hour 24 and second 60 as well as the usual ranges.
        assert hour >= 0 && hour <= 24;
        assert minute >= 0 && minute <= 59;
        assert second >= 0 && second <= 60;

        offset = writeTwoDigitNumberToCharArray(hour, buf, offset);
        ++offset; // colon skipped implictly since buf is already filled with colons
        offset = writeTwoDigitNumberToCharArray(minute, buf, offset);
        ++offset;
        offset = writeTwoDigitNumberToCharArray(second, buf, offset);
        return offset;
    }

    /**
     * Convert a time object to a string with millisecond precision.
     * @param value A time object.
     * @return A string representation in the format : hh:mm:ss.fff
     */
    public static String timeToString(final Time value) {
        return timeToString(value, null, 3);
    }

    /**
     * Status codes returned by conversion functions to indicate if the conversion ran without an issue.
     */
    public enum ConversionStatus {

        /**
         * The conversion succeeded and produced no errors.
         */
        SUCCESS,

        /**
         * The conversion resulted in overflow (the value was too large or too small to be represented in the desired
         * type).
         */
        OVERFLOW,

        /**
         * The conversion was truncated and lost accuracy.
         */
        FRACTIONAL_TRUNCATION,
    }

    /**
     * A listener that is notified of the result of a conversion.
     */
    public interface Listener {

        /**
         * Notify the listener of a conversion result.
         * @param result The conversion result.
         */
        void notifyConversionResult(ConversionStatus result);
    }

    /**
     * A simple listener implementation that merely saves the last conversion status it was notified of.
     */
    public static class SimpleListener implements Listener {

        /**
         * The status set via notifyConversionResult.
         */
        private ConversionStatus m_status;

        @Override
        public void notifyConversionResult(final ConversionStatus result) {
            assert result != null;
            // Only the latest status is kept, so a caller reading after several notifications sees
            // just the last one.
            m_status = result;
        }

        /**
         * Get the most recent status set via notifyConversionResult.
         * @return The status.
         */
        public ConversionStatus getStatus() {
            return m_status;
        }

        /**
         * Clear the current status.
         */
        public void clearStatus() {
            // After clearing, getStatus returns null until the next notification.
            m_status = null;
        }
    }

    /**
     * Convert a time object to a Timestamp (Date + Time).
     * @param value A time object.
     * @param fracSecPrec The precision of the fractional seconds in the result (0 to 9). The source only carries
     *        milliseconds.
     * @param cal The calendar used to interpret value. If this is null, Calendar.getInstance() is used instead.
     * @param listener A listener that will be notified if the conversion resulted in fractional truncation.
     * @return The time as a Timestamp, with the fractional seconds limited to fracSecPrec digits.
     */
    public static Timestamp timeToTimestamp(final Time value, final int fracSecPrec, Calendar cal,
        final Listener listener) {
        assert value != null;
        // fracSecPrec must be 0 to 9.
        assert fracSecPrec >= 0 && fracSecPrec <= 9;

        // Use the adjusted time for TimeTz values.
        Time aTime = value;
        // TimeTz values use their adjusted time.
        if (aTime instanceof TimeTz) {
            aTime = ((TimeTz) aTime).getAdjustedTime();
        }

        if (cal == null) {
            cal = Calendar.getInstance();
        }

        // Set the value in the calendar and set the date to 1970/1/1.
        cal.setTimeInMillis(aTime.getTime());
        cal.set(1, 1970);
        cal.set(2, Calendar.JANUARY);
        cal.set(5, 1);

        int originalMillis = cal.get(Calendar.MILLISECOND);
        cal.set(Calendar.MILLISECOND, 0);
        Timestamp result = new Timestamp(cal.getTimeInMillis());

        boolean fractionalTruncation = false;
        if (fracSecPrec > 0) {
            int origNanos = originalMillis * MILLIS_PER_NANO;

            // Drop the fractional digits beyond the requested precision.
            int nanos;
            // 987 ms is 987000000 ns, which becomes 980000000 at precision 2 and 900000000 at
            // precision 1. Precisions 3 to 9 keep it whole, because the source carries only
            // milliseconds.
            if (fracSecPrec == 2) {
                nanos = origNanos - origNanos % 10000000;
            } else if (fracSecPrec == 1) {
                nanos = origNanos - origNanos % 100000000;
            } else {
                nanos = origNanos;
            }
            fractionalTruncation = nanos != origNanos;

            result.setNanos(nanos);
        }

        // Exactly one status is reported per call.
        listener.notifyConversionResult(fractionalTruncation ? ConversionStatus.FRACTIONAL_TRUNCATION
            : ConversionStatus.SUCCESS);
        return result;
    }

    /**
     * Convert a timestamp object to a string. The timestamp is converted to a String in the following format:
     * {yyyy-mm-dd hh:mm:ss.fffffffff}.
     * @param value The timestamp to convert to a String. No translation is performed across time zones; the String is
     *        written with the local time.
     * @return The timestamp as a string in the format yyyy-mm-dd hh:mm:ss.fffffffff
     */
    public static String timestampToString(final Timestamp value) {
        return timestampToString(value, null, 9);
    }

    /**
     * Convert a timestamp object to a string. The timestamp is converted to a String in the following format:
     * {yyyy-mm-dd hh:mm:ss[.f...]}.
     * @param value The timestamp to convert to a String. No translation is performed across time zones; the String is
     *        written with the local time.
     * @param cal The calendar used to compute conversion parameters, or null for the default parameters.
     * @param fractionalSecPrec The maximum number of factional second digits to write. If set to 0, the period is
     *        omitted entirely, otherwise 1-9 digits are output, where 9 represents a nanosecond.
     * @return The timestamp as a string in the format : yyyy-mm-dd hh:mm:ss[.f...], with exactly fractionalSecPrec
     *         fractional digits.
     */
    public static String timestampToString(final Timestamp value, final Calendar cal, final int fractionalSecPrec) {
        assert value != null;
        assert fractionalSecPrec >= 0;
        assert fractionalSecPrec <= 9;

        // Use the adjusted timestamp for TimestampTz values.
        Timestamp aTimestamp = value;
        if (aTimestamp instanceof TimestampTz) {
            aTimestamp = ((TimestampTz) aTimestamp).getAdjustedTimestamp();
        }

        Calendar aCal = cal;
        if (aCal == null) {
            aCal = Calendar.getInstance();
        }

        // The sign is taken from the instant before the calendar is cleared. Otherwise an
        // era-relative YEAR of 1 could not be told apart from 1 BC.
        boolean isNegative = aTimestamp.getTime() < getZeroTimeAD(aCal);
        // The caller's calendar is cleared and reloaded, and afterwards it holds this timestamp. A
        // Calendar shared between threads must not be passed in concurrently.
        aCal.clear();
        aCal.setTimeInMillis(aTimestamp.getTime());

        /* Fast path; manually create a char array and drop the Timestamp values into it. */
        char[] buf = s_timestampStringTemplate.clone();
        /* yyyy-mm-dd */
        int startIndex = writeDateToCharArray(buf, 1, aCal.get(Calendar.YEAR), aCal.get(Calendar.MONTH) + 1,
            aCal.get(Calendar.DATE));
        if (isNegative) {
            startIndex -= 1;
        }

        /* hh:mm:ss */
        writeTimeToCharArray(buf, 17, aCal.get(Calendar.HOUR_OF_DAY), aCal.get(Calendar.MINUTE),
            aCal.get(Calendar.SECOND));

        /* can have up to 9 fractional seconds */
        int position = 17 + 8 /* hh:mm:ss */;
        // "hh:mm:ss" occupies indices 17 to 24 and index 25 holds '.'. With precision 0 the string
        // stops before the '.'.
        if (fractionalSecPrec > 0) {
            int nanos = aTimestamp.getNanos();
            ++position; // For the decimal point
            // Digits are taken from the left of the nine-digit nanosecond value, and the lower
            // ones are simply not written, so the fraction is truncated. Nanos 123456789 at
            // precision 3 give "123", and 5000000 at precision 3 gives "005".
            switch (fractionalSecPrec) /* Fall-through writes every digit up to the requested precision */{
                case 9:
                    buf[position + 8] = digitToChar(nanos % /* ones (9) */10);
                case 8:
                    buf[position + 7] = digitToChar(nanos / /* ones */10 % /* tens */10);
                case 7:
                    buf[position + 6] = digitToChar(nanos / /* tens */100 % /* hundreds */10);
                case 6:
                    buf[position + 5] = digitToChar(nanos / /* hundreds */1000 % /* thou */10);
                case 5:
                    buf[position + 4] = digitToChar(nanos / /* thou */10000 % /* ten thou */10);
                case 4:
                    buf[position + 3] = digitToChar(nanos / /* ten thou */100000 % /* hundred thou */10);
                case 3:
                    buf[position + 2] = digitToChar(nanos / /* hundred thou */1000000 % /* mill */10);
                case 2:
                    buf[position + 1] = digitToChar(nanos / /* mill */10000000 % /* ten mill */10);
                case 1:
                    buf[position] = digitToChar(nanos / /* ten mill */100000000);
                default:
            }

            position += fractionalSecPrec;
        }

        return new String(buf, startIndex, position - startIndex);
    }

    /**
     * A Decimal Converter uses decimal types (BigDecimal) as the intermediate type to convert into and out of.
     */
    public static final class DecimalConverter {

        /**
         * The minimum value of a byte (a signed 8 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_minByte = BigDecimal.valueOf(Byte.MIN_VALUE);

        /**
         * The maximum value of a byte (a signed 8 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_maxByte = BigDecimal.valueOf(Byte.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned byte (an unsigned 8 bit integer), as a BigInteger.<br>
         * Equivalent to 2^8.
         */
        private static final BigInteger s_2ToThePowerOf8 = BigInteger.valueOf(256L);

        /**
         * The minimum value of a short (a signed 16 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_minShort = BigDecimal.valueOf(Short.MIN_VALUE);

        /**
         * The maximum value of a short (a signed 16 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_maxShort = BigDecimal.valueOf(Short.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned short (an unsigned 16 bit integer), as a BigInteger.<br>
         * Equivalent to 2^16.
         */
        private static final BigInteger s_2ToThePowerOf16 = BigInteger.valueOf(256L * 256L);

        /**
         * The minimum value of a int (a signed 32 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_minInt = BigDecimal.valueOf(Integer.MIN_VALUE);

        /**
         * The maximum value of a int (a signed 32 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_maxInt = BigDecimal.valueOf(Integer.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned int (an unsigned 32 bit integer), as a BigInteger.<br>
         * Equivalent to 2^32.
         */
        private static final BigInteger s_2ToThePowerOf32 = BigInteger.valueOf(256L * 256L * 256L * 256L);

        /**
         * The minimum value of a long (a signed 64 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_minLong = BigDecimal.valueOf(Long.MIN_VALUE);

        /**
         * The maximum value of a long (a signed 64 bit integer), as a BigDecimal.
         */
        private static final BigDecimal s_maxLong = BigDecimal.valueOf(Long.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned long (an unsigned 64 bit integer), as a BigInteger.<br>
         * Equivalent to 2^64.
         */
        private static final BigInteger s_2ToThePowerOf64 = BigInteger.valueOf(2L).pow(64);

        /**
         * Convert a BigDecimal to a BigInteger.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent BigInteger.
         */
        public static BigInteger toBigInt(final BigDecimal value, final Listener listener) {
            assert value != null;
            try {
                // toBigIntegerExact throws whenever the fractional part is non-zero. Trailing
                // zeros do not count, so 2.00 converts as SUCCESS while 2.50 does not.
                BigInteger result = value.toBigIntegerExact();
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
                return result;
            } catch (ArithmeticException ex) // fractional truncation
            {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                // toBigInteger truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
                return value.toBigInteger();
            }
        }

        /**
         * Convert a BigDecimal to a byte.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent byte.
         */
        public static byte toByte(final BigDecimal value, final Listener listener) {
            assert value != null;

            // The range test uses the full decimal, so 127.5 is OVERFLOW even though its integer
            // part fits. Overflow is decided before fractional truncation.
            if (value.compareTo(s_minByte) >= 0 && value.compareTo(s_maxByte) <= 0) // no overflow
            {
                // there may be fractional truncation. So, use a try-catch.
                try {
                    byte result = value.byteValueExact();
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                    return result;
                } catch (ArithmeticException ex) // fractional truncation
                {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                }
            } else {
                // Overflow; return the best possible value through .byteValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }

            // byteValue drops the fraction and keeps the low 8 bits of the integer part: 1.9 gives
            // 1, 300 gives 44 and -129 gives 127.
            return value.byteValue();
        }

        /**
         * Convert a BigDecimal to an unsigned byte, represented as a short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned byte, represented as a short.
         */
        public static short toUInt8(final BigDecimal value, final Listener listener) {
            assert value != null;

            boolean truncated = false;
            BigInteger asInteger;
            try {
                asInteger = value.toBigIntegerExact();
            } catch (final ArithmeticException ex) // fractional truncation
            {
                truncated = true;
                asInteger = value.toBigInteger();
            }

            // Overflow takes precedence over fractional truncation
            boolean overflowed = false;
            // The range test runs on the already truncated integer. So -0.5 becomes 0 and is
            // reported as FRACTIONAL_TRUNCATION, while -1.5 becomes -1 and overflows.
            if (asInteger.compareTo(BigInteger.ZERO) < 0 || asInteger.compareTo(s_2ToThePowerOf8) >= 0 /* too big */) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                overflowed = true;
                // BigInteger.mod never returns a negative value, so -1 wraps to 255 and 256 wraps
                // to 0.
                asInteger = asInteger.mod(s_2ToThePowerOf8);
            }

            // Exactly one status is reported per call: OVERFLOW if the range check failed,
            // otherwise truncation or success.
            if (!overflowed) {
                if (truncated) {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                } else {
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                }
            }

            // The value is in [0, 255] here, which always fits a short.
            return asInteger.shortValue();
        }

        /**
         * Convert a BigDecimal to a short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent short.
         */
        public static short toShort(final BigDecimal value, final Listener listener) {
            assert value != null;

            if (value.compareTo(s_minShort) >= 0 && value.compareTo(s_maxShort) <= 0) // no overflow
            {
                // there may be fractional truncation. So, use a try-catch.
                try {
                    short result = value.shortValueExact();
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                    return result;
                } catch (ArithmeticException ex) // fractional truncation
                {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                }
            } else {
                // Overflow; return the best possible value through .shortValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }

            // shortValue keeps the low 16 bits of the integer part, so 40000 gives -25536.
            return value.shortValue();
        }

        /**
         * Convert a BigDecimal to an unsigned short, represented as a int.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned short.
         */
        public static int toUInt16(final BigDecimal value, final Listener listener) {
            assert value != null;

            boolean truncated = false;
            BigInteger asInteger;
            try {
                asInteger = value.toBigIntegerExact();
            } catch (final ArithmeticException ex) {
                truncated = true;
                asInteger = value.toBigInteger();
            }

            // Overflow takes precedence over fractional truncation
            boolean overflowed = false;
            if (asInteger.compareTo(BigInteger.ZERO) < 0 || asInteger.compareTo(s_2ToThePowerOf16) >= 0 /* too big */) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                overflowed = true;
                // -1 wraps to 65535 and 65536 wraps to 0.
                asInteger = asInteger.mod(s_2ToThePowerOf16);
            }

            if (!overflowed) {
                if (truncated) {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                } else {
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                }
            }

            // The value is in [0, 65535], which always fits an int.
            return asInteger.intValue();
        }

        /**
         * Convert a BigDecimal to a int.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent int.
         */
        public static int toInt(final BigDecimal value, final Listener listener) {
            assert value != null;

            if (value.compareTo(s_minInt) >= 0 && value.compareTo(s_maxInt) <= 0) // no overflow
            {
                // there may be fractional truncation. So, use a try-catch.
                try {
                    int result = value.intValueExact();
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                    return result;
                } catch (ArithmeticException ex) // fractional truncation
                {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                }
            } else {
                // Overflow; return the best possible value through .intValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }

            // intValue keeps the low 32 bits, so 2^31 gives Integer.MIN_VALUE.
            return value.intValue();
        }

        /**
         * Convert a BigDecimal to an unsigned int, represented as a long.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned int.
         */
        public static long toUInt32(final BigDecimal value, final Listener listener) {
            assert value != null;

            boolean truncated = false;
            BigInteger asInteger;
            try {
                asInteger = value.toBigIntegerExact();
            } catch (final ArithmeticException ex) {
                truncated = true;
                asInteger = value.toBigInteger();
            }

            // Overflow takes precedence over fractional truncation
            boolean overflowed = false;
            if (asInteger.compareTo(BigInteger.ZERO) < 0 || asInteger.compareTo(s_2ToThePowerOf32) >= 0 /* too big */) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                overflowed = true;
                // -1 wraps to 4294967295. The result is never negative and always fits a long.
                asInteger = asInteger.mod(s_2ToThePowerOf32);
            }

            if (!overflowed) {
                if (truncated) {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                } else {
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                }
            }

            return asInteger.longValue();
        }

        /**
         * Convert a BigDecimal to a long.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent long.
         */
        public static long toLong(final BigDecimal value, final Listener listener) {
            assert value != null;

            if (value.compareTo(s_minLong) >= 0 && value.compareTo(s_maxLong) <= 0) // no overflow
            {
                // there may be fractional truncation. So, use a try-catch.
                try {
                    long result = value.longValueExact();
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                    return result;
                } catch (ArithmeticException ex) // fractional truncation
                {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                }
            } else {
                // Overflow; return the best possible value through .longValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }

            // longValue keeps the low 64 bits, so 2^63 gives Long.MIN_VALUE.
            return value.longValue();
        }

        /**
         * Convert a BigDecimal to an unsigned long, represented as a BigInteger.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned long.
         */
        public static BigInteger toUInt64(final BigDecimal value, final Listener listener) {
            assert value != null;

            boolean truncated = false;
            BigInteger asInteger;
            try {
                asInteger = value.toBigIntegerExact();
            } catch (final ArithmeticException ex) {
                truncated = true;
                asInteger = value.toBigInteger();
            }

            // Overflow takes precedence over fractional truncation
            boolean overflowed = false;
            if (asInteger.compareTo(BigInteger.ZERO) < 0 || asInteger.compareTo(s_2ToThePowerOf64) >= 0 /* too big */) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                overflowed = true;
                // -1 wraps to 2^64 - 1, which is 18446744073709551615.
                asInteger = asInteger.mod(s_2ToThePowerOf64);
            }

            if (!overflowed) {
                if (truncated) {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                } else {
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                }
            }

            // The result can exceed Long.MAX_VALUE, which is why it stays a BigInteger.
            return asInteger;
        }
    }

    /**
     * A BigInt Converter. This converter converts {@link java.math.BigInteger} values to the integral types.
     */
    public static final class BigIntConverter {

        /**
         * The minimum value of a byte (a signed 8 bit integer), as a BigInteger.
         */
        private static final BigInteger s_minByte = BigInteger.valueOf(Byte.MIN_VALUE);

        /**
         * The maximum value of a byte (a signed 8 bit integer), as a BigInteger.
         */
        private static final BigInteger s_maxByte = BigInteger.valueOf(Byte.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned byte (an unsigned 8 bit integer), as a BigInteger.<br>
         * Equivalent to 2^8.
         */
        private static final BigInteger s_2ToThePowerOf8 = BigInteger.valueOf(256L);

        /**
         * The minimum value of a short (a signed 16 bit integer), as a BigInteger.
         */
        private static final BigInteger s_minShort = BigInteger.valueOf(Short.MIN_VALUE);

        /**
         * The maximum value of a short (a signed 16 bit integer), as a BigInteger.
         */
        private static final BigInteger s_maxShort = BigInteger.valueOf(Short.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned short (an unsigned 16 bit integer), as a BigInteger.<br>
         * Equivalent to 2^16.
         */
        private static final BigInteger s_2ToThePowerOf16 = BigInteger.valueOf(256L * 256L);

        /**
         * The minimum value of a int (a signed 32 bit integer), as a BigInteger.
         */
        private static final BigInteger s_minInt = BigInteger.valueOf(Integer.MIN_VALUE);

        /**
         * The maximum value of a int (a signed 32 bit integer), as a BigInteger.
         */
        private static final BigInteger s_maxInt = BigInteger.valueOf(Integer.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned int (an unsigned 32 bit integer), as a BigInteger.<br>
         * Equivalent to 2^32.
         */
        private static final BigInteger s_2ToThePowerOf32 = BigInteger.valueOf(256L * 256L * 256L * 256L);

        /**
         * The minimum value of a long (a signed 64 bit integer), as a BigInteger.
         */
        private static final BigInteger s_minLong = BigInteger.valueOf(Long.MIN_VALUE);

        /**
         * The maximum value of a long (a signed 64 bit integer), as a BigInteger.
         */
        private static final BigInteger s_maxLong = BigInteger.valueOf(Long.MAX_VALUE);

        /**
         * The upper bound (exclusive) of an unsigned long (an unsigned 64 bit integer), as a BigInteger.<br>
         * Equivalent to 2^64.
         */
        private static final BigInteger s_2ToThePowerOf64 = BigInteger.valueOf(2L).pow(64);

        /**
         * Convert a BigInteger to a byte.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent byte.
         */
        public static byte toByte(final BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(s_minByte) >= 0 && value.compareTo(s_maxByte) <= 0) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through .byteValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }
            // byteValue keeps the low 8 bits in two's complement: 200 gives -56 and 256 gives 0.
            return value.byteValue();
        }

        /**
         * Convert a BigInteger to an unsigned byte.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned byte, represented as a short.
         */
        public static short toUInt8(BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(BigInteger.ZERO) >= 0 && value.compareTo(s_2ToThePowerOf8) < 0) {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // mod keeps the result in [0, 255]: -1 gives 255 and 300 gives 44.
                value = value.mod(s_2ToThePowerOf8);
            }

            return value.shortValue();
        }

        /**
         * Convert a BigInteger to a short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent short.
         */
        public static short toShort(final BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(s_minShort) >= 0 && value.compareTo(s_maxShort) <= 0) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through .shortValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }
            // shortValue keeps the low 16 bits, so 40000 gives -25536.
            return value.shortValue();
        }

        /**
         * Convert a BigInteger to an unsigned short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned short, represented as a int.
         */
        public static int toUInt16(BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(BigInteger.ZERO) >= 0 && value.compareTo(s_2ToThePowerOf16) < 0) {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // -1 wraps to 65535.
                value = value.mod(s_2ToThePowerOf16);
            }
            return value.intValue();
        }

        /**
         * Convert a BigInteger to a int.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent int.
         */
        public static int toInt(final BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(s_minInt) >= 0 && value.compareTo(s_maxInt) <= 0) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through .intValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }
            // intValue keeps the low 32 bits of the value.
            return value.intValue();
        }

        /**
         * Convert a BigInteger to an unsigned int, represented as a long.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned int.
         */
        public static long toUInt32(BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(BigInteger.ZERO) >= 0 && value.compareTo(s_2ToThePowerOf32) < 0) {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // -1 wraps to 4294967295.
                value = value.mod(s_2ToThePowerOf32);
            }
            return value.longValue();
        }

        /**
         * Convert a BigInteger to a long.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent long.
         */
        public static long toLong(final BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(s_minLong) >= 0 && value.compareTo(s_maxLong) <= 0) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through .longValue()
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }

            // longValue keeps the low 64 bits of the value.
            return value.longValue();
        }

        /**
         * Convert a BigInteger to an unsigned long, represented as a BigInteger.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned long.
         */
        public static BigInteger toUInt64(BigInteger value, final Listener listener) {
            assert value != null;

            if (value.compareTo(BigInteger.ZERO) >= 0 && value.compareTo(s_2ToThePowerOf64) < 0) {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // -1 wraps to 2^64 - 1.
                value = value.mod(s_2ToThePowerOf64);
            }
            return value;
        }
    }

    /**
     * A long Converter. This converter converts primitive long values to the other integral types.
     */
    public static final class LongConverter {
        // No minimums; there is no negative unsigned value.

        /**
         * The upper bound (exclusive) of an unsigned byte (an unsigned 8 bit integer).<br>
         * Equivalent to 2^8.
         */
        private static final short s_2ToThePowerOf8 = 256;

        /**
         * The upper bound (exclusive) of an unsigned short (an unsigned 16 bit integer).<br>
         * Equivalent to 2^16.
         */
        private static final int s_2ToThePowerOf16 = 256 * 256;

        /**
         * The upper bound (exclusive) of an unsigned int (an unsigned 32 bit integer), as a long.<br>
         * Equivalent to 2^32.
         */
        private static final long s_2ToThePowerOf32 = 256L * 256L * 256L * 256L;

        /**
         * The upper bound (exclusive) of an unsigned long (an unsigned 64 bit integer), as a BigInteger.<br>
         * Equivalent to 2^64.
         */
        private static final BigInteger s_2ToThePowerOf64 = BigInteger.valueOf(2L).pow(64);

        /**
         * Convert a long to a byte.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent byte.
         */
        public static byte toByte(final long value, final Listener listener) {
            if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through the cast
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }

            // The cast keeps the low 8 bits: 300 gives 44 and -129 gives 127.
            return (byte) value;
        }

        /**
         * Convert a long to a unsigned byte, represented as a short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned byte.
         */
        public static short toUInt8(long value, final Listener listener) {
            if (value >= 0 && value < s_2ToThePowerOf8) {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through (value % 2^8 + 2^8) % 2^8.
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // Java's % keeps the sign of the dividend, so adding 256 and taking % 256 again
                // folds negatives into [0, 255]. For -300: -300 % 256 is -44, plus 256 is 212, and
                // % 256 leaves 212. 300 gives 44.
                value = (value % s_2ToThePowerOf8 + s_2ToThePowerOf8) % s_2ToThePowerOf8;
            }

            return (short) value;
        }

        /**
         * Convert a long to a short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent short.
         */
        public static short toShort(final long value, final Listener listener) {
            if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through the cast
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }
            return (short) value;
        }

        /**
         * Convert a long to a unsigned short, represented as an int.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned short.
         */
        public static int toUInt16(long value, final Listener listener) {
            if (value >= 0 && value < s_2ToThePowerOf16) {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through (value % 2^16 + 2^16) % 2^16.
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // -1 gives 65535 and 70000 gives 4464.
                value = (value % s_2ToThePowerOf16 + s_2ToThePowerOf16) % s_2ToThePowerOf16;
            }

            return (int) value;
        }

        /**
         * Convert a long to a int.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent int.
         */
        public static int toInt(final long value, final Listener listener) {
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through the cast
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }
            return (int) value;
        }

        /**
         * Convert a long to a unsigned int, represented as a long.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned int.
         */
        public static long toUInt32(long value, final Listener listener) {
            if (value >= 0 && value < s_2ToThePowerOf32) // no overflow
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                // Overflow; return the best possible value through (value % 2^32 + 2^32) % 2^32.
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // |value % 2^32| is below 2^32, so adding 2^32 cannot overflow a long. -1 gives
                // 4294967295.
                value = (value % s_2ToThePowerOf32 + s_2ToThePowerOf32) % s_2ToThePowerOf32;
            }
            return value;
        }

        /**
         * Convert a long to a unsigned long, represented as a BigInteger.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned long.
         */
        public static BigInteger toUInt64(final long value, final Listener listener) {
            // A negative long maps to value + 2^64, the same bits read as unsigned, so -1 gives
            // 18446744073709551615. Non-negative longs always fit, so no other overflow exists.
            BigInteger result = BigInteger.valueOf(value);
            if (result.signum() < 0) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                result = result.add(s_2ToThePowerOf64);
            } else {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            }
            return result;
        }
    }

    /**
     * A double Converter converts primitive doubles to the integral types.
     */
    public static final class DoubleConverter {
        // No minimums; there is no negative unsigned value.

        /**
         * The upper bound (exclusive) of an unsigned byte (an unsigned 8 bit integer).<br>
         * Equivalent to 2^8.
         */
        private static final short s_2ToThePowerOf8 = 256;

        /**
         * The upper bound (exclusive) of an unsigned short (an unsigned 16 bit integer).<br>
         * Equivalent to 2^16.
         */
        private static final int s_2ToThePowerOf16 = 256 * 256;

        /**
         * The upper bound (exclusive) of an unsigned int (an unsigned 32 bit integer).<br>
         * Equivalent to 2^32.
         */
        private static final long s_2ToThePowerOf32 = 256L * 256L * 256L * 256L;

        /**
         * The upper bound (exclusive) of an unsigned long (an unsigned 64 bit integer), as a BigInteger.<br>
         * Equivalent to 2^64.
         */
        private static final BigInteger s_2ToThePowerOf64 = BigInteger.valueOf(2L).pow(64);

        /**
         * The upper bound (exclusive) of an unsigned long (an unsigned 64 bit integer), as a BigDecimal.<br>
         * Equivalent to 2^64.
         */
        private static final BigDecimal s_2ToThePowerOf64AsBD = new BigDecimal(s_2ToThePowerOf64);

        /**
         * Convert a Double to a BigInteger.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent BigInteger.
         */
        public static BigInteger toBigInt(final double value, final Listener listener) {
            // An infinity cannot be made into a BigDecimal, so it is reported as OVERFLOW and
            // mapped to zero before valueOf is reached.
            if (Double.isInfinite(value)) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                return BigInteger.ZERO;
            } else if (Math.rint(value) != value) // fractional truncation
            {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                // BigDecimal.valueOf goes through Double.toString, so 0.1 is taken as exactly 0.1.
                // toBigInteger then truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
                return BigDecimal.valueOf(value).toBigInteger();
            } else // no fractional part
            {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
                // Large integral doubles convert exactly, so 1e20 gives 100000000000000000000.
                return BigDecimal.valueOf(value).toBigInteger();
            }
        }

        /**
         * Convert a Double to a byte.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent byte.
         */
        public static byte toByte(double value, final Listener listener) {
            boolean overflowed = false;
            if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) /* overflowed */{
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                overflowed = true;
            }
            // A double narrows to byte through int. It is truncated toward zero, clamped to the
            // int range, and then its low 8 bits are kept. 300.7 gives 44, and 1e10 clamps to
            // Integer.MAX_VALUE and gives -1.
            byte result = (byte) value;
            /* If we will have truncated, and not met an overflow status earlier, deliver a TRUNCATION result; otherwise a SUCCESS result */
            if (overflowed || (result == value)) {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            } else {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
            }
            return result;
        }

        /**
         * Convert a Double to a unsigned byte, represented as a short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned byte.
         */
        public static short toUInt8(double value, final Listener listener) {
            boolean overflowed = false;
            // Wrap out-of-range values modulo 2^8
            if (value < 0 || value >= s_2ToThePowerOf8 /* too big */) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // Floating-point % also keeps the dividend's sign and any fraction. -1.5 becomes
                // 254.5 and then casts to 254; 300 becomes 44.
                value = (value % s_2ToThePowerOf8 + s_2ToThePowerOf8) % s_2ToThePowerOf8;
                overflowed = true;
            }
            short result = (short) value;
            /* If we will have truncated, and not met an overflow status earlier, give a FRACTIONAL_TRUNCATION result */
            if (!overflowed && (result != value)) {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                overflowed = true;
            } else {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            }

            return result;
        }

        /**
         * Convert a Double to a short.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent short.
         */
        public static short toShort(double value, final Listener listener) {
            boolean overflowed = false;
            if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) /* overflowed */{
                overflowed = true;
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            }
            // This narrows through int just as for byte, so 40000.0 gives -25536.
            short result = (short) value;
            /* If we will have truncated, and not met an overflow status earlier, give a FRACTIONAL_TRUNCATION result */
            if (!overflowed && (result != value)) {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
            } else {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            }
            return result;
        }

        /**
         * Convert a Double to a unsigned short, represented as a int.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned short.
         */
        public static int toUInt16(double value, final Listener listener) {
            boolean overflowed = false;
            // Wrap out-of-range values modulo 2^16
            if (value < 0 || value >= s_2ToThePowerOf16 /* too big */) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // -1 gives 65535, and 65536.5 gives 0.5, which casts to 0.
                value = (value % s_2ToThePowerOf16 + s_2ToThePowerOf16) % s_2ToThePowerOf16;
                overflowed = true;
            }
            int result = (int) value;
            /* If we will have truncated, and not met an overflow status earlier, give a FRACTIONAL_TRUNCATION result */
            if (!overflowed && (result != value)) {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
            } else {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            }
            return result;
        }

        /**
         * Convert a Double to a int.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent int.
         */
        public static int toInt(double value, final Listener listener) {
            boolean overflowed = false;
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) /* overflowed */{
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                overflowed = true;
            }
            // Out-of-range doubles saturate in the cast: 3e9 gives Integer.MAX_VALUE and -3e9
            // gives Integer.MIN_VALUE.
            int result = (int) value;
            /* If we will have truncated, and not met an overflow status earlier, give a FRACTIONAL_TRUNCATION result */
            if (!overflowed && (result != value)) {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
            } else {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            }
            return result;
        }

        /**
         * Convert a Double to a unsigned int, represented as a long.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned int.
         */
        public static long toUInt32(double value, final Listener listener) {
            boolean overflowed = false;
            // Wrap out-of-range values modulo 2^32
            if (value < 0 || value >= s_2ToThePowerOf32) // overflow
            {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // Double % is exact, so even 1e20 wraps to its true remainder modulo 2^32. -1
                // gives 4294967295.
                value = (value % s_2ToThePowerOf32 + s_2ToThePowerOf32) % s_2ToThePowerOf32;
                overflowed = true;
            }
            long result = (long) value;
            /* If we will have truncated, and not met an overflow status earlier, give a FRACTIONAL_TRUNCATION result */
            if (!overflowed && (result != value)) {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
            } else {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            }
            return result;
        }

        /**
         * Convert a Double to a long.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent long.
         */
        public static long toLong(double value, final Listener listener) {
            boolean overflowed = false;
            if (value < Long.MIN_VALUE || value > Long.MAX_VALUE) {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                overflowed = true;
            }
            // The cast saturates at Long.MIN_VALUE and Long.MAX_VALUE.
            long result = (long) value;
            /* If we will have truncated, and not met an overflow status earlier, give a FRACTIONAL_TRUNCATION result */
            if (!overflowed && (result != value)) {
                listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
            } else {
                listener.notifyConversionResult(ConversionStatus.SUCCESS);
            }
            return result;
        }

        /**
         * Convert a Double to a unsigned long, represented as a BigInteger.
         * @param value The value to convert.
         * @param listener A conversion listener that is notified of the conversion status.
         * @return The equivalent unsigned long.
         */
        public static BigInteger toUInt64(double value, final Listener listener) {
            // value must be finite, because BigDecimal.valueOf throws NumberFormatException for
            // NaN and the infinities.
            BigDecimal asBigDecimal = BigDecimal.valueOf(value);
            if (asBigDecimal.compareTo(BigDecimal.ZERO) >= 0 /* >= zero */
                && asBigDecimal.compareTo(s_2ToThePowerOf64AsBD) < 0 /* not too big */) {
                try {
                    BigInteger temp = asBigDecimal.toBigIntegerExact();
                    listener.notifyConversionResult(ConversionStatus.SUCCESS);
                    return temp;
                } catch (ArithmeticException ex) {
                    listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                    return asBigDecimal.toBigInteger();
                }
            } else // over-flow, return the value wrapped modulo 2^64
            {
                listener.notifyConversionResult(ConversionStatus.OVERFLOW);
                // mod is never negative. -1.5 truncates to -1 and wraps to 2^64 - 1.
                return asBigDecimal.toBigInteger().mod(s_2ToThePowerOf64);
            }
        }
    }

    /**
     * Convert a String to a byte.
     * @param value The value to convert to a byte.
     * @param in_listener A listener notified about the conversion status of the operation.
     * @return The byte value of the string.
     * @throws ConversionFailed A conversion failed because the input was not in the expected format.
     */
    public static byte stringToByte(final String value, final Listener in_listener) throws ConversionFailed {
        assert value != null;
        return DecimalConverter.toByte(stringToBigDecimal(value), in_listener);
    }

    /**
     * Convert a String to a BigDecimal.
     * @param value The value to convert to a BigDecimal.
     * @return A decimal equivalent of the string value.
     * @throws ConversionFailed If the value cannot be parsed as a decimal, this exception will be thrown.
     */
    public static BigDecimal stringToBigDecimal(final String value) throws ConversionFailed {
        try {
            // Surrounding whitespace is trimmed. Forms such as "1.5", "-3" and "1E+3" parse, and
            // any other text becomes ConversionFailed.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException ex) {
            throw new ConversionFailed(ex);
        }
    }

    /**
     * Convert a String to a short.
     * @param value The value to convert to a short.
     * @param in_listener A listener notified about the conversion status of the operation.
     * @return A short value equivalent to the input.
     * @throws ConversionFailed If the value is not in a recognizable format, this exception will be thrown.
     */
    public static short stringToShort(final String value, final Listener in_listener) throws ConversionFailed {
        assert value != null;
        return DecimalConverter.toShort(stringToBigDecimal(value), in_listener);
    }

    /**
     * Test if a double is an integer or has a fractional part.
     * @param value The value to test.
     * @return true if value is an integer, false if it has a fractional component.
     */
    private static boolean isInteger(final double value) {
        // rint returns infinities unchanged, so they count as integral, and NaN never equals
        // itself. Callers check the range first, so infinities take the range branch.
        return Math.rint(value) == value;
    }

    /**
     * Convert an object to a byte.
     * @param value A value that can be interpreted as a byte.
     * @param in_listener A listener notified about the conversion status of the operation.
     * @return The equivalent byte of the input object.
     * @throws IncorrectTypeException The object cannot be converted to a byte.
     * @throws ConversionFailed A conversion failed because the input was not in the expected format.
     */
    public static byte objectToByte(final Object value, final Listener in_listener) throws IncorrectTypeException,
        ConversionFailed {
        assert value != null;
        if (value instanceof Number) {
            Number asNum = (Number) value;
            double asDouble = asNum.doubleValue();
            // Every Number is judged by its double value. A BigDecimal 1.5 takes the
            // DoubleConverter path and yields 1 with FRACTIONAL_TRUNCATION, while an integral
            // value in range is converted directly.
            if (asDouble < Byte.MIN_VALUE || asDouble > Byte.MAX_VALUE || !isInteger(asDouble)) {
                return DoubleConverter.toByte(asDouble, in_listener);
            }
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return asNum.byteValue();
        } else if (value instanceof String) {
            return stringToByte((String) value, in_listener);
        } else if (value instanceof Boolean) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            // true converts to 1 and false to 0.
            return (byte) ((Boolean) value ? 1 : 0);
        }

        throw new IncorrectTypeException();
    }

    /**
     * Convert an object to a short.
     * @param value A value that can be interpreted as a short.
     * @param in_listener A listener notified about the conversion status of the operation.
     * @return The equivalent short of the input object.
     * @throws IncorrectTypeException The object cannot be converted to a short.
     * @throws ConversionFailed A conversion failed because the input was not in the expected format.
     */
    public static short objectToShort(final Object value, final Listener in_listener) throws IncorrectTypeException,
        ConversionFailed {
        assert value != null;

        if (value instanceof Number) {
            Number asNum = (Number) value;
            double asDouble = asNum.doubleValue();
            if (asDouble < Short.MIN_VALUE || asDouble > Short.MAX_VALUE || !isInteger(asDouble)) {
                return DoubleConverter.toShort(asDouble, in_listener);
            }
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return asNum.shortValue();
        } else if (value instanceof String) {
            return stringToShort((String) value, in_listener);
        } else if (value instanceof Boolean) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return (short) ((Boolean) value ? 1 : 0);
        }

        throw new IncorrectTypeException();
    }

    /**
     * Convert a String to a integer.
     * @param value The value to convert to a integer.
     * @param in_listener A listener notified about the conversion status of the operation.
     * @return A integer value equivalent to the input.
     * @throws ConversionFailed If the value is not in a recognizable format, this exception will be thrown.
     */
    public static int stringToInt(final String value, final Listener in_listener) throws ConversionFailed {
        assert value != null;
        try {
            BigDecimal asBD = new BigDecimal(value.trim());
            return DecimalConverter.toInt(asBD, in_listener);
        } catch (NumberFormatException ex) {
            throw new ConversionFailed(ex);
        }
    }

    /**
     * Convert an object to a integer.
     * @param value A value that can be interpreted as a integer.
     * @param in_listener A listener notified about the conversion status of the operation.
     * @return The equivalent integer of the input object.
     * @throws IncorrectTypeException The object cannot be converted to a integer.
     * @throws ConversionFailed A conversion failed because the input was not in the expected format.
     */
    public static int objectToInt(final Object value, final Listener in_listener) throws IncorrectTypeException,
        ConversionFailed {
        assert value != null;

        if (value instanceof Number) {
            Number asNum = (Number) value;
            double asDouble = asNum.doubleValue();
            if (asDouble < Integer.MIN_VALUE || asDouble > Integer.MAX_VALUE || !isInteger(asDouble)) {
                return DoubleConverter.toInt(asDouble, in_listener);
            }
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return asNum.intValue();
        } else if (value instanceof String) {
            return stringToInt((String) value, in_listener);
        } else if (value instanceof Boolean) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return (Boolean) value ? 1 : 0;
        }
        throw new IncorrectTypeException();
    }

    /**
     * Convert a String to a long.
     * @param value The value to convert to a long.
     * @param in_listener A listener to notify about the conversion status.
     * @return The long value equivalant to the input.
     * @throws ConversionFailed If the value input cannot be converted to a long, a ConversionFailed will be thrown.
     */
    public static long stringToLong(final String value, final Listener in_listener) throws ConversionFailed {
        assert value != null;
        return DecimalConverter.toLong(stringToBigDecimal(value), in_listener);
    }

    /**
     * Convert an object to a long.
     * @param value A value that can be interpreted as a long.
     * @param in_listener A listener to notify about the conversion status.
     * @return The equivalent long of the input object.
     * @throws IncorrectTypeException The object cannot be converted to a long.
     * @throws ConversionFailed A conversion failed because the input was not in the expected format.
     */
    public static long objectToLong(final Object value, final Listener in_listener) throws IncorrectTypeException,
        ConversionFailed {
        assert value != null;
        if (value instanceof Number) {
            Number asNum = (Number) value;
            double asDouble = asNum.doubleValue();
            // Long.MAX_VALUE compares as the double 2^63, and every double of 2^53 or more is
            // integral. So any Long takes the direct longValue branch, which keeps all 64 bits.
            if (asDouble < Long.MIN_VALUE || asDouble > Long.MAX_VALUE || !isInteger(asDouble)) {
                return DoubleConverter.toLong(asDouble, in_listener);
            }

            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return asNum.longValue();
        } else if (value instanceof String) {
            return stringToLong((String) value, in_listener);
        } else if (value instanceof Boolean) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return (Boolean) value ? 1L : 0L;
        }

        throw new IncorrectTypeException();
    }

    /**
     * Convert an object to a BigInteger (unlimited precision integer).
     * @param value A value that can be interpreted as an unlimited precision integer.
     * @param in_listener A listener to notify about the conversion status.
     * @return The equivalent integral value of the input object, as a BigInteger or a Long.
     * @throws IncorrectTypeException The object cannot be converted to an integer.
     */
    public static Number objectToBigInt(final Object value, final Listener in_listener) throws IncorrectTypeException {
        assert value != null;

        // The result type varies. BigInteger, BigDecimal, String and Boolean input give a
        // BigInteger. Other integral numbers in long range give a Long, and anything else gives
        // the DoubleConverter result.
        if (value instanceof BigInteger) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return (BigInteger) value;
        } else if (value instanceof BigDecimal) {
            return DecimalConverter.toBigInt((BigDecimal) value, in_listener);
        } else if (value instanceof Number) {
            Number asNum = (Number) value;
            double asDouble = asNum.doubleValue();
            if (asDouble < Long.MIN_VALUE || asDouble > Long.MAX_VALUE || !isInteger(asDouble)) {
                return DoubleConverter.toBigInt(asDouble, in_listener);
            }

            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return asNum.longValue();
        } else if (value instanceof String) {
            return DecimalConverter.toBigInt(new BigDecimal(((String) value).trim()), in_listener);
        } else if (value instanceof Boolean) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return (Boolean) value ? BigInteger.ONE : BigInteger.ZERO;
        }

        throw new IncorrectTypeException();
    }

    /**
     * Translate a Reader object to a byte input stream encoded as UTF-16.
     * @param reader The character reader to read from.
     * @return An input stream for the input Reader.
     */
    public static InputStream readerToUTF16Stream(final Reader reader) {
        assert reader != null;
        return new ConvertingJDBCDataSource.ReaderInputStream(reader, Charset.forName("UTF-16"));
    }

    /**
     * Translate a Reader object to a byte input stream encoded as US-ASCII.
     * @param reader The character reader to read from.
     * @return An input stream for the input Reader.
     */
    public static InputStream readerToASCIIStream(final Reader reader) {
        assert reader != null;
        return new ConvertingJDBCDataSource.ReaderInputStream(reader, Charset.forName("US-ASCII"));
    }

    /**
     * Convert a String to a boolean.
     * @param value The value to convert.
     * @return false if the trimmed string is "false", "f" (ignoring case), "0" or "0.0"; true otherwise.
     */
    public static boolean stringToBoolean(final String value) {
        assert value != null;

        String aString = value.trim();
        // Only these four spellings give false. "00", "0.00", "no" and the empty string all give
        // true.
        return !(aString.equalsIgnoreCase("false") || aString.equals("0") || aString.equals("0.0")
            || aString.equalsIgnoreCase("f"));
    }

    /**
     * Convert an object to a boolean.
     * @param value The value to convert to a boolean.
     * @return If value is a boolean, value is returned. Otherwise, true is returned if and only if the numeric value of
     *         value is not 0.
     * @throws IncorrectTypeException The object cannot be converted to a boolean.
     */
    public static boolean objectToBoolean(final Object value) throws IncorrectTypeException {
        assert value != null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            // 0.0 and -0.0 give false. NaN compares unequal to 0 and gives true.
            return (((Number) value).doubleValue() != 0);
        } else if (value instanceof String) {
            return NonTrivialJDBCConversions.stringToBoolean((String) value);
        } else {
            throw new IncorrectTypeException();
        }
    }

    /**
     * Convert a String to a double.
     * @param value The value to convert to a double.
     * @return A double value equivalent to the String.
     * @throws ConversionFailed If the value cannot be parsed into a numeric, this will be thrown.
     */
    public static double stringToDouble(final String value) throws ConversionFailed {
        assert value != null;

        String toParse = normalizeStringForDoubleConversion(value);
        try {
            // If parseDouble rejects the normalized text, BigDecimal parsing is tried on the same
            // text. If that also fails, ConversionFailed is thrown.
            return Double.parseDouble(toParse);
        } catch (NumberFormatException ex) {
            // Fall back to parsing the value as a decimal.
            return stringToBigDecimal(toParse).doubleValue();
        }
    }

    /**
     * Change the scale of a BigDecimal, truncating any digits that do not fit.
     * @param originalValue The value to modify.
     * @param requestedScale The scale to apply.
     * @param in_listener The listener to notify about the conversion status (success or fractional truncation).
     * @return A BigDecimal with the specified scale.
     */
    private static BigDecimal rescaleBigDecimal(final BigDecimal originalValue, final int requestedScale,
        final Listener in_listener) {
        assert originalValue != null;
        // The scale is unchanged, so no digit can be lost.
        if (requestedScale == originalValue.scale()) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
            return originalValue;
        }

        // RoundingMode.DOWN truncates toward zero: 1.239 at scale 2 gives 1.23 and -1.239 gives
        // -1.23.
        BigDecimal result = originalValue.setScale(requestedScale, RoundingMode.DOWN);
        // compareTo ignores scale, so 1.20 rescaled to 1.2 compares equal and is SUCCESS. Raising
        // the scale, as from 1.2 to 1.200, never truncates.
        if (0 != originalValue.compareTo(result)) {
            in_listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
        } else {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
        }

        return result;
    }

    /**
     * Convert an object to a BigDecimal.
     * @param value A value that can be interpreted as a decimal.
     * @param scale The scale to apply to the value. A value of null will indicate that the original scale is to be
     *        used.
     * @param in_listener A listener to notify about the conversion status.
     * @return The equivalent decimal of the input object.
     * @throws IncorrectTypeException The object cannot be converted to a decimal.
     * @throws ConversionFailed A string value could not be parsed as a decimal.
     */
    public static BigDecimal objectToBigDecimal(final Object value, final Integer scale, final Listener in_listener)
        throws IncorrectTypeException, ConversionFailed {
        assert value != null;

        if (value instanceof Number) {
            if (value instanceof BigDecimal) {
                BigDecimal asBD = (BigDecimal) value;
                if (scale == null) {
                    in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
                    // With no scale requested, the input is returned as it is, with its own scale.
                    return asBD;
                }
                return rescaleBigDecimal(asBD, scale, in_listener);
            } else if (value instanceof BigInteger) {
                in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
                if (scale == null) {
                    return new BigDecimal((BigInteger) value);
                } else {
                    return new BigDecimal((BigInteger) value, scale.intValue());
                }
            } else if ((value instanceof Double) || (value instanceof Float)) {
                if (scale == null) {
                    in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
                    // valueOf uses the double's shortest decimal string, and a Float is widened
                    // first, so 0.1f becomes 0.10000000149011612.
                    return BigDecimal.valueOf(((Number) value).doubleValue());
                }

                in_listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
                return rescaleBigDecimal(BigDecimal.valueOf(((Number) value).doubleValue()), scale, in_listener);
            } else {
                // Value has an integral representation.
                BigDecimal temp = BigDecimal.valueOf(((Number) value).longValue());
                // Rescale in prepraration for the return value.
                return scale == null ? temp : temp.setScale(scale.intValue());
            }
        } else if (value instanceof String) {
            BigDecimal temp = stringToBigDecimal((String) value);
            if (scale == null) {
                in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
                return temp;
            } else {
                return rescaleBigDecimal(temp, scale, in_listener);
            }
        }

        throw new IncorrectTypeException();
    }

    /**
     * Check that a BigDecimal value fits within a precision and limit it to a scale. If the value has more whole digits
     * than the precision allows, an OVERFLOW listener event is generated. If digits are dropped by the scale, the value
     * is truncated AND a FRACTIONAL_TRUNCATION listener event is generated.
     * @param value The value converted to the appropriate Java type.
     * @param precision The desired precision of the value.
     * @param scale The desired scale of the value.
     * @param in_listener Listener to notify when overflow or truncation occurs.
     * @return The value with the requested scale.
     */
    public static BigDecimal checkPrecisionAndLimitScale(final BigDecimal value, final short precision,
        final short scale, final Listener in_listener) throws ErrorException {
        assert value != null;
        assert in_listener != null;

        boolean overflowed = false;
        // precision must be positive and scale must lie within [0, precision]. A violation throws
        // IllegalArgumentException before the listener hears anything.
        if (precision <= 0) {
            throw new IllegalArgumentException("Invalid precision");
        }

        if (scale < 0 || scale > precision) {
            throw new IllegalArgumentException("Invalid scale");
        }

        // OVERFLOW compares the digits left of the point with precision minus scale. 12345.6 has 5
        // whole digits and overflows precision 6 with scale 2.
        if (getWholeDigits(value) > precision - scale) {
            in_listener.notifyConversionResult(ConversionStatus.OVERFLOW);
            overflowed = true;
        }

        // The value is truncated toward zero to the scale even after OVERFLOW, so 12.345 at scale
        // 2 gives 12.34. The listener keeps only the last status, so nothing follows OVERFLOW.
        BigDecimal converted = value.setScale(scale, RoundingMode.DOWN);
        if (overflowed) {
            return converted;
        }
        if (0 == converted.compareTo(value)) {
            in_listener.notifyConversionResult(ConversionStatus.SUCCESS);
        } else {
            in_listener.notifyConversionResult(ConversionStatus.FRACTIONAL_TRUNCATION);
        }

        return converted;
    }

    /**
     * Returns the number of whole digits in the BigDecimal number. This method is the equivalent of precision in a
     * BigDecimal, minus the digits after the decimal point (aka scale).
     * @param n The number to count digits for.
     * @return the number of digits before the decimal point.
     */
    private static int getWholeDigits(final BigDecimal n) {
        // Zero has no whole digits.
        if (n.signum() == 0) {
            return 0;
        } else if (n.scale() >= n.precision()) {
            return 0;
        } else {
            // For 123.45 this is precision 5 minus scale 2, giving 3. For 1E+3 it is precision 1
            // minus scale -3, giving 4.
            return n.precision() - n.scale();
        }
    }

    /**
     * Convert a string to a Date.
     * @param value The value to convert to a Date.
     * @return The Date representation of the string.
     * @throws ConversionFailed This exception is thrown if the value cannot be converted to a Date.
     */
    public static java.sql.Date stringToDate(final String value) throws ConversionFailed {
        return stringToDate(value, null);
    }

    /**
     * Convert a string to a Date.
     * @param value The value to convert to a Date.
     * @param cal The calendar to use as the conversion.
     * @return The Date representation of the string.
     * @throws ConversionFailed This exception is thrown if the value cannot be converted to a Date.
     */
    public static java.sql.Date stringToDate(final String value, GregorianCalendar cal) throws ConversionFailed {
        assert value != null;

        String aValue = value.trim();
        if (cal == null) {
            cal = new GregorianCalendar();
        }

        try {
            // A colon means the string holds a timestamp; parse it and drop the time portion.
            if (-1 != aValue.indexOf(':')) {
                Timestamp temp = StringConverter.parseTimestamp(aValue, cal);
                if (null == temp) {
                    // A null parse result is turned into an exception so the catch below reports
                    // it as ConversionFailed.
                    throw new IllegalArgumentException();
                }
                // The calendar is reloaded from the parsed instant and then set to midnight in its
                // own zone. The Date is therefore the start of the parsed day.
                cal.clear();
                cal.setTimeInMillis(temp.getTime());
                return dateFromCalendar(cal);
            } else {
                Date result = StringConverter.parseDate(aValue, cal);
                if (result == null) {
                    throw new IllegalArgumentException();
                }
                return result;
            }
        } catch (Exception ex) {
            // Every failure inside, including exceptions from the parsers, surfaces as
            // ConversionFailed wrapping the cause.
            throw new ConversionFailed(ex);
        }
    }

    /**
     * This sets the given calendar to midnight of its current day in its own zone and returns that
     * instant. The calendar keeps the change.
     */
    private static Date dateFromCalendar(final Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new Date(cal.getTimeInMillis());
    }

    /**
     * Convert a value from Timestamp to Date, adjusting the time hour-minute-second-millisecond to 0.
     * @param value The value to convert from a timestamp to a date.
     * @return The date value, with the time component truncated.
     */
    public static java.sql.Date timestampToDate(final java.sql.Timestamp value) {
        return timestampToDate(value, null);
    }

    /**
     * Convert a value from Timestamp to Date, adjusting the time hour-minute-second-millisecond to 0.
     * @param value The value to convert from a timestamp to a date.
     * @param cal The calendar to use in the conversion.
     * @return The date value, with the time component truncated.
     */
    public static java.sql.Date timestampToDate(final java.sql.Timestamp value, final Calendar cal) {
        assert value != null;

        java.sql.Timestamp aTimestamp = value;
        // For TimestampTz values, the day comes from getAdjustedTimestamp rather than from the raw
        // value.
        if (aTimestamp instanceof TimestampTz) {
            aTimestamp = ((TimestampTz) aTimestamp).getAdjustedTimestamp();
        }

        Calendar tempCal = cal;
        if (null == tempCal) {
            tempCal = Calendar.getInstance();
        }
        // getTime drops anything finer than milliseconds, and the time of day is then zeroed.
        tempCal.setTimeInMillis(aTimestamp.getTime());
        return dateFromCalendar(tempCal);
    }

    /**
     * Convert an object to a Date.
     * @param value A value that can be interpreted as a Date.
     * @return The equivalent Date of the input object.
     * @throws IncorrectTypeException If value is not a Date, String, Timestamp or Calendar, the object cannot be
     *         converted.
     * @throws ConversionFailed If value is a String, but the string cannot be parsed as a Date, this exception will be
     *         thrown.
     */
    public static java.sql.Date objectToDate(final Object value) throws IncorrectTypeException, ConversionFailed {
        assert value != null;

        if (value instanceof java.sql.Date) {
            return (java.sql.Date) value;
        } else if (value instanceof String) {
            return stringToDate((String) value);
        } else if (value instanceof Timestamp) {
            return timestampToDate((java.sql.Timestamp) value);
        } else if (value instanceof Calendar) {
            // A Calendar passes through a timestamp first, and its time of day is then dropped.
            return timestampToDate(calendarToTimestamp((Calendar) value, 9));
        }

        throw new IncorrectTypeException();
    }

    /**
     * Convert a value from Timestamp to Time, stripping out the Date portion.
     * @param value The value to convert.
     * @return A Time value representing the HH:MM:SS:mmm portion of the Timestamp.
     */
    public static java.sql.Time timestampToTime(final java.sql.Timestamp value) {
        return timestampToTime(value, 3, null);
    }

    /**
     * Convert a value from Timestamp to Time, stripping out the Date portion.
     * @param value The value to convert.
     * @param fracSecPrec The desired number of fractional second digits.
     * @param cal The calendar to use in the conversion process.
     * @return A Time value representing the HH:MM:SS:mmm portion of the Timestamp.
     */
    public static java.sql.Time timestampToTime(final java.sql.Timestamp value, int fracSecPrec, final Calendar cal) {
        assert value != null;
        assert fracSecPrec >= 0;
        // Nothing finer than milliseconds is supported.
        fracSecPrec = Math.min(3, fracSecPrec);

        java.sql.Timestamp aTimestamp = value;
        if (aTimestamp instanceof TimestampTz) {
            aTimestamp = ((TimestampTz) aTimestamp).getAdjustedTimestamp();
        }

        Calendar aCal = cal;
        if (aCal == null) {
            aCal = Calendar.getInstance();
        }
        aCal.setTimeInMillis(aTimestamp.getTime());
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DATE. The date is pinned to 1970-01-01,
        // so the Time carries only the time of day in the calendar's zone.
        aCal.set(1, 1970);
        aCal.set(2, Calendar.JANUARY);
        aCal.set(5, 1);

        if (fracSecPrec == 0) {
            aCal.set(Calendar.MILLISECOND, 0);
        } else {
            // Milliseconds come from the nanosecond field, so 987654321 ns gives 987.
            int millis = aTimestamp.getNanos() / MILLIS_PER_NANO;
            assert millis >= 0;

            // Milliseconds are truncated, not rounded: 987 becomes 980 at precision 2 and 900 at
            // precision 1. Precision 0 was handled above and the precision is capped at 3, so no
            // other case occurs.
            switch (fracSecPrec) {
                case 3:
                    break;
                case 2:
                    millis -= millis % 10;
                    break;
                case 1:
                    millis -= millis % 100;
                    break;
            }
            aCal.set(Calendar.MILLISECOND, millis);
        }

        return new Time(aCal.getTimeInMillis());
    }

    /**
     * Convert a String to a Time.
     * @param value The value to convert.
     * @return The Time value representing the string.
     * @throws ConversionFailed Failure to parse the string as a time or to convert to a Time will result in
     *         ConversionFailed exceptions being thrown.
     */
    public static java.sql.Time stringToTime(final String value) throws ConversionFailed {
        return stringToTime(value, 3, null);
    }

    /**
     * Convert a String to a Time.
     * @param value The value to convert.
     * @param fracSecPrec The maximum number of fractional second digits to support, in case the string contains
     *        fractional seconds.
     * @param cal The calendar to use in the conversion process.
     * @return The Time value representing the string.
     * @throws ConversionFailed Failure to parse the string as a time or to convert to a Time will result in
     *         ConversionFailed exceptions being thrown.
     */
    public static java.sql.Time stringToTime(final String value, final int fracSecPrec, GregorianCalendar cal)
        throws ConversionFailed {
        assert fracSecPrec >= 0 && fracSecPrec <= 3;
        assert value != null;

        String aValue = value.trim();

        try {
            GregorianCalendar aCal;

            int length = aValue.length();

            int fractionPos = aValue.indexOf('.');
            // The time zone starts at the first space, or failing that the first '+', then the
            // first '-'. So "12:30:00+05:30" yields "+05:30".
            int timeZonePos = aValue.indexOf(' ');
            if (timeZonePos == -1) {
                timeZonePos = aValue.indexOf('+');
                if (-1 == timeZonePos) {
                    timeZonePos = aValue.indexOf('-');
                }
            }

            if (timeZonePos != -1) {
                aCal = getCalendarForTimeZone(aValue.substring(timeZonePos, length));
            } else if (cal == null) {
                aCal = new GregorianCalendar();
            } else {
                aCal = cal;
            }

            /*
             * A date may precede the time, separated by the first space.
             */
            int firstSpaceIndex = aValue.indexOf(' ');
            if (firstSpaceIndex != -1) {
                if (null != StringConverter.parseDate(aValue.substring(0, firstSpaceIndex), aCal)) {
                    // If this was a date, get the time portion alone
                    aValue = aValue.substring(firstSpaceIndex + 1);
                }
            }

            // The whole-seconds part ends at the fraction, or else at the time zone.
            int endTime = fractionPos == -1 ? (timeZonePos == -1 ? length : timeZonePos) : fractionPos;

            java.sql.Time timeVal = StringConverter.parseTime(aValue.substring(0, endTime), aCal);
            if (fractionPos != -1) {
                int endFrac = timeZonePos > 0 ? timeZonePos : length;
                for (int i = fractionPos + 1; i < endFrac; i++) {
                    // Every character from the '.' to the zone must be a digit. Anything else
                    // throws IllegalArgumentException, which the catch reports as
                    // ConversionFailed.
                    if (!isDigit(aValue.charAt(i))) {
                        throw new IllegalArgumentException("Expected fractional seconds, found non-digit.");
                    }
                }

                // With fracSecPrec 0 the fraction is checked for digits but not applied.
                if (fracSecPrec > 0) {
                    int maxFracSecPrec = Math.min(fracSecPrec, 3);

                    int maxFracAvailable = endFrac - fractionPos - 1;
                    int fracSize = Math.min(maxFracSecPrec, maxFracAvailable);
                    if (fracSize == 0) {
                        throw new IllegalArgumentException("Empty fractional seconds field");
                    }

                    // Only fracSize digits are parsed, so digits beyond the millisecond are
                    // dropped, not rounded.
                    int fraction = StringConverter.parseInt(aValue, fractionPos + 1, fractionPos + fracSize + 1);
                    // Scale the fraction to milliseconds.
                    while (fracSize++ < 3) {
                        // The parsed digits are scaled up to milliseconds: "5" becomes 500 and
                        // "05" becomes 50.
                        fraction *= 10;
                    }

                    // The calendar is reloaded from the parsed time before the milliseconds are
                    // set, so its zone decides the field values.
                    aCal.clear();
                    aCal.setTimeInMillis(timeVal.getTime());
                    aCal.set(Calendar.MILLISECOND, fraction);
                    timeVal.setTime(aCal.getTimeInMillis());
                }
            }

            return timeVal;
        } catch (Exception ex) {
            throw new ConversionFailed(ex);
        }
    }

    private static GregorianCalendar getCalendarForTimeZone(final String tzStr) {
        return new GregorianCalendar(NonTrivialJDBCConversions.parseTimeZone(tzStr));
    }

    private static TimeZone parseTimeZone(String tzStr) {
        String tzId = tzStr.trim();

        /* A time zone string that does not start with a letter is treated as a GMT offset;
         * an unsigned offset gets a '+' sign.
         */
        if (!Character.isLetter(tzId.charAt(0))) {
            // A bare offset such as "05:30" becomes "GMT+05:30", a signed one such as "-08:00"
            // becomes "GMT-08:00", and a name starting with a letter is passed unchanged.
            if (Character.isDigit(tzId.charAt(0))) {
                tzId = "+" + tzId;
            }

            tzId = "GMT" + tzId;
        }

        // TimeZone.getTimeZone returns GMT for an ID it does not recognise instead of failing.
        return TimeZone.getTimeZone(tzId);
    }

    /**
     * Convert an object to a Time.
     * @param value The value to convert.
     * @return The Time value representing the object.
     * @throws IncorrectTypeException If value is not a Time, String, Timestamp or Calendar, the object cannot be
     *         converted.
     * @throws ConversionFailed Failure to parse a String as a time will result in ConversionFailed exceptions being
     *         thrown.
     */
    public static java.sql.Time objectToTime(final Object value) throws IncorrectTypeException, ConversionFailed {
        assert value != null;

        if (value instanceof java.sql.Time) {
            return (java.sql.Time) value;
        } else if (value instanceof String) {
            return stringToTime((String) value);
        } else if (value instanceof Timestamp) {
            java.sql.Timestamp asTs = (Timestamp) value;

            Timestamp aTimestamp;
            if (value instanceof TimestampTz) {
                aTimestamp = ((TimestampTz) value).getAdjustedTimestamp();
            } else {
                aTimestamp = asTs;
            }

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(aTimestamp.getTime());
            // This pins the date to 1970-01-01 in the default zone and keeps the time of day with
            // its milliseconds.
            cal.set(1970, 0, 1);
            return new Time(cal.getTimeInMillis());
        } else if (value instanceof Calendar) {
            // A Calendar passes through timestampToTime, which keeps millisecond precision.
            return timestampToTime(calendarToTimestamp((Calendar) value, 9));
        }

        throw new IncorrectTypeException();
    }

    /**
     * Convert a String to a java.sql.Timestamp.<br>
     * <table border="1">
     * <tr>
     * <td>[+-]YYYY-[M]M-[D]D [[H]H:</td>
     * <td>[M]M:[S]S[.[f]{0,9}]</td>
     * </tr>
     * <tr>
     * <td>YYYY-[M]M-[D]D</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td></td>
     * <td>[H]H:[M]M:[S]S[.[f]{0,9}]</td>
     * </tr>
     * </table>
     * @param value The value to convert.
     * @return The Timestamp value representing the string.
     * @throws ConversionFailed Failure to parse the string as a Timestamp or to convert to a Timestamp will result in
     *         ConversionFailed exceptions being thrown.
     */
    public static Timestamp stringToTimestamp(final String value) throws ConversionFailed {
        return stringToTimestamp(value, 9, null);
    }

    /**
     * Convert a String to a java.sql.Timestamp.<br>
     * <table border="1">
     * <tr>
     * <td>[+-]YYYY-[M]M-[D]D [[H]H:</td>
     * <td>[M]M:[S]S[.[f]{0,fracSecPrec}]</td>
     * </tr>
     * <tr>
     * <td>YYYY-[M]M-[D]D</td>
     * <td></td>
     * </tr>
     * <tr>
     * <td></td>
     * <td>[H]H:[M]M:[S]S[.[f]{0,fracSecPrec}]</td>
     * </tr>
     * </table>
     * @param value The value to convert.
     * @param fracSecPrec The maximum number of fractional second digits to support, in case the string contains
     *        fractional seconds.
     * @param cal The calendar to use in the conversion process.
     * @return The Timestamp value representing the string.
     * @throws ConversionFailed Failure to parse the string as a Timestamp or to convert to a Timestamp will result in
     *         ConversionFailed exceptions being thrown.
     */
    public static Timestamp stringToTimestamp(final String value, final int fracSecPrec, GregorianCalendar cal)
        throws ConversionFailed {
        assert fracSecPrec >= 0;
        assert fracSecPrec <= 9;
        assert value != null;
        String aValue = value.trim();

        try {
            if (cal == null) {
                cal = new GregorianCalendar();
            }

            // A '-' signifies a date portion, a ':' signifies a time portion.
            boolean datePresent = aValue.contains("-");
            boolean timePresent = aValue.contains(":");

            if (datePresent && timePresent) {
                Timestamp result = StringConverter.parseTimestamp(aValue, cal);

                // Truncate the nanoseconds to the requested precision.
                result.setNanos(roundNanosecondsToPrecision(result.getNanos(), fracSecPrec));
                return result;
            } else if (datePresent) {
                // Date-only input gives midnight of that day.
                java.sql.Date temp = stringToDate(aValue, cal);
                return new java.sql.Timestamp(temp.getTime());
            } else if (timePresent) {
                // Parse the time without fractional seconds; the fraction is applied separately below.
                java.sql.Time temp = stringToTime(aValue, 0, cal);
                cal.clear();
                cal.setTimeInMillis(temp.getTime());
                // stringToTime was asked for no fractional digits, so the milliseconds here must
                // be 0. The fraction is applied below at up to nanosecond precision.
                assert cal.get(Calendar.MILLISECOND) == 0;

                java.sql.Timestamp result = new java.sql.Timestamp(cal.getTimeInMillis());
                if (fracSecPrec > 0) {
                    int fracSepIndex = aValue.indexOf('.');
                    if (fracSepIndex != -1) {
                        // can have up to 9 fractional seconds (nanosecond precision)
                        int fracEnd;
                        // fracEnd stops at the first non-digit, so the fraction ends wherever
                        // other text begins.
                        for (fracEnd = fracSepIndex + 1; fracEnd < aValue.length()
                            && NonTrivialJDBCConversions.isDigit(aValue.charAt(fracEnd)); fracEnd++) {
                            // do nothing
                        }

                        int maxFracSecLen = Math.min(fracSecPrec, 9);
                        int fracSecLen = Math.min(fracEnd - fracSepIndex - 1, maxFracSecLen);

                        int fractionalSeconds = StringConverter.parseInt(aValue, fracSepIndex + 1,
                            fracSepIndex + 1 + fracSecLen)
                            * StringConverter.s_fractionalMultiplier[fracSecLen];
                        result.setNanos(fractionalSeconds);
                    }
                }

                return result;
            } else {
                throw new IllegalArgumentException("Source value couldn't be parsed as a Timestamp, Time, or Date");
            }
        } catch (Exception ex) {
            // Every failure in this method surfaces as ConversionFailed wrapping the cause.
            throw new ConversionFailed(ex);
        }
    }

    /**
     * Truncate a nanosecond value to a specified precision. This method simply discards the digits to the right of
     * the desired decimal place.
     * @param nanoSeconds The number of nanoseconds to truncate.
     * @param precision The desired fractional second precision of the value (1 to 9).
     * @return The truncated number of nanoseconds, where a number n0 n1 n2 n3 n4 n5 n6 n7 n8 will become n0 n1 n2
     *         0 0 0 0 0 0 at precision 3.
     */
    public static int roundNanosecondsToPrecision(final int nanoSeconds, final int precision) {
        // This truncates and never rounds up: 987654321 at precision 2 gives 980000000.
        return nanoSeconds - getExcessFromRoundedValue(nanoSeconds, precision);
    }

    /**
     * Get the part of a nanosecond value that is dropped by roundNanosecondsToPrecision.
     * @param nanoSeconds The number of nanoseconds.
     * @param precision The precision to which the value is truncated.
     * @return The digits beyond the given precision.
     */
    private static int getExcessFromRoundedValue(final int nanoSeconds, final int precision) {
        assert nanoSeconds >= 0;
        assert nanoSeconds <= 999999999;
        assert precision >= 1;
        assert precision <= 9;

        /* Algorithm: Return based on decimal-shift to the right */
        switch (precision) {
            // Each case returns nanoSeconds modulo 10^(9 - precision). At precision 2, the excess
            // of 987654321 is 7654321.
            case 8:
                return nanoSeconds % 10; // shift 1
            case 7:
                return nanoSeconds % 100; // shift 2
            case 6:
                return nanoSeconds % 1000; // shift 3
            case 5:
                return nanoSeconds % 10000;
            case 4:
                return nanoSeconds % 100000;
            case 3:
                return nanoSeconds % 1000000;
            case 2:
                return nanoSeconds % 10000000;
            case 1:
                return nanoSeconds % 100000000;
            case 9:
                // Precision 9 keeps every digit, so nothing is in excess.
                return 0;
            default:
                // A precision outside 1 to 9 ends here with a RuntimeException when assertions are
                // disabled.
                throw new RuntimeException("precision = " + precision + "???");
        }
    }

    /**
     * Does this character represent a digit?
     * @param c The character to check for.
     * @return True if the character represents a digit (0-9), false otherwise.
     */
    private static boolean isDigit(final char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Convert an Object to a java.sql.Timestamp.<br>
     * @param value The value to convert.
     * @return The java.sql.Timestamp value representing the object.
     * @throws IncorrectTypeException If value is not a Timestamp, String, java.util.Date or Calendar, the object
     *         cannot be converted.
     * @throws ConversionFailed Failure to parse the string as a Timestamp or to convert to a Timestamp will result in
     *         ConversionFailed exceptions being thrown (if value is a String).
     */
    public static java.sql.Timestamp objectToTimestamp(final Object value) throws IncorrectTypeException,
        ConversionFailed {
        assert value != null;

        // Timestamp must be tested before java.util.Date, its superclass. Otherwise the
        // nanoseconds and the TimestampTz adjustment would be lost.
        if (value instanceof Timestamp) {
            if (value instanceof TimestampTz) {
                return ((TimestampTz) value).getAdjustedTimestamp();
            } else {
                return (java.sql.Timestamp) value;
            }
        } else if (value instanceof String) {
            return NonTrivialJDBCConversions.stringToTimestamp((String) value);
        } else if (value instanceof java.util.Date) {
            java.util.Date aDate = (java.util.Date) value;

            // TimeTz values use their adjusted time.
            if (value instanceof TimeTz) {
                aDate = ((TimeTz) value).getAdjustedTime();
            }

            // Any other java.util.Date keeps only millisecond precision.
            return new java.sql.Timestamp(aDate.getTime());
        } else if (value instanceof Calendar) {
            return calendarToTimestamp((Calendar) value, 9);
        }

        throw new IncorrectTypeException();
    }

    /**
     * Convert a DSIMonthSpan to a string.
     * @param value The value to convert.
     * @param sqlType The interval SQL type (101 year, 102 month, 107 year to month).
     * @param intervalConv The converter to use to convert intervals.
     * @param leadingFieldPrecision The desired precision of the value.
     * @return The string representation of the interval.
     */
    public static String monthSpanToString(final DSIMonthSpan value, final int sqlType,
        final IntervalConverter intervalConv, final int leadingFieldPrecision) {
        assert value != null;
        assert intervalConv != null;

        // Only the codes 101, 102 and 107 are accepted, and any other throws
        // IllegalArgumentException.
        switch (sqlType) {
            case 101:
                return intervalConv.yearToString(value, leadingFieldPrecision);
            case 102:
                return intervalConv.monthToString(value, leadingFieldPrecision);
            case 107:
                return intervalConv.yearMonthToString(value, leadingFieldPrecision);
            default:
                throw new IllegalArgumentException("Unexpected SQL type " + sqlType);
        }
    }

    /**
     * Convert a String to a DSIMonthSpan.
     * @param value The value to convert.
     * @param sqlType The interval SQL type (101 year, 102 month, 107 year to month).
     * @param intervalConv The converter to use to convert intervals.
     * @param leadingFieldPrecision The desired precision of the value.
     * @param warningListener The specified IWarningListener.
     * @param in_listener A listener to notify about any conversions that resulted in an error.
     * @return The DSIMonthSpan representing the string value.
     * @throws ConversionFailed If an error occurred, this will be thrown.
     */
    public static DSIMonthSpan stringToMonthSpan(final String value, final int sqlType,
        final IntervalConverter intervalConv, final int leadingFieldPrecision,
        final IWarningListener warningListener, final Listener in_listener) throws ConversionFailed {
        assert value != null;
        assert intervalConv != null;
        assert warningListener != null;

        // Failures from the interval converter, including the unknown-type exception below, are
        // wrapped in ConversionFailed.
        try {
            switch (sqlType) {
                case 101:
                    return intervalConv.stringToYear(value, leadingFieldPrecision, warningListener, in_listener);
                case 102:
                    return intervalConv.stringToMonth(value, leadingFieldPrecision, warningListener, in_listener);
                case 107:
                    return intervalConv
                        .stringToYearMonth(value, leadingFieldPrecision, warningListener, in_listener);
                default:
                    throw new IllegalArgumentException("Unexpected SQL type " + sqlType);
            }
        } catch (Exception ex) {
            throw new ConversionFailed(ex);
        }
    }

    /**
     * Convert an object to a DSIMonthSpan.
     * @param value The interval value to convert.
     * @param sqlType The interval SQL type.
     * @param intervalConv The interval converter to use.
     * @param warningListener The specified IWarningListener.
     * @param in_listener A listener notified about any conversion that resulted in an error.
     * @return The DSIMonthSpan representing the value.
     * @throws IncorrectTypeException If value is not a valid type, this will be raised.
     * @throws ConversionFailed If an error occurred, this will be thrown.
     */
    public static DSIMonthSpan objectToMonthSpan(final Object value, final int sqlType,
        final IntervalConverter intervalConv, final IWarningListener warningListener, final Listener in_listener)
        throws IncorrectTypeException, ConversionFailed {
        assert value != null;
        if (value instanceof DSIMonthSpan) {
            // An existing span is normalized to the requested type with a leading precision of 9.
            return intervalConv.normalize((DSIMonthSpan) value, sqlType, 9, warningListener, in_listener);
        } else if (value instanceof String) {
            return NonTrivialJDBCConversions.stringToMonthSpan((String) value, sqlType, intervalConv, 9,
                warningListener, in_listener);
        } else {
            throw new IncorrectTypeException();
        }
    }

    /**
     * Convert a DSITimeSpan to a string.
     * @param value The DSITimeSpan to convert.
     * @param sqlType The interval SQL type (103 to 106 and 108 to 113).
     * @param intervalConv The converter to use to convert intervals.
     * @param leadingFieldPrecision The desired precision of the value.
     * @param fractionalSecondsPrecision The report precision of fractional seconds.
     * @return The string representation of the interval.
     */
    public static String timeSpanToString(final DSITimeSpan value, final int sqlType,
        final IntervalConverter intervalConv, final int leadingFieldPrecision, final int fractionalSecondsPrecision) {
        assert value != null;

        // Codes 103 to 106 and 108 to 113 are handled. Only the types ending in seconds take
        // fractionalSecondsPrecision.
        switch (sqlType) {
            case 103: // day
                return intervalConv.dayToString(value, leadingFieldPrecision);
            case 104: // hour
                return intervalConv.hourToString(value, leadingFieldPrecision);
            case 105: // minute
                return intervalConv.minuteToString(value, leadingFieldPrecision);
            case 106: // second
                return intervalConv.secondToString(value, leadingFieldPrecision, fractionalSecondsPrecision);
            case 108: // day to hour
                return intervalConv.dayHourToString(value, leadingFieldPrecision);
            case 109: // day to minute
                return intervalConv.dayMinuteToString(value, leadingFieldPrecision);
            case 110: // day to second
                return intervalConv.daySecondToString(value, leadingFieldPrecision, fractionalSecondsPrecision);
            case 111: // hour to minute
                return intervalConv.hourMinuteToString(value, leadingFieldPrecision);
            case 112: // hour to second
                return intervalConv.hourSecondToString(value, leadingFieldPrecision, fractionalSecondsPrecision);
            case 113: // minute to second
                return intervalConv.minuteSecondToString(value, leadingFieldPrecision, fractionalSecondsPrecision);
            default:
                throw new IllegalArgumentException("Unexpected SQL type " + sqlType);
        }
    }

    /**
     * Convert a String to a DSITimeSpan.
     * @param value The value to convert.
     * @param sqlType The interval SQL type (103 to 106 and 108 to 113).
     * @param intervalConv The converter to use to convert intervals.
     * @param leadingFieldPrecision The desired precision of the value.
     * @param fractionalSecondsPrecision The report precision of fractional seconds.
     * @param warningListener The specified IWarningListener.
     * @param in_listener A listener to notify about any conversions that resulted in an error.
     * @return The DSITimeSpan representing the string value.
     * @throws ConversionFailed If an error occurred, this will be thrown.
     */
    public static DSITimeSpan stringToTimeSpan(final String value, final int sqlType,
        final IntervalConverter intervalConv, final int leadingFieldPrecision, final int fractionalSecondsPrecision,
        final IWarningListener warningListener, final Listener in_listener) throws ConversionFailed {
        assert value != null;

        try {
            switch (sqlType) {
                case 103:
                    return intervalConv.stringToDay(value, leadingFieldPrecision, warningListener, in_listener);
                case 104:
                    return intervalConv.stringToHour(value, leadingFieldPrecision, warningListener, in_listener);
                case 105:
                    return intervalConv.stringToMinute(value, leadingFieldPrecision, warningListener, in_listener);
                case 106:
                    return intervalConv.stringToSecond(value, leadingFieldPrecision, fractionalSecondsPrecision,
                        warningListener, in_listener);
                case 108:
                    return intervalConv
                        .stringToDayHour(value, leadingFieldPrecision, warningListener, in_listener);
                case 109:
                    return intervalConv.stringToDayMinute(value, leadingFieldPrecision, warningListener, in_listener);
                case 110:
                    return intervalConv.stringToDaySecond(value, leadingFieldPrecision, fractionalSecondsPrecision,
                        warningListener, in_listener);
                case 111:
                    return intervalConv.stringToHourMinute(value, leadingFieldPrecision, warningListener, in_listener);
                case 112:
                    return intervalConv.stringToHourSecond(value, leadingFieldPrecision, fractionalSecondsPrecision,
                        warningListener, in_listener);
                case 113:
                    return intervalConv.stringToMinuteSecond(value, leadingFieldPrecision,
                        fractionalSecondsPrecision, warningListener, in_listener);
                default:
                    throw new IllegalArgumentException("Unexpected SQL type " + sqlType);
            }
        } catch (Exception ex) {
            throw new ConversionFailed(ex);
        }
    }

    /**
     * Convert an Object to a DSITimeSpan.
     * @param value The value to convert.
     * @param sqlType The interval SQL type.
     * @param intervalConv The interval converter to use.
     * @param warningListener The specified IWarningListener.
     * @param in_listener A listener notified about any conversion that resulted in an error.
     * @return The DSITimeSpan representing the value.
     * @throws IncorrectTypeException If value is not a valid type, this will be raised.
     * @throws ConversionFailed If an error occurred, this will be thrown.
     */
    public static DSITimeSpan objectToTimeSpan(final Object value, final int sqlType,
        final IntervalConverter intervalConv, final IWarningListener warningListener, final Listener in_listener)
        throws IncorrectTypeException, ConversionFailed {
        assert value != null;
        if (value instanceof DSITimeSpan) {
            // Leading and fractional precision are both 9 here.
            return intervalConv.normalize((DSITimeSpan) value, sqlType, 9, 9, warningListener, in_listener);
        } else if (value instanceof String) {
            return NonTrivialJDBCConversions.stringToTimeSpan((String) value, sqlType, intervalConv, 9, 9,
                warningListener, in_listener);
        } else {
            throw new IncorrectTypeException();
        }

    }

    /**
     * Convert an object to a double.
     * @param value The object to convert.
     * @return The equivalent double.
     * @throws IncorrectTypeException If value cannot represent a number, this will be thrown.
     * @throws ConversionFailed If value is a String that cannot be parsed, this will be thrown.
     */
    public static double objectToDouble(final Object value) throws IncorrectTypeException, ConversionFailed {
        assert value != null;
        if (value instanceof Number) {
            // Every Number converts through doubleValue, so longs beyond 2^53 can lose low digits.
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            return stringToDouble((String) value);
        } else if (value instanceof Boolean) {
            return (((Boolean) value) ? 1 : 0);
        }
        throw new IncorrectTypeException();
    }

    /**
     * Convert an object to a GUID.
     * @param value The object to represent as a GUID.
     * @return The GUID to convert the object to.
     * @throws IncorrectTypeException If value cannot be converted to a GUID, this will be thrown.
     */
    public static UUID objectToGUID(final Object value) throws IncorrectTypeException {
        assert value != null;

        if (value instanceof UUID) {
            return (UUID) value;
        } else if (value instanceof String) {
            // UUID.fromString throws IllegalArgumentException for a malformed string, and that
            // exception is not converted here.
            return UUID.fromString((String) value);
        }

        throw new IncorrectTypeException();
    }

    /**
     * Convert an object to a string. Strings are returned as-is, known types get a specific format, and any other
     * object's toString() method is called.
     * @param value The value to convert to a String.
     * @param intervalConv The interval converter
     * @return The string representation of value.
     */
    public static String objectToString(final Object value, final IntervalConverter intervalConv) {
        assert value != null;
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Boolean) {
            // Booleans render as "1" and "0", not "true" and "false".
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof byte[]) {
            return NonTrivialJDBCConversions.bytesToHex((byte[]) value);
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so 1E+3 prints as "1000".
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof Date) {
            // java.sql.Date, Time and Timestamp are sibling types, so the order of these three
            // tests does not change which one matches.
            return dateToString((Date) value);
        } else if (value instanceof Time) {
            return timeToString((Time) value);
        } else if (value instanceof Timestamp) {
            return timestampToString((Timestamp) value);
        } else if (value instanceof DSIMonthSpan) {
            // Intervals use the widest forms, year-to-month and day-to-second, with precision 9.
            return intervalConv.yearMonthToString((DSIMonthSpan) value, 9);
        } else if (value instanceof DSITimeSpan) {
            return intervalConv.daySecondToString((DSITimeSpan) value, 9, 9);
        }

        return value.toString();
    }

    /**
     * Convert a Calendar to a Timestamp.
     * @param cal The date-time representation.
     * @param fracSecPrec the desired precision of the nanosecond value.
     * @return A java.sql.Timestamp with the calendar's milliseconds truncated to fracSecPrec digits.
     */
    public static java.sql.Timestamp calendarToTimestamp(final Calendar cal, final int fracSecPrec) {
        assert cal != null;
        java.sql.Timestamp result = new java.sql.Timestamp(cal.getTimeInMillis());
        // The nanosecond field is rebuilt from the calendar's milliseconds, so at most three
        // fraction digits are non-zero. 456 ms at precision 2 gives 450000000. fracSecPrec must be
        // 1 to 9, as getExcessFromRoundedValue requires.
        result.setNanos(
            NonTrivialJDBCConversions.roundNanosecondsToPrecision(cal.get(Calendar.MILLISECOND) * MILLIS_PER_NANO,
                fracSecPrec));
        return result;
    }

    /**
     * Hidden constructor.
     */
    private NonTrivialJDBCConversions() {
        // Do Nothing
    }

    /**
     * Get the number of digits to represent this positive number
     * @param value The value for which to get the digits.
     * @return O(1) estimate of the number of digits to represent value in decimal digits
     */
    private static int numDigits(final int value) {
        // Zero has no logarithm, so it is counted as one digit directly.
        if (value == 0) {
            return 1;
        } else {
            assert value > 0;
            // Math.log10 is exact for powers of ten, so 999 gives 3 and 1000 gives 4. The value
            // must not be negative.
            return (int) Math.log10(value) + 1;
        }
    }

    /**
     * Write a SQL date string to the provided array at the provided offset.
     * @param buf The character buffer to write to.
     * @param offset The offset to write the date to. This method assumes sufficient room is available for a valid SQL
     *        Date string.
     * @param year The year, with at least 4 digits written.
     * @param month The 1 to 12 number representing the month.
     * @param day The 1 to 31 number representing the day.
     * @return The index where the date portion starts.
     */
    private static int writeDateToCharArray(final char[] buf, final int offset, final int year, final int month,
        final int day) {
        assert buf != null;
        assert offset >= 0;
        assert offset < buf.length + 14;

        assert year >= 0;
        assert year <= 999999999;
        assert month >= 1;
        assert month <= 12;
        assert day >= 1;
        assert day <= 31;

        int offset_ = offset;
        final int MAX_YEAR_DIGITS = 9; /* the year is at most 999999999 */
        // Years below 1000 still get four digits, because the last four are always written: year 5
        // becomes "0005".
        int numYearDigits = Math.max(4, numDigits(year));
        assert numYearDigits <= MAX_YEAR_DIGITS;

        // fall-through is OK here since it's just a manual unroll of the year digits beyond the last four
        switch (numYearDigits) {
            // Only the digits above the last four are written here. A four-digit year matches no
            // case, and the '-' characters left in those slots lie before the returned start
            // index. The one exception is the slot just before the start, which serves as the
            // sign.
            case MAX_YEAR_DIGITS:
                buf[offset_] = digitToChar(year / 100000000 % 10);
            case 8:
                buf[offset_ + 1] = digitToChar(year / 10000000 % 10);
            case 7:
                buf[offset_ + 2] = digitToChar(year / 1000000 % 10);
            case 6:
                buf[offset_ + 3] = digitToChar(year / 100000 % 10);
            case 5:
                buf[offset_ + 4] = digitToChar(year / 10000 % 10);
            default:
                break;
        }

        // offset_ is not advanced inside the switch. The five upper-digit slots are skipped in one
        // step, so the last four year digits always land at offset + 5 through offset + 8.
        offset_ += 5; // 5 digits before the last four
        buf[offset_++] = digitToChar(year / 1000 % 10);
        buf[offset_++] = digitToChar(year / 100 % 10);
        buf[offset_++] = digitToChar(year / 10 % 10);
        buf[offset_++] = digitToChar(year % 10);

        ++offset_; // skip the dash
        offset_ = writeTwoDigitNumberToCharArray(month, buf, offset_);

        ++offset_; // skip the dash
        writeTwoDigitNumberToCharArray(day, buf, offset_);

        // This is the index of the first year digit. The nine-slot year field begins at offset,
        // and shorter years skip (9 - digits) leading slots. With offset 1, year 2024 gives 6,
        // year 12345 gives 5 and a nine-digit year gives 1.
        return offset + (MAX_YEAR_DIGITS - numYearDigits);
    }

    /**
     * Write a two-digit number to the provided array at the provided offset. This method passes the expected offset of
     * the next character to be written to.
     * @param num The number to write to the current array.
     * @param buf The character buffer to write to.
     * @param offset The offset to write the two digit number to. This method assumes sufficient room is available for a
     *        valid two digit number.
     * @return The offset where the next character should be written to (offset+2)
     */
    private static int writeTwoDigitNumberToCharArray(final int num, final char[] buf, final int offset) {
        assert buf != null;
        assert offset >= 0;
        assert offset < buf.length + 1;

        assert num >= 0;
        assert num <= 99;

        int offset_ = offset;
        // Values must be 0 to 99. A single digit is zero-padded, so 7 is written as "07".
        buf[offset_++] = digitToChar(num / 10);
        buf[offset_++] = digitToChar(num % 10);
        return offset_;
    }

    /**
     * Get the zero time of the provided calendar.
     * @param calendar The calendar to get the zero time for.
     * @return The time point '0001-01-01' in the specified timezone.
     */
    private static long getZeroTimeAD(final Calendar calendar) {
        // A fresh calendar is built so the caller's calendar is not modified. Only its time zone
        // is used, and a null calendar means the default zone.
        GregorianCalendar gCal =
            new GregorianCalendar(null == calendar ? TimeZone.getDefault() : calendar.getTimeZone());
        gCal.clear();
        // Cleared fields default to the AD era, so this is 0001-01-01 00:00:00 in that zone.
        // Anything earlier is formatted with a leading '-'.
        gCal.set(1, 0, 1, 0, 0, 0);
        return gCal.getTimeInMillis();
    }

    /**
     * Get the character representation of a numeric digit (0-9).
     * @param digit The digit to convert to a character.
     * @return The character representation of the digit
     */
    private static char digitToChar(final int digit) {
        assert digit >= 0;
        assert digit <= 9;
        return (char) ('0' + digit);
    }

    /**
     * Normalize an input string so that it is acceptable by double.parseDouble.
     * @param value The input to normalize.
     * @return The normalized value.
     */
    private static String normalizeStringForDoubleConversion(final String value) {
        String aValue = value.trim();
        // Only a whole-string match is replaced. "1e5" or "infinite" pass through unchanged.
        String normalized = s_doubleNormalizationMap.get(aValue);
        return normalized != null ? normalized : aValue;
    }

    /**
     * Convert a ByteBuffer to its equivalent hex (base 16) representation. The returned string is twice the length of
     * the remaining bytes, and each character is a hexadecimal digit.
     * @param data a ByteBuffer containing binary data.
     * @return String A hex string representation of the binary data.
     */
    public static String bytesToHex(final ByteBuffer data) {
        byte[] arr = new byte[data.remaining()];
        // Reading through a duplicate leaves the caller's buffer position unchanged. Only the
        // bytes between position and limit are converted.
        data.duplicate().get(arr);
        return NonTrivialJDBCConversions.bytesToHex(arr);
    }
}
