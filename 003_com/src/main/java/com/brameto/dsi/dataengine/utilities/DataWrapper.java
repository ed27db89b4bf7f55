/*
 * Holds one cell value as an SQL type code plus a Java object, converting in both directions.
 * setData and the typed setters put each type into one Java class, and the typed getters turn the
 * stored object into the class the caller asks for. Both sides share the private helpers at the
 * end (toNumber, toBigInteger, toBigDecimal, toLongInRange and the date helpers), so numeric and
 * temporal rules are the same on the way in and out. Every write goes through store, which sets
 * type and value together. No method synchronises, so one instance is filled and read by one
 * thread at a time.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.UUID;

/**
 * A mutable cell value: an SQL type code (java.sql.Types or a DSI code, see TypeUtilities) and
 * the value, or null for an SQL NULL. One wrapper is usually reused for many values.
 * <p>
 * The value is held as: Boolean (BIT, BOOLEAN); Integer (TINYINT, SMALLINT, INTEGER; an unsigned
 * INTEGER above Integer.MAX_VALUE as Long); Long (BIGINT; an unsigned BIGINT above Long.MAX_VALUE
 * as BigInteger); Float (REAL); Double (FLOAT, DOUBLE); BigDecimal (DECIMAL, NUMERIC); String
 * (character types); byte[] (binary types); java.sql.Date, Time, Timestamp; UUID (GUID);
 * DSIMonthSpan / DSITimeSpan (intervals); IArray (ARRAY); any object for the other types.
 * <p>
 * The getters return the value as the Java type they name, converting between the numeric types
 * and between the character types; they throw IncorrectTypeException when the value cannot be
 * read as that type, and the integer getters throw NumericOverflowException for a number out of
 * the range of their type. They return null for a NULL value.
 */
public class DataWrapper
{
    /** The SQL type of the value. */
    private int m_type = Types.NULL;

    /** The value, or null for an SQL NULL. */
    private Object m_value = null;

    /**
     * Constructs a wrapper holding a NULL of type NULL.
     */
    public DataWrapper()
    {
    }

    /**
     * @return The SQL type code of the value.
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * @return The value (see the class comment for the Java class per type), or null.
     */
    public Object getObject()
    {
        return m_value;
    }

    /**
     * @return Whether the value is an SQL NULL.
     */
    public boolean isNull()
    {
        // NULL is told by the value alone, so a NULL still carries a meaningful type code.
        return null == m_value;
    }

    /**
     * Makes this wrapper hold the type and value of another one. Mutable values (byte arrays,
     * timestamps) are shared, not copied.
     *
     * @param other The wrapper to copy.
     */
    public void copyData(DataWrapper other)
    {
        // Both fields are copied together, so the target reports the same type and NULL state as
        // the source.
        m_type = other.m_type;
        m_value = other.m_value;
    }

    /**
     * Sets an SQL NULL of the given type.
     *
     * @param sqlType The SQL type code.
     */
    public void setNull(int sqlType)
    {
        // The type is kept with the null value so a typed NULL can be reported:
        // setNull(Types.VARCHAR) gives getType VARCHAR and isNull true.
        m_type = sqlType;
        m_value = null;
    }

    /**
     * Sets a value of the given type, converting it to the Java class held for that type.
     *
     * @param sqlType The SQL type code.
     * @param value   The value, or null for an SQL NULL.
     * @throws IncorrectTypeException If the value cannot represent the type.
     */
    public void setData(int sqlType, Object value) throws IncorrectTypeException
    {
        // A null value of any type becomes a typed NULL before the switch, so the conversion
        // helpers below are never given null.
        if (null == value)
        {
            setNull(sqlType);
            return;
        }

        switch (sqlType)
        {
            // Accepts a Boolean or any number, a number being true when non-zero: 0.0 gives false
            // and -3 gives true.
            case Types.BIT:
            case Types.BOOLEAN:
                store(sqlType, toBoolean(value));
                break;

            // Goes through BigInteger so fractions are dropped (2.9 becomes 2); intValue then
            // keeps only the low 32 bits, and no range check is made here, only in the getters on
            // read.
            case Types.TINYINT:
            case Types.SMALLINT:
                store(sqlType, toBigInteger(value).intValue());
                break;

            // toLong throws IncorrectTypeException for a number needing 64 or more bits;
            // setInteger then chooses Integer or Long by range.
            case Types.INTEGER:
                setInteger(toLong(value));
                break;

            // setBigInt holds values fitting a signed long as Long and larger ones, such as an
            // unsigned 2^64 - 1, as BigInteger, with no upper limit.
            case Types.BIGINT:
                setBigInt(toBigInteger(value));
                break;

            // Number narrowing is used, so a BigDecimal too large for a float becomes infinity
            // rather than an error.
            case Types.REAL:
                store(sqlType, toNumber(value).floatValue());
                break;

            case Types.FLOAT:
            case Types.DOUBLE:
                store(sqlType, toNumber(value).doubleValue());
                break;

            // toBigDecimal keeps integers exact and turns a double into its shortest decimal text.
            case Types.DECIMAL:
            case Types.NUMERIC:
                store(sqlType, toBigDecimal(value));
                break;

            // Each temporal type accepts its own class or the one the helper converts from: a
            // Timestamp for DATE and TIME, a java.sql.Date for TIMESTAMP.
            case Types.DATE:
                store(sqlType, toDate(value));
                break;

            case Types.TIME:
                store(sqlType, toTime(value));
                break;

            case Types.TIMESTAMP:
                store(sqlType, toTimestamp(value));
                break;

            // A GUID may come as text, parsed after trimming, or as a UUID; any other class throws
            // IncorrectTypeException.
            case TypeUtilities.GUID:
                if (value instanceof String)
                {
                    store(sqlType, parseGuid((String) value));
                }
                else
                {
                    store(sqlType, cast(value, UUID.class));
                }
                break;

            case Types.ARRAY:
                store(sqlType, cast(value, IArray.class));
                break;

            // The remaining families are told apart by TypeUtilities in order: character before
            // binary, and year-month intervals before the general interval test, so only
            // non-year-month interval codes reach the DSITimeSpan cast.
            default:
                if (TypeUtilities.isCharacterType(sqlType))
                {
                    store(sqlType, cast(value, String.class));
                }
                else if (TypeUtilities.isBinaryType(sqlType))
                {
                    store(sqlType, cast(value, byte[].class));
                }
                else if (TypeUtilities.isYearMonthIntervalType(sqlType))
                {
                    store(sqlType, cast(value, DSIMonthSpan.class));
                }
                else if (TypeUtilities.isIntervalType(sqlType))
                {
                    store(sqlType, cast(value, DSITimeSpan.class));
                }
                else
                {
                    // OTHER, JAVA_OBJECT, STRUCT, ...: held as given.
                    store(sqlType, value);
                }
                break;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Typed setters. A null object argument sets an SQL NULL of the setter's type.
    // ---------------------------------------------------------------------------------------

    /**
     * @param value The BOOLEAN value.
     */
    public void setBoolean(Boolean value)
    {
        store(Types.BOOLEAN, value);
    }

    /**
     * @param value The BIT value.
     */
    public void setBit(Boolean value)
    {
        store(Types.BIT, value);
    }

    /**
     * @param value The TINYINT value: -128 to 127, or 0 to 255 when unsigned.
     */
    public void setTinyInt(short value)
    {
        // Widened to int so TINYINT is held as Integer like SMALLINT, letting every integer getter
        // read it the same way.
        store(Types.TINYINT, (int) value);
    }

    /**
     * @param value The TINYINT value, or null for a TINYINT NULL.
     */
    public void setTinyInt(Short value)
    {
        if (null == value)
        {
            setNull(Types.TINYINT);
        }
        else
        {
            setTinyInt(value.shortValue());
        }
    }

    /**
     * @param value The SMALLINT value: -32768 to 32767, or 0 to 65535 when unsigned.
     */
    public void setSmallInt(int value)
    {
        store(Types.SMALLINT, value);
    }

    /**
     * @param value The SMALLINT value, or null for a SMALLINT NULL.
     */
    public void setSmallInt(Integer value)
    {
        // Needs no null branch: store keeps a null Integer as the NULL value, typed SMALLINT.
        store(Types.SMALLINT, value);
    }

    /**
     * @param value The INTEGER value: the int range, or 0 to 2^32 - 1 when unsigned.
     */
    public void setInteger(long value)
    {
        // Values in the int range are held as Integer and others as Long: 42 stays an Integer
        // while 4294967295, the unsigned maximum, becomes a Long; the type code is INTEGER either
        // way.
        if ((Integer.MIN_VALUE <= value) && (Integer.MAX_VALUE >= value))
        {
            store(Types.INTEGER, (int) value);
        }
        else
        {
            store(Types.INTEGER, value);
        }
    }

    /**
     * @param value The INTEGER value, or null for an INTEGER NULL.
     */
    public void setInteger(Long value)
    {
        if (null == value)
        {
            setNull(Types.INTEGER);
        }
        else
        {
            setInteger(value.longValue());
        }
    }

    /**
     * @param value The BIGINT value.
     */
    public void setBigInt(long value)
    {
        store(Types.BIGINT, value);
    }

    /**
     * @param value The BIGINT value: the long range, or 0 to 2^64 - 1 when unsigned.
     */
    public void setBigInt(BigInteger value)
    {
        // A bitLength below 64 means the value fits a signed long and is held as Long; 2^63 has
        // bitLength 64 and stays a BigInteger. A null takes the else branch and gives a BIGINT
        // NULL.
        if ((null != value) && (64 > value.bitLength()))
        {
            store(Types.BIGINT, value.longValue());
        }
        else
        {
            store(Types.BIGINT, value);
        }
    }

    /**
     * @param value The REAL (single precision) value.
     */
    public void setReal(float value)
    {
        store(Types.REAL, value);
    }

    /**
     * @param value The FLOAT (double precision) value.
     */
    public void setFloat(double value)
    {
        // FLOAT is held as Double, so setFloat and setDouble differ only in the type code.
        store(Types.FLOAT, value);
    }

    /**
     * @param value The DOUBLE value.
     */
    public void setDouble(double value)
    {
        store(Types.DOUBLE, value);
    }

    /**
     * @param value The DECIMAL value.
     */
    public void setDecimal(BigDecimal value)
    {
        store(Types.DECIMAL, value);
    }

    /**
     * @param value The NUMERIC value.
     */
    public void setNumeric(BigDecimal value)
    {
        store(Types.NUMERIC, value);
    }

    /**
     * @param value The CHAR value.
     */
    public void setChar(String value)
    {
        store(Types.CHAR, value);
    }

    /**
     * @param value The VARCHAR value.
     */
    public void setVarChar(String value)
    {
        store(Types.VARCHAR, value);
    }

    /**
     * @param value The LONGVARCHAR value.
     */
    public void setLongVarChar(String value)
    {
        store(Types.LONGVARCHAR, value);
    }

    /**
     * @param value The WCHAR value.
     */
    public void setWChar(String value)
    {
        store(TypeUtilities.WCHAR, value);
    }

    /**
     * @param value The WVARCHAR value.
     */
    public void setWVarChar(String value)
    {
        store(TypeUtilities.WVARCHAR, value);
    }

    /**
     * @param value The WLONGVARCHAR value.
     */
    public void setWLongVarChar(String value)
    {
        store(TypeUtilities.WLONGVARCHAR, value);
    }

    /**
     * @param value The BINARY value.
     */
    public void setBinary(byte[] value)
    {
        store(Types.BINARY, value);
    }

    /**
     * @param value The VARBINARY value.
     */
    public void setVarBinary(byte[] value)
    {
        store(Types.VARBINARY, value);
    }

    /**
     * @param value The LONGVARBINARY value.
     */
    public void setLongVarBinary(byte[] value)
    {
        store(Types.LONGVARBINARY, value);
    }

    /**
     * @param value The DATE value.
     */
    public void setDate(Date value)
    {
        store(Types.DATE, value);
    }

    /**
     * Sets a DATE from its fields, in the default time zone.
     *
     * @param year  The year.
     * @param month The month, 0-based (0 = January) as in Calendar.
     * @param day   The day of the month.
     */
    public void setDate(int year, int month, int day)
    {
        // clear() zeroes every field, including the time of day, so the date falls on local
        // midnight. The default Calendar is lenient, so month 12 rolls into January of the next
        // year instead of failing.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        store(Types.DATE, new Date(cal.getTimeInMillis()));
    }

    /**
     * @param value The TIME value (a TimeTz keeps its calendar).
     */
    public void setTime(Time value)
    {
        store(Types.TIME, value);
    }

    /**
     * Sets a TIME from its fields, on 1970-01-01 in the default time zone.
     *
     * @param hour     The hour (0-23).
     * @param minute   The minute.
     * @param second   The second.
     * @param fraction The fraction of the second in nanoseconds; java.sql.Time keeps milliseconds.
     */
    public void setTime(int hour, int minute, int second, int fraction)
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1970, Calendar.JANUARY, 1, hour, minute, second);
        // Nanoseconds are cut to milliseconds by integer division: 123456789 ns keeps 123 ms and
        // the remaining 456789 ns are lost.
        cal.set(Calendar.MILLISECOND, fraction / 1000000);
        store(Types.TIME, new Time(cal.getTimeInMillis()));
    }

    /**
     * @param value The TIMESTAMP value (a TimestampTz keeps its calendar).
     */
    public void setTimestamp(Timestamp value)
    {
        store(Types.TIMESTAMP, value);
    }

    /**
     * Sets a TIMESTAMP from its fields, in the default time zone.
     *
     * @param year     The year.
     * @param month    The month, 0-based (0 = January) as in Calendar.
     * @param day      The day of the month.
     * @param hour     The hour (0-23).
     * @param minute   The minute.
     * @param second   The second.
     * @param fraction The fraction of the second in nanoseconds.
     */
    public void setTimestamp(int year, int month, int day, int hour, int minute, int second, int fraction)
    {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute, second);
        // The Calendar gives whole seconds because clear() zeroed the milliseconds; setNanos then
        // sets the whole fraction, so all nine digits of 123456789 survive. setNanos throws
        // IllegalArgumentException outside 0 to 999999999.
        Timestamp ts = new Timestamp(cal.getTimeInMillis());
        ts.setNanos(fraction);
        store(Types.TIMESTAMP, ts);
    }

    /**
     * @param value The GUID value.
     */
    public void setGuid(UUID value)
    {
        store(TypeUtilities.GUID, value);
    }

    /**
     * @param value The year-month interval; its interval type becomes the type of the value.
     */
    public void setMonthSpan(DSIMonthSpan value)
    {
        // A NULL span has no type code of its own, so YEAR TO MONTH here, and DAY TO SECOND in
        // setTimeSpan, become the type of that NULL.
        store((null == value) ? TypeUtilities.INTERVAL_YEAR_TO_MONTH : value.getIntervalType(), value);
    }

    /**
     * @param value The day-time interval; its interval type becomes the type of the value.
     */
    public void setTimeSpan(DSITimeSpan value)
    {
        store((null == value) ? TypeUtilities.INTERVAL_DAY_TO_SECOND : value.getIntervalType(), value);
    }

    /**
     * @param value The ARRAY value.
     */
    public void setArray(IArray value)
    {
        store(Types.ARRAY, value);
    }

    // ---------------------------------------------------------------------------------------
    // Typed getters.
    // ---------------------------------------------------------------------------------------

    /**
     * @return The value as a Boolean (numbers: non-zero is true).
     * @throws IncorrectTypeException If the value is neither boolean nor numeric.
     */
    public Boolean getBoolean() throws IncorrectTypeException
    {
        // Each getter tests for NULL first and returns null, so the conversion helpers are never
        // given null.
        return (null == m_value) ? null : toBoolean(m_value);
    }

    /**
     * @return The value as a TINYINT (Short in -128..255).
     * @throws IncorrectTypeException If the value is not numeric.
     * @throws NumericOverflowException If the value is out of range.
     */
    public Short getTinyInt() throws IncorrectTypeException, NumericOverflowException
    {
        // The range admits both signed and unsigned TINYINT: 200 comes back as a Short of 200,
        // while 256 or -129 throw NumericOverflowException; a Boolean reads as 0 or 1.
        return (null == m_value) ? null : (short) toLongInRange(-128, 255);
    }

    /**
     * @return The value as a Short.
     * @throws IncorrectTypeException If the value is not numeric.
     * @throws NumericOverflowException If the value is out of the short range.
     */
    public Short getSmallInt() throws IncorrectTypeException, NumericOverflowException
    {
        // Only the signed range is accepted, unlike getTinyInt, so an unsigned SMALLINT of 65535
        // throws NumericOverflowException.
        return (null == m_value) ? null : (short) toLongInRange(Short.MIN_VALUE, Short.MAX_VALUE);
    }

    /**
     * @return The value as an Integer.
     * @throws IncorrectTypeException If the value is not numeric.
     * @throws NumericOverflowException If the value is out of the int range.
     */
    public Integer getInteger() throws IncorrectTypeException, NumericOverflowException
    {
        // An INTEGER held as Long above Integer.MAX_VALUE throws here; getBigIntAsLong reads it
        // without overflow.
        return (null == m_value) ? null : (int) toLongInRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * @return The value as a BigInteger (an unsigned BIGINT keeps its full range).
     * @throws IncorrectTypeException If the value is not numeric.
     */
    public BigInteger getBigInt() throws IncorrectTypeException
    {
        // No range check: fractions are dropped and a stored BigInteger is returned unchanged, so
        // an unsigned BIGINT above Long.MAX_VALUE keeps its value.
        return (null == m_value) ? null : toBigInteger(m_value);
    }

    /**
     * @return The value as a Long.
     * @throws IncorrectTypeException If the value is not numeric.
     * @throws NumericOverflowException If the value is out of the long range.
     */
    public Long getBigIntAsLong() throws IncorrectTypeException, NumericOverflowException
    {
        // Fails with NumericOverflowException for a BigInteger outside the long range, such as an
        // unsigned 2^64 - 1.
        return (null == m_value) ? null : toLongInRange(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * @return The value as a Float.
     * @throws IncorrectTypeException If the value is not numeric.
     */
    public Float getReal() throws IncorrectTypeException
    {
        // Narrows through Number, so a double too large for a float gives infinity, and precision
        // beyond a float is lost.
        return (null == m_value) ? null : toNumber(m_value).floatValue();
    }

    /**
     * @return The value as a Double (the FLOAT type is double precision).
     * @throws IncorrectTypeException If the value is not numeric.
     */
    public Double getFloat() throws IncorrectTypeException
    {
        return getDouble();
    }

    /**
     * @return The value as a Double.
     * @throws IncorrectTypeException If the value is not numeric.
     */
    public Double getDouble() throws IncorrectTypeException
    {
        return (null == m_value) ? null : toNumber(m_value).doubleValue();
    }

    /**
     * @return The value as a BigDecimal.
     * @throws IncorrectTypeException If the value is not numeric.
     */
    public BigDecimal getNumeric() throws IncorrectTypeException
    {
        // Integers give a BigDecimal of scale 0 and doubles their shortest decimal text, so a
        // stored double 2.5 reads as 2.5.
        return (null == m_value) ? null : toBigDecimal(m_value);
    }

    /**
     * @return The value as a BigDecimal.
     * @throws IncorrectTypeException If the value is not numeric.
     */
    public BigDecimal getDecimal() throws IncorrectTypeException
    {
        return getNumeric();
    }

    /**
     * @return The value of a character type.
     * @throws IncorrectTypeException If the value is not of a character type.
     */
    public String getChar() throws IncorrectTypeException
    {
        // All three character getters share getString, so any character type reads through any of
        // them, but a number never turns into text.
        return getString();
    }

    /**
     * @return The value of a character type.
     * @throws IncorrectTypeException If the value is not of a character type.
     */
    public String getVarChar() throws IncorrectTypeException
    {
        return getString();
    }

    /**
     * @return The value of a character type.
     * @throws IncorrectTypeException If the value is not of a character type.
     */
    public String getLongVarChar() throws IncorrectTypeException
    {
        return getString();
    }

    /**
     * @return The value of a binary type.
     * @throws IncorrectTypeException If the value is not of a binary type.
     */
    public byte[] getBinary() throws IncorrectTypeException
    {
        // No type code check: any stored byte[] is returned as the same array, so changes made by
        // the caller change the wrapper's value; a NULL gives null through cast.
        return cast(m_value, byte[].class);
    }

    /**
     * @return The value of a binary type.
     * @throws IncorrectTypeException If the value is not of a binary type.
     */
    public byte[] getVarBinary() throws IncorrectTypeException
    {
        return getBinary();
    }

    /**
     * @return The value of a binary type.
     * @throws IncorrectTypeException If the value is not of a binary type.
     */
    public byte[] getLongVarBinary() throws IncorrectTypeException
    {
        return getBinary();
    }

    /**
     * @return The value as a DATE (a TIMESTAMP loses its time of day).
     * @throws IncorrectTypeException If the value is not a DATE or TIMESTAMP.
     */
    public Date getDate() throws IncorrectTypeException
    {
        // A java.sql.Date is returned as is and a Timestamp is cut to local midnight by toDate; a
        // Time is rejected.
        if ((null == m_value) || (m_value instanceof Date))
        {
            return (Date) m_value;
        }
        if (m_value instanceof Timestamp)
        {
            return toDate(m_value);
        }
        throw incorrectType(Date.class);
    }

    /**
     * @return The value as a TIME (a TIMESTAMP loses its date).
     * @throws IncorrectTypeException If the value is not a TIME or TIMESTAMP.
     */
    public Time getTime() throws IncorrectTypeException
    {
        // A Timestamp keeps its clock time, moved to 1970-01-01, and loses any nanoseconds beyond
        // the millisecond.
        if ((null == m_value) || (m_value instanceof Time))
        {
            return (Time) m_value;
        }
        if (m_value instanceof Timestamp)
        {
            return toTime(m_value);
        }
        throw incorrectType(Time.class);
    }

    /**
     * @return The value as a TIMESTAMP (a DATE at midnight).
     * @throws IncorrectTypeException If the value is not a TIMESTAMP or DATE.
     */
    public Timestamp getTimestamp() throws IncorrectTypeException
    {
        // A DATE becomes a Timestamp at the same instant, which is local midnight for dates built
        // by setDate.
        if ((null == m_value) || (m_value instanceof Timestamp))
        {
            return (Timestamp) m_value;
        }
        if (m_value instanceof Date)
        {
            return toTimestamp(m_value);
        }
        throw incorrectType(Timestamp.class);
    }

    /**
     * @return The GUID value.
     * @throws IncorrectTypeException If the value is not a GUID.
     */
    public UUID getGuid() throws IncorrectTypeException
    {
        return cast(m_value, UUID.class);
    }

    /**
     * @return The year-month interval value.
     * @throws IncorrectTypeException If the value is not a year-month interval.
     */
    public DSIMonthSpan getMonthSpan() throws IncorrectTypeException
    {
        return cast(m_value, DSIMonthSpan.class);
    }

    /**
     * @return The day-time interval value.
     * @throws IncorrectTypeException If the value is not a day-time interval.
     */
    public DSITimeSpan getTimeSpan() throws IncorrectTypeException
    {
        return cast(m_value, DSITimeSpan.class);
    }

    /**
     * @return The ARRAY value, or null if the value is NULL or not an array.
     */
    public IArray getArray()
    {
        // Unlike the other getters this never throws: a non-array value gives null just as a NULL
        // does, so only isNull tells them apart.
        return (m_value instanceof IArray) ? (IArray) m_value : null;
    }

    @Override
    public String toString()
    {
        // Prints the value's own text, so the type code does not appear and a NULL of any type
        // prints "NULL".
        return (null == m_value) ? "NULL" : m_value.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Helpers.
    // ---------------------------------------------------------------------------------------

    private void store(int sqlType, Object value)
    {
        // The one place that writes both fields, so type and value always change together; it
        // makes no copy and does no conversion.
        m_type = sqlType;
        m_value = value;
    }

    private String getString() throws IncorrectTypeException
    {
        // A non-null value of a non-character type is rejected even when it is a String, such as
        // text stored through setData under OTHER; a NULL of any type reads as null.
        if ((null != m_value) && !TypeUtilities.isCharacterType(m_type))
        {
            throw incorrectType(String.class);
        }
        return cast(m_value, String.class);
    }

    private IncorrectTypeException incorrectType(Class<?> wanted)
    {
        // Calls getClass on the value, so it is only ever used with a non-null value; every caller
        // tests for null before reaching it.
        return new IncorrectTypeException(
            "Cannot read a value of SQL type " + m_type + " ("
                + m_value.getClass().getName() + ") as " + wanted.getSimpleName());
    }

    private static <T> T cast(Object value, Class<T> wanted) throws IncorrectTypeException
    {
        // Null always passes and comes back as null, which is how the object getters hand back a
        // NULL.
        if ((null != value) && !wanted.isInstance(value))
        {
            throw new IncorrectTypeException(
                value.getClass().getName() + " is not a " + wanted.getSimpleName());
        }
        return wanted.cast(value);
    }

    /**
     * Expects a non-null value: setData and the getters test for null before calling it.
     */
    private static Number toNumber(Object value) throws IncorrectTypeException
    {
        if (value instanceof Number)
        {
            return (Number) value;
        }
        if (value instanceof Boolean)
        {
            // Booleans count as 1 and 0 so BIT and BOOLEAN values can be read through the numeric
            // getters.
            return ((Boolean) value) ? 1 : 0;
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not numeric");
    }

    private static BigDecimal toBigDecimal(Object value) throws IncorrectTypeException
    {
        Number number = toNumber(value);
        if (number instanceof BigDecimal)
        {
            return (BigDecimal) number;
        }
        if (number instanceof BigInteger)
        {
            return new BigDecimal((BigInteger) number);
        }
        // A Float goes through double first, so 0.1f becomes 0.10000000149011612 while a double
        // 0.1 stays 0.1. A NaN or infinite value makes BigDecimal.valueOf throw
        // NumberFormatException rather than IncorrectTypeException.
        if ((number instanceof Double) || (number instanceof Float))
        {
            return BigDecimal.valueOf(number.doubleValue());
        }
        // Remaining Number classes such as Integer, Long, Short and Byte are read exactly through
        // longValue.
        return BigDecimal.valueOf(number.longValue());
    }

    private static BigInteger toBigInteger(Object value) throws IncorrectTypeException
    {
        Number number = toNumber(value);
        if (number instanceof BigInteger)
        {
            return (BigInteger) number;
        }
        // toBigInteger truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
        if ((number instanceof BigDecimal) || (number instanceof Double) || (number instanceof Float))
        {
            // Digits right of the decimal point are dropped.
            return toBigDecimal(number).toBigInteger();
        }
        return BigInteger.valueOf(number.longValue());
    }

    private static long toLong(Object value) throws IncorrectTypeException
    {
        BigInteger big = toBigInteger(value);
        // A bitLength of 64 or more is outside the signed long range: 2^63 throws while -2^63,
        // with bitLength 63, passes.
        if (64 <= big.bitLength())
        {
            throw new IncorrectTypeException(big + " is out of the range of a long");
        }
        return big.longValue();
    }

    private long toLongInRange(long min, long max) throws IncorrectTypeException, NumericOverflowException
    {
        BigInteger big = toBigInteger(m_value);
        // Compared as BigInteger so an out-of-range number is caught before longValue could wrap
        // it: with the TINYINT bounds 255 passes and 300 throws NumericOverflowException, not the
        // IncorrectTypeException toLong uses.
        if ((BigInteger.valueOf(min).compareTo(big) > 0) || (BigInteger.valueOf(max).compareTo(big) < 0))
        {
            throw new NumericOverflowException(big + " is out of the range " + min + ".." + max);
        }
        return big.longValue();
    }

    private static Boolean toBoolean(Object value) throws IncorrectTypeException
    {
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        // Compared through BigDecimal's signum, so 0, 0.0 and 0E+3 are all false and any other
        // number true.
        return 0 != toBigDecimal(value).signum();
    }

    private static Date toDate(Object value) throws IncorrectTypeException
    {
        if (value instanceof Date)
        {
            return (Date) value;
        }
        if (value instanceof Timestamp)
        {
            // Keep the day, in the default time zone.
            Calendar cal = Calendar.getInstance();
            // The instant is read in the default time zone and its clock fields zeroed, so a
            // Timestamp at 23:30 local time keeps its local day.
            cal.setTimeInMillis(((Timestamp) value).getTime());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return new Date(cal.getTimeInMillis());
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not a date");
    }

    private static Time toTime(Object value) throws IncorrectTypeException
    {
        if (value instanceof Time)
        {
            return (Time) value;
        }
        if (value instanceof Timestamp)
        {
            // Keep the time of day, on 1970-01-01 in the default time zone.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(((Timestamp) value).getTime());
            // Only year, month and day are reset; hour to millisecond stay as read from the
            // Timestamp.
            cal.set(1970, Calendar.JANUARY, 1);
            return new Time(cal.getTimeInMillis());
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not a time");
    }

    private static Timestamp toTimestamp(Object value) throws IncorrectTypeException
    {
        if (value instanceof Timestamp)
        {
            return (Timestamp) value;
        }
        if (value instanceof Date)
        {
            // The same instant is kept, so the result has a zero nanosecond field beyond the
            // Date's milliseconds.
            return new Timestamp(((Date) value).getTime());
        }
        throw new IncorrectTypeException(value.getClass().getName() + " is not a timestamp");
    }

    private static UUID parseGuid(String value) throws IncorrectTypeException
    {
        try
        {
            // Surrounding spaces are trimmed, and UUID.fromString's IllegalArgumentException is
            // turned into IncorrectTypeException so setData fails with one exception type.
            return UUID.fromString(value.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new IncorrectTypeException(value + " is not a GUID");
        }
    }
}
