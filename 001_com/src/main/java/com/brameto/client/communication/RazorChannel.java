/*
 * Drives one client connection over the Razor protocol, working as a state machine that a
 * dispatcher polls through connect(), write() and read(). Each call returns a ChannelState that
 * says which I/O events to wait for next. On the outbound side, the connection's token is written
 * first. Then comes an optional SSL request, whose response decides whether the plain socket
 * wrapper is swapped for a TLS one. Only after that are queued requests written as 12-byte headers
 * plus bodies. Inbound bytes arrive through the read(ByteBuffer) callback, are reassembled into
 * messages and are posted to the Request whose id they carry, and a DONE message retires that
 * request.
 */
package com.brameto.client.communication;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.support.ArgValidator;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogLevel;
import com.brameto.support.LogUtilities;
import com.brameto.support.channels.AbstractSocketChannel;
import com.brameto.support.channels.HostNameValidator;
import com.brameto.support.channels.ISocketChannelReadCallback;
import com.brameto.support.channels.PlainSocketChannel;
import com.brameto.support.channels.TLSSocketChannel;
import com.brameto.support.exceptions.ErrorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This implementation of ISocketChannelReadCallback handles interpretation of the Razor client protocol 
 * bytes, as well as allowing I/O data to be transferred.
 */
final class RazorChannel implements ISocketChannelReadCallback
{
    /**
     * How the state of a channel determines which operation should be performed
     * on the channel.
     */
    public enum ChannelState
    {
        WANT_WRITE, // Call write
        WANT_READ, // Call read
        WANT_READ_WRITE, // Call read and write
        BLOCKING, // Call neither read nor write
        DEAD        // The channel has failed
    }

    // for logging
    private static final String PACKAGE = RazorChannel.class.getPackage().toString();
    private static final String CLASS = "RazorChannel";

    /**
     * Helper/encapsulator class used to generate unique handle
     * identifiers. Synchronized.
     *
     * Usage:
     *   Allocate() assigns and consumes a handle to be associated with the object
     *   being manipulated.
     *
     *   Release() is called to release the handle when it is not being referenced
     *   (typically after the corresponding object has been released). Asserts that
     *   the handle was actually allocated.
     */
    private static final class HandleGenerator
    {
        /**
         * Set of handles currently in use. Only accessed from the synchronized
         * Allocate()/Release() methods.
         */
        private final Set<Integer> LiveHandles = new HashSet<Integer>();
        private int Next = 1;

        /**
         * Returns Next without advancing it, so the following call skips it only while it is still
         * live. For example, after Allocate() returns 1 and Release(1) is called, the next
         * Allocate() returns 1 again. If Next overflows past Integer.MAX_VALUE it goes negative,
         * and zero is still skipped.
         */
        public synchronized int Allocate()
        {
            // Choose the next 'int' which is neither zero nor bound to
            // some live object.

            while( ( 0 == Next ) || LiveHandles.contains( Next ))
            {
                Next++;
            }
            LiveHandles.add( Next );
            return Next;
        }

        /**
         * Must be called once per allocated handle; a second release of the same value trips the
         * assertion when assertions are enabled.
         */
        public synchronized void Release( int aHandle )
        {
            // We need to confirm that we're not releasing a handle we never had.
            boolean result = LiveHandles.remove( aHandle );
            assert result;
        }
    }

    /**
     * Unique channel ids valid over application lifetime.
     */
    private static final HandleGenerator HANDLE_GENERATOR = new HandleGenerator();

    // References to objects owned by ServerConnection
    private final Dispatcher.WorkerToken m_token;
    
    /**
     * Supplies the request id for the internal SSL request built in createSSLRequest(); ids of
     * queued requests come from the Request objects themselves.
     */
    private final ServerConnection.RequestIdGenerator m_reqIdGenerator;

    /** The communication channel wrapper for this RazorChannel. Will have the
     * following types over the lifetime of this object:
     *
     * <code>
     * <p>PlainSocketChannel -> TLSSocketChannel</p>
     * </code>
     *
     * <p>Both classes extend AbstractSocketChannel.</p>
     */
    private AbstractSocketChannel m_channelWrapper;

    // Set of buffers to be written/read to/from m_channel
    private ByteBuffer[] m_currentWriteBuffers = new ByteBuffer[WRITEBUFFER_DEFAULT];
    /**
     * Number of leading entries of m_currentWriteBuffers that still belong to the batch being
     * written; zero means no batch is pending.
     */
    private int m_currWriteBuffersLen = 0;
    private ByteBuffer m_readBuff;
    /**
     * True once the 12 header bytes of the incoming message are parsed into m_readMsgHeader; the
     * body is then accumulated into m_readBuff.
     */
    private boolean m_readHeaderValid = false;
    private final MessageHeader m_readMsgHeader = new MessageHeader();
    /**
     * Fixed 12-byte staging area for an incoming header, which may arrive split across several
     * socket reads.
     */
    private final ByteBuffer m_readMessageHeader;
    private ProtocolTools m_tools;

    // Queue for requests that should be pipelined to the server
    private final Queue<Request> m_requestQueue = new ArrayDeque<Request>();

    // Mapping of request IDs to request objects
    private final Map<Long, Request> m_reqIdMap = new HashMap<Long, Request>();

    // Notified when a request on this channel has been stopped.
    private final IRequestStateListener m_requestStateListener;

    /**
     * Opaque owner object, only stored and returned.
     */
    private Object m_requester;

    private final ILogger m_logger;

    // SSL options and login timeout
    private final long m_loginTimeout;
    private final SSLInfo m_sslOptions;

    // request to make a clone with the provided access token (may be null)
    private ResponseQueue m_cloneResponse = null;
    private ICloneObserver m_cloneObserver = null;

    // for SSL requests
    private ResponseQueue m_sslResponse;

    // Receives warnings raised while handling responses
    private final IWarningListener m_listener;

    /**
     * Moves NOT_SENT to RESPONSE_NOT_RECEIVED in write() and to DONE in handleSSLResponse();
     * setConnectedChannel() jumps straight to DONE when SSL is disabled.
     */
    private SSLRequestState m_sslState = SSLRequestState.SSL_REQUEST_NOT_SENT;
    private boolean m_tokenSent = false;
    /**
     * Holds the token bytes between partial writes; it is set to null once fully sent.
     */
    private ResizableByteBuffer m_tokenBuff;

    /** When non-null, indicates that we will not attempt to read while this is
        the only remaining live request */
    private Request m_requestToBlock = null;

    // The SSL request ByteBuffer
    private ByteBuffer m_sslRequest = null;

    // Initial size of the buffer used to read data from the server
    private static final int BUFF_CAPACITY = 1024;

    // The maximum capacity kept for the read buffer between messages
    private static final int MAX_BUFF = 64*1024 + 64;

    // The initial size of the buffers used when writing request to the server.
    private static final int WRITEBUFFER_DEFAULT = 5;

    // Max number of write buffers kept after a full write.
    private static final int MAX_WRITEBUFFER = 1000;

    /**
     * Nonzero id from HANDLE_GENERATOR, released exactly once in close().
     */
    private final int m_uniqueID;

    /**
     * Guards close() so the handle is released and the wrapper closed only once.
     */
    private boolean m_isClosed = false;

    private static enum SSLRequestState
    {
        SSL_DONE, SSL_REQUEST_NOT_SENT, SSL_RESPONSE_NOT_RECEIVED
    }

    /**
     * If the specified ByteBuffer cannot store at least the specified amount of data,
     * then re-allocate the buffer to be large enough. We don't copy contents, because this is
     * only used for read buffers, which are empty when this is called.
     */
    private static ByteBuffer allow(ByteBuffer buffer, int capacity)
    {
        // We currently always read an entire message-body into the buffer before
        // re-using the buffer, so it should always be empty when we get here
        assert 0 == buffer.position();

        // Existing capacity is kept when big enough, so after a 500-byte message a following
        // 300-byte body reuses the same buffer.
        if (buffer.capacity() >= capacity)
        {
            return buffer;
        }

        // A fresh buffer must be little-endian again, because allocate() always starts big-endian.
        ByteBuffer buff = ByteBuffer.allocate(capacity);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        return buff;
    }

    /**
     * Writes the 12-byte wire header as request id (unsigned 32-bit), opcode value, then body
     * length, and flips the buffer so it is ready to write. A request with no body gets a length
     * of 0.
     */
    private static void buildHeaderBuffer( Request aRequest, ResizableByteBuffer aBuffer )
    {
        assert ( aBuffer.remaining() >= 12 );

        // Write the header
        int messageBodyByteCount = 0;
        // Uses remaining() rather than capacity, so only the unwritten part of the body is
        // counted.
        if( null != aRequest.getRequestBody() )
            messageBodyByteCount = aRequest.getRequestBody().remaining();

        aBuffer.putUInt32(aRequest.getId()).putSInt32(aRequest.getOpCode().getIntValue()).putSInt32(messageBodyByteCount);

        aBuffer.flip();
    }

    /**
     * Creates a new channel from the server connection
     */
    public RazorChannel(IRequestStateListener queueStateListener, Object requester,
                        ServerConnection.RequestIdGenerator reqIdGenerator, SSLInfo sslOptions,
                        long loginTimeout, IWarningListener listener, ILogger logger,
                        ProtocolTools tools, Dispatcher.WorkerToken token) throws ErrorException
    {
        // Only stores collaborators and allocates buffers; no I/O happens until connect() or
        // setConnectedChannel() supplies a socket. Reads use little-endian order to match the
        // header layout written by buildHeaderBuffer().
        m_requestStateListener = queueStateListener;
        m_requester = requester;
        m_reqIdGenerator = reqIdGenerator;
        m_sslOptions = sslOptions;
        m_loginTimeout = loginTimeout;
        m_listener = listener;
        m_logger = logger;
        m_readBuff = ByteBuffer.allocate( BUFF_CAPACITY);

        m_readBuff.order( ByteOrder.LITTLE_ENDIAN);
        m_readMessageHeader = ByteBuffer.wrap(new byte[12]);
        m_readMessageHeader.order( ByteOrder.LITTLE_ENDIAN);

        m_tools = tools;
        m_token = token;
        
        m_uniqueID = HANDLE_GENERATOR.Allocate();
        assert m_uniqueID != 0;

        if( LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_logger))
        {
            m_logger.logDebug(PACKAGE, CLASS, "<init>", "Created channel " + m_uniqueID);
        }
    }

    /**
     * Returns true only for a request that has already been written (live), leaving the caller to
     * send a server-side cancel. A request still waiting in the queue is only marked cancelled, so
     * write() drops it instead of sending it; an unknown id returns false.
     */
    public boolean cancel(long id)
    {
        Request req = m_reqIdMap.get(id);
        if (null != req)
        {
            if (req.isLive())
            {
                return true;
            }

            req.markCancelled();
        }

        return false;
    }

    /**
     * Only requests that allow batch cancel are considered; live ones are returned for the caller
     * to cancel on the server, the rest are just marked so write() skips them.
     */
    public List<Long> cancelAll()
    {
        // get all request IDs that need the client to send a cancel; mark the
        // others as cancelled

        List<Long> result = new ArrayList<Long>(m_requestQueue.size());
        // cancel all requests
        for (Request r : m_reqIdMap.values())
        {
            if (r.canBatchCancel())
            {
                if (r.isLive())
                {
                    result.add(r.getId());
                }
                else
                {
                    r.markCancelled();
                }
            }
        }
        return result;
    }

    public void changeRequester(Object requester)
    {
        m_requester = requester;
    }

    /**
     * Close the channel and clean-up associated data
     */
    public void close()
    {
        // Closes the socket wrapper if one was ever attached, then closes every tracked request so
        // its waiters are released, then frees the handle.
        if( !m_isClosed )
        {
            if( LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_logger))
            {
                m_logger.logDebug(PACKAGE, CLASS, "close", "Closing channel " + m_uniqueID);
            }

            if( null != m_channelWrapper ) m_channelWrapper.close();
            
            for( Request r : m_reqIdMap.values() )
            {
                r.close();
            }
            
            HANDLE_GENERATOR.Release( m_uniqueID );
            
            m_isClosed = true;
        }
    }

    public Object getRequester()
    {
        return m_requester;
    }

    /**
     * Valid only after setConnectedChannel() has installed a wrapper; before that m_channelWrapper
     * is null.
     */
    public SocketChannel getSocketChannel()
    {
        return m_channelWrapper.getSocketChannel();
    }

    public int getUniqueID()
    {
        return m_uniqueID;
    }

    /**
     * The channel counts as finished only when the token is fully written, SSL negotiation (or its
     * skip) is complete and no tracked request is still awaiting DONE.
     */
    public boolean isDone()
    {
        return (m_tokenSent && (SSLRequestState.SSL_DONE == m_sslState) && m_reqIdMap.isEmpty() );
    }

    /**
     * Adds requests to the channel's request queue
     */
    public void queueRequest(List<Request> requests)
    {
        // stop any requests currently on the channel
        for (Request r : m_reqIdMap.values())
        {
            // Only exec/fetch requests are stopped
            if ((Razor.OpCode.EXEC == r.getOpCode()) || (Razor.OpCode.FETCH == r.getOpCode()))
            {
                // Stopped EXEC/FETCH requests stay in the map, because they still need their DONE;
                // the listener is told so it can react to the preemption.
                r.markStopped();
                m_requestStateListener.handleStoppedRequest( r );
            }
        }

        // TEST requests are written but never entered in m_reqIdMap, so cancel(), setReadBlock()
        // and the response routing in read(ByteBuffer) cannot find them by id.
        for (Request r : requests)
        {
            m_requestQueue.add( r );
            if (Razor.OpCode.TEST != r.getOpCode())
            {
                m_reqIdMap.put(r.getId(), r);
            }
        }
    }

    /**
     * Same as the list form: running EXEC/FETCH requests are stopped before the new request is
     * queued for the next write().
     */
    public void queueRequest(Request request)
    {
        // stop any requests currently on the channel
        for (Request r : m_reqIdMap.values())
        {
            // Only exec/fetch requests are stopped
            if ((Razor.OpCode.EXEC == r.getOpCode()) || (Razor.OpCode.FETCH == r.getOpCode()))
            {
                r.markStopped();
                m_requestStateListener.handleStoppedRequest( r );
            }
        }

        m_requestQueue.add( request );
        if (Razor.OpCode.TEST != request.getOpCode())
        {
            m_reqIdMap.put(request.getId(), request);
        }
    }

    /** Method to handle channel connect completion.
     * @param aSocketChannel the SocketChannel instance to be connected
     *
     * @return WANT_READ_WRITE on success, DEAD on failure.
     * @throws ErrorException
     */
    public ChannelState connect( final SocketChannel aSocketChannel ) throws ErrorException
    {
        // Loops until finishConnect() completes the pending connection; any IOException marks the
        // channel DEAD instead of propagating.
        while( aSocketChannel.isConnectionPending() )
        {
            try
            {
                aSocketChannel.finishConnect();
            }
            catch( final IOException e )
            {
                m_logger.logError( PACKAGE, CLASS, "connect", "Failed completing connection on channel " + m_uniqueID + ": " + e.getMessage() );
                return ChannelState.DEAD;
            }
        }

        // We are connected at this point.
        setConnectedChannel( aSocketChannel );
        return ChannelState.WANT_READ_WRITE;
    }

    /**
     * Must run exactly once per channel. It starts on a plain wrapper and attempts the token write
     * at once, which may complete only partially and is then resumed in write(). The SSL request
     * is prepared here but only sent by write() after the token.
     */
    public void setConnectedChannel(SocketChannel channel) throws ErrorException
    {
        assert null == m_channelWrapper;
        // Start out with a Plain Socket Channel
        setChannelWrapper(new PlainSocketChannel(channel, this, m_logger));

        sendToken();

        // Any SSL setting other than disabled creates the SSL request; whether TLS is actually
        // used depends on the server's reply in handleSSLResponse().
        if (Razor.SSLOptions.SSL_DIABLED != m_sslOptions.m_requirement)
        {
            createSSLRequest();
        }
        else
        {
            m_sslState = SSLRequestState.SSL_DONE;
        }
    }

    /**
     * Reads whatever bytes happen to be available from the server,
     * converting them into Messages once they are loaded.
     *
     * @return the state to which the channel must be transitioned.
     */
    public ChannelState read() throws ErrorException
    {
        // If we have a request to block upon on this channel, do not read until it's done
        if( shouldBlockRead() )
        {
            // If there are things to write, then it's ok to continue
            if ( !shouldBlockWrite())
            {
                // Reading is suppressed while the blocking request is the only one left, but
                // pending writes may still proceed.
                return ChannelState.WANT_WRITE;
            }
            // If we can't write while waiting as well, then we must be blocked on it
            else
            {
                return ChannelState.BLOCKING;
            }
        }

        // The wrapper pulls bytes from the socket and hands them back through the read(ByteBuffer)
        // callback below, so message dispatch happens inside this call.
        try
        {
            // Read and handle responses
            m_channelWrapper.read();
        }
        catch( ErrorException e )
        {
            m_logger.logError(PACKAGE, CLASS, "read", "Error on channel " + m_uniqueID + ": " + e );
            return ChannelState.DEAD;
        }

        // If we can write something, indicate so
        if( shouldBlockWrite())
        {
            return ChannelState.WANT_READ;
        }

        return ChannelState.WANT_READ_WRITE;
    }

    /**
     * Incrementally parses a stream of framed messages: 12 header bytes, then exactly the byte
     * count the header gives. A frame may span several calls, or several frames may arrive in one
     * call. For example, 20 incoming bytes for a message with an 8-byte body complete the header
     * and the body in one pass, while 5 bytes only partly fill the header and are kept for the
     * next call.
     */
    @Override
    public void read(ByteBuffer readBuffer) throws ErrorException
    {
        while (readBuffer.hasRemaining())
        {
            if (!m_readHeaderValid)
            {
                // copy bytes from data buffer into read message header
                copyBytes(readBuffer, m_readMessageHeader, 12);

                // if we've got all bytes for the message header, parse it
                if (m_readMessageHeader.position() == 12)
                {
                    // Flipping exposes exactly the 12 staged bytes to the deserializer, which then
                    // clears the staging buffer for the next header.
                    m_readMessageHeader.flip();
                    createReadMsgHeader(m_readMessageHeader);
                }
            }

            // if our message header is valid
            if (m_readHeaderValid)
            {
                // If this is the first read, then potentially allow the buffer to have
                // extra space if the next message is larger than this one.
                if (0 == m_readBuff.position())
                {
                    m_readBuff = allow(m_readBuff, m_readMsgHeader.getByteCount());
                }

                // Copy upto a message-body-worth of bytes into msg
                copyBytes(readBuffer, m_readBuff, m_readMsgHeader.getByteCount()
                        - m_readBuff.position());

                // if we've got all the bytes for the message body, build a message and post it
                // to the response queue of the request it belongs to
                if (m_readBuff.position() == m_readMsgHeader.getByteCount())
                {
                    Message m = new Message(m_readMsgHeader.getOpCode(),
                            m_readMsgHeader.getRequestId());
                    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_logger))
                    {                        
                        LogUtilities.logDebug(String.format("Received %d byte message with opcode %s and RID %d on channel %d", 
                                 m_readMsgHeader.getByteCount(), m_readMsgHeader.getOpCode().toString(), m_readMsgHeader.getRequestId(), getUniqueID()), m_logger);
                    }

                    // The filled buffer is handed to the message, which then owns it; a new buffer
                    // is allocated instead of reusing it.
                    ByteBuffer buff = m_readBuff;
                    buff.flip();
                    m.attach(new ResizableByteBuffer(buff));

                    // We limit the re-allocated read ByteBuffer to ensure we don't keep
                    // a very large buffer after a large message.
                    m_readBuff = ByteBuffer.allocate(Math.min(m_readBuff.capacity(), MAX_BUFF));
                    m_readBuff.order(ByteOrder.LITTLE_ENDIAN);

                    Request r = m_reqIdMap.get(m.m_requestId);

                    assert null != r;                    
                    r.postResponse( m ); 

                    // Once DONE is received the request is finished; remove it from the
                    // map of active requests and handle pending SSL/clone responses.
                    if( Razor.OpCode.DONE == m.m_opCode ) 
                    {                    
                        // Once its DONE arrives, a request stops counting towards isDone() and
                        // shouldBlockRead(), and any read block it held is released.
                        m_reqIdMap.remove( r.getId() );
                        
                        if( r == m_requestToBlock ) m_requestToBlock = null;

                        // The SSL and clone exchanges are only processed once their DONE is seen,
                        // and at that point they must be the only tracked request.
                        if( null != m_sslResponse )
                        {
                            assert m_reqIdMap.isEmpty();
                            if( handleSSLResponse() )
                            {
                                initSSLChannel();
                            }
                        }
                        else if( null != m_cloneResponse )
                        {
                            assert m_reqIdMap.isEmpty();
                            handleCloneResponse();
                        }
                    }

                    // The next bytes start a new message header.
                    m_readHeaderValid = false;
                }
            }
        }        

        // The caller's buffer is fully consumed at this point, so it is reset for the next socket
        // read.
        readBuffer.clear();

        // Requests stopped by queueRequest() are reported again after every batch of input, not
        // just when they were stopped.
        for( Request request : m_reqIdMap.values() )
        {
            if( request.isStopped() ) m_requestStateListener.handleStoppedRequest( request );
        }
    }

    public void setCloneResponse(ResponseQueue cloneResponse, ICloneObserver observer)
    {
        // The exchange is completed in read(ByteBuffer) when a DONE arrives; both fields are reset
        // by handleCloneResponse().
        m_cloneResponse = cloneResponse;
        m_cloneObserver = observer;
    }

    public void setProtocolTools(ProtocolTools tools)
    {
        m_tools = tools;
    }

    /**
     * Write queued requests to the server.
     *
     * @return the state to which the channel must be transitioned.
     */
    public ChannelState write( )
    {
        // Writes in a fixed order: token, then SSL request, then a pause until the SSL reply
        // arrives, then pipelined requests. Each stage returns early while its data is only partly
        // written. ErrorException from the wrapper is logged and turned into DEAD instead of being
        // thrown.
        try
        {        
            if (!m_tokenSent)
            {
                sendToken();
                if (!m_tokenSent)
                {
                    return ChannelState.WANT_READ_WRITE;
                }
            }

            if (SSLRequestState.SSL_REQUEST_NOT_SENT == m_sslState)
            {
                // Partial writes advance m_sslRequest's position, so the next call resumes where
                // this one stopped.
                m_channelWrapper.write(m_sslRequest);
                if (m_sslRequest.hasRemaining())
                {
                    return ChannelState.WANT_WRITE;
                }
                else
                {
                    m_sslRequest = null;
                    m_sslState = SSLRequestState.SSL_RESPONSE_NOT_RECEIVED;
                    return ChannelState.WANT_READ; // no more writing - will receive and handle SSL response
                }
            }
            else if (SSLRequestState.SSL_RESPONSE_NOT_RECEIVED == m_sslState)
            {
                return ChannelState.WANT_READ; // can't write until SSL response is received
            }

            // Add request headers/bodies to the write buffers if there is
            // data to be written.
            if (0 == m_currWriteBuffersLen)
            {
                // If there are no requests, indicate that we can handle read events
                if( m_requestQueue.isEmpty() )
                {
                    // With nothing to send, the channel reports BLOCKING rather than WANT_READ if
                    // the blocking request is the only one left.
                    if( shouldBlockRead() ) return ChannelState.BLOCKING;
                    return ChannelState.WANT_READ;
                }

                // Reallocate the buffers to hold enough requests
                allocateWriteBuffers(m_requestQueue.size() * 2); // *2 b/c each request
                                                                 // may have header and body
                // Setup buffers for each element of the queue
                while (!m_requestQueue.isEmpty())
                {
                    // The queue is fully drained into one batch; cancelled requests are discarded
                    // here and never become live.
                    Request r = m_requestQueue.poll();
                    if( !r.isCancelled() ) 
                    {
                        // Marking live before the bytes are sent makes cancel() and cancelAll()
                        // treat the request as needing a server-side cancel from now on.
                        r.setLive();
    
                        // Store the request header in its own buffer
                        ResizableByteBuffer header = new ResizableByteBuffer(12);
                        buildHeaderBuffer( r, header );
                        m_currentWriteBuffers[m_currWriteBuffersLen++] = header.getBuffer();
    
                        ByteBuffer body = r.getRequestBody();
                        if (null != body)
                        {
                            m_currentWriteBuffers[m_currWriteBuffersLen++] = body;
                        }
                                                
                        if( LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_logger)) 
                        {
                            LogUtilities.logDebug(String.format("Added request with RID %d, OpCode %s (%d bytes) to write buffers on channel %d", 
                                    r.getId(), r.getOpCode().toString(), 12 + ((r.getRequestBody() == null) ? 0 :r.getRequestBody().remaining()), m_uniqueID), m_logger);                        
                        }
                    }
                }
            }

            // We allow partial writes here so that we pipeline requests subject to underlying
            // buffer capacity.
            if (m_currWriteBuffersLen > 0)
            {
                // if we fully wrote everything, reset write buffers
                if (m_channelWrapper.write( m_currentWriteBuffers, 0, m_currWriteBuffersLen) &&
                    !m_channelWrapper.arrayHasRemaining( m_currentWriteBuffers, 0, m_currWriteBuffersLen) )
                {
                    // Drop references to written request bodies so that their memory
                    // is not retained unnecessarily; shrink an oversized array.

                    if( m_currentWriteBuffers.length > MAX_WRITEBUFFER ) m_currentWriteBuffers = new ByteBuffer[ MAX_WRITEBUFFER ];
                    else Arrays.fill( m_currentWriteBuffers, 0, m_currWriteBuffersLen, null );

                    m_currWriteBuffersLen = 0;
                }
            }

            // Only wait for reads if there is nothing left to write.
            if( shouldBlockWrite() ) return ChannelState.WANT_READ;

            // indicate we can be woken up to read and write
            return ChannelState.WANT_READ_WRITE;
        }
        catch( ErrorException e )
        {
            m_logger.logError(PACKAGE, CLASS, "write", "Error on channel " + m_uniqueID + ": " + e );
            return ChannelState.DEAD;
        }
    }

    /**
     * Setting a block always returns false. Clearing returns true only when the given request was
     * the one blocking, and unknown ids are ignored. Reads are actually suppressed only while the
     * blocked request is the last tracked one, as shouldBlockRead() shows.
     */
    public boolean setReadBlock(long requestId, boolean shouldBlockRead )
    {
        Request requestToBlock = m_reqIdMap.get(requestId);
        if (requestToBlock != null)
        {
            if (shouldBlockRead)
            {
                m_requestToBlock = requestToBlock;
            }
            else if (requestToBlock == m_requestToBlock)
            {
                m_requestToBlock = null;
                return true;
            }
        }

        return false;
    }

    /**
     * Ensure that the m_currentWriteBuffers is large enough to hold the specified
     * number of request header/bodies. i.e. if less than size, allocate a new array
     * of the specified size.
     */
    private void allocateWriteBuffers(int size)
    {
        // Only grows the array; contents are not copied because it is called only when no batch is
        // pending.
        if (m_currentWriteBuffers.length < size)
        {
            m_currentWriteBuffers = new ByteBuffer[size];
        }
    }

    /**
     * Send the access token to the server
     */
    private void sendToken() throws ErrorException
    {
        // The token bytes are copied into a buffer once, on the first attempt; later calls resume
        // the partial write from the same buffer.
        if (null == m_tokenBuff)
        {
            m_tokenBuff = new ResizableByteBuffer(m_token.size());
            m_tokenBuff.put(m_token.get());
            m_tokenBuff.flip();
        }

        // m_tokenSent is set only when the write succeeds and nothing remains, so write() keeps
        // retrying until the whole token is out.
        if (m_channelWrapper.write(m_tokenBuff.getBuffer()))
        {
            if (!m_tokenBuff.hasRemaining())
            {
                m_tokenSent = true;
                m_tokenBuff = null;
            }
        }
    }

    /** Copy up to maxCopy bytes from the source buffer into the destination buffer,
     * limited by the space left in the destination and the bytes left in the source. */
    private void copyBytes(ByteBuffer source, ByteBuffer destination, int maxCopy)
    {
        // Limited by destination space, source bytes and maxCopy together: with 5 header bytes
        // already staged, 20 bytes available and maxCopy 12, min(7, 20, 12) gives 7 bytes copied.
        int toCopy = Math.min( destination.capacity() - destination.position(), Math.min( source.remaining(), maxCopy ) );

        for( int copied = 0; copied < toCopy; ++copied )
            destination.put( source.get() );
    }

    /**
     * Create MessageHeader from ByteBuffer. Assumes buffer has flipped and has
     * enough bytes for a header.
     */
    private void createReadMsgHeader(ByteBuffer data) throws ErrorException
    {
        // Reads the id, opcode and body length into the reused m_readMsgHeader, then resets the
        // staging buffer so the next header starts at position 0.
        m_tools.getSerializer().deserializeMessageHeader(new ResizableByteBuffer(data),
                m_readMsgHeader);
        m_readHeaderValid = true;
        m_readMessageHeader.clear();
    }

    /**
     * Drains the clone response queue without waiting, since its DONE has already been posted. A
     * CLONE message hands its key to the observer, and every other message goes to the default
     * handler until it reports completion.
     */
    private void handleCloneResponse() throws ErrorException
    {
        boolean done = false;
        while (!done)
        {
            //Pass 0 here to specify that we don't want to block on the poll()
            Message m = m_cloneResponse.poll( 0L );

            switch (m.m_opCode)
            {
                case CLONE:
                    byte[] cloneKey = m_tools.getProtocol().parseCloneResponse(m);
                    m_cloneObserver.setCloneKey(cloneKey);
                    break;
                default:
                    done = m_tools.getProtocol().handleDefaultMessages(m, m_listener, true);
            }
        }

        m_cloneResponse = null;
        m_cloneObserver = null;
    }

    /**
     * Handle a response to an SSL request
     * @return whether SSL should be set up on the channel
     * @throws ErrorException
     */
    private boolean handleSSLResponse() throws ErrorException
    {
        // Drains the SSL reply without waiting. An INFO message means the server declined SSL, so
        // TLS is skipped. Whether errors are treated as fatal depends on whether SSL is required.
        Message m;
        boolean doSSL = true;

        boolean done = false;
        while (!done)
        {
            m = m_sslResponse.poll( 0L );
            if (Razor.OpCode.INFO == m.m_opCode)
            {
                doSSL = false;
            }

            done = m_tools.getProtocol().handleDefaultMessages(m, m_listener, m_sslOptions.m_requirement == Razor.SSLOptions.SSL_REQUIRED);
        }

        // From here shouldBlockWrite() no longer holds back queued requests, and isDone() can
        // become true.
        m_sslResponse = null;
        m_sslState = SSLRequestState.SSL_DONE;
        return doSSL;
    }

    /**
     * Creates a secure connection using the configured trust store and certificates. Replaces the
     * PlainSocketChannel wrapper of the connected socket with a TLSSocketChannel.
     * @throws ErrorException 
     */
    private void initSSLChannel() throws ErrorException
    {
        // Builds the trust material from an optional JKS trust store plus optional extra X.509
        // certificates, and wraps each trust manager with the configured expiry handling. It then
        // replaces the plain wrapper with a TLS wrapper on the same socket. Any failure is logged
        // and rethrown as an SSL setup error.
        try
        {
            KeyStore keyStore = KeyStore.getInstance("JKS");

            // open trust store file
            if (m_sslOptions.m_haveTrustStore)
            {
                FileInputStream fileInStream = null;

                try
                {
                    fileInStream = new FileInputStream(m_sslOptions.m_trustStorePath);
                    keyStore.load(fileInStream, m_sslOptions.m_trustStorePass.toCharArray());
                }
                finally
                {
                    // close the file if it was open
                    if (null != fileInStream)
                    {
                        fileInStream.close();
                    }
                }
            }
            else
            {
                // Without a trust store file an empty keystore is initialised, so trust comes only
                // from any certificates added below.
                keyStore.load( null, null );
            }
            // open cert file
            if (!ArgValidator.isNullOrEmpty(m_sslOptions.m_certificatePath))
            {
                FileInputStream certFile = null;
                try
                {
                    certFile = new FileInputStream(m_sslOptions.m_certificatePath);
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    Collection<? extends Certificate> certs = certFactory.generateCertificates(certFile);
                    for (Certificate cert : certs)
                    {
                        // Each certificate is stored under its subject name, so certificates
                        // sharing a subject replace one another.
                        keyStore.setCertificateEntry(((X509Certificate) cert).getSubjectDN().getName(), cert);
                    }
                }
                finally
                {
                    if (null != certFile)
                    {
                        certFile.close();
                    }
                }
            }

            // set up context object
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            tmf.init(keyStore);

            // Wrap each TrustManager so that expired certificates are accepted if the user
            // has configured the driver to do so.
            TrustManager[] trustManagers = tmf.getTrustManagers();
            for (int i = 0; i < trustManagers.length; ++i)
            {
                trustManagers[i] = new SCTrustManager((X509TrustManager) trustManagers[i],
                        m_sslOptions.m_allowExpired);
            }

            HostNameValidator hnv = new HostNameValidator();
            // Host name checking is enabled unless host mismatch is allowed; the peer address and
            // port are taken from the already connected socket.
            setChannelWrapper(new TLSSocketChannel(m_channelWrapper.getSocketChannel(),
                    this,
                    m_channelWrapper.getSocketChannel().socket().getInetAddress().toString(),
                    m_channelWrapper.getSocketChannel().socket().getPort(),
                    hnv,
                    !m_sslOptions.m_allowHostMismatch, null,
                    trustManagers,
                    m_logger));
        }
        catch (Exception e)
        {
            m_logger.logError(PACKAGE, CLASS, "initSSLChannel", "Failed SSL setup on channel " + m_uniqueID);
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.SSL_SETUP_ERR
                    .name(), e);
        }
    }

    /**
     * The SSL request has no body, so it is a bare 12-byte header; it is put in m_reqIdMap so that
     * read(ByteBuffer) can route its reply and DONE to it.
     */
    private void createSSLRequest()
    {
        // Make an SSL request; its response is handled in handleSSLResponse()
        Request r = new Request(null, m_reqIdGenerator.getNextRequestId(), this, Razor.OpCode.SSL, 
                null, m_loginTimeout, true );
        m_sslResponse = r.getResponseQueue();

        // It must be the first tracked request, which is what lets read(ByteBuffer) assume an
        // empty map once its DONE arrives.
        assert( m_reqIdMap.isEmpty() );
        m_reqIdMap.put( r.getId(), r );

        // Serialize the SSL request
        ResizableByteBuffer header = new ResizableByteBuffer( 12 );
        buildHeaderBuffer( r, header );
        m_sslRequest = header.getBuffer();
        m_sslState = SSLRequestState.SSL_REQUEST_NOT_SENT;
    }

    /**
     * Tags each new wrapper with this channel's unique id, both for the plain wrapper and for the
     * TLS one that replaces it.
     */
    private void setChannelWrapper( AbstractSocketChannel aChannelWrapper )
    {
        assert aChannelWrapper != null;

        m_channelWrapper = aChannelWrapper;
        m_channelWrapper.setChannelID( Integer.toString( m_uniqueID ) );
    }

    /**
     * Blocks reads only when the marked request is the sole tracked one; with other requests still
     * outstanding, reading continues so they can complete.
     */
    private boolean shouldBlockRead()
    {
        return null != m_requestToBlock && m_reqIdMap.size() == 1;
    }

    /**
     * True when no batch is mid-write and either nothing is queued or queued requests must wait
     * for the SSL reply.
     */
    private boolean shouldBlockWrite()
    {
        return 
            // If there is no request currently pending on the channel
            0 == m_currWriteBuffersLen 
            &&
            // And there is nothing queued to be written
            ( m_requestQueue.isEmpty() || 
                // Or we are waiting for a response to an SSL request
                SSLRequestState.SSL_RESPONSE_NOT_RECEIVED == m_sslState );
    }
}
