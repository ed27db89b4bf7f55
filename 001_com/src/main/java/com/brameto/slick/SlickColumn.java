/*
 * Declares the contract for packing one column of values into bytes and back. Each integer width,
 * float, double and byte-array column has its own compress and decompress overload. Every overload
 * takes a byte array with a start position, a typed array with a start position and a BitSet of
 * null rows, and returns a size. ColumnType gives each element kind a one-byte id and a width in
 * bytes, and getTypeById maps a stored id back to its constant.
 */
package com.brameto.slick;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation for Slick Column handling. This handles the compression and decompression
 * of columnar data, which can be an array of raw bytes, primitive java types or an array of byte
 * arrays.
 */
public interface SlickColumn {

	/**
	 * Compress the input data to the output buffer.
	 *
	 * @param dst
	 *            the destination buffer to compress to.
	 * @param dstpos
	 *            the start position in dst to compress to.
	 * @param src
	 *            the source buffer to compress.
	 * @param srcpos
	 *            the start position in src to compress from.
	 * @param nulls
	 *            the bit set indicating whether an index is a null.
	 * @return the size of the compressed data.
	 */
	int compress(byte[] dst, final int dstpos, final byte[] src, final int srcpos, final BitSet nulls);

	int compress(byte[] dst, final int dstpos, final short[] src, final int srcpos, final BitSet nulls);

	int compress(byte[] dst, final int dstpos, final int[] src, final int srcpos, final BitSet nulls);

	int compress(byte[] dst, final int dstpos, final long[] src, final int srcpos, final BitSet nulls);

	/**
	 * The Unsigned forms take the same array types as the signed ones, so signedness is chosen by
	 * which method is called, not by the Java array type.
	 */
	int compressUnsigned(byte[] dst, final int dstpos, final byte[] src, final int srcpos, final BitSet nulls);

	int compressUnsigned(byte[] dst, final int dstpos, final short[] src, final int srcpos, final BitSet nulls);

	int compressUnsigned(byte[] dst, final int dstpos, final int[] src, final int srcpos, final BitSet nulls);

	int compressUnsigned(byte[] dst, final int dstpos, final long[] src, final int srcpos, final BitSet nulls);

	int compress(byte[] dst, final int dstpos, final float[] src, final int srcpos, final BitSet nulls);

	int compress(byte[] dst, final int dstpos, final double[] src, final int srcpos, final BitSet nulls);

	/**
	 * Variable-length values arrive as an array of byte arrays rather than as one flat primitive
	 * array.
	 */
	int compress(byte[] dst, final int dstpos, final byte[][] src, final int srcpos, final BitSet nulls);

	/**
	 * Decompress the input data to the output buffer.
	 *
	 * @param dst
	 *            the destination buffer to decompress to.
	 * @param dstpos
	 *            the start position in dst to decompress to.
	 * @param src
	 *            the source buffer to decompress.
	 * @param srcpos
	 *            the start position in src to decompress from.
	 * @param nulls
	 *            the bit set indicating whether an index is a null.
	 * @return the size of uncompressed data.
	 */
	int decompress(byte[] dst, final int dstpos, final byte[] src, final int srcpos, final BitSet nulls);

	int decompress(byte[] dst, final int dstpos, final short[] src, final int srcpos, final BitSet nulls);

	int decompress(byte[] dst, final int dstpos, final int[] src, final int srcpos, final BitSet nulls);

	int decompress(byte[] dst, final int dstpos, final long[] src, final int srcpos, final BitSet nulls);

	int decompressUnsigned(byte[] dst, final int dstpos, final byte[] src, final int srcpos, final BitSet nulls);

	int decompressUnsigned(byte[] dst, final int dstpos, final short[] src, final int srcpos, final BitSet nulls);

	int decompressUnsigned(byte[] dst, final int dstpos, final int[] src, final int srcpos, final BitSet nulls);

	int decompressUnsigned(byte[] dst, final int dstpos, final long[] src, final int srcpos, final BitSet nulls);

	int decompress(byte[] dst, final int dstpos, final float[] src, final int srcpos, final BitSet nulls);

	int decompress(byte[] dst, final int dstpos, final double[] src, final int srcpos, final BitSet nulls);

	int decompress(byte[] dst, final int dstpos, final byte[][] src, final int srcpos, final BitSet nulls);

	/**
	 * Each constant carries a type id and a width in bytes. SlickUtil.Presize multiplies that
	 * width by the row count.
	 */
	public enum ColumnType {
		I08(1,1), // signed 8bit
		I16(2,2), // signed 16bit
		I32(3,4), // signed 32bit
		I64(4,8), // signed 64bit
		DBL(5,8), // double (64bit)
		U08(6,1), // unsigned 8bit
		U16(7,2), // unsigned 16bit
		U32(8,4), // unsigned 32bit
		U64(9,8), // unsigned 64bit
		FLT(10,4), // float (32bit)
		/**
		 * ETC has id 0 and width -1, and it is the one constant without a fixed width.
		 */
		ETC(00,-1);

		//map of id's to functional groups; for deserialization
		private static final Map<Byte, ColumnType> s_idToType = createIdToTypeMap();
		private static Map<Byte, ColumnType> createIdToTypeMap() {
			Map<Byte, ColumnType> m = new HashMap<Byte, ColumnType>();
			for (ColumnType t : ColumnType.values())
				m.put(t.getTypeId(), t);
			return m;
		}

		/**
		 * Ids and widths are stored as bytes, and every value given fits in a signed byte.
		 */
		ColumnType(final int typeId, final int typeWidth) {
			this.m_typeId = (byte)typeId;
			this.m_typeWidth = (byte)typeWidth;
		}

		byte getTypeId() { return this.m_typeId; }
		byte getTypeWidth() { return this.m_typeWidth; }

		/**
		 * An id with no matching constant returns null, as HashMap.get does for a missing key.
		 */
		public static ColumnType getTypeById(byte typeId) {
			return s_idToType.get(typeId);
		}

		private final byte m_typeId;
		private final byte m_typeWidth;
	}

}
