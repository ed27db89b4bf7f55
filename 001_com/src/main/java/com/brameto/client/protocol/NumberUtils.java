package com.brameto.client.protocol;

import java.math.BigInteger;

/**
 * Defines static utility methods useful for conversion of integer types and
 * unsigned values.  All integral type conversions assume two's complement
 * representation of data and can yield values that differ from the original
 * if the converted value cannot be held exactly within the destination type.
 * All conversions of integral types to and from the unsigned versions of
 * values are bitwise translations, converting the value between a signed and
 * unsigned representation while preserving the original bit layout exactly.
 *
 */
public class NumberUtils
{

    /**
     * {@code uInt8ToByte} converts the argument {@code uint8} to a signed byte
     * value {@code uint8} must be within the inclusive range [0, 255].
     * If {@code uint8} is not within this range, the result is undefined.
     *
     * @param uint8 value to be converted to a signed byte
     * @return signed byte value converted from the input {@code uint8}
     */
    public static byte uInt8ToByte(short uint8)
    {
        // Checked only when assertions are enabled. Otherwise out-of-range input is silently
        // truncated to its low 8 bits.
        assert (uint8 & ~UINT8_MAX_VALUE) == 0;
        // Keeps the bit pattern, for example 200 becomes -56 and 255 becomes -1.
        return (byte) uint8;
    }

    /**
     * {@code uInt16ToShort} converts the argument {@code uint16} to a signed
     * short value {@code uint16} must be within the inclusive range [0, 65535].
     * If {@code uint16} is not within this range, the result is undefined.
     *
     * @param uint16 value to be converted to a signed short
     * @return signed short converted from the input {@code uint16}
     */
    public static short uInt16ToShort(int uint16)
    {
        // Checked only with assertions enabled. Higher bits are otherwise dropped by the cast.
        assert (uint16 & ~UINT16_MAX_VALUE) == 0;
        // For example 65535 becomes -1 and 40000 becomes -25536.
        return (short) uint16;
    }

    /**
     * {@code uInt32ToInt} converts the argument {@code uint32} to a signed int
     * value {@code uint32} must be within the inclusive range
     * [0, 4294967295].
     * If {@code uint32} is not within this range, the result is undefined.
     *
     * @param uint32 value to be converted to a signed int
     * @return signed int value converted from the input {@code uint32}
     */
    public static int uInt32ToInt(long uint32)
    {
        // Checked only with assertions enabled. Higher bits are otherwise dropped by the cast.
        assert (uint32 & ~UINT32_MAX_VALUE) == 0;
        // For example 4294967295 becomes -1 and 2147483648 becomes Integer.MIN_VALUE.
        return (int) uint32;
    }

    /**
     * {@code uInt64ToLong} converts the argument {@code uint64} to a signed
     * long value {@code uint64} must be within the inclusive range
     * [0, 18446744073709551615].
     * If {@code uint64} is not within this range, the result is undefined.
     *
     * @param uint64 value to be converted to a signed long
     * @return signed long value converted from the input {@code uint64}
     */
    public static long uInt64ToLong(BigInteger uint64)
    {
        // Requires a non-negative value below 2^64 when assertions are on. andNot leaves a nonzero
        // result for negative or oversized values.
        assert uint64.andNot(UINT64_MAX_VALUE).signum() == 0;
        // longValue keeps the low 64 bits, so 2^64 - 1 becomes -1.
        return uint64.longValue();
    }

    /**
     * {@code byteToUInt8} converts the argument {@code int8} to an unsigned
     * byte value represented by the {@code short} return type.  The return
     * value is within the inclusive range [0, 255].
     *
     * @param int8 value to be converted to an unsigned byte
     * @return unsigned byte value converted from the input {@code int8}
     */
    public static short byteToUInt8(byte int8)
    {
        // Masking after sign extension removes the high ones, so -1 becomes 255 and -56 becomes
        // 200.
        return (short) (int8 & UINT8_MAX_VALUE);
    }

    /**
     * {@code shortToUInt16} converts the argument {@code int16} to an unsigned
     * short value represented by the {@code int} return type.  The return
     * value is within the inclusive range [0, 65535].
     *
     * @param int16 value to be converted to an unsigned short
     * @return unsigned short value converted from the input {@code int16}
     */
    public static int shortToUInt16(short int16)
    {
        // For example -1 becomes 65535.
        return int16 & UINT16_MAX_VALUE;
    }

    /**
     * {@code intToUInt32} converts the argument {@code int32} to an unsigned
     * int value represented by the {@code long} return type.  The return
     * value is within the inclusive range [0, 4294967295].
     *
     * @param int32 value to be converted to an unsigned int
     * @return unsigned int value converted from the input {@code int32}
     */
    public static long intToUInt32(int int32)
    {
        // The long mask keeps the result non-negative, so -1 becomes 4294967295.
        return int32 & UINT32_MAX_VALUE;
    }

    /**
     * {@code longToUInt64} converts the argument {@code int64} to an unsigned
     * long value represented by the {@code BigInteger} return type.  The
     * return value is within the inclusive range [0, 18446744073709551615].
     *
     * @param int64 value to be converted to an unsigned long
     * @return unsigned long value converted from the input {@code int64}
     */
    public static BigInteger longToUInt64(long int64)
    {
        // Negative inputs stand for values at or above 2^63 when read as unsigned.
        BigInteger result = BigInteger.valueOf(int64);
        if (result.signum() < 0)
        {
            // Adding 2^64 reinterprets the bits, so -1 becomes 18446744073709551615.
            result = result.add(TWO_TO_64);
        }
        // Holds for every long input, since the smallest long plus 2^64 is 2^63.
        assert result.signum() >= 0;

        return result;
    }

    /**
     * The maximum value that a uint8 field can hold.
     */
    public static final short UINT8_MAX_VALUE = 0xFF;

    /**
     * The maximum value that a uint16 field can hold.
     */
    public static final int UINT16_MAX_VALUE = 0xFFFF;

    /**
     * The maximum value that an uint32 field can hold.
     */
    public static final long UINT32_MAX_VALUE = 0xFFFFFFFFL;

    /* 2^64.  Used in the conversion functions for unsigned longs. */
    private static final BigInteger TWO_TO_64 =
        BigInteger.ONE.shiftLeft(Long.SIZE);

    /**
     * The maximum value that an uint64 field can hold.
     */
    public static final BigInteger UINT64_MAX_VALUE =
            TWO_TO_64.subtract(BigInteger.ONE);
}
