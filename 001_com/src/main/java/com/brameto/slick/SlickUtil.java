/*
 * Helpers around SlickColumn: a factory for column instances, buffer size estimates for
 * fixed-width and byte-array columns, and a variable-length unsigned int encoding. The encoding
 * writes 7 bits per byte, most significant group first, and uses the low bit of each byte as an
 * end marker. GetVarUnsignedInt reads a value back and returns the next position together with the
 * value.
 */
package com.brameto.slick;

import java.util.BitSet;

/**
 * Slick utility class. Offers methods for creating slick column instances,
 * as well as the static VarInt methods. 
 */
public class SlickUtil {
	
	public static final SlickColumn createSlickColumn(final SlickColumn.ColumnType coltype) {
		return new SlickColumnImpl();
	}

	/**
	 * Presize the buffer
	 *
	 * @param coltype
	 *            the column type.
	 * @param rowCount
	 *            the amount of rows in the column.
	 * @param nulls
	 *            the bitset that represents whether a column value is null.
	 * @return the appropiate size to presize the slick column buffer with.
	 */
	public static final int Presize(SlickColumn.ColumnType coltype, int rowCount, BitSet nulls){
		// The size is a fixed 9 bytes, plus (rowCount+7)/8 bytes when any row is null, plus the
		// type width for every row. For example, I32 with 10 rows and one null gives 9+2+40 = 51.
		return 9 + (nulls.isEmpty()? 0: ((rowCount+7) / 8)) + rowCount * coltype.getTypeWidth();
	}

	/**
	 * Presize the buffer for a column of byte arrays
	 *
	 * @param data
	 *            the non-null column values.
	 * @param rowCount
	 *            the amount of rows in the column.
	 * @param nulls
	 *            the bitset that represents whether a column value is null.
	 * @return the appropiate size to presize the slick column buffer with.
	 */
	public static final int Presize(byte[][] data, int rowCount, BitSet nulls){
		int tot = 9 + (nulls.isEmpty()? 0: ((rowCount+7) / 8));
		int maxwid = 0;
		final int valCount = rowCount - nulls.cardinality();
		// Only the first rowCount minus null-count entries of data are read.
		for (int i=0; i<valCount; ++i) {
			final int wid = data[i].length;
			tot += wid;
			if (maxwid < wid)
				maxwid = wid;
		}
		return tot + 3 + 1 + (maxwid*rowCount+7) / 8;
	}

	/**
	 * Puts an int into a buffer as a VarInt
	 *
	 * @param buf
	 *            the buffer to put the VarInt in.
	 * @param start
	 *            the position in buf where the int should be put.
	 * @param num
	 *            the int that should be put in the buffer as a VarInt.
	 * @return the endposition in buf.
	 */
	public static int PutVarUnsignedInt(final byte[] buf, int start, int num) {
		if (num==0||num==1){	// special case for 001, 010 leading bits: putvar(0) would become 001 instead of 010 with a simple shift there
			buf[start++]=(byte)num;
			return start;
		}
		// For example, 300 needs 9 bits, so it takes two bytes. They are written as 4 and 89, and
		// the increment below sets the last byte's low bit.
		int numByte = (32-Integer.numberOfLeadingZeros(num)+6)/7;
		int lastByte= start+numByte-1; 
		for (int i=lastByte;i>=start;--i){
		 	buf[i]=(byte)((num & 127) << 1);
			num>>>=7;
		} 
		buf[lastByte]++;
		return lastByte+1; 
	}
	
	public static class Pair<K,V> {
		K m_first;
		V m_second;
		public Pair(K first, V second) {
			m_first = first;
			m_second=second;
		}
		public K getFirst() {
			return m_first;
		}
		public V getSecond() {
			return m_second;
		}
	}

	/**
	 * Reverse of PutVarUnsignedInt(). Retrieves a VarInt from a buffer.
	 *
	 * @param buf
	 *            the buffer to get a VarInt out of.
	 * @param start
	 *            the position in buf where the retrieval of the VarInt should start.
	 * @return a pair which has the start position of the rest of the data in buf (.getFirst()),
	 *         and the VarInt (.getSecond()).
	 */
	public static final Pair<Integer, Integer> GetVarUnsignedInt(final byte[] buf, int start){
		long num = (buf[start++]&0xFF);
		if (num==0||num==1) 
			return new Pair<Integer, Integer>(start,(int)num);
		// Bytes are folded in while the low bit stays clear. The long accumulator can hold a
		// five-byte encoding before the final shift drops the marker bit.
		while ((num&1)==0)
			num = (num<<7)|(buf[start++]&0xFF);
		return new Pair<Integer, Integer>(start,(int)(num>>>1));
	}
}
