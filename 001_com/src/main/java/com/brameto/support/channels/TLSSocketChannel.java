/*
 * Runs a client-side TLS session with an SSLEngine over a connected non-blocking SocketChannel,
 * moving bytes through three buffers. m_netIn holds ciphertext read from the channel, m_appIn
 * holds plaintext unwrapped for the callback, and m_netOut holds ciphertext waiting to be sent.
 * Both read() and the write methods first drive the handshake, which stops whenever the channel
 * cannot give or take more bytes and resumes on the next call. After the handshake, read() fills
 * m_netIn and unwraps every whole record, and write wraps one record at a time, sending each
 * before it wraps the next. Pending bytes in m_netOut must be sent before the buffer is reused, so
 * flush() comes first in every step.
 */
package com.brameto.support.channels;

import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

/**
 * A socket channel wrapper that speaks TLS as the client, with an SSLEngine over the already
 * connected non-blocking channel. The handshake runs as the channel becomes readable or writable;
 * until it is done, and while encrypted bytes wait for the channel, the write methods return false.
 */
public class TLSSocketChannel extends AbstractSocketChannel
{
    /** The TLS engine, in client mode. */
    private final SSLEngine m_engine;

    /** Encrypted bytes read and not yet unwrapped. */
    private ByteBuffer m_netIn;

    /** Encrypted bytes to send (kept in read mode between writes). */
    private ByteBuffer m_netOut;

    /** Plaintext unwrapped, handed to the callback. */
    private ByteBuffer m_appIn;

    /** Whether the handshake is done. */
    private boolean m_handshakeDone = false;

    /**
     * @param channel          The connected channel.
     * @param callback         Receives the plaintext read.
     * @param host             The server, as {@code InetAddress.toString()}: "name/address" or "/address".
     * @param port             The server's port.
     * @param validator        Turns on the host name check.
     * @param validateHostName Whether the server's certificate must name the host.
     * @param keyManagers      The client's keys, or null for none.
     * @param trustManagers    The trusted certificates.
     * @param log              The log.
     * @throws ErrorException If TLS cannot be set up.
     */
    public TLSSocketChannel(
        SocketChannel channel,
        ISocketChannelReadCallback callback,
        String host,
        int port,
        IHostNameValidator validator,
        boolean validateHostName,
        KeyManager[] keyManagers,
        TrustManager[] trustManagers,
        ILogger log) throws ErrorException
    {
        super(channel, callback, log);
        try
        {
            // The context is initialized with a null SecureRandom, so the platform's default
            // source of randomness is used.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            // Giving the engine the host and port lets it know the peer, which session reuse and
            // host name validation depend on.
            m_engine = context.createSSLEngine(hostName(host), port);
            m_engine.setUseClientMode(true);
            if (validateHostName)
            {
                // Validation is enabled before beginHandshake, so it is in place when the server's
                // certificate arrives.
                validator.enableHostnameValidation(m_engine, log);
            }
            // The network buffers start at the session's packet buffer size and m_appIn at its
            // application buffer size; m_netIn grows in fill() when it fills up.
            m_netIn = ByteBuffer.allocate(m_engine.getSession().getPacketBufferSize());
            m_netOut = ByteBuffer.allocate(m_engine.getSession().getPacketBufferSize());
            // m_netOut is flipped while empty, so it starts in read mode with nothing remaining
            // and the first flush() finds nothing to send.
            m_netOut.flip();
            // The plaintext buffer is little-endian, the same order as the plain channel's read
            // buffer.
            m_appIn = ByteBuffer.allocate(m_engine.getSession().getApplicationBufferSize())
                .order(ByteOrder.LITTLE_ENDIAN);
            // beginHandshake only starts the handshake; no bytes move until read() or a write
            // calls handshake().
            m_engine.beginHandshake();
        }
        catch (GeneralSecurityException | SSLException e)
        {
            LogUtilities.logError(e, log);
            // The error carries the host string as it was given, not the name parsed from it.
            throw EXCEPTION_BUILDER.createGeneralException(SocketChannelMessageKey.TLS_SETUP_ERR.name(), host, e);
        }
    }

    /**
     * @param host "name/address", "/address" or a plain name.
     * @return The name, or the address when there is no name.
     */
    static String hostName(String host)
    {
        // For example, "name/addr" gives "name", "/addr" gives "addr", and "name" with no slash is
        // returned unchanged.
        int slash = host.indexOf('/');
        if (slash < 0)
        {
            return host;
        }
        return (slash > 0) ? host.substring(0, slash) : host.substring(slash + 1);
    }

    @Override
    public void read() throws ErrorException
    {
        // If the handshake cannot finish now, the call returns and waits for the next readiness
        // event; if it finishes, reading goes on in the same call.
        if (!m_handshakeDone && !handshake())
        {
            return;
        }
        // The read count is kept while the bytes already buffered are unwrapped, so data that
        // arrived before an end of stream is delivered before the closed error is thrown.
        int count = fill();
        unwrapAll();
        if (count < 0)
        {
            throw closedError();
        }
    }

    @Override
    public boolean write(ByteBuffer buffer) throws ErrorException
    {
        // The single buffer goes through the array form, so both write methods share one loop.
        return write(new ByteBuffer[] {buffer}, 0, 1);
    }

    @Override
    public boolean write(ByteBuffer[] buffers, int offset, int length) throws ErrorException
    {
        // Until the handshake is done, nothing of the caller's buffers is wrapped, and false tells
        // the caller to write again later.
        if (!m_handshakeDone && !handshake())
        {
            return false;
        }
        try
        {
            // Each wrap takes at most one TLS record; go on while the channel takes it all.
            while (flush() && arrayHasRemaining(buffers, offset, length))
            {
                // m_netOut is reused only after flush() has sent all of it: clear puts it in write
                // mode for the wrap, and flip puts it back in read mode for the next flush.
                m_netOut.clear();
                // wrap takes plaintext from the buffers in order and advances their positions, so
                // the loop ends once all of them are used up or the channel stops taking bytes.
                SSLEngineResult result = m_engine.wrap(buffers, offset, length, m_netOut);
                m_netOut.flip();
                // A CLOSED status means the session has ended and nothing more can be sent, so it
                // ends the write with the closed error.
                checkClosed(result);
            }
            // The buffers may be used up while a record is still on its way: the caller then
            // writes again, which sends the rest.
            return !m_netOut.hasRemaining();
        }
        catch (SSLException e)
        {
            throw tlsError(e);
        }
    }

    @Override
    public void close()
    {
        // After closeOutbound, the next wrap produces the closing alert instead of application
        // data.
        m_engine.closeOutbound();
        try
        {
            // The alert is wrapped only if the earlier ciphertext went out completely; otherwise
            // the channel is simply closed.
            if (flush())
            {
                m_netOut.clear();
                // An empty source is enough, because after closeOutbound the engine produces the
                // closing message itself.
                m_engine.wrap(ByteBuffer.allocate(0), m_netOut);
                m_netOut.flip();
                // There is only one attempt to send the alert; whatever the non-blocking channel
                // does not take is dropped when the socket closes.
                flush();
            }
        }
        catch (SSLException | ErrorException e)
        {
            // Errors while sending the alert are only logged, so the socket is closed in every
            // case.
            LogUtilities.logError(e, m_log);
        }
        super.close();
    }

    /**
     * Moves the handshake on as far as the channel allows.
     *
     * @return Whether the handshake is done.
     */
    private boolean handshake() throws ErrorException
    {
        try
        {
            // Each pass first flushes any pending ciphertext and then takes one step based on the
            // engine's status, until the engine stops handshaking or the channel can move no more
            // bytes.
            while (true)
            {
                // Nothing new is wrapped while earlier handshake bytes still wait for the channel;
                // false makes the caller retry later.
                if (!flush())
                {
                    return false;
                }
                HandshakeStatus status = m_engine.getHandshakeStatus();
                switch (status)
                {
                    case NEED_WRAP:
                        m_netOut.clear();
                        // Handshake messages come from the engine itself, so the wrap source is
                        // empty.
                        checkClosed(m_engine.wrap(ByteBuffer.allocate(0), m_netOut));
                        m_netOut.flip();
                        break;
                    case NEED_UNWRAP:
                    case NEED_UNWRAP_AGAIN:
                        // m_netIn stays in write mode between calls: it is flipped so the bytes
                        // that arrived can be unwrapped, then compacted so any partial record is
                        // kept for the next read.
                        m_netIn.flip();
                        SSLEngineResult result = m_engine.unwrap(m_netIn, m_appIn);
                        m_netIn.compact();
                        checkClosed(result);
                        // BUFFER_UNDERFLOW means m_netIn does not yet hold a whole record, so more
                        // is read; if nothing arrives, the handshake waits for the next call.
                        if (SSLEngineResult.Status.BUFFER_UNDERFLOW == result.getStatus())
                        {
                            int count = fill();
                            if (count < 0)
                            {
                                throw closedError();
                            }
                            if (0 == count)
                            {
                                return false;
                            }
                        }
                        break;
                    case NEED_TASK:
                        Runnable task;
                        // Delegated tasks, such as certificate checks, run here on the caller's
                        // thread until the engine has none left.
                        while (null != (task = m_engine.getDelegatedTask()))
                        {
                            task.run();
                        }
                        break;
                    default:
                        // NOT_HANDSHAKING and FINISHED both land here; the flag lets later reads
                        // and writes skip handshake().
                        m_handshakeDone = true;
                        LogUtilities.logDebug("TLS handshake done on channel " + m_channelID, m_log);
                        return true;
                }
            }
        }
        catch (SSLException e)
        {
            throw tlsError(e);
        }
    }

    /**
     * Unwraps every whole record read and hands the plaintext to the callback.
     */
    private void unwrapAll() throws ErrorException
    {
        try
        {
            // m_netIn is flipped to read the ciphertext and compacted at the end, so a partial
            // record stays for the next fill.
            m_netIn.flip();
            while (m_netIn.hasRemaining())
            {
                SSLEngineResult result = m_engine.unwrap(m_netIn, m_appIn);
                // m_appIn is full, so its plaintext is delivered to make room and the same record
                // is unwrapped again.
                if (SSLEngineResult.Status.BUFFER_OVERFLOW == result.getStatus())
                {
                    deliver();
                    continue;
                }
                // Only part of a record is left, and it waits in m_netIn for more bytes.
                if (SSLEngineResult.Status.BUFFER_UNDERFLOW == result.getStatus())
                {
                    break;
                }
                checkClosed(result);
                if (HandshakeStatus.NOT_HANDSHAKING != result.getHandshakeStatus()
                    && HandshakeStatus.FINISHED != result.getHandshakeStatus())
                {
                    // A post-handshake message (a key update) asks for an answer.
                    m_netIn.compact();
                    // handshake() expects m_netIn in write mode and unwraps from it itself, so the
                    // buffer is compacted and the flag cleared first, then the buffer is flipped
                    // again so the loop can continue.
                    m_handshakeDone = false;
                    handshake();
                    m_netIn.flip();
                }
            }
            m_netIn.compact();
        }
        catch (SSLException e)
        {
            throw tlsError(e);
        }
        // Any plaintext left is delivered once all whole records are unwrapped, so one callback
        // call may carry the data of several records.
        deliver();
    }

    /**
     * Hands the plaintext unwrapped so far to the callback.
     */
    private void deliver() throws ErrorException
    {
        // m_appIn is in write mode, so a position above zero means unwrapped bytes are waiting.
        if (m_appIn.position() > 0)
        {
            m_appIn.flip();
            m_callback.read(m_appIn);
            // The buffer is cleared after the callback returns, so the callback must take or copy
            // the bytes before returning.
            m_appIn.clear();
        }
    }

    /**
     * Reads encrypted bytes from the channel.
     *
     * @return The count read, -1 at the end of the stream.
     */
    private int fill() throws ErrorException
    {
        try
        {
            // A full m_netIn is replaced by a buffer twice as large that holds the same bytes; for
            // example, 16 KiB with no room left becomes 32 KiB with 16 KiB free, in write mode
            // after the copied bytes.
            if (!m_netIn.hasRemaining())
            {
                ByteBuffer larger = ByteBuffer.allocate(m_netIn.capacity() * 2);
                m_netIn.flip();
                m_netIn = larger.put(m_netIn);
            }
            // Returns 0 when nothing has arrived on the non-blocking channel.
            return m_channel.read(m_netIn);
        }
        catch (IOException e)
        {
            throw ioError(SocketChannelMessageKey.SOCKET_READ_ERR, e);
        }
    }

    /**
     * Sends the encrypted bytes waiting.
     *
     * @return Whether all were sent.
     */
    private boolean flush() throws ErrorException
    {
        try
        {
            // m_netOut is kept in read mode, so the write sends what the channel takes and
            // advances the buffer's position.
            if (m_netOut.hasRemaining())
            {
                m_channel.write(m_netOut);
            }
            return !m_netOut.hasRemaining();
        }
        catch (IOException e)
        {
            throw ioError(SocketChannelMessageKey.SOCKET_WRITE_ERR, e);
        }
    }

    /**
     * Throws if the peer has closed the TLS session.
     */
    private void checkClosed(SSLEngineResult result) throws ErrorException
    {
        // A CLOSED status ends the channel with the same error as an end of stream.
        if (SSLEngineResult.Status.CLOSED == result.getStatus())
        {
            throw closedError();
        }
    }

    /**
     * @return The error of a failed TLS operation.
     */
    private ErrorException tlsError(SSLException e)
    {
        // The cause is logged here and also chained into the returned error, as in ioError.
        LogUtilities.logError(e, m_log);
        return EXCEPTION_BUILDER.createGeneralException(SocketChannelMessageKey.TLS_ERR.name(), m_channelID, e);
    }
}
