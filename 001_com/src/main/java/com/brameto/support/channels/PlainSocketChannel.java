/*
 * Passes bytes straight between the socket channel and the caller, with no encryption. read()
 * fills one reused 64 KiB buffer with whatever has arrived, flips it and hands it to the callback.
 * The buffer is then cleared, so the callback must consume or copy the bytes before it returns.
 * The write methods send what the channel takes at once and leave any unsent bytes in the caller's
 * buffers.
 */
package com.brameto.support.channels;

import com.brameto.support.ILogger;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * A socket channel wrapper without encryption.
 */
public class PlainSocketChannel extends AbstractSocketChannel
{
    /** Size of the read buffer. */
    private static final int READ_BUFFER_SIZE = 64 * 1024;

    /** The reused read buffer. */
    private final ByteBuffer m_readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN);

    /**
     * @param channel  The connected channel.
     * @param callback Receives the bytes read.
     * @param log      The log.
     */
    public PlainSocketChannel(SocketChannel channel, ISocketChannelReadCallback callback, ILogger log)
    {
        super(channel, callback, log);
    }

    @Override
    public void read() throws ErrorException
    {
        int count;
        try
        {
            // A non-blocking read returns 0 when nothing has arrived and -1 once the peer has shut
            // its side of the connection.
            count = m_channel.read(m_readBuffer);
        }
        catch (IOException e)
        {
            throw ioError(SocketChannelMessageKey.SOCKET_READ_ERR, e);
        }
        // End of stream is turned into an error rather than returned, so the caller's read loop
        // stops.
        if (count < 0)
        {
            throw closedError();
        }
        // The callback is only called when bytes arrived, never with an empty buffer.
        if (count > 0)
        {
            m_readBuffer.flip();
            m_callback.read(m_readBuffer);
        }
        // The buffer is cleared so that the next read fills it again from position 0.
        m_readBuffer.clear();
    }

    @Override
    public boolean write(ByteBuffer buffer) throws ErrorException
    {
        try
        {
            m_channel.write(buffer);
            // Returns true even when the channel took only part of the buffer or none of it; the
            // caller learns what is left from the buffer's remaining bytes.
            return true;
        }
        catch (IOException e)
        {
            throw ioError(SocketChannelMessageKey.SOCKET_WRITE_ERR, e);
        }
    }

    @Override
    public boolean write(ByteBuffer[] buffers, int offset, int length) throws ErrorException
    {
        try
        {
            m_channel.write(buffers, offset, length);
            return true;
        }
        catch (IOException e)
        {
            throw ioError(SocketChannelMessageKey.SOCKET_WRITE_ERR, e);
        }
    }
}
