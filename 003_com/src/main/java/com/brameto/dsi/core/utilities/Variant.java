/*
 * Stores one typed property value: a type code from 0 to 9 and the value converted to the Java
 * class of that type. The constructor runs every value through convert, which checks ranges, so a
 * stored number always fits its type. The getters read the stored value back through toBigInteger
 * and checkRange, so any numeric, character, boolean or numeric-string value can be read as a
 * short, int, long or BigInteger when it fits. equals and hashCode compare the type code and the
 * value together.
 */
package com.brameto.dsi.core.utilities;

import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;

import java.math.BigInteger;

/**
 * A typed property value: a type code and a value of the Java class of that type.
 * <p>
 * Types: 0 wide string, 1 string (String), 2 character (Character), 3 unsigned 32-bit (Long),
 * 4 unsigned 64-bit (BigInteger), 5 signed 16-bit (Short), 6 signed 32-bit (Integer), 7 signed
 * 64-bit (Long), 8 null, 9 boolean (Boolean).
 */
public final class Variant
{
    public static final int TYPE_WSTRING = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_CHAR = 2;
    public static final int TYPE_UINT32 = 3;
    public static final int TYPE_UINT64 = 4;
    public static final int TYPE_INT16 = 5;
    public static final int TYPE_INT32 = 6;
    public static final int TYPE_INT64 = 7;
    public static final int TYPE_NULL = 8;
    public static final int TYPE_BOOLEAN = 9;

    /**
     * The largest unsigned 32-bit value, 4294967295; it fits in a long, so UINT32 values are
     * stored as Long.
     */
    private static final long MAX_UINT32 = 0xFFFFFFFFL;
    /**
     * The largest unsigned 64-bit value, 2^64 - 1; it is larger than Long.MAX_VALUE, so UINT64
     * values are stored as BigInteger.
     */
    private static final BigInteger MAX_UINT64 = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    /** The type code. */
    private final int m_type;

    /** The value, of the Java class of the type; null for a null value. */
    private final Object m_value;

    /**
     * Creates a Variant, converting the value to the Java class of the type.
     *
     * @param type The type code (0-9).
     * @param value The value; null gives a null value of the type.
     * @throws IncorrectTypeException If the value cannot represent the type.
     * @throws NumericOverflowException If a number is out of the range of the type.
     */
    public Variant(int type, Object value) throws IncorrectTypeException, NumericOverflowException
    {
        // Codes outside 0 to 9 are rejected before any field is set.
        if ((type < TYPE_WSTRING) || (type > TYPE_BOOLEAN))
        {
            throw new IncorrectTypeException();
        }
        m_type = type;
        // A null argument gives a null value of the requested type, and TYPE_NULL ignores whatever
        // value is passed. For example, new Variant(TYPE_NULL, "x") stores null.
        m_value = (null == value || TYPE_NULL == type) ? null : convert(type, value);
    }

    /**
     * @return The type code.
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * @return The value as stored (String, Character, Long, BigInteger, Short, Integer), or null.
     */
    public Object getObject()
    {
        return m_value;
    }

    /**
     * @return The value as text, or null for a null value.
     */
    public String getString()
    {
        // Numbers give their decimal text and booleans give "true" or "false".
        return (null == m_value) ? null : m_value.toString();
    }

    /**
     * @return The value as a character (first character of a string).
     * @throws IncorrectTypeException If the value is null, an empty string or a number.
     */
    public char getChar() throws IncorrectTypeException
    {
        if (m_value instanceof Character)
        {
            return (Character) m_value;
        }
        // An empty string has no first character and falls through to the exception; numbers are
        // not turned into characters here.
        if ((m_value instanceof String) && !((String) m_value).isEmpty())
        {
            return ((String) m_value).charAt(0);
        }
        throw new IncorrectTypeException();
    }

    /**
     * @return The value as a short.
     * @throws IncorrectTypeException If the value is not numeric.
     * @throws NumericOverflowException If the value is out of range.
     */
    public short getShort() throws IncorrectTypeException, NumericOverflowException
    {
        // Works for any stored value toBigInteger accepts. For example, a TYPE_STRING holding "
        // 40000 " parses to 40000, which is above Short.MAX_VALUE (32767), so
        // NumericOverflowException is thrown.
        return (short) checkRange(toBigInteger(), Short.MIN_VALUE, Short.MAX_VALUE);
    }

    /**
     * @return The value as an int (the code of a character).
     * @throws IncorrectTypeException If the value is not numeric.
     * @throws NumericOverflowException If the value is out of range.
     */
    public int getInt() throws IncorrectTypeException, NumericOverflowException
    {
        return (int) checkRange(toBigInteger(), Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * @return The value as a long.
     * @throws IncorrectTypeException If the value is not numeric.
     * @throws NumericOverflowException If the value is out of range.
     */
    public long getLong() throws IncorrectTypeException, NumericOverflowException
    {
        // A UINT64 value above Long.MAX_VALUE fails here; use getBigInteger to read it in full.
        return checkRange(toBigInteger(), Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * @return The value as a BigInteger.
     * @throws IncorrectTypeException If the value is not numeric.
     */
    public BigInteger getBigInteger() throws IncorrectTypeException
    {
        return toBigInteger();
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof Variant))
        {
            return false;
        }
        Variant v = (Variant) other;
        // The type code is part of equality. For example, Variant(TYPE_INT64, 5) and
        // Variant(TYPE_UINT32, 5) both store Long 5 but are not equal.
        return (m_type == v.m_type)
            && ((null == m_value) ? (null == v.m_value) : m_value.equals(v.m_value));
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields equals compares, so equal Variants get equal hash codes.
        return 31 * m_type + ((null == m_value) ? 0 : m_value.hashCode());
    }

    @Override
    public String toString()
    {
        return "Variant(" + m_type + ", " + m_value + ")";
    }

    /**
     * Reads the value as an integer: numbers as they are, characters by code, strings parsed.
     */
    private BigInteger toBigInteger() throws IncorrectTypeException
    {
        return toBigInteger(m_value);
    }

    private static BigInteger toBigInteger(Object value) throws IncorrectTypeException
    {
        // Integral boxes widen through longValue. Characters give their code, booleans give 1 or
        // 0, and strings are trimmed and parsed as whole numbers, so "1.5" or "abc" throws
        // IncorrectTypeException. Any other class, Double included, throws as well.
        if (value instanceof BigInteger)
        {
            return (BigInteger) value;
        }
        if ((value instanceof Long) || (value instanceof Integer) || (value instanceof Short)
            || (value instanceof Byte))
        {
            return BigInteger.valueOf(((Number) value).longValue());
        }
        if (value instanceof Character)
        {
            return BigInteger.valueOf((Character) value);
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value) ? BigInteger.ONE : BigInteger.ZERO;
        }
        if (value instanceof String)
        {
            try
            {
                return new BigInteger(((String) value).trim());
            }
            catch (NumberFormatException e)
            {
                throw new IncorrectTypeException();
            }
        }
        throw new IncorrectTypeException();
    }

    /**
     * The comparison is done on the BigInteger, so values beyond the long range are caught before
     * longValue would cut them. For example, 2^64 with a Long.MAX_VALUE bound throws instead of
     * wrapping.
     */
    private static long checkRange(BigInteger value, long min, long max) throws NumericOverflowException
    {
        if ((value.compareTo(BigInteger.valueOf(min)) < 0) || (value.compareTo(BigInteger.valueOf(max)) > 0))
        {
            throw new NumericOverflowException();
        }
        return value.longValue();
    }

    /**
     * Converts a value to the Java class of the type.
     */
    private static Object convert(int type, Object value)
        throws IncorrectTypeException, NumericOverflowException
    {
        switch (type)
        {
            case TYPE_WSTRING:
            case TYPE_STRING:
                // Any object becomes its toString text, so strings never fail to convert.
                return value.toString();

            case TYPE_CHAR:
            {
                if (value instanceof Character)
                {
                    return value;
                }
                // A one-character string is taken as that character; a longer string such as "66"
                // is parsed as a number and gives the character with code 66. A string such as
                // "AB" fails to parse and throws IncorrectTypeException.
                if ((value instanceof String) && (1 == ((String) value).length()))
                {
                    return ((String) value).charAt(0);
                }
                return (char) checkRange(toBigInteger(value), Character.MIN_VALUE, Character.MAX_VALUE);
            }

            case TYPE_UINT32:
                // The bounds are 0 and 4294967295. For example, -1 and 4294967296 both throw
                // NumericOverflowException.
                return checkRange(toBigInteger(value), 0, MAX_UINT32);

            case TYPE_UINT64:
            {
                BigInteger v = toBigInteger(value);
                // Both the sign and the upper bound are checked by hand, because checkRange only
                // takes long bounds and this maximum does not fit in a long.
                if ((v.signum() < 0) || (v.compareTo(MAX_UINT64) > 0))
                {
                    throw new NumericOverflowException();
                }
                return v;
            }

            case TYPE_INT16:
                // The cast cannot change the value, because checkRange has already limited it to
                // the short range; the same holds for the int cast below.
                return (short) checkRange(toBigInteger(value), Short.MIN_VALUE, Short.MAX_VALUE);

            case TYPE_INT32:
                return (int) checkRange(toBigInteger(value), Integer.MIN_VALUE, Integer.MAX_VALUE);

            case TYPE_INT64:
                return checkRange(toBigInteger(value), Long.MIN_VALUE, Long.MAX_VALUE);

            case TYPE_BOOLEAN:
            {
                if (value instanceof Boolean)
                {
                    return value;
                }
                // "true" or "false" in any case and with surrounding spaces becomes that Boolean.
                // Any other text must parse as a number, where zero is false and every other
                // number, negative ones included, is true; text such as "yes" throws
                // IncorrectTypeException.
                String text = value.toString().trim();
                if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))
                {
                    return Boolean.valueOf(text);
                }
                return 0 != toBigInteger(value).signum();
            }

            default:
                throw new IncorrectTypeException();
        }
    }
}
