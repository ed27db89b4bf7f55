package com.brameto.client.protocol;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A byte buffer that auto-expands as data is written to it. 
 */
public class ResizableByteBuffer
{
    /**
     * Creates the buffer with a default initial size.
     */
    public ResizableByteBuffer()
    {
        this(DEFAULT_INIT_SIZE);
    }

    /**
     * Creates the buffer with the specified initial size.
     * 
     * @param size The initial size of the buffer.
     */
    public ResizableByteBuffer(int size)
    {
        m_buffer = ByteBuffer.allocate(size);
        // Every multi-byte value written or read by this class is little-endian.
        m_buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Create the buffer using the given byte[] as the initial data. Does NOT make a copy of the 
     * byte[].
     * 
     * @param bytes The initial data.
     */
    public ResizableByteBuffer(byte[] bytes)
    {
        // The array is shared, not copied. Position starts at 0 and the limit at the array length,
        // so the contents are ready to read.
        m_buffer = ByteBuffer.wrap(bytes);
        m_buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Wraps an existing array-backed buffer as is, without changing its byte order.
     * 
     * @param buff The buffer to wrap.
     */
    public ResizableByteBuffer(ByteBuffer buff) throws ErrorException
    {
        // Only array-backed buffers are accepted. Anything else raises an internal-error
        // exception.
        if (!buff.hasArray())
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name());
        }

        // Byte order is left as the caller set it, which may be big-endian; it becomes
        // little-endian only once allow() has to grow the buffer.
        m_buffer = buff;
    }

    /**
     * Ensure that the buffer can hold "amount" extra bytes, resizing it as necessary to hold that
     * much data.
     * 
     * @param amount The amount that must be allowed.
     */
    public void allow(int amount)
    {
        assert amount >= 0;

        // Make sure if the previous operation was get() that we have space for put() operations.
        int neededAmount = amount + m_buffer.position();
        // When the limit sits below capacity (after flip() or a limit() call), raise it toward
        // position + amount so put calls have room. It is never raised past capacity, and a limit
        // already above the needed amount is lowered to it.
        if (m_buffer.capacity() > m_buffer.limit())
        {
            m_buffer.limit(Math.min(neededAmount, m_buffer.capacity()));
        }

        // If the buffer cannot hold the requested amount, create a larger one and swap it in.
        if (m_buffer.remaining() < amount)
        {
            // Create a buffer that is at least as large as the requested amount, with a little 
            // extra to avoid excess resizing.
            int newAmount = ((m_buffer.capacity() * 3) / 2) + 1;

            // Growth is at least half the old capacity plus one, so repeated small writes resize
            // rarely. A zero-capacity buffer still grows to 1, and a large request is met exactly.
            // Example: capacity 128, position 120, amount 20 gives 193, which exceeds 140, so 193
            // is used.
            if (newAmount < neededAmount)
            {
                newAmount = neededAmount;
            }

            // The new buffer is always heap-backed and little-endian, even when the old one was
            // wrapped with another byte order, so the order can change after the first resize.
            ByteBuffer newbb = ByteBuffer.allocate(newAmount);
            newbb.order(ByteOrder.LITTLE_ENDIAN);

            // Flip the old buffer to put it into get mode so it can be put into the new buffer.
            m_buffer.flip();
            // After this copy the new buffer's position equals the old position, so writes carry
            // on where they stopped.
            newbb.put(m_buffer);

            // Swap the new buffer in for the old one.
            m_buffer = newbb;
        }
    }

    /**
     * Shortcut for convenience.
     */
    public final ResizableByteBuffer flip()
    {
        m_buffer.flip();
        return this;
    }
    
    /**
     * Get the m_buffer that this is based off of.
     */
    public ByteBuffer getBuffer()
    {
        return m_buffer;
    }
    
    /**
     * Get a byte.
     */
    public byte getByte()
    {
        return m_buffer.get();
    }

    /**
     * Get a double.
     */
    public double getDouble()
    {
        return m_buffer.getDouble();
    }

    /**
     * Get a float.
     */
    public float getFloat()
    {
        return m_buffer.getFloat();
    }

    /**
     * Get a boolean.
     */
    public boolean getBoolean()
    {
        return m_buffer.get() != 0;
    }

    /**
     * Get a signed 8-bit int.
     */
    public byte getSInt8()
    {
        return m_buffer.get();
    }

    /**
     * Get an unsigned 8-bit int.
     */
    public short getUInt8()
    {
        return NumberUtils.byteToUInt8(m_buffer.get());
    }

    /**
     * Get a signed 16-bit int.
     */
    public short getSInt16()
    {
        return m_buffer.getShort();
    }

    /**
     * Get an unsigned 16-bit int.
     */
    public int getUInt16()
    {
        return NumberUtils.shortToUInt16(m_buffer.getShort());
    }

    /**
     * Get a signed 32-bit int.
     */
    public int getSInt32()
    {
        return m_buffer.getInt();
    }

    /**
     * Get an unsigned 32-bit int.
     */
    public long getUInt32()
    {
        return NumberUtils.intToUInt32(m_buffer.getInt());
    }

    /**
     * Gets a signed 64-bit int.
     */
    public long getSInt64()
    {
        return m_buffer.getLong();
    }
    
    /**
     * Gets an unsigned 64-bit int and stores as a big integer.
     */
    public BigInteger getUInt64AsBigInteger()
    {
        return NumberUtils.longToUInt64(m_buffer.getLong());
    }
    
    /**
     * Gets an unsigned 64-bit int and stores as long. This int is quite possibly very large and 
     * it can be represented only as a negative signed long. You will get a negative number from this
     * function in that case. 
     */
    public long getUInt64()
    {
        return m_buffer.getLong();
    }
    
    /**
     * Get a variable-length boolean.
     */
    public boolean getVarBoolean()
    {
        int result = RazorVarint.GetVarInt(m_buffer);

        // A varint boolean must decode to exactly 0 or 1; with assertions off, any nonzero value
        // reads as true.
        assert result == 1 || result == 0;

        return result != 0;
    }
    
    /**
     * Get a variable-length signed 8-bit int.
     */
    public byte getVarSInt8()
    {
        // The decoded int is narrowed to a byte, so out-of-range values wrap silently. The same
        // applies to the other narrowing varint reads.
        return (byte)RazorVarint.GetVarInt(m_buffer);
    }
    
    /**
     * Get a variable-length unsigned 8-bit int.
     */
    public short getVarUInt8()
    {
        return (short)RazorVarint.GetVarUnsInt(m_buffer);
    }
    
    /**
     * Get a variable-length signed 16-bit int.
     */
    public short getVarSInt16()
    {
        int result = RazorVarint.GetVarInt(m_buffer);
        return (short)result;
    }
    
    /**
     * Get a variable-length unsigned 16-bit int.
     */
    public int getVarUInt16()
    {
        return RazorVarint.GetVarUnsInt(m_buffer);
    }

    /**
     * Get a variable-length signed 32-bit int.
     */
    public int getVarSInt32()
    {
        return RazorVarint.GetVarInt(m_buffer);
    }

    /**
     * Get a variable-length unsigned 32-bit int.
     */
    public long getVarUInt32()
    {
        // The varint is decoded as an int and then widened, so the result lies in 0..2^32-1.
        return NumberUtils.intToUInt32(RazorVarint.GetVarUnsInt(m_buffer));
    }

    /**
     * Get a variable-length signed 64-bit int.
     */
    public long getVarSInt64()
    {
        return RazorVarint.GetVarLong(m_buffer);
    }

    /**
     * Get a variable-length unsigned 64-bit int.
     */
    public long getVarUInt64()
    {
        return RazorVarint.GetVarUnsLong(m_buffer);
    }

    /**
     * Read toFill.length bytes from the buffer and store them into toFill.
     * 
     * @param toFill Where to put the data read from the buffer.
     */
    public void get(byte[] toFill)
    {
        m_buffer.get(toFill);
    }

    /**
     * Gets the position.
     */
    public int position()
    {
        return m_buffer.position();
    }

    /**
     * Sets the position.
     */
    public void position(int pos)
    {
        m_buffer.position(pos);
    }

    /**
     * Gets the limit.
     */
    public int limit()
    {
        return m_buffer.limit();
    }

    /**
     * Sets the limit.
     */
    public void limit(int limit)
    {
        m_buffer.limit(limit);
    }

    /**
     * Gets the number of remaining bytes.
     */
    public int remaining()
    {
        return m_buffer.remaining();
    }

    /**
     * Puts a double.
     */
    public ResizableByteBuffer putDouble(double d)
    {
        allow(8);
        m_buffer.putDouble(d);
        return this;
    }

    /**
     * Puts a float.
     */
    public ResizableByteBuffer putFloat(float f)
    {
        allow(4);
        m_buffer.putFloat(f);
        return this;
    }

    /**
     * Puts a boolean.
     */
    public ResizableByteBuffer putBoolean(boolean b)
    {
        allow(1);
        m_buffer.put((byte)(b ? 1 : 0));
        return this;
    }
    
    /**
     * Add a byte.
     */
    public ResizableByteBuffer putByte(byte toPut)
    {
        allow(1);
        m_buffer.put(toPut);
        return this;
    }

    /**
     * Puts a signed 8-bit int.
     */
    public ResizableByteBuffer putSInt8(byte data)
    {
        allow(1);
        m_buffer.put(data);
        return this;
    }
    
    /**
     * Puts an unsigned 8-bit int.
     */
    public ResizableByteBuffer putUInt8(short data)
    {
        allow(1);
        m_buffer.put(NumberUtils.uInt8ToByte(data));
        return this;
    }
    
    /**
     * Puts a signed 16-bit int.
     */
    public ResizableByteBuffer putSInt16(short data)
    {
        allow(2);
        m_buffer.putShort(data);
        return this;
    }

    /**
     * Puts an unsigned 16-bit int.
     */
    public ResizableByteBuffer putUInt16(int data)
    {
        allow(2);
        m_buffer.putShort(NumberUtils.uInt16ToShort(data));
        return this;
    }

    /**
     * Puts a signed 32-bit int.
     */
    public ResizableByteBuffer putSInt32(int data)
    {
        allow(4);
        m_buffer.putInt(data);
        return this;
    }

    /**
     * Puts an unsigned 32-bit int.
     */
    public ResizableByteBuffer putUInt32(long data)
    {
        allow(4);
        m_buffer.putInt(NumberUtils.uInt32ToInt(data));
        return this;
    }

    /**
     * Puts a signed 64-bit int.
     */
    public ResizableByteBuffer putSInt64(long data)
    {
        allow(8);
        m_buffer.putLong(data);
        return this;
    }
    
    /**
     * Puts an unsigned 64-bit int where the value is provided as a BigInteger
     */
    public ResizableByteBuffer putUInt64FromBigInteger(BigInteger data)
    {
        allow(8);
        m_buffer.putLong(NumberUtils.uInt64ToLong(data));
        return this;
    }

    /**
     * Puts an unsigned 64-bit int where the caller has decided on the meaning of negative
     * and very large positive longs.
     */
    public ResizableByteBuffer putUInt64(long data)
    {
        allow(8);
        m_buffer.putLong(data);
        return this;
    }

    /**
     * Adds a variable-length boolean.
     */
    public ResizableByteBuffer putVarBoolean(boolean toPut)
    {
        allow(2);
        RazorVarint.PutVarInt(m_buffer, toPut ? 1 : 0);
        return this;
    }

    /**
     * Adds a variable-length signed 8-bit int.
     */
    public ResizableByteBuffer putVarSInt8(byte toPut)
    {
        allow(2);
        RazorVarint.PutVarInt(m_buffer, toPut);
        return this;
    }
    
    /**
     * Adds a variable-length unsigned 8-bit int.
     */
    public ResizableByteBuffer putVarUInt8(short toPut)
    {
        allow(2);
        RazorVarint.PutVarUns(m_buffer, toPut);
        return this;
    }
    
    /**
     * Adds a variable-length signed 16-bit int.
     */
    public ResizableByteBuffer putVarSInt16(short toPut)
    {
        allow(3);
        RazorVarint.PutVarInt(m_buffer, toPut);
        return this;
    }

    /**
     * Adds a variable-length unsigned 16-bit int.
     */
    public ResizableByteBuffer putVarUInt16(int toPut)
    {
        allow(3);
        RazorVarint.PutVarUns(m_buffer, toPut);
        return this;
    }
    
    /**
     * Adds a variable-length signed 32-bit int.
     */
    public ResizableByteBuffer putVarSInt32(int toPut)
    {
        allow(5);
        RazorVarint.PutVarInt(m_buffer, toPut);
        return this;
    }

    /**
     * Adds a variable-length unsigned 32-bit int.
     */
    public ResizableByteBuffer putVarUInt32(long toPut)
    {
        allow(5);
        RazorVarint.PutVarUns(m_buffer, toPut);
        return this;
    }
    
    /**
     * Adds a variable-length signed 64-bit int.
     */
    public ResizableByteBuffer putVarSInt64(long toPut)
    {
        allow(10);
        RazorVarint.PutVarLong(m_buffer, toPut);
        return this;
    }
    
    /**
     * Adds a variable-length unsigned 64-bit int.
     */
    public ResizableByteBuffer putVarUInt64(long toPut)
    {
        allow(10);
        RazorVarint.PutVarUns(m_buffer, toPut);
        return this;
    }
    
    /**
     * Add a byte[] to the buffer.
     */
    public ResizableByteBuffer put(byte[] toPut)
    {
        // A null array throws NullPointerException before anything is reserved.
        allow(toPut.length);
        m_buffer.put(toPut);
        return this;
    }

    /**
     * Clear the buffer.
     */
    public void clear()
    {
        m_buffer.clear();
    }

    /**
     * Check if the buffer still has some data to read.
     */
    public boolean hasRemaining()
    {
        return m_buffer.hasRemaining();
    }
    
    /**
     * Mark the buffer.
     */
    public void mark()
    {
        m_buffer.mark();
    }

    /**
     * Reset the buffer.
     */
    public void reset()
    {
        m_buffer.reset();
    }

    private static final int DEFAULT_INIT_SIZE = 128;

    private ByteBuffer m_buffer;
}
