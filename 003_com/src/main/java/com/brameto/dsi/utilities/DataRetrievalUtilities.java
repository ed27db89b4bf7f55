/*
 * Slices the part a getData call requests out of a whole byte array or string, and records in a
 * caller-supplied status object whether data remains. Both public methods convert their inputs to
 * units (bytes, or characters at two bytes each), cap the value at maxLength, and share range for
 * clamping. Odd byte counts are rounded down to whole characters.
 */
package com.brameto.dsi.utilities;

import java.util.Arrays;

/**
 * Cuts the part a getData call asks for out of a whole binary or character value. Offsets and
 * sizes count bytes; a character counts as 2 bytes (UTF-16), so offset 10 of a string is its
 * sixth character. A maxSize of -1 asks for everything from the offset on.
 */
public final class DataRetrievalUtilities
{
    /** The number of bytes of one character. */
    private static final int BYTES_PER_CHAR = 2;

    /**
     * Reports whether data is left after the part returned.
     */
    public static class DataRetrievalStatus
    {
        /** Whether the value has more data after the returned part. */
        public boolean hasMoreData = false;
    }

    private DataRetrievalUtilities()
    {
    }

    /**
     * @param data      The whole value.
     * @param offset    The first byte to return.
     * @param maxSize   The most bytes to return, or -1 for all.
     * @param maxLength The most bytes of the value that may be delivered at all; data past it
     *                  is cut off.
     * @param status    Receives whether more data is left.
     * @return The requested part (empty past the end).
     */
    public static byte[] retrieveBinaryData(
        byte[] data,
        long offset,
        long maxSize,
        int maxLength,
        DataRetrievalStatus status)
    {
        // The value is capped before slicing, so hasMoreData is measured against the capped
        // length, and bytes past maxLength are never reported as remaining.
        int length = Math.min(data.length, maxLength);
        int[] range = range(length, offset, maxSize, status);
        return Arrays.copyOfRange(data, range[0], range[1]);
    }

    /**
     * @param data      The whole value.
     * @param offset    The first byte to return (2 bytes per character).
     * @param maxSize   The most bytes to return (2 bytes per character), or -1 for all.
     * @param maxLength The most bytes of the value that may be delivered at all; data past it
     *                  is cut off.
     * @param status    Receives whether more data is left.
     * @return The requested part (empty past the end).
     */
    public static String retrieveCharData(
        String data,
        long offset,
        long maxSize,
        int maxLength,
        DataRetrievalStatus status)
    {
        // Byte limits become character limits by integer division; for example, a maxLength of 7
        // bytes allows 3 characters.
        int length = Math.min(data.length(), maxLength / BYTES_PER_CHAR);
        // Any negative maxSize means all remaining characters; otherwise 5 bytes, for example,
        // allow 2 characters, and 1 byte allows none.
        long charSize = (0 > maxSize) ? -1 : maxSize / BYTES_PER_CHAR;
        // The byte offset is halved too, so offset 3 starts at character 1.
        int[] range = range(length, offset / BYTES_PER_CHAR, charSize, status);
        return data.substring(range[0], range[1]);
    }

    /**
     * @return The [begin, end) range of units to return out of length units.
     */
    private static int[] range(int length, long offset, long maxSize, DataRetrievalStatus status)
    {
        // A negative offset is treated as 0, and an offset past the end is clamped to length,
        // which gives an empty result.
        int begin = (int) Math.min(Math.max(offset, 0), length);
        // Example with 10 units: offset 4 and maxSize 3 give [4, 7) with hasMoreData true, while
        // maxSize -1 gives [4, 10) with hasMoreData false.
        int end = (0 > maxSize) ? length : (int) Math.min(length, begin + maxSize);
        // The status object is written on every call, so callers must pass a non-null one.
        status.hasMoreData = end < length;
        return new int[] { begin, end };
    }
}
