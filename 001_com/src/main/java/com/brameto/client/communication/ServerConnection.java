package com.brameto.client.communication;

import com.brameto.client.core.SCConnection;
import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Represents a connection to a server.
 *
 * Issues asynchronous requests to the server through a dispatcher thread.
 *
 */
public class ServerConnection
{
    /**
     * Generates request IDs.
     *
     */
    static class RequestIdGenerator
    {
        /**
         * IDs are reset when the counter reaches zero, which happens only after the long wraps
         * around. The reset value is also zero, so zero can still be returned.
         */
        private static final long ID_LIMIT = 0;

        /**
         * IDs start at 1.
         */
        private final AtomicLong m_nextRequestId = new AtomicLong(1);

        private RequestIdGenerator()
        {
            // hidden
        }

        /**
         * @return The next request ID.
         */
        public long getNextRequestId()
        {
            // This check and the following increment are not atomic together; the generator relies
            // on wraparound being practically unreachable.
            m_nextRequestId.compareAndSet(ID_LIMIT, 0);
            return m_nextRequestId.getAndIncrement();
        }
    }

    private static final String PACKAGE = ServerConnection.class.getPackage().toString();

    private static final String CLASS = "ServerConnection";

    /** Dispatches requests to the server and posts their responses. */
    private final Dispatcher m_dispatcher;

    private final Thread m_dispatcherThread;

    private final SCConnection m_parentConnection;

    /** Generates unique request IDs to each request. */
    private final RequestIdGenerator m_requestIdGen;

    private final ILogger m_logger;

    private ProtocolTools m_tools = null;

    private final IWarningListener m_warningListener;

    private final Pair<String, Integer> m_serverAddr;

    /**
     * Constructs a new ServerConnection that represents a connection to a server.
     *
     * @param serverAddr The host and port number of the remote host.
     * @param warningListener A listener for all warnings.
     * @param logger A logger for displaying logs.
     * @param parentConn The parent connection channel.
     * @param sslOptions Configuration information specific to SSL.
     * @throws ErrorException
     */
    public ServerConnection(Pair<String, Integer> serverAddr, IWarningListener warningListener, ILogger logger,
        SCConnection parentConn, SSLInfo sslOptions) throws ErrorException
    {
        m_warningListener = warningListener;
        m_logger = logger;
        m_parentConnection = parentConn;

        m_requestIdGen = new RequestIdGenerator();
        m_serverAddr = serverAddr;

        /*
         * Create ProtocolTools with the lowest version number.
         */
        m_tools = new ProtocolTools(ProtocolTools.getLowestVersion().toString(), m_logger);

        m_dispatcher = new Dispatcher(
            serverAddr,
            m_warningListener,
            m_logger,
            m_parentConnection.getLoginTimeout(),
            sslOptions,
            m_requestIdGen,
            m_tools);

        m_logger.logDebug(
            PACKAGE,
            CLASS,
            "ServerConnection",
            String.format("Creating connect to %s:%d", serverAddr
                .key(), serverAddr.value()));

        try
        {
            /*
             * Create and run dispatcher thread.
             */
            m_dispatcherThread = new Thread(m_dispatcher);
            // As a daemon thread, the dispatcher does not keep the JVM alive if close is never
            // called.
            m_dispatcherThread.setDaemon(true);
            m_dispatcherThread.start();

            // Blocks until the dispatcher has started, so that connection failures reach the
            // caller from this constructor.
            m_dispatcher.waitForStart();
        }
        catch (ErrorException e)
        {
            // The selector is closed on failure because the caller never receives an object it
            // could close.
            m_dispatcher.closeSelector();

            // Propagate exception
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // A fallback so the dispatcher is stopped if the owner forgets to close the
            // connection.
            close();
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Cancels all requests that have been made for a given requester.
     *
     * @param requester The associated requester object.
     */
    public void cancel(Object requester)
    {
        m_dispatcher.cancel(requester);
    }

    /**
     * Cancels a request with with the given key.
     *
     * @param requester The requester object associated with the request.
     * @param requestId The id of the request to cancel.
     */
    public void cancel(Object requester, long requestId)
    {
        m_dispatcher.cancel(requester, requestId);
    }

    /**
     * Closes the connection to the remote host.
     */
    public void close()
    {
        m_dispatcher.stop();
    }

    /**
     * Gets the parent {@link SCConnection}.
     *
     * @return The parent {@link SCConnection}.
     */
    public SCConnection getParentConnection()
    {
        return m_parentConnection;
    }

    public ProtocolTools getProtocolTools()
    {
        return m_tools;
    }

    /**
     * Determines if the connection is open.
     *
     * @return true if the connection is open.
     */
    public boolean isOpen()
    {
        return !(m_dispatcher.isStopped());
    }

    /**
     * @return the host portion of the remote address.
     */
    public String getHost()
    {
        return m_serverAddr.key();
    }

    /**
     * @return The port portion of the remote address.
     */
    public Integer getPort()
    {
        return m_serverAddr.value();
    }

    /**
     * Makes an asynchronous request.
     *
     * @param requester The requester associated with this request.
     * @param requestOpCode The code of the request.
     * @param requestBody The body of the request.
     * @param timeOut Seconds to time out this request.
     * @param batchCancel Whether this request can be batched with other non-DDL requests before being cancelled.
     * @return A queue containing the response parts to the request.
     * @throws ErrorException
     */
    public ResponseQueue sendRequest(Object requester, Razor.OpCode requestOpCode, ResizableByteBuffer requestBody, long timeOut, boolean batchCancel) throws ErrorException
    {
        // Checked before an ID is taken, so a closed connection does not use up an ID.
        throwIfClosed();

        // The ID is taken in the caller's thread, and the dispatcher receives it already assigned.
        return m_dispatcher.queueRequest(requester, m_requestIdGen.getNextRequestId(), requestOpCode, requestBody, timeOut, batchCancel);
    }

    /**
     * Makes an asynchronous request where the response is posted to the listener.
     *
     * @param responseListener The listener to post the responses to.
     * @param requester The requester associated with this request.
     * @param requestOpCode The code of the request.
     * @param requestBody The body of the request.
     * @param timeOut Seconds to time out this request.
     * @param batchCancel Whether this request can be batched with other non-DDL requests before being cancelled.
     * @return A queue containing the response parts to the request.
     * @throws ErrorException
     */
    public ResponseQueue sendRequest(IResponseListener responseListener, Object requester, Razor.OpCode requestOpCode, ResizableByteBuffer requestBody, long timeOut, boolean batchCancel) throws ErrorException
    {
        throwIfClosed();

        return m_dispatcher.queueRequest(responseListener, requester, m_requestIdGen.getNextRequestId(), requestOpCode, requestBody, timeOut, batchCancel);
    }

    /**
     * Passes the login settings to the dispatcher.
     *
     * @param workerToken The worker token for the login session.
     * @param clientToken The client token for the login session.
     */
    public void setLoginSettings(byte[] workerToken, byte[] clientToken, byte[] cloneKey, byte[] encryptKey, byte[] signKey)
    {
        // The parameter order differs from this method's signature: cloneKey is passed last.
        m_dispatcher.setLoginInfo(workerToken, clientToken, encryptKey, signKey, cloneKey);
    }

    public void setProtocolVersion(String protocolVersion)
    {
        // The dispatcher receives the new tools, so the two stay consistent; callers holding the
        // old ProtocolTools keep it.
        m_tools = new ProtocolTools(protocolVersion, m_logger);
        m_dispatcher.setProtocolTools(m_tools);
    }

    /**
     * Throw if the connection to the server has been closed.
     * @throws ErrorException
     */
    private void throwIfClosed() throws ErrorException
    {
        // Open means only that the dispatcher has not stopped.
        if (!isOpen())
        {
            m_logger.logError(PACKAGE,
                CLASS,
                "sendRequest",
                "Attempt to send request after close.");

            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMMUNICATION_ERROR.name());
        }
    }
}
