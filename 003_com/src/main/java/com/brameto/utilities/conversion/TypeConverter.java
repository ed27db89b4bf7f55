/*
 * Stateless conversion of a single value to a target SQL type, returned in a fresh DataWrapper.
 * Both toType overloads pick the Java object to convert and then hand it to convert, which
 * switches on the target type and calls one helper per type family. Every helper throws
 * IncorrectTypeException for values it cannot read, so one bad input fails the whole conversion.
 * Integer targets go through toInteger, which checks the value against the BigInteger bounds held
 * in the constants and reports dropped fractional digits through postFractionalTruncation. No
 * state is shared between calls apart from these constant bounds.
 */
package com.brameto.utilities.conversion;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.support.IMessageSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.Warning;
import com.brameto.support.WarningCode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.UUID;

/**
 * Converts values held in {@link DataWrapper}s between SQL types, e.g. the object a user passes to
 * ResultSet.updateObject into the type of the column it updates.
 * <p>
 * Supported: any value to a character type; numbers, booleans and numeric text to the numeric
 * and boolean types (integer targets are range checked; dropped fractional digits raise a
 * fractional truncation warning); dates, times, timestamps, java.time values and their JDBC
 * escape text to the date and time types; byte arrays and hexadecimal text to the binary types;
 * UUIDs and their text to GUID. Other targets take the value as it is.
 */
public final class TypeConverter
{
    /**
     * Bounds are kept as BigInteger so that values of any size, even beyond long, compare without
     * overflow; unsigned targets use 0 as their lower bound and the U*_MAX values as their upper
     * bound.
     */
    private static final BigInteger TINYINT_MIN = BigInteger.valueOf(Byte.MIN_VALUE);
    private static final BigInteger TINYINT_MAX = BigInteger.valueOf(Byte.MAX_VALUE);
    private static final BigInteger UTINYINT_MAX = BigInteger.valueOf(255);
    private static final BigInteger SMALLINT_MIN = BigInteger.valueOf(Short.MIN_VALUE);
    private static final BigInteger SMALLINT_MAX = BigInteger.valueOf(Short.MAX_VALUE);
    private static final BigInteger USMALLINT_MAX = BigInteger.valueOf(65535);
    private static final BigInteger INTEGER_MIN = BigInteger.valueOf(Integer.MIN_VALUE);
    private static final BigInteger INTEGER_MAX = BigInteger.valueOf(Integer.MAX_VALUE);
    private static final BigInteger UINTEGER_MAX = BigInteger.valueOf(4294967295L);
    private static final BigInteger BIGINT_MIN = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger BIGINT_MAX = BigInteger.valueOf(Long.MAX_VALUE);
    /**
     * 2^64 - 1 = 18446744073709551615 does not fit in a long, so it is built by shifting instead
     * of by valueOf.
     */
    private static final BigInteger UBIGINT_MAX = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    /**
     * Only static methods; the class is never instantiated.
     */
    private TypeConverter()
    {
    }

    /**
     * Returns the SQL type a Java object is held as in a DataWrapper: VARCHAR for String, BOOLEAN
     * for Boolean, TINYINT/SMALLINT/INTEGER/BIGINT for Byte/Short/Integer/Long and BigInteger,
     * REAL for Float, DOUBLE for Double, DECIMAL for BigDecimal, DATE/TIME/TIMESTAMP for the
     * java.sql date and time classes, VARBINARY for byte[], GUID for UUID; NULL for null and
     * JAVA_OBJECT for any other object.
     *
     * @param value the object.
     * @return the SQL type code.
     */
    public static int getSqlType(Object value)
    {
        if (null == value)
        {
            return Types.NULL;
        }
        if (value instanceof String)
        {
            return Types.VARCHAR;
        }
        if (value instanceof Boolean)
        {
            return Types.BOOLEAN;
        }
        if (value instanceof Byte)
        {
            return Types.TINYINT;
        }
        if (value instanceof Short)
        {
            return Types.SMALLINT;
        }
        if (value instanceof Integer)
        {
            return Types.INTEGER;
        }
        // BigInteger maps to BIGINT even when its value lies outside the range of long.
        if ((value instanceof Long) || (value instanceof BigInteger))
        {
            return Types.BIGINT;
        }
        if (value instanceof Float)
        {
            return Types.REAL;
        }
        if (value instanceof Double)
        {
            return Types.DOUBLE;
        }
        if (value instanceof BigDecimal)
        {
            return Types.DECIMAL;
        }
        // Timestamp and Time extend java.util.Date like java.sql.Date: test them first.
        if (value instanceof Timestamp)
        {
            return Types.TIMESTAMP;
        }
        if (value instanceof Time)
        {
            return Types.TIME;
        }
        if (value instanceof Date)
        {
            return Types.DATE;
        }
        if (value instanceof byte[])
        {
            return Types.VARBINARY;
        }
        if (value instanceof UUID)
        {
            return TypeUtilities.GUID;
        }
        return Types.JAVA_OBJECT;
    }

    /**
     * Converts a value to an SQL type.
     *
     * @param source the value to convert, in its own SQL type; a NULL source converts to a NULL
     *            of the target type.
     * @param value the Java object the source was built from; used when the source holds no
     *            value.
     * @param targetSqlType the SQL type to convert to.
     * @param warningListener receives the warnings of the conversion; may be null.
     * @param connection the connection the value belongs to (not needed by these conversions).
     * @return a new DataWrapper holding the converted value.
     * @throws IncorrectTypeException if the value cannot be converted to the type.
     * @throws NumericOverflowException if the value is out of the range of the type.
     */
    public static DataWrapper toType(
        DataWrapper source,
        Object value,
        int targetSqlType,
        IWarningListener warningListener,
        IConnection connection)
        throws IncorrectTypeException, NumericOverflowException
    {
        // When the source is null or holds SQL NULL, the raw value is used instead; only when that
        // is null too does the result become a NULL of the target type. Values are treated as
        // signed.
        Object object = ((null != source) && !source.isNull()) ? source.getObject() : value;
        return convert(object, targetSqlType, true, warningListener);
    }

    /**
     * Converts a value to the type of a column or parameter.
     *
     * @param source the value to convert, in its own SQL type.
     * @param metadata the type to convert to; its signedness sets the range of integer types.
     * @param warningListener receives the warnings of the conversion; may be null.
     * @param connection the connection the value belongs to (not needed by these conversions).
     * @return a new DataWrapper holding the converted value.
     * @throws IncorrectTypeException if the value cannot be converted to the type.
     * @throws NumericOverflowException if the value is out of the range of the type.
     */
    public static DataWrapper toType(
        DataWrapper source,
        TypeMetadata metadata,
        IWarningListener warningListener,
        IConnection connection)
        throws IncorrectTypeException, NumericOverflowException
    {
        // Unlike the other overload there is no fallback object: a null or NULL source always
        // yields a NULL of the metadata's type.
        Object object = ((null != source) && !source.isNull()) ? source.getObject() : null;
        return convert(object, metadata.getType(), metadata.isSigned(), warningListener);
    }

    private static DataWrapper convert(
        Object value,
        int targetSqlType,
        boolean isSigned,
        IWarningListener warningListener)
        throws IncorrectTypeException, NumericOverflowException
    {
        // A new wrapper is built on every call, so the source wrapper is never modified.
        DataWrapper result = new DataWrapper();
        if (null == value)
        {
            result.setNull(targetSqlType);
            return result;
        }

        switch (targetSqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                result.setData(targetSqlType, toBoolean(value));
                break;

            case Types.TINYINT:
                // The stored object is the BigInteger from toInteger, e.g. "12.7" becomes 12 with
                // a warning; unsigned TINYINT accepts 0..255 and signed accepts -128..127.
                result.setData(
                    targetSqlType,
                    toInteger(value, TINYINT_MIN, isSigned ? TINYINT_MAX : UTINYINT_MAX, isSigned,
                        warningListener));
                break;

            case Types.SMALLINT:
                result.setData(
                    targetSqlType,
                    toInteger(value, SMALLINT_MIN, isSigned ? SMALLINT_MAX : USMALLINT_MAX,
                        isSigned, warningListener));
                break;

            case Types.INTEGER:
                result.setData(
                    targetSqlType,
                    toInteger(value, INTEGER_MIN, isSigned ? INTEGER_MAX : UINTEGER_MAX, isSigned,
                        warningListener));
                break;

            case Types.BIGINT:
                result.setData(
                    targetSqlType,
                    toInteger(value, BIGINT_MIN, isSigned ? BIGINT_MAX : UBIGINT_MAX, isSigned,
                        warningListener));
                break;

            case Types.REAL:
            {
                // Goes through BigDecimal, so strings and booleans are accepted, and NaN or
                // infinite Float and Double inputs are rejected here while the DOUBLE case keeps
                // them.
                double number = toBigDecimal(value).doubleValue();
                // Finite magnitudes above Float.MAX_VALUE, e.g. 1e39, would turn into a float
                // infinity when cast, so they are rejected instead.
                if (Math.abs(number) > Float.MAX_VALUE && !Double.isInfinite(number))
                {
                    throw new NumericOverflowException(value + " is out of the range of REAL");
                }
                result.setData(targetSqlType, (float) number);
                break;
            }

            case Types.FLOAT:
            case Types.DOUBLE:
                result.setData(targetSqlType, toDouble(value));
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                result.setData(targetSqlType, toBigDecimal(value));
                break;

            case Types.DATE:
                result.setData(targetSqlType, toDate(value));
                break;

            case Types.TIME:
                result.setData(targetSqlType, toTime(value));
                break;

            case Types.TIMESTAMP:
                result.setData(targetSqlType, toTimestamp(value));
                break;

            case TypeUtilities.GUID:
                // Strings are stored unparsed; any other value must already be a UUID, or cast
                // throws.
                result.setData(targetSqlType, (value instanceof String) ? value : cast(value, UUID.class));
                break;

            default:
                // Any other type that is neither character nor binary, such as JAVA_OBJECT, stores
                // the object unchanged.
                if (TypeUtilities.isCharacterType(targetSqlType))
                {
                    result.setData(targetSqlType, toText(value));
                }
                else if (TypeUtilities.isBinaryType(targetSqlType))
                {
                    result.setData(targetSqlType, toBytes(value));
                }
                else
                {
                    result.setData(targetSqlType, value);
                }
                break;
        }
        return result;
    }

    private static Boolean toBoolean(Object value) throws IncorrectTypeException
    {
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            // Only the words true and false, in any case, and the digits 1 and 0 are accepted
            // after trimming; text such as "yes" throws.
            if ("true".equalsIgnoreCase(text) || "1".equals(text))
            {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text))
            {
                return Boolean.FALSE;
            }
            throw new IncorrectTypeException("\"" + value + "\" is not a boolean");
        }
        // Every other value is read as a number, so any non-zero amount is true, e.g. 0.5 gives
        // true, and unreadable values throw from toBigDecimal.
        return 0 != toBigDecimal(value).signum();
    }

    /**
     * Converts to an integer value in [min, max]; dropped fractional digits raise a warning.
     */
    private static Object toInteger(
        Object value,
        BigInteger min,
        BigInteger max,
        boolean isSigned,
        IWarningListener warningListener)
        throws IncorrectTypeException, NumericOverflowException
    {
        BigDecimal decimal = toBigDecimal(value);
        // RoundingMode.DOWN truncates toward zero: 12.7 gives 12 and -12.7 gives -12. With scale
        // 0, toBigIntegerExact never throws.
        BigDecimal whole = decimal.setScale(0, RoundingMode.DOWN);
        BigInteger integer = whole.toBigIntegerExact();
        BigInteger lowest = isSigned ? min : BigInteger.ZERO;
        // The range is checked before the fraction, so an out-of-range value such as 300.5 for
        // signed TINYINT throws without posting a warning first.
        if ((0 > integer.compareTo(lowest)) || (0 < integer.compareTo(max)))
        {
            throw new NumericOverflowException(
                value + " is out of the range " + lowest + ".." + max);
        }
        // compareTo ignores scale, so an input like 5.00 equals 5 and posts no warning, whereas
        // 5.01 does.
        if (0 != whole.compareTo(decimal))
        {
            postFractionalTruncation(warningListener);
        }
        return integer;
    }

    private static Double toDouble(Object value) throws IncorrectTypeException
    {
        // Double and Float are taken directly, so NaN and infinities pass through here, unlike in
        // toBigDecimal.
        if ((value instanceof Double) || (value instanceof Float))
        {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String)
        {
            try
            {
                // Double.valueOf also accepts text such as "NaN", "Infinity" and exponent forms
                // like "1e3".
                return Double.valueOf(((String) value).trim());
            }
            catch (NumberFormatException e)
            {
                throw new IncorrectTypeException("\"" + value + "\" is not a number");
            }
        }
        return toBigDecimal(value).doubleValue();
    }

    private static BigDecimal toBigDecimal(Object value) throws IncorrectTypeException
    {
        if (value instanceof BigDecimal)
        {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger)
        {
            return new BigDecimal((BigInteger) value);
        }
        // BigDecimal.valueOf goes through the double's shortest decimal text, so a Float keeps its
        // widened value, e.g. 0.1f becomes 0.10000000149011612.
        if ((value instanceof Double) || (value instanceof Float))
        {
            double number = ((Number) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number))
            {
                throw new IncorrectTypeException(value + " is not a finite number");
            }
            return BigDecimal.valueOf(number);
        }
        if (value instanceof Number)
        {
            // Byte, Short, Integer, Long and any other Number subclass are read through longValue,
            // which drops the fraction of any non-integral Number type not handled above.
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if ((value instanceof String) || (value instanceof Character))
        {
            try
            {
                // A Character is read as one digit, e.g. '7' gives 7; BigDecimal also accepts
                // exponent text such as "1E+3".
                return new BigDecimal(value.toString().trim());
            }
            catch (NumberFormatException e)
            {
                throw new IncorrectTypeException("\"" + value + "\" is not a number");
            }
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not numeric");
    }

    private static Date toDate(Object value) throws IncorrectTypeException
    {
        if (value instanceof Date)
        {
            return (Date) value;
        }
        if (value instanceof LocalDate)
        {
            return Date.valueOf((LocalDate) value);
        }
        if (value instanceof LocalDateTime)
        {
            return Date.valueOf(((LocalDateTime) value).toLocalDate());
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            try
            {
                // Date.valueOf accepts only the yyyy-[m]m-[d]d form; anything else is retried as
                // timestamp text.
                return Date.valueOf(text);
            }
            catch (IllegalArgumentException e)
            {
                // Not a date: maybe a timestamp, of which the day is kept.
                return toDateOfTimestamp(toTimestamp(text));
            }
        }
        if (value instanceof java.util.Date)
        {
            // Covers java.util.Date and Timestamp, whose milliseconds are rebuilt as a Timestamp
            // so only the calendar day is kept.
            return toDateOfTimestamp(new Timestamp(((java.util.Date) value).getTime()));
        }
        // A Timestamp is a java.util.Date and was handled above; other values are not dates.
        throw new IncorrectTypeException(value.getClass().getName() + " is not a date");
    }

    private static Date toDateOfTimestamp(Timestamp timestamp)
    {
        // toLocalDateTime reads the fields in the default time zone, so the day is that of the
        // local clock, and the time of day is dropped.
        return Date.valueOf(timestamp.toLocalDateTime().toLocalDate());
    }

    private static Time toTime(Object value) throws IncorrectTypeException
    {
        // Time is tested before Timestamp; a java.sql.Date or a plain java.util.Date matches no
        // branch and throws.
        if (value instanceof Time)
        {
            return (Time) value;
        }
        if (value instanceof LocalTime)
        {
            return Time.valueOf((LocalTime) value);
        }
        if (value instanceof LocalDateTime)
        {
            return Time.valueOf(((LocalDateTime) value).toLocalTime());
        }
        if (value instanceof Timestamp)
        {
            return Time.valueOf(((Timestamp) value).toLocalDateTime().toLocalTime());
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            try
            {
                // Time.valueOf requires the hh:mm:ss form; other text is parsed as a timestamp, so
                // date-only text yields 00:00:00.
                return Time.valueOf(text);
            }
            catch (IllegalArgumentException e)
            {
                return Time.valueOf(toTimestamp(text).toLocalDateTime().toLocalTime());
            }
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not a time");
    }

    private static Timestamp toTimestamp(Object value) throws IncorrectTypeException
    {
        if (value instanceof Timestamp)
        {
            return (Timestamp) value;
        }
        if (value instanceof LocalDateTime)
        {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof LocalDate)
        {
            return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
        }
        if (value instanceof OffsetDateTime)
        {
            return Timestamp.from(((OffsetDateTime) value).toInstant());
        }
        if (value instanceof ZonedDateTime)
        {
            return Timestamp.from(((ZonedDateTime) value).toInstant());
        }
        if (value instanceof Instant)
        {
            return Timestamp.from((Instant) value);
        }
        // Time must be tested before the java.util.Date branch below, which it would otherwise
        // match and keep as raw milliseconds.
        if (value instanceof Time)
        {
            // A time of day on 1970-01-01, like the JDBC conversion of TIME to TIMESTAMP.
            return Timestamp.valueOf(((Time) value).toLocalTime().atDate(LocalDate.of(1970, 1, 1)));
        }
        if (value instanceof java.util.Date)
        {
            // Reached by java.sql.Date and plain java.util.Date, whose epoch milliseconds are kept
            // unchanged.
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            try
            {
                // Timestamp.valueOf requires yyyy-[m]m-[d]d hh:mm:ss[.f...]; date-only text is
                // retried below and becomes midnight of that day.
                return Timestamp.valueOf(text);
            }
            catch (IllegalArgumentException e)
            {
                try
                {
                    return Timestamp.valueOf(Date.valueOf(text).toLocalDate().atStartOfDay());
                }
                catch (IllegalArgumentException e2)
                {
                    throw new IncorrectTypeException("\"" + value + "\" is not a timestamp");
                }
            }
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not a timestamp");
    }

    private static String toText(Object value)
    {
        if (value instanceof BigDecimal)
        {
            // toPlainString avoids exponent notation, e.g. 1E+3 becomes "1000" rather than "1E+3".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[])
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value)
            {
                // Masking with 0xFF turns a negative byte into 0..255, so -1 prints as "FF"; each
                // byte gives exactly two upper-case digits, e.g. {10, -1} gives "0AFF".
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        }
        return value.toString();
    }

    private static byte[] toBytes(Object value) throws IncorrectTypeException
    {
        if (value instanceof byte[])
        {
            return (byte[]) value;
        }
        if (value instanceof String)
        {
            String hex = ((String) value).trim();
            // Each byte needs two digits, so odd-length text is rejected before any byte is built;
            // empty text gives an empty array.
            if (0 != (hex.length() % 2))
            {
                throw new IncorrectTypeException("\"" + value + "\" is not hexadecimal binary data");
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++)
            {
                // Character.digit returns -1 for a character that is not a hexadecimal digit in
                // either case, which the next check rejects.
                int high = Character.digit(hex.charAt(2 * i), 16);
                int low = Character.digit(hex.charAt(2 * i + 1), 16);
                if ((0 > high) || (0 > low))
                {
                    throw new IncorrectTypeException(
                        "\"" + value + "\" is not hexadecimal binary data");
                }
                // For "FF", 15 << 4 | 15 = 255, which the cast stores as the byte -1; "0a" gives
                // 10.
                bytes[i] = (byte) ((high << 4) | low);
            }
            return bytes;
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not binary data");
    }

    private static <T> T cast(Object value, Class<T> wanted) throws IncorrectTypeException
    {
        // Called only after convert has ruled out null, so getClass in the message is always
        // available.
        if (!wanted.isInstance(value))
        {
            throw new IncorrectTypeException(
                value.getClass().getName() + " is not a " + wanted.getSimpleName());
        }
        return wanted.cast(value);
    }

    private static void postFractionalTruncation(IWarningListener warningListener)
    {
        // Without a listener the truncation is silently accepted and the converted value is still
        // returned.
        if (null == warningListener)
        {
            return;
        }
        IMessageSource messageSource = warningListener.getMessageSource();
        // Without a message source the key name itself becomes the message text, so a warning is
        // still posted.
        String message = (null == messageSource)
            ? JDBCMessageKey.WARN_FRACTIONAL_TRUNC.name()
            : messageSource.loadMessage(
                warningListener.getLocale(),
                1,
                JDBCMessageKey.WARN_FRACTIONAL_TRUNC.name());
        warningListener.postWarning(new Warning(WarningCode.FRACTIONAL_TRUNCATION, message));
    }
}
