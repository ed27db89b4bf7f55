/*
 * Encodes columns of integers, floats, doubles and byte strings into a compact byte layout and
 * decodes them back, with a BitSet marking the null rows. Every compress call writes a type byte
 * and a flags byte through PutOutHeader, then a packed null bitmap when only some rows are null;
 * the matching decompress call reads these with GetInpHeader and stops early when every row is
 * null. Integer-like columns are widened to unsigned longs (signed ones through DeSign) and
 * bit-packed by PutUnsignedLongVec, whose per-value bit widths go out through PutWidths and
 * PutNumVec, while doubles and byte strings have their own layouts. The values arrays hold only
 * the non-null entries, packed at the front, and their count is rowCount minus the null count. The
 * lazily created tmpvec is instance state that the packers reuse across calls.
 */
package com.brameto.slick;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Compression and decompression methods for all Slick types
 *
 * Generally flags, integer counts/sizes,
 * lengths, and references are compressed
 * with bits ganged in Little Endian, low bit in
 * the first byte. Full doubles are written
 * in Big Endian.
 */
public final class SlickColumnImpl implements SlickColumn
{
    // Working arrays
    private long[] tmpvec = null;  // GetNumVec, PutUnsignedLongVec

    // Header bits
    private static final byte
        HAS_NULLS  = 1,
        HAS_VALUES = 2,
        HAS_MIXED  = 3,

        // Slick flags
        USE_REFS   = 4,
        USE_PREFIX = 8,
        USE_HUFF   = 16;


    /**
     * Indexed by a hex digit d, each entry repeats that digit across the word. The double coder
     * XORs in the entry chosen by the second-lowest nibble of the scaled bits, so low bits that
     * follow the pattern become zero. The decoder ORs the same entry back into the low bytes it
     * never stored.
     */
    private static final long[] rehexit =
    {
        // Nibble patterns XORed into a scaled double so that
        // a run of repeated low hex digits turns into zeros.
        0x0L,
        0x1111111111111111L,
        0x2222222222222222L,
        0x3333333333333333L,
        0x4444444444444444L,
        0x5555555555555555L,
        0x6666666666666666L,
        0x7777777777777777L,
        0x8888888888888888L,
        0x999999999999999aL,
        0xaaaaaaaaaaaaaaaaL,
        0xbbbbbbbbbbbbbbbbL,
        0xcccccccccccccccdL,
        0xddddddddddddddddL,
        0xeeeeeeeeeeeeeeefL,
        0xffffffffffffffffL,
    };

    /**
     * Generic compression method for 64-bit integer numbers
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compress(
        byte[] out_buffer,
        int offset,
        long[] values,
        int rowCount,
        BitSet nulls)
    {
        // Positions in bb are absolute indexes into out_buffer, so raw writes to out_buffer and
        // calls to bb.position() stay in step.
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        // When every row is null, including when rowCount is 0, only the two header bytes are
        // written and nothing follows them.
        if (PutOutHeader(bb, ColumnType.I64, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        // Map signed values to unsigned ones so that small
        // magnitudes of either sign get narrow widths.
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        // Only the first valCount entries are read, so values must hold the non-null rows packed
        // at the front rather than one slot per row.
        for (int i = 0; i < uvalues.length; ++i) {
            // DeSign zigzags the negated value: 0 maps to 0, 1 to 1, -1 to 2 and 2 to 3. The bit
            // width therefore grows with magnitude instead of being 64 for every negative number.
            uvalues[i] = DeSign(values[i]);
        }

        // The width vector is written first and the payload bits after it, which is the order
        // GetUnsignedLongVec reads them.
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * Generic compression method for 32-bit integer numbers
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compress(
        byte[] out_buffer,
        int offset,
        int[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.I32, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        for (int i = 0; i < uvalues.length; ++i) {
            // The int is sign-extended to a long before DeSign, so -1 still maps to 2, the same as
            // in the long overload.
            uvalues[i] = DeSign(values[i]);
        }
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * Generic compression method for 16-bit integer numbers
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compress(
        byte[] out_buffer,
        int offset,
        short[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.I16, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        for (int i = 0; i < uvalues.length; ++i) {
            // The short is sign-extended to a long, so its zigzag value matches what the long
            // overload would produce.
            uvalues[i] = DeSign(values[i]);
        }
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * Generic compression method for 8-bit bytes
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compress(
        byte[] out_buffer,
        int offset,
        byte[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.I08, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        for (int i = 0; i < uvalues.length; ++i) {
            uvalues[i] = DeSign(values[i]);
        }
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * Generic compression method for 64-bit unsigned numbers
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming (unsigned) data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compressUnsigned(
        byte[] out_buffer,
        int offset,
        long[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.U64, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        // Values pass through unchanged as unsigned longs, so one with the top bit set has width
        // 64 and costs 63 payload bits.
        PutUnsignedLongVec(bb, values, rowCount - nulls.cardinality());
        return bb.position();
    }

    /**
     * Generic compression method for 32-bit unsigned numbers
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming (unsigned) data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compressUnsigned(
        byte[] out_buffer,
        int offset,
        int[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.U32, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        // Widen to long without sign extension
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        for (int i = 0; i < uvalues.length; ++i) {
            // For example, 0xffffffff stays 4294967295 with width 32, instead of becoming -1 with
            // width 64.
            uvalues[i] = 0x00000000ffffffffL & values[i];
        }
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * Generic compression method for 16-bit unsigned numbers
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming (unsigned) data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compressUnsigned(
        byte[] out_buffer,
        int offset,
        short[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.U16, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        for (int i = 0; i < uvalues.length; ++i) {
            // Masking to 16 bits turns short -1 into 65535, which has width 16.
            uvalues[i] = 0x000000000000ffffL & values[i];
        }
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * Generic compression method for 8-bit unsigned numbers
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming (unsigned) data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compressUnsigned(
        byte[] out_buffer,
        int offset,
        byte[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.U08, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        // Java byte is signed
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        // Mask off the sign extension
        for (int i = 0; i < uvalues.length; ++i) {
            // For example, byte -1 becomes 255, which has width 8.
            uvalues[i] = 0x00000000000000ffL & values[i];
        }
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * 32-bit float compression
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming (signed) data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compress(
        byte[] out_buffer,
        int offset,
        float[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.FLT, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }
        // Compress the raw IEEE bits as unsigned ints
        long[] uvalues = new long[rowCount - nulls.cardinality()];
        for (int i = 0; i < uvalues.length; ++i) {
            // floatToIntBits maps every NaN to one canonical bit pattern, so NaN payloads are not
            // kept. Negative floats always take width 32 because their sign bit is the top bit.
            uvalues[i] = 0x00000000ffffffffL & Float.floatToIntBits(values[i]);
        }
        PutUnsignedLongVec(bb, uvalues, uvalues.length);
        return bb.position();
    }

    /**
     * 64-bit float compression method
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compress(
        byte[] out_buffer,
        int offset,
        double[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.DBL, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        // Only non-null values are counted, and widthv follows the packed order of values.
        int valCount = rowCount - nulls.cardinality();

        // Each value is stored as 0 bytes (zero), 8 bytes (full
        // IEEE double), or the leading bytes of value * 5 when its
        // low-order hex digits repeat.
        long big;
        double val;
        int[] widthv = new int[valCount];
        for (int i = 0; i < widthv.length; ++i) {
            val = values[i];
            if (val == 0) {
                // Zero costs no payload bytes, and the decoder rebuilds width 0 as 0.0.
                widthv[i] = 0;
            }
            else if (val * 5 / 5 != val) {
                // Must encode as full double
                widthv[i] = 8;
            }
            else {
                // This branch is reached only when val * 5 / 5 equals val, which guarantees that
                // dividing the rebuilt product by 5 restores val. NaN never equals itself, so it
                // has already gone to width 8.
                big = Double.doubleToRawLongBits(val * 5);
                // Here d is bits 4..7 of the product. The XOR with the all-d pattern zeroes the
                // low bits that agree with that pattern.
                big ^= rehexit[((int)big >> 4) & 0xf];
                int len = Long.numberOfTrailingZeros(big);
                // The coder keeps 8 - (len - 4) / 8 leading bytes: len 12 keeps 7, len 20 keeps 6,
                // and len 60 keeps 1. Holding back four zero bits makes the lowest kept nibble a
                // full d, which the decoder reads to choose the fill pattern. A len of 11 or less
                // would drop no byte, so width 8 is used.
                widthv[i] = len > 11 ? 8 - (len - 4) / 8 : 8;
            }
        }
        // The widths are written in the buffer's little-endian order, before the switch to
        // big-endian below.
        PutWidths(bb, widthv);

        // Only putDouble depends on this order; partial widths are written one byte at a time.
        bb.order(ByteOrder.BIG_ENDIAN);
        // pos is the absolute write index. bb.position() is set from pos only before putDouble,
        // and the method returns pos rather than bb.position().
        int pos = bb.position();
        for (int i = 0; i < widthv.length; ++i)
        {
            int wid = widthv[i];
            if (wid == 8) {
                // IEEE double
                bb.position(pos);
                bb.putDouble(values[i]);
                pos += 8;
            }
            else if (wid != 0) {
                // reverseBytes moves the top byte of the scaled bits to the lowest place, so the
                // loop emits the wid most significant bytes, highest first. This matches the
                // big-endian full doubles.
                big = Long.reverseBytes(Double.doubleToRawLongBits(values[i] * 5));
                do {
                    out_buffer[pos++] = (byte)big;
                    big >>= 8;
                } while (--wid > 0);
            }
        }

        return pos;
    }

    /**
     * Output compression routine for strings and byte vectors.
     * Uses a shared prefix, references to repeated values and
     * Huffman coding where they pay off.
     *
     * @param  out_buffer    buffer to write compressed data to
     * @param  offset        position in out_buffer to start writing
     * @param  values        incoming data array
     * @param  rowCount      count of incoming values
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int compress(
        byte[] out_buffer,
        int offset,
        byte[][] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepOutBuffer(out_buffer, offset);
        if (PutOutHeader(bb, ColumnType.ETC, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        // Index of the flags byte in out_buffer
        int flags = offset + 1;

        // valCount is at least 1 here because an all-null column has already returned, so
        // values[0] exists.
        int valCount = rowCount - nulls.cardinality();

        // Set sizes and compare values

        int[] widthv = new int[valCount];
        int pos, b, prefix, maxwid;
        widthv[0] = values[0].length;
        // prefix ends as the length of the start that every value shares with values[0], and
        // maxwid ends as the longest length.
        prefix = maxwid = widthv[0];
        byte[] arr;

        for (int i = 1; i < widthv.length; ++i) {
            widthv[i] = values[i].length;
            if (prefix > widthv[i]) {
                prefix = widthv[i];
            }
            else if (maxwid < widthv[i]) {
                maxwid = widthv[i];
            }

            // Shrink the prefix shared with the first value
            for (b = 0;
                b < prefix && values[0][b] == values[i][b]; ++b);
            // Bytes are compared only up to the current prefix, so it can shrink but never grow.
            // For "abc", "abd", "ab" it drops to 2 at the second value and stays 2.
            prefix = b;
        }

        // Every length is at least prefix and at most maxwid, so equality means every row equals
        // the first prefix bytes of values[0] and all rows are identical.
        if (maxwid == prefix) {
            // All values are identical
            arr = bb.array();
            pos = bb.position();
            if (prefix > 0) {
                out_buffer[flags] |= USE_PREFIX;
                pos = SlickUtil.PutVarUnsignedInt(arr, pos, prefix);
            }
            // This count varint and the two zero bytes after it form a GetNumVec vector of
            // all-zero widths. The decoder therefore needs no special case and rebuilds each row
            // from the prefix alone.
            pos = SlickUtil.PutVarUnsignedInt(arr, pos, widthv.length);

            // Width vector with minimum 0 and bit width 0
            arr[pos++] = (byte)0;
            arr[pos++] = (byte)0;
            bb.position(pos);
            // The whole first value is stored as the prefix data. With prefix 0 every row is
            // empty, so nothing is written and no prefix flag is set.
            bb.put(values[0]);
            return bb.position();
        }

        // Find reference values

        byte useRefs = USE_REFS;
        int h;
        int[] refv = null;
        int[] denseRefv = null;
        int totwids = 0;
        int uniqwids = 0;
        int uniqvals = 0;

        if (useRefs > 0) {
            // The table size is the next power of two above the row count; for example, 5 rows
            // give 8 slots and hmask 7. At least one slot always stays empty, so probing always
            // ends.
            int hmask = (Integer.highestOneBit(widthv.length) << 1) - 1;
            int[] dictv = new int[hmask + 1];
            int[] hashv = new int[hmask + 1];
            // -1 marks an empty slot, and an occupied slot holds the row index of the first
            // occurrence of a value.
            Arrays.fill(dictv, -1);

            // accumulate lengths and populate dictionary
            refv = new int[widthv.length];

            for (int i = 0; i < widthv.length; ++i) {
                h = Arrays.hashCode(values[i]);
                totwids += values[i].length;
                // The high bits are folded into the low ones because only h & hmask chooses the
                // starting slot.
                h ^= (h >>> 16) ^ (h >>> 24);
                // Linear probing for an equal value or an empty slot
                for (pos = h;
                    dictv[pos &= hmask] != -1
                    && (hashv[pos] != h
                        || ! Arrays.equals(values[i], values[dictv[pos]])); ++pos);
                // A value not seen before: its hash and row are recorded, and its length counts
                // toward the deduplicated payload.
                if (dictv[pos] == -1) {
                    hashv[pos] = h;
                    dictv[pos] = i;
                    uniqwids += values[i].length;
                    ++uniqvals;
                }
                // refv[i] is the first row holding the same bytes, so refv[i] == i exactly at
                // first occurrences.
                refv[i] = dictv[pos];
            }

            // Measure this to see whether it pays off.

            int refBytes = 2 + (32
                - Integer.numberOfLeadingZeros(uniqvals) + 7) / 8;
            // References are used when the reference vector (2 bytes plus the bytes needed for
            // uniqvals) plus the unique suffixes is smaller than all the suffixes together. For
            // "ab", "cd", "ab", "ab": prefix is 0, totwids 8, uniqwids 4, uniqvals 2 and refBytes
            // 3. Since 3 + 4 < 8, USE_REFS is chosen.
            useRefs = refBytes + uniqwids - uniqvals * prefix
                < totwids - widthv.length * prefix ? USE_REFS : 0;

            if (useRefs == USE_REFS) {
                int[] oldwids = widthv;
                denseRefv = new int[valCount];

                // Rearrange the width vector into dense referents
                // for compressed vectors
                widthv = new int[uniqvals];
                int next = 0;

                // First occurrences are numbered 0, 1, 2 in row order and their widths kept. A
                // repeat copies the number of its first row, which is lower and already set. The
                // example above gives denseRefv 0,1,0,0 and widths 2,2.
                for (int r = 0; r < refv.length; ++r) {
                    if (refv[r] == r) {
                        widthv[next] = oldwids[r];
                        denseRefv[r] = next++;
                    }
                    else {
                        denseRefv[r] = denseRefv[refv[r]];
                    }
                }
            }
        }

        if (useRefs > 0) {
            // The reference vector goes out before the prefix and the widths, which is the order
            // the decoder reads them. Its range 0..uniqvals-1 sets its bit width.
            out_buffer[flags] |= USE_REFS;
            // Output dense reference list
            PutNumVec(bb, denseRefv, 0, uniqvals - 1);
            // From here on only the unique values' bytes are laid out, and this total also sizes
            // the staging array below.
            totwids = uniqwids;
        }

        if (prefix > 0) {
            out_buffer[flags] |= USE_PREFIX;
            bb.position(SlickUtil.PutVarUnsignedInt
                (bb.array(), bb.position(), prefix));
            // strip the prefix from each width
            for (int i = 0; i < widthv.length; ++i) {
                // Widths are stored without the shared prefix, because the prefix bytes are
                // written once, ahead of all suffixes.
                widthv[i] -= prefix;
            }
        }

        // Output width vector
        PutWidths(bb, widthv);

        offset = bb.position();
        byte useHuff = USE_HUFF;
        // With Huffman enabled, the bytes are first gathered in a separate array of totwids bytes,
        // which covers one prefix copy plus every suffix. Otherwise they would be written straight
        // into out_buffer at offset.
        byte[] tmpv = useHuff > 0 ? new byte[totwids] : out_buffer;
        int tmpbase = useHuff > 0 ? 0 : offset;
        int tmppos = tmpbase;

        // The prefix bytes lead the data block, followed by the suffix of each stored value in
        // widthv order.
        for (int i = 0; i < prefix; ++i) {
            tmpv[tmppos++] = values[0][i];
        }

        byte[] val;
        for (int i = 0; i < refv.length; ++i) {
            // With references, only first occurrences are emitted, which matches the dense width
            // list. Without them every row is emitted, and values[refv[i]] has the same bytes as
            // values[i].
            if (useRefs == 0 || refv[i] == i) {
                val = values[refv[i]];
                for (b = prefix; b < val.length; b++)
                    tmpv[tmppos++] = val[b];
            }
        }

        // If Huff.Encode returns false, the raw bytes are copied into out_buffer from the position
        // saved before encoding, and the position is moved past them. USE_HUFF is then left out of
        // the flags.
        if (useHuff > 0 && !Huff.Encode(bb, tmpv, tmpbase, tmppos)) {
            useHuff = 0;
            for (int i = tmpbase; i < tmppos; ++i) {
                out_buffer[offset++] = tmpv[i];
            }
            bb.position(offset);
        }

        out_buffer[flags] |= useRefs | useHuff;

        return bb.position();
    }

    // PREPARE OUTPUT BUFFER FOR WRITE
    private static ByteBuffer PrepOutBuffer(byte[] out_buffer, int offset)
    {
        // wrap keeps the whole array as the backing store, with position set to offset and limit
        // at the array end. Positions are therefore absolute, and bb.array() returns out_buffer
        // itself.
        ByteBuffer bb = ByteBuffer.wrap(
            out_buffer, offset, out_buffer.length - offset);
        // Little-endian order governs the asLongBuffer views used by the bit packers.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb;
    }

    // COMMON HEADER WRITE LOGIC

    private static byte PutOutHeader(
        ByteBuffer bb, ColumnType slickType, int rowCount, BitSet nulls)
    {
        // The type byte is 224 plus the column type id. The flags byte follows at offset + 1,
        // where the string coder later ORs in its option bits.
        bb.put((byte)(224 + slickType.getTypeId()));

        byte flags;
        int valCount = rowCount - nulls.cardinality();

        // A rowCount of 0 gives HAS_NULLS because valCount is then 0.
        flags = (valCount == 0) ? HAS_NULLS
              : (valCount == rowCount) ? HAS_VALUES : HAS_MIXED;

        bb.put(flags);

        if (flags == HAS_MIXED) {
            // The null bitmap is written as a varint byte count followed by the bytes, and rows
            // after the last null are not stored. For example, nulls {1, 9} give the 2 bytes 0x02
            // 0x02.
            byte[] out = BitSet_toByteArray(nulls);
            bb.position(SlickUtil.PutVarUnsignedInt(
                bb.array(), bb.position(), out.length));
            bb.put(out, 0, out.length);
        }

        return flags;
    }

    /**
     * Integer compression tool, accepts only unsigned data
     *
     * @param  bb            buffer to insert compressed data
     * @param  uvalues       unsigned uncompressed data
     * @param  count         how many values to output
     */
    private void PutUnsignedLongVec(
        ByteBuffer bb,
        long[] uvalues,
        int count)
    {
        int[] widthv = new int[count];
        for (int i = 0; i < widthv.length; ++i) {
            // This is the bit length of each value: 0 for 0, 1 for 1, 3 for 5, and 64 when the top
            // bit is set.
            widthv[i] = 64 - Long.numberOfLeadingZeros(uvalues[i]);
        }

        PutWidths(bb, widthv);

        long bitbuf = 0;  // bit buffer
        int bitlen = 0;   // bit buffer fullness
        int tmplen = 0;   // fullness of working vector
        int wid;

        // tmpvec is created on first use and kept for later calls, and PutNumVec shares it.
        if (tmpvec == null) {
            tmpvec = new long[256];
        }

        for (int i = 0; i < widthv.length; ++i) {
            wid = widthv[i] - 1;

            // A width of 0 or 1 already fixes the value, so nothing is added to the bit stream.
            if (wid < 1) {
                // Widths 0 and 1 carry no payload bits
                continue;
            }

            // Drop the implied top bit
            long uval = uvalues[i] ^ (1L << wid);

            // Payload bits are appended above the bits already held. For example, value 5 (binary
            // 101) with width 3 contributes the two bits 01.
            bitbuf |= uval << bitlen;
            bitlen += wid;

            // A full 64-bit word is staged in tmpvec. If tmpvec already holds 256 words, they are
            // flushed first through a long view. That view does not move bb, so the position is
            // advanced by hand.
            if (bitlen >= 64) {
                if (tmplen == tmpvec.length) {
                    bb.asLongBuffer().put(tmpvec);
                    bb.position(bb.position() + tmplen * 8);
                    tmplen = 0;
                }
                tmpvec[tmplen++] = bitbuf;

                bitlen -= 64; // and the amount cut off.

                // bitlen now counts the high bits of uval that did not fit. For example, bitlen 60
                // plus wid 10 overflows by 6, and uval >> 4 keeps those 6 bits for the next word.
                if (bitlen > 0) {
                    // From the part of uval that did not fit
                    bitbuf = uval >> (wid - bitlen);
                }
                else {
                    bitbuf = 0;
                }
            }
        }

        // Remaining whole words are flushed before the tail bytes so that the stream stays in
        // order.
        if (tmplen > 0) {
            bb.asLongBuffer().put(tmpvec, 0, tmplen);
            bb.position(bb.position() + tmplen * 8);
        }

        // The leftover bits go out as ceil(bitlen/8) little-endian bytes; for example, 13 leftover
        // bits take 2 bytes.
        while (bitlen > 0) {
            bb.put((byte)bitbuf);
            bitlen -= 8;
            bitbuf >>>= 8;
        }

        return;
    }

    // Sum, minimum and maximum of a vector

    private static int[] Agg(int[] numv) {
        // The vector must not be empty, and every caller passes at least one value. PutWidths uses
        // only the minimum at agg[1] and the maximum at agg[2].
        int[] agg = new int[3];
        agg[2] = agg[1] = agg[0] = numv[0];

        for (int i = 0; i < numv.length; ++i) {
            agg[0] += numv[i];
            if (agg[1] > numv[i]) {
                agg[1] = numv[i];
            }
            else if (agg[2] < numv[i]) {
                agg[2] = numv[i];
            }
        }
        return agg;
    }

    // Bit-packs a vector of widths relative to its minimum

    private void PutWidths(ByteBuffer bb, int[] widthv) {
        int[] agg = Agg(widthv);
        PutNumVec(bb, widthv, agg[1], agg[2]);
    }

    /**
     * The layout is a varint count, a varint minval, one bit-width byte, then each value minus
     * minval in bitwid bits, low bits first. For example, widths 3,5,4 give count 3, min 3, width
     * 2, then the single byte 0x18 holding 0, 2 and 1.
     */
    private void PutNumVec(ByteBuffer bb, int[] values, int minval, int maxval) {
        // This is the bit count needed for max - min, which is 0 when all values are equal.
        int bitwid = 32 - Integer.numberOfLeadingZeros(maxval - minval);
        byte[] arr = bb.array();
        int pos = bb.position();
        pos = SlickUtil.PutVarUnsignedInt(arr, pos, values.length);
        pos = SlickUtil.PutVarUnsignedInt(arr, pos, minval);
        bb.position(pos);
        bb.put((byte)bitwid);

        if (minval == maxval) {
            // All values equal minval; no bits needed
            return;
        }

        if (tmpvec == null) {
            tmpvec = new long[256];
        }

        int tmplen = 0;
        int bitlen = 0;
        long bitbuf = 0;
        for (int i = 0; i < values.length; ++i) {
            // Each offset value is shifted in above the bits already held, with the same word
            // staging through tmpvec as in PutUnsignedLongVec.
            bitbuf |= (long)(values[i] - minval) << bitlen;
            bitlen += bitwid;

            if (bitlen >= 64) {
                if (tmplen == tmpvec.length) {
                    bb.asLongBuffer().put(tmpvec);
                    bb.position(bb.position() + tmplen * 8);
                    tmplen = 0;
                }
                tmpvec[tmplen++] = bitbuf;

                bitlen -= 64; // and the amount cut off.

                if (bitlen > 0) {
                    // From the part of values[i] that did not fit
                    bitbuf = (values[i] - minval) >> (bitwid - bitlen);
                }
                else {
                    bitbuf = 0;
                }
            }
        }

        if (tmplen > 0) {
            bb.asLongBuffer().put(tmpvec, 0, tmplen);
            bb.position(bb.position() + tmplen * 8);
        }

        while (bitlen > 0) {
            bb.put((byte)bitbuf);
            bitlen -= 8;
            bitbuf >>>= 8;
        }

        return;
    }

    /*
        Decompressor Methods
    */

    /**
     * Generic decompression method for 64-bit integer numbers
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompress(
        byte[] inp_buffer,
        int offset,
        long[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.I64, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        // Values are unpacked straight into the caller's array, and EnSign then reverses DeSign in
        // place. Only the first valCount slots are touched.
        GetUnsignedLongVec(bb, values, rowCount - nulls.cardinality());

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            values[i] = EnSign(values[i]);
        }

        return bb.position();
    }

    /**
     * Generic decompression method for 32-bit integer numbers
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompress(
        byte[] inp_buffer,
        int offset,
        int[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.I32, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        long[] uvalues = new long[rowCount - nulls.cardinality()];
        GetUnsignedLongVec(bb, uvalues, uvalues.length);

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            // EnSign restores the original long, and the cast narrows it back to int.
            values[i] = (int)EnSign(uvalues[i]);
        }

        return bb.position();
    }

    /**
     * Generic decompression method for 16-bit integer numbers
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompress(
        byte[] inp_buffer,
        int offset,
        short[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.I16, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        long[] uvalues = new long[rowCount - nulls.cardinality()];
        GetUnsignedLongVec(bb, uvalues, uvalues.length);

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            values[i] = (short)(EnSign(uvalues[i]));
        }

        return bb.position();
    }

    /**
     * Generic decompression method for 8-bit bytes
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompress(
        byte[] inp_buffer,
        int offset,
        byte[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.I08, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        long[] uvalues = new long[rowCount - nulls.cardinality()];
        GetUnsignedLongVec(bb, uvalues, uvalues.length);

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            values[i] = (byte)(EnSign(uvalues[i]));
        }

        return bb.position();
    }


    /**
     * Generic decompression method for 64-bit unsigned integer numbers
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompressUnsigned(
        byte[] inp_buffer,
        int offset,
        long[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.U64, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        GetUnsignedLongVec(bb, values, rowCount - nulls.cardinality());

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            values[i] = values[i];
        }

        return bb.position();
    }

    /**
     * Generic decompression method for 32-bit unsigned integer numbers
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompressUnsigned(
        byte[] inp_buffer,
        int offset,
        int[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.U32, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        long[] uvalues = new long[rowCount - nulls.cardinality()];
        GetUnsignedLongVec(bb, uvalues, uvalues.length);

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            // The cast keeps the low 32 bits, so 4294967295 becomes -1 again, the caller's
            // unsigned view of the value.
            values[i] = (int)uvalues[i];
        }

        return bb.position();
    }

    /**
     * Generic decompression method for 16-bit unsigned numbers
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompressUnsigned(
        byte[] inp_buffer,
        int offset,
        short[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.U16, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        long[] uvalues = new long[rowCount - nulls.cardinality()];
        GetUnsignedLongVec(bb, uvalues, uvalues.length);

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            values[i] = (short)uvalues[i];
        }

        return bb.position();
    }

    /**
     * Generic decompression method for 8-bit unsigned
     *
     * @param  inp_buffer    buffer containing compressed data
     * @param  offset        position in inp_buffer to start reading
     * @param  values        decompressed data array
     * @param  rowCount      count of values to reconstitute
     * @param  nulls         bits set for null indexes
     * @return               new position in output buffer
     */
    @Override
    public int decompressUnsigned(
        byte[] inp_buffer,
        int offset,
        byte[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.U08, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        long[] uvalues = new long[rowCount - nulls.cardinality()];
        GetUnsignedLongVec(bb, uvalues, uvalues.length);

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            values[i] = (byte)uvalues[i];
        }

        return bb.position();
    }


    /**
     * 32-bit float decompression
     */
    @Override
    public int decompress(
        byte[] inp_buffer,
        int offset,
        float[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.FLT, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        long[] uvalues = new long[rowCount - nulls.cardinality()];
        GetUnsignedLongVec(bb, uvalues, uvalues.length);

        for (int i = rowCount - nulls.cardinality(); --i >= 0;) {
            // Only the low 32 stored bits are meaningful, and they are reinterpreted as the
            // float's IEEE bits.
            values[i] = Float.intBitsToFloat((int)uvalues[i]);
        }

        return bb.position();
    }

    /**
     * 64-bit float decompression
     */
    @Override
    public int decompress(
        byte[] inp_buffer,
        int offset,
        double[] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        if (GetInpHeader(bb, ColumnType.DBL, rowCount, nulls)
                == HAS_NULLS)
        {
            return bb.position();
        }

        // Get the width vector and then get bits
        int[] widthv = GetNumVec(bb);
        // offset now walks the payload directly in inp_buffer, and this index, not bb.position(),
        // is what the method returns.
        offset = bb.position();
        long big;

        for (int i = 0; i < widthv.length; ++i) {
            int wid = widthv[i];

            // Width 0 always restores positive zero.
            if (wid == 0) {
                values[i] = 0.0;
            }
            else if (wid == 8) {
                // Full doubles are stored big-endian
                big =  (inp_buffer[offset + 7] & 0xffL)
                    | (inp_buffer[offset + 6] & 0xffL) << 8
                    | (inp_buffer[offset + 5] & 0xffL) << 16
                    | (inp_buffer[offset + 4] & 0xffL) << 24
                    | (inp_buffer[offset + 3] & 0xffL) << 32
                    | (inp_buffer[offset + 2] & 0xffL) << 40
                    | (inp_buffer[offset + 1] & 0xffL) << 48
                    | (inp_buffer[offset + 0] & 0xffL) << 56;
                // A full double consumes exactly 8 bytes.
                offset += 8;
                values[i] = Double.longBitsToDouble(big);
            }
            else {
                // Read the stored high-order bytes
                big = inp_buffer[offset++] & 0xff;
                // The stored bytes are the most significant ones, highest first, so they
                // accumulate in the low 8*wid bits of big.
                for (int b = 1; b < wid; ++b) {
                    big = big << 8 | (inp_buffer[offset++] & 0xff);
                }

                // Refill the dropped low-order bytes with
                // the repeated nibble pattern
                long mask = 0xffffffffffffffffL << (64 - 8 * wid);
                // The low nibble of the last stored byte is the repeating digit, so rehexit
                // supplies the dropped bits while the kept bytes are shifted back to the top. For
                // example, wid 6 keeps the top 48 bits and fills the low 16 from the pattern.
                big = ((mask & (big << (64 - 8 * wid)))
                    |  ((~mask) & rehexit[(int)big & 0xf]));

                values[i] = Double.longBitsToDouble(big);

                // This undoes the scaling by 5 that was applied before encoding.
                values[i] /= 5;
            }
        }

        return offset;
    }

    /**
     * Decompression for strings and byte vectors
     */
    @Override
    public int decompress(
        byte[] inp_buffer,
        int offset,
        byte[][] values,
        int rowCount,
        BitSet nulls)
    {
        ByteBuffer bb = PrepInpBuffer(inp_buffer, offset);
        byte flags = GetInpHeader(bb, ColumnType.ETC, rowCount, nulls);
        if (flags == HAS_NULLS) {
            return bb.position();
        }

        // Fields are read in the writer's order: the reference vector if USE_REFS is set, the
        // prefix varint if USE_PREFIX is set, then the width vector.
        int[] refs = 0 == (flags & USE_REFS) ? null : GetNumVec(bb);

        int prefix = 0;
        SlickUtil.Pair<Integer, Integer> pair;
        byte[] data;
        int base;
        if ( (flags & USE_PREFIX) != 0) {
           pair = SlickUtil.GetVarUnsignedInt(bb.array(), bb.position());
           bb.position(pair.getFirst());
           prefix = pair.getSecond();
        }


        int[] widthv = GetNumVec(bb);

        // The data size is one copy of the prefix plus every stored suffix.
        int nbytes = prefix;
        for (int i = 0; i < widthv.length; ++i) {
            nbytes += widthv[i];
        }

        // Uncompressed data is read in place from inp_buffer, and the position skips past it.
        if ( (flags & USE_HUFF) == 0) {
            data = bb.array();
            base = bb.position();
            bb.position(base + nbytes);
        }
        else {
            data = new byte[nbytes];
            base = 0;
            Huff.Decode(bb, data);
        }

        // With references, widthv describes only the unique values, so those values are built in a
        // scratch array and rows are mapped to them afterwards.
        byte[][] pvals = (refs == null ? values
            : new byte[widthv.length][]);
        byte[] val;
        // Suffix bytes start right after the single stored copy of the prefix.
        int dget = base + prefix, wid;

        for (int i = 0; i < widthv.length; ++i) {
            wid = widthv[i] + prefix;
            // Every value gets its own array, with the prefix copied in front of its suffix.
            val = pvals[i] = new byte[wid];
            int b = 0;

            for (;b < prefix; ++b) {
                val[b] = data[b + base];
            }

            for (;b < wid; ++b) {
                val[b] = data[dget++];
            }
        }

        if (refs != null) {
            for (int i = 0; i < refs.length; ++i) {
                // Rows that share a reference receive the same array object, not separate copies.
                values[i] = pvals[refs[i]];
            }
        }

        return bb.position();
    }

    // PREPARE INPUT BUFFER FOR READ

    private static ByteBuffer PrepInpBuffer(byte[] inp_buffer, int offset) {
        ByteBuffer bb = ByteBuffer.wrap(
            inp_buffer, offset, inp_buffer.length - offset);
        // The same absolute positioning and little-endian order as the writer's buffer are used.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb;
    }

    // INPUT HEADER PARSE WORK
    private static byte GetInpHeader(
        ByteBuffer bb,
        ColumnType slickType,
        int rowCount,
        BitSet nulls)
    {
        // With no rows the writer still emitted two header bytes, so they are skipped and nulls is
        // left untouched.
        if (rowCount == 0) {
            // Only the type and flags bytes are present
            bb.get();
            bb.get();
            return HAS_NULLS;
        }

        // Type byte, then flags
        byte flags = bb.get();
        // The type byte is read and then replaced by the flags byte. For strings the flags may
        // carry option bits above the low two.
        flags = bb.get();

        // This is an exact comparison, which holds because the writer never adds option bits to an
        // all-null column.
        if (flags == HAS_NULLS) {
            // All nulls
            nulls.set(0, rowCount);
        }
        else if ( (flags & HAS_MIXED) == HAS_MIXED) {
            SlickUtil.Pair<Integer, Integer> pair =
                SlickUtil.GetVarUnsignedInt(bb.array(), bb.position());
            bb.position(pair.getFirst());
            byte[] wireBits  = new byte[pair.getSecond()];
            bb.get(wireBits, 0, wireBits.length);
            // nulls is replaced rather than merged: it is cleared and then set from the bitmap.
            // Rows beyond the stored bytes stay non-null.
            nulls.clear();
            nulls.or(BitSet_ValueOf(
                wireBits, wireBits.length * 8));
        }
        else {
            // All non-null
            nulls.clear();
        }
        return flags;
    }

    /**
     * Integer decompression tool, returns unsigned data
     *
     * @param  bb            buffer from which to pull compressed data
     * @param  uvalues       unsigned vector to receive decompressed data
     * @param  valCount      how many uncompressed values should result
     */
    private static void GetUnsignedLongVec(
        ByteBuffer bb,
        long[] uvalues,
        int valCount)
    {
        // The length of the width vector decides how many values are read.
        int[] widthv = GetNumVec(bb);
        int wid;

        long bitbuf = 0;
        int bitlen = 0;
        byte[] inpvec = bb.array();
        int inppos = bb.position();

        for (int i = 0; i < widthv.length; ++i) {
            wid = widthv[i];
            if (wid == 0 || wid == 1) {
                // Widths 0 and 1 encode the values 0 and 1 directly
                uvalues[i] = wid;
                continue;
            }

            long ovfl = 0;
            // wid becomes the payload width, and whole bytes are pulled in, low first, until
            // enough bits are held.
            for (--wid; bitlen < wid; bitlen += 8) {
                ovfl = 0xffL & inpvec[inppos++];
                bitbuf |= ovfl << bitlen;
            }

            long hibit = 1L << wid;
            // The implied top bit is restored; for example, payload 01 with width 3 gives 101,
            // which is 5.
            uvalues[i] = (bitbuf & (hibit - 1)) | hibit;
            bitbuf >>>= wid;
            bitlen -= wid;

            // Recover the bits of the last byte that were
            // shifted out of bitbuf
            if (wid > 56) {
                // A byte loaded at a shift above 56 loses its top bits off the end of bitbuf, and
                // ovfl >>> (8 - bitlen) puts them back. For example, bitlen 5 and wid 63 load
                // bytes up to shift 61, leaving 6 bits, and ovfl >>> 2 supplies byte bits 2..7.
                // When nothing was lost, this only sets bits that are already present.
                bitbuf |= (ovfl >>> (8 - bitlen));
            }
        }

        // Only whole bytes are consumed, so the reader ends at the same byte boundary where
        // PutUnsignedLongVec's tail bytes end.
        bb.position(inppos);
        return;
    }

    // Decompression routine for vectors written by PutNumVec

    private static int[] GetNumVec(ByteBuffer bb) {
        byte[] arr = bb.array();
        int pos = bb.position();
        SlickUtil.Pair<Integer, Integer> pair =
            SlickUtil.GetVarUnsignedInt(arr, pos);

        pos = pair.getFirst();

        // Count, then minimum value, then bit width
        int[] values = new int[pair.getSecond()];
        pair = SlickUtil.GetVarUnsignedInt(arr, pos);
        int minval = pair.getSecond();
        bb.position(pair.getFirst());
        // The bit width is a single byte, as PutNumVec writes it.
        int bitwid = bb.get();

        if (bitwid == 0) {
            // All values are minval
            for (int i = 0; i < values.length; ++i) {
                values[i] = minval;
            }
        }
        else {
            long bitbuf = 0;
            int bitlen = 0;
            byte[] getvec = bb.array();
            int getpos = bb.position();
            // The mask has the low bitwid bits set; for example, bitwid 3 gives 7.
            long mask = ~(-1 << bitwid);

            for (int i = 0; i < values.length; ++i) {
                // Whole bytes are pulled in until one value's bits are held, as in
                // GetUnsignedLongVec.
                for (; bitlen < bitwid; bitlen += 8) {
                    bitbuf |= (0xffL & getvec[getpos++]) << bitlen;
                }
                values[i] = minval + (int)(bitbuf & mask);
                bitbuf >>>= bitwid;
                bitlen -= bitwid;
            }
            bb.position(getpos);
        }
        return values;
    }

    /*
     * Packs the set bits little-endian, one bit per row,
     * into a vector just long enough for the highest set bit.
     */

    private static byte[] BitSet_toByteArray(BitSet bits)
    {
        // length() is one past the highest set bit, so an empty set gives an empty array.
        byte[] bytev = new byte[(bits.length() + 7) / 8];

        for (int i = -1; (i = bits.nextSetBit(i + 1)) >= 0; ) {
            bytev[i / 8] |= 1 << (i & 0x7);
        }
        return bytev;
    }

    /*
     * Unpacks bitpos bits from a little-endian
     * byte vector written by BitSet_toByteArray.
     */

    private static BitSet BitSet_ValueOf(byte[] bytev, int bitpos)
    {
        BitSet bits = new BitSet(bitpos);

        // Each byte is walked from its low bit upward, setting the matching row, and the inner
        // loop stops once no higher bits remain.
        for (int i, mask, base = 0; base < bitpos; base += 8) {
            i = 0;
            for (mask = 0xff & bytev[base / 8];
                    mask != 0; mask >>>= 1, ++i) {
                if ( (mask & 1) != 0 ) {
                    bits.set(base + i);
                }
            }
        }
        return bits;
    }

    // Zigzag-maps the negated value to an unsigned one
    private static long DeSign(long num) {
        // Shifts bind tighter than ^, so this is ((-num) >> 63) ^ ((-num) << 1). For example, 1
        // gives 1, -1 gives 2, and 2 gives 3.
        return (-num) >> 63 ^ (-num) << 1;
    }

    // Inverse of DeSign
    private static long EnSign(long num) {
        // For example, 2 gives 1 ^ 0 = 1, negated to -1; and 1 gives 0 ^ -1 = -1, negated to 1.
        return -((num >>> 1) ^ -(num & 1));
    }
}
