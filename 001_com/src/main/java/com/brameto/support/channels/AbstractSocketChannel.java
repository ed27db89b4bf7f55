/*
 * Base of the socket channel wrappers. It holds the wrapped non-blocking SocketChannel, the
 * callback that receives the bytes read() produces, and the log, and it builds the errors that
 * subclasses throw. Subclasses implement read() and the two write forms. Callers call read() when
 * the channel is readable, and they write again while a write returns false or the buffers still
 * hold bytes. setChannelID should be called early, because error and debug messages carry whatever
 * id is set when they are built.
 */
package com.brameto.support.channels;

import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionBuilder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A wrapper over a connected, non-blocking socket channel: {@link #read()} hands the bytes that
 * have arrived to the read callback, the write methods send what the channel takes now.
 */
public abstract class AbstractSocketChannel
{
    /** Component id of the socket channels' messages. */
    public static final int COMPONENT_ID = 3;

    /** The messages and exceptions of the socket channels. */
    public static final ExceptionBuilder EXCEPTION_BUILDER = new ExceptionBuilder(COMPONENT_ID);

    /** The wrapped channel. */
    protected final SocketChannel m_channel;

    /** Receives the bytes read. */
    protected final ISocketChannelReadCallback m_callback;

    /** The log. */
    protected final ILogger m_log;

    /** Id of the channel in log messages. */
    protected String m_channelID = "";

    /**
     * @param channel  The connected channel.
     * @param callback Receives the bytes read.
     * @param log      The log.
     */
    protected AbstractSocketChannel(SocketChannel channel, ISocketChannelReadCallback callback, ILogger log)
    {
        m_channel = channel;
        m_callback = callback;
        m_log = log;
    }

    /**
     * Reads what has arrived and hands it to the callback.
     *
     * @throws ErrorException If the peer closed the channel or reading failed.
     */
    public abstract void read() throws ErrorException;

    /**
     * Writes what the channel takes now of the buffer.
     *
     * @param buffer The bytes to write, from its position.
     * @return True if writing went on (the buffer may still have bytes left); false if nothing can
     *         be written yet.
     * @throws ErrorException If writing failed.
     */
    public abstract boolean write(ByteBuffer buffer) throws ErrorException;

    /**
     * Writes what the channel takes now of the buffers.
     *
     * @param buffers The buffers.
     * @param offset  The first buffer to write.
     * @param length  The number of buffers to write.
     * @return True if writing went on; false if nothing can be written yet.
     * @throws ErrorException If writing failed.
     */
    public abstract boolean write(ByteBuffer[] buffers, int offset, int length) throws ErrorException;

    /**
     * @return Whether any of the buffers has bytes left.
     */
    public boolean arrayHasRemaining(ByteBuffer[] buffers, int offset, int length)
    {
        // Only buffers offset through offset + length - 1 are checked, the same range the write
        // methods take; for example, offset 1 and length 2 checks buffers 1 and 2, and length 0
        // returns false at once.
        for (int i = offset; i < offset + length; ++i)
        {
            if (buffers[i].hasRemaining())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The wrapped channel.
     */
    public SocketChannel getSocketChannel()
    {
        return m_channel;
    }

    /**
     * @param channelID Id of the channel in log messages.
     */
    public void setChannelID(String channelID)
    {
        m_channelID = channelID;
    }

    /**
     * Closes the channel.
     */
    public void close()
    {
        try
        {
            // An IOException on close is logged rather than thrown, so close() itself never throws
            // a checked exception and can be called on an error path.
            m_channel.close();
        }
        catch (IOException e)
        {
            LogUtilities.logError(e, m_log);
        }
    }

    /**
     * @return The error of a failed read or write on this channel.
     */
    protected ErrorException ioError(SocketChannelMessageKey key, IOException e)
    {
        // The cause is both logged and chained into the returned error, so the log keeps it even
        // if the caller drops the exception.
        LogUtilities.logError(e, m_log);
        return EXCEPTION_BUILDER.createGeneralException(key.name(), m_channelID, e);
    }

    /**
     * @return The error of a channel the peer has closed.
     */
    protected ErrorException closedError()
    {
        // Unlike ioError, nothing is logged here, because an end of stream has no IOException to
        // record.
        return EXCEPTION_BUILDER.createGeneralException(SocketChannelMessageKey.SOCKET_CLOSED.name(), m_channelID);
    }
}
