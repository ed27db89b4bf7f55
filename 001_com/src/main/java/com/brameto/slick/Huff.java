/*
 * Compresses a span of bytes with a Huffman code whose lengths are capped at 12 bits, and expands
 * it again. Encode counts byte frequencies and merges the two lightest entries of a min-heap (push
 * and pack) into a pairs table. dopair turns that tree into code lengths, and Encode writes a
 * header of present symbols and their lengths before the packed bits. Both sides derive the codes
 * from the lengths with CanonicHuff, so the codes are never stored. Decode stops after data.length
 * symbols, because the stream holds no count.
 */
package com.brameto.slick;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Huffman compression/extraction
 */
public final class Huff {

	/**
	 * compress a byte array using huffman coding. This will fail if the result is not within
	 * 60% the size of the original array.
	 *
	 * @param bb the destination ByteBuffer
	 * @param inp the input byte array to compress
	 * @param inppos the position in inp to start
	 * @param inplen the length to compress
	 * @return true if successful; false if compression failed
	 */
	public static boolean Encode(final ByteBuffer bb, final byte[] inp, int inppos, final int inplen) {
		final int inpend    = inppos + inplen;
		final int startpos  = bb.position();
		// first pass: count the frequency of each byte value
		final int[] freq   = new int[512];
		int minsym, maxsym;
		Arrays.fill(freq, 0, 256, 0);
		for (int i=inppos; i<inpend; ++i)
			freq[inp[i] & 0xff]++;
		// acquire min/max used symbols
		for (minsym=0; freq[minsym]==0;) minsym++;
		for (maxsym=255; freq[maxsym]==0;) maxsym--;
		// A single distinct byte value needs no code. Encode writes a zero mask and the byte
		// itself, and Decode spreads that byte over the whole output.
		if (minsym==maxsym) {
			bb.putInt(0);
			bb.put((byte)minsym);
			return true;
		}
                // second pass: sort as a heap, directly into coding pairs
                final int[]   work      = new int[256];
                int           worksize  = 0;
		final int[][] pairs     = new int[256][2];
		int           pairsize  = 0; 
		// Each loop pass removes the two lightest ids, records them as one pair and pushes node id
		// pairsize+256 with their summed weight. n symbols give n-1 pairs, and the root id is left
		// in work[0].
		for (int i = minsym; i <= maxsym; ++i) if (freq[i] > 0)
			push(work, freq, worksize++, i);
		while (worksize>1) {
			pairs[pairsize][0] = work[0];
			freq [pairsize+256] = freq[work[0]];
			int hole = pack(work, freq, worksize);
			// pack leaves its hole at a leaf. Unless that hole is the last slot, the last entry is
			// moved into it and sifted up, so the heap shrinks by one.
			if (hole < worksize--)
				push(work, freq, hole, work[worksize]);
			pairs[pairsize][1] = work[0];
			freq[pairsize+256] += freq[work[0]];
			hole = pack(work, freq, worksize);
			push(work, freq, hole, pairsize++ + 256);
		}
		// final pass, create byte code lengths, and output bytecode
		final int [] codelen = new int[256];
		Arrays.fill(codelen, 0);
		dopair(pairs, work[0] - 256, 1, codelen);
		final BitSet inUse = new BitSet();
		int    maxlen = 0;
		for (int i = minsym; i <= maxsym; ++i)
			if (codelen[i]>0) {
				inUse.set(i);
				if (maxlen < codelen[i])
					maxlen = codelen[i];
			}
		// Both failure exits come before the first write, so bb is unchanged whenever false is
		// returned.
		if ( maxlen > 12 )
			return false;
		int totbits = 0;
		for (int i = minsym; i <= maxsym; ++i)
			totbits += freq[i]*codelen[i];
		if ((totbits+7)/8 + 4 + inUse.size() + inUse.cardinality() > inplen*60/100)
			return false;
		final byte[] xmap  = BitSet_toByteArray(inUse);
		int xmask = 0;
		// Bit g of xmask marks that byte group g holds a symbol. For example, with symbols 65 and
		// 66 present, xmask is 1<<8 and the single group byte is 0x06.
		for (int i = minsym/8; i <= maxsym/8; ++i)
			if (xmap[i] != 0)
				xmask |= 1<<i;
		bb.putInt(xmask);
		for (int i = minsym/8; i <= maxsym/8; ++i)
			if (xmap[i] != 0)
				bb.put(xmap[i]);
		for (int i=minsym; i<=maxsym; ++i)
			if (codelen[i]>0)
				bb.put((byte)codelen[i]);
		// done with header, now for the actual data
		final int[] codeval = new int[256];
		CanonicHuff(codelen, codeval, minsym, maxsym, maxlen);;
		long bitbuf = 0;
		int  bitlen = 0;
		int  tmplen = 0;
		final long[] tmpvec = new long[256];
		for (; inppos < inpend; ++inppos) {
			final int  wid = codelen[inp[inppos] & 0xff];
			final long sym = codeval[inp[inppos] & 0xff];
			// Codes fill the accumulator from the low end. If bitlen is 60 and a 6-bit code
			// arrives, the full word is stored, bitlen becomes 2, and the code's top 2 bits seed
			// the next word.
			bitbuf |= (sym) << bitlen;
			bitlen += wid;
			if (bitlen >= 64){
				if (tmplen == tmpvec.length) {
					// asLongBuffer writes in bb's byte order but does not move bb's position, so
					// the position is advanced by 8 bytes per word by hand.
					bb.asLongBuffer().put(tmpvec);
					bb.position(bb.position() + tmpvec.length*8);
					tmplen=0;
				}
				tmpvec[tmplen++] = bitbuf;	// target the tmpvec buffer
				bitlen-=64;			// remove one 64 bit block
				bitbuf = sym>>>(wid-bitlen);	// seed new buffer with remainder
				
			}
		}
		//write any remaining bitbuf generated above
		if (tmplen > 0) {
			bb.asLongBuffer().put(tmpvec, 0, tmplen);
			bb.position(bb.position() + tmplen*8);
		}
		while (bitlen>0) {
			bb.put((byte)bitbuf);
			bitlen -= 8;
			bitbuf >>>= 8;
		}

		return true;
	}

	private static void push(final int[] heap, final int[] freq, int hole, final int sym) {
		int parent;
		while ( hole > 0 &&
				freq[heap[parent=(hole-1)/2]] >= freq[sym]) {
			heap[hole] = heap[parent];
			hole = parent;
		}
		heap[hole] = sym;
	}

	private static int pack(final int[] heap, final int[] freq, final int heapcount) {
		int hole = 0;
		int next;
		while ((next = hole*2+1) < heapcount) {
			if (next+1 < heapcount && freq[heap[next+1]] <= freq[heap[next]])
				next++;
			heap[hole] = heap[next];
			hole = next;
		} 
		return hole;
	} 

	private static void dopair(final int[][] pairs, final int node, int len, final int[] codelen) {
		if (pairs[node][0]< 256)
			codelen[pairs[node][0]] = len  ;
		else
			dopair(pairs, pairs[node][0]-256, len+1, codelen);
		if (pairs[node][1]<256)
			codelen[pairs[node][1]] = len  ;
		else
			dopair(pairs, pairs[node][1]-256, len+1, codelen);
	}

	/**
	 * Uncompress source ByteBuffer into the destination byte array
	 * @param bb source with (or without) length prefixed compressed value
	 * @param data uncompressed value
	 */
	public static void Decode(final ByteBuffer bb, final byte[] data) {
		int i, j, b;
		BitSet encoded;
		int xmask = bb.getInt();
		if (xmask==0) {
			Arrays.fill(data, bb.get());
			return;
		}
		// not a none/single value, proceed to Huff
		encoded = new BitSet(256);
		// Mask bits are read from the low end. Each set bit means one group byte follows, and that
		// byte's set bits mark which of symbols i..i+7 are present.
		for (i=0; xmask!=0; i+=8, xmask>>>=1) {
			if ((xmask & 1)!=0)
				for (j=0, b=0xff & bb.get(); b!=0; ++j, b>>>=1)
					if ((b & 1)==1)
						encoded.set(i+j);
		}
		final int pairsize=encoded.cardinality();
		if (pairsize == 0)
			throw new IllegalArgumentException("Huffman header has no symbols");
		// encoded header contains the code length for each symbol
		int minsym, maxsym, maxlen;
		minsym = encoded.nextSetBit(0);
		maxlen = 0;
		maxsym = -1;
		final int[] codelen = new int[256];
		for (i=0; i<pairsize; ++i) {
			maxsym = encoded.nextSetBit(maxsym+1);
			codelen[maxsym] = bb.get()& 0xFF; // java treats value as signed, needs promotion to get unsigned 
			if (codelen[maxsym] < 1 || codelen[maxsym] > 12)
				throw new IllegalArgumentException("Huffman code length out of range: " + codelen[maxsym]);
			if (maxlen<codelen[maxsym])
				maxlen=codelen[maxsym];
		}
		// header is decoded, we can prepare the decoding array
		final int[] codeval = new int[256];
		CanonicHuff(codelen, codeval, minsym, maxsym, maxlen);
		// The table is indexed by the next maxlen input bits. Each code fills every slot whose low
		// codelen bits equal it; for example, a 1-bit code 0 with maxlen 2 fills slots 0 and 2.
		final int[]  decoder = new int[1<<maxlen];
		for (int sym = minsym; sym <= maxsym; ++sym)
			if (0 < codelen[sym])
				for (i  = codeval[sym]; i < (1<<maxlen); i+=(1<<codelen[sym]))
					decoder[i] = sym;
		// and finaly, do the decoding for every item
		long bitbuf   = 0;
		int  bitlen   = 0;
		final long mask     = (1L<<maxlen)-1;
		for (i = 0; ;) {
			final int len;
			final int sym;
			// A byte is pulled in whenever fewer bits are buffered than the length of the code
			// that the low bits select. Only when enough bits are buffered is a symbol emitted and
			// its bits dropped.
			if (bitlen<=0 || bitlen < (len=codelen[sym=decoder[(int)(bitbuf & mask)]])) {
				bitbuf |= (bb.get() & 0xFFL) << bitlen;
				bitlen += 8;
			}
			else {
				data[i] = (byte)sym;
				bitbuf >>>= len;
				bitlen   -= len;
				if (++i==data.length)
					return;
			}
		}
	}

	// converts the code lengths into canonical huffman code values
	private static void CanonicHuff(
        final int[]   codelen,
        final int[]   codeval,
        final int     minsym,
        final int     maxsym,
        final int     maxlen
    ) {
		int j;
		final int[] coded = new int[256];
		int nvals=0;
		for (j=minsym; j<=maxsym; ++j)
			if (codelen[j]>0)
				coded[nvals++] = j + codelen[j]*256;
		Arrays.sort(coded,0,nvals);
		int symval, symlen;
		for (int c=0, incr, code=0;;) {
			symval	   = coded[c] & 255; 
			symlen     = coded[c] >>> 8;
			codeval[symval] = code;
			c++;
			if (c==nvals)
				return;
			// The next code is the current one plus one, with its symlen bits read in reverse to
			// match the low-first output. For example, lengths 1,2,2 for A,B,C give codes 0,1,3.
			for (incr=1<<(symlen-1); ((code^=incr) & incr)==0 && incr!=0; incr>>>=1)
				;
		}
	};

	// one byte per 8 bits of the bitset's size; each byte holds the set bits of its group
	private static byte[] BitSet_toByteArray(final BitSet bits) {
		final byte[] bytev = new byte[(bits.size()+7)/8];
		int i = -1;
		while ((i = bits.nextSetBit(i+1)) >= 0)
			bytev[i/8] |= (byte)(1<<(i & 7));
		return bytev;
	}

}
