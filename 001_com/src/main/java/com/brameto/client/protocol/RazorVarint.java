package com.brameto.client.protocol;

import java.nio.ByteBuffer;

/**
 * Variable-length encoding of integers, with the sign folded into the lowest bit.
 */
public class RazorVarint {
	public static long DeSign(long num) {
		// Negates before folding, so 0 encodes as 0, -1 as 1 and 1 as 2.
		return ((-num) >> 63) ^ ((-num) << 1);
	}

	public static int DeSign(int num) {
		return ((-num) >> 31) ^ ((-num) << 1);
	}

	public static long EnSign(long num) {
		// Inverse of DeSign, including its negation: 2 decodes to 1 and 1 to -1.
		return -((num >>> 1) ^ -(num & 1));
	}

	public static int EnSign(int num) {
		return -((num >>> 1) ^ -(num & 1));
	}

	public static void PutVarLong(ByteBuffer bb, long num) {
		// Fold the sign into the lowest bit before writing.
		PutVarUns(bb,DeSign(num));
	}

	public static void PutVarInt(ByteBuffer bb, int num) {
		// Fold the sign into the lowest bit before writing.
		PutVarUns(bb,DeSign(num));
	}

	public static long GetVarLong(ByteBuffer bb) {
		return EnSign(GetVarUnsLong(bb));
	}

	public static int GetVarInt(ByteBuffer bb) {
		return EnSign(GetVarUnsInt(bb));
	}

	public static void PutVarUns(ByteBuffer bb, long num) {
		// Values 0 and 1 fit a single byte whose low bit already acts as the terminator.
		if ((num & ~1) == 0) {
			bb.put((byte)num);
			return;
		}
		// Go from MSB (beginning) to LSB (end)
		if ((num & 0x8000000000000000L) != 0) {
			// Bit 63 needs its own leading byte, because nine 7-bit groups hold only 63 bits.
			bb.put((byte)2);
		}
		if ((num & ~0xffffffffffffffL) != 0) { // >= 56
			bb.put((byte)((num >>> 56) << 1)); // 7 bits then a 0
		}
		if ((num & ~0x1ffffffffffffL) != 0) { // >= 49
			bb.put((byte)((num >>> 49) << 1)); // 7 bits then a 0
		}
		if ((num & ~0x3ffffffffffL) != 0) { // >= 42
			bb.put((byte)((num >>> 42) << 1)); // 7 bits then a 0
		}
		if ((num & ~0x7ffffffffL) != 0) { // >= 35
			bb.put((byte)((num >>> 35) << 1)); // 7 bits then a 0
		}
		if ((num & ~0xfffffffL) != 0) { // >= 28
			bb.put((byte)((num >>> 28) << 1)); // 7 bits then a 0
		}
		if ((num & ~0x1fffffL) != 0) { // >= 21
			bb.put((byte)((num >>> 21) << 1)); // 7 bits then a 0
		}
		if ((num & ~0x3fffL) != 0) { // >= 14
			bb.put((byte)((num >>> 14) << 1)); // 7 bits then a 0
		}
		if ((num & ~0x7fL) != 0) { // >= 7
			bb.put((byte)((num >>> 7) << 1)); // 7 bits then a 0
		}
		// Low bit 1 marks the last byte; e.g. 300 is written as 0x04 then 0x59.
		bb.put((byte)((num << 1) | 0x1)); // Terminate with least significant bits

	}

	public static void PutVarUns(ByteBuffer bb, int num) {
		if ((num & ~1) == 0) {
			bb.put((byte)num);
			return;
		}
		// Go from MSB (beginning) to LSB (end)
		if ((num & 0xf0000000) != 0) {
			// Only four payload bits remain above bit 28.
			bb.put((byte)((num >>> 28) << 1)); // 4 bits then a 0
		}
		if ((num & 0xffe00000) != 0) { // >= 21
			bb.put((byte)((num >>> 21) << 1)); // 7 bits then a 0
		}
		if ((num & 0xffffc000) != 0) { // >= 14
			bb.put((byte)((num >>> 14) << 1)); // 7 bits then a 0
		}
		if ((num & 0xffffff80) != 0) { // >= 7
			bb.put((byte)((num >>> 7) << 1)); // 7 bits then a 0
		}
		bb.put((byte)((num << 1) | 0x1)); // Terminate with least significant bits
	}

	public static long GetVarUnsLong(ByteBuffer bb) {

		long num;
		long orBit = 0;
		// A single byte of 0 or 1 is the whole value, matching the shortcut in PutVarUns.
		num = bb.get() & 0xFF;
		if ( num == 0 || num == 1) {
			return num;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			// The top bit has been shifted out; put it back in the highest bit
			orBit = 0x8000000000000000L;
			num |= bb.get() & 0xFF;
		}
		// Drops the terminator bit; e.g. 0x04 0x59 gives 0x259, shifted to 300.
		num = num >>> 1; //We are done, drop the least significant bit, which would just be the terminator
		return num | orBit;
	}

	public static int GetVarUnsInt(ByteBuffer bb) {

		long num;
		num = bb.get() & 0xFF;
		if ( num == 0 || num == 1) {
			return (int)num;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		// At most five bytes are read, matching the int writer's longest form.
		if ( (num & 1) == 0) {
			num = num << 7;
			num |= bb.get() & 0xFF;
		}
		//We will always have a terminator in 32 bits.
		num = num >>> 1; //We are done, drop the least significant bit, which will always be the terminator
		return (int)num;
	}
}
