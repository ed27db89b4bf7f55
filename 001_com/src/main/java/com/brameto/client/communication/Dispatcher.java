package com.brameto.client.communication;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogLevel;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Razor Dispatcher - 
 * This class manages communication over <code>RazorChannel</code>s to a single server.  The dispatcher creates and manages
 * the RazorChannels, and its run method is the Dispatch thread which multiplexes requests over the channels.
 *
 * The dispatcher is also responsible for the creation of clone channels.  A dispatcher starts with one channel; once a clone key
 * is available and requesters are waiting for a channel, the dispatcher creates an additional channel for them.
 *
 * Cancel and stop requests are sent to the server out of band over a datagram socket.
 */
public class Dispatcher implements Runnable, ICloneObserver, IRequestStateListener
{
    private static final String PACKAGE = Dispatcher.class.getPackage().toString();
    private static final String CLASS = "Dispatcher";

    private static final long CLONE_TIMEOUT = 0L;

    /**
     * Select timeout used when no channel is in use; zero means select without a timeout.
     */
    private static final long MAX_SELECT_TIMEOUT = 1 * 0   * 1;

    /**
     * Send a test message roughly once per minute.
     */
    private static final long TEST_MESSAGE_TIMEOUT = 60 * 1000;

    private static final int TOKEN_SIZE = 16;

    /**
     * This object serves as a repository for all SSL requirements and will be shared with the connections that this object manages.
     */
    private final SSLInfo m_sslOptions;

    /**
     * Timeout (in seconds) of the initial connection
     */
    private final long m_loginTimeout;

    private final Object m_lock = new Object();

    private final AtomicBoolean m_stopped = new AtomicBoolean(false);
    /**
     * Orders requests by cancel deadline, earliest first. A deadline of zero means the request
     * needs no cancel, so it sorts after every nonzero deadline. Two zero deadlines compare equal,
     * so processCancels can stop at the first zero it peeks.
     */
    private final PriorityQueue<Request> m_cancelHeap = new PriorityQueue<Request>(10, new Comparator<Request>() {
        @Override
        public int compare(final Request r1, final Request r2) {
            final long d1 = r1.getCancelDeadline();
            final long d2 = r2.getCancelDeadline();

            if (d1 == d2) {
                return 0;
            }

            // We use zero to signal that a request is complete or not needing cancel
            //  these things need to get pushed to the back of the line.
            //  Only needs to happen if one of them is zero.
            if ((0 == d1) || (0 == d2)) {
                if (0 == d1) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
            else {
                if (d1 < d2) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
        }
    });
    /**
     * Maps a request id to its Request so cancel messages can find the heap entry. Entries are
     * added in QueueRequestMessage and removed by DoneObserver.handleDone or when processCancels
     * finds a request that is no longer live.
     */
    private final Map<Long, Request> m_cancelMap = new HashMap<Long, Request>();

    private final ServerConnection.RequestIdGenerator m_reqIdGenerator;

    /**
     * Holds work that other threads hand to the dispatch thread. Only the dispatch thread drains
     * it, in processMessages, so the maps and queues below are touched by that thread alone.
     */
    private final ConcurrentLinkedQueue<DispatcherMessage> m_messageQueue = new ConcurrentLinkedQueue<DispatcherMessage>();

    private final IWarningListener m_listener;

    /**
     * Maps from requestor to the list of unassigned requests that they have.  This is used because the requestor pattern is to
     * queue a collection of requests in a single message so we want to try to get all of them assigned to a single channel.
     */
    private final Map<Object, List<Request>> m_queuedRequesterMap = new HashMap<Object, List<Request>>();
    /**
     * Keeps requesters in first-come order while they wait for a free channel. A requester appears
     * here at most once, because it is only added when m_queuedRequesterMap has no entry for it.
     */
    private final Queue<Object> m_requesterQueue = new ArrayDeque<Object>();

    private final Selector m_selector; //TODO: Handle failures in closing this selector
    private final DatagramSocket m_outOfBandSocket;
    private InetSocketAddress m_serverAddress;

    private DispatcherState m_state = DispatcherState.STARTING;

    /**
     * A channel is in exactly one of these two collections at a time. markChannelUnused throws if
     * the used map has no entry for the channel, and it asserts the channel is not already in the
     * unused queue.
     */
    private final Queue<RazorChannel> m_unusedChannels = new ArrayDeque<RazorChannel>();
    private final Map<Object, RazorChannel> m_usedChannelMap = new HashMap<Object, RazorChannel>();

    private final ILogger m_logger;
    private byte[] m_encryptKey;
    private byte[] m_signKey;
    private byte[] m_cloneKey = null;
    /**
     * Starts as a zeroed buffer of TOKEN_SIZE bytes and is replaced wholesale by setLoginInfo.
     * WorkerToken.get reads it under m_lock.
     */
    private byte[] m_workerToken = new byte[16];
    private byte[] m_clientToken = null;

    private final AtomicReference<ProtocolTools> m_tools;
    
    /**
     * Connects to the server and creates the first channel for use by the server connection.
     * 
     * @param serverAddress
     * @param warningListener
     * @param logger
     * @param loginTimeout
     * @throws ErrorException
     */
    public Dispatcher(
            final Pair<String, Integer> serverAddress,
            final IWarningListener warningListener,
            final ILogger logger,
            final long loginTimeout,
            final SSLInfo sslRequirement,
            final ServerConnection.RequestIdGenerator requestIdGen,
            final ProtocolTools tools) throws ErrorException
    {
        m_listener = warningListener;
        m_logger = logger;
        m_loginTimeout = loginTimeout;
        m_sslOptions = sslRequirement;
        m_reqIdGenerator = requestIdGen;
        m_tools = new AtomicReference<ProtocolTools>(tools);

        try {
            m_selector = Selector.open();

            // For a loopback name, the local host's own addresses are tried first and the loopback
            // addresses after them. Every other name tries only its resolved addresses. The loop
            // keeps the first address that connects.
            final List<InetAddress> toTry = new ArrayList<InetAddress>();
            final String servName = serverAddress.key();
            if (servName.equalsIgnoreCase("localhost") || InetAddress.getByName(servName).isLoopbackAddress()) {
                final InetAddress addr = InetAddress.getLocalHost();
                toTry.addAll(Arrays.asList(InetAddress.getAllByName(addr.getHostName())));
                toTry.addAll(Arrays.asList(InetAddress.getAllByName(servName)));
            }
            else {
                toTry.addAll(Arrays.asList(InetAddress.getAllByName(servName)));
            }

            Exception e = null;
            SocketChannel serverChannel = null;
            for (final InetAddress addr : toTry) {
                // Each address gets a fresh channel, because a channel whose connect failed is
                // closed in the catch block below.
                serverChannel = SocketChannel.open();
                serverChannel.configureBlocking(true);
                try {
                    final InetSocketAddress sktAddr = new InetSocketAddress(addr, serverAddress.value());
                    // m_loginTimeout is in seconds. The int cast is applied before multiplying, so
                    // 30 becomes 30000 ms. A value of 0 means connect waits with no timeout.
                    serverChannel.socket().connect(sktAddr, (int)m_loginTimeout * 1000);
                    m_serverAddress = sktAddr;
                    // Break out of the for-loop.  serverChannel will be correct.
                    break;
                }
                catch (final Exception ex) {
                    m_logger.logWarning(PACKAGE, CLASS, CLASS,
                            String.format("The client could not connect to %s. All possibilities will be tried.", addr.toString()));
                    e = ex;
                    serverChannel.close();
                }
            }

            // m_serverAddress stays null only when every address failed. When the list is
            // non-empty, e holds the last failure.
            if (null == m_serverAddress) {
                assert (null != e);
                //TODO: Use an IEvent to warn about the failed connection
                m_logger.logError(PACKAGE, CLASS, CLASS, "Failed connection to " + serverAddress.key() + ":" + serverAddress.value());
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMMUNICATION_ERROR.name(), e);
            }

            // The blocking connect is finished, so the channel switches to non-blocking before it
            // is registered below. A Selector refuses to register a blocking channel.
            serverChannel.configureBlocking(false);
            serverChannel.socket().setTcpNoDelay(true);
            serverChannel.socket().setKeepAlive(true);

            // The datagram socket is connected to the same address the TCP channel reached, so
            // out-of-band cancel and stop packets go to that server.
            m_outOfBandSocket = new DatagramSocket();
            m_outOfBandSocket.connect(m_serverAddress);

            final SelectionKey key = serverChannel.register(m_selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            final RazorChannel rc = new RazorChannel(this, this, m_reqIdGenerator, m_sslOptions, m_loginTimeout, m_listener, m_logger, m_tools.get(), new WorkerToken());
            rc.setConnectedChannel(serverChannel);
            key.attach(rc);
            // The first channel belongs to the dispatcher itself, with this as its requester,
            // until it finishes its work and is marked unused.
            markChannelUsed(Dispatcher.this, rc);
        }
        catch (final Exception e) {
            // doCleanup also sets the state to STOPPED and wakes any waiters. A failed constructor
            // therefore leaves no thread blocked in waitForState.
            doCleanup();
            m_logger.logError(PACKAGE, CLASS, CLASS, "Failed connection to " + m_serverAddress);
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMMUNICATION_ERROR.name(), e);
        }

        DispatcherManager.add(this);
    }

    private void markChannelUsed(final Object requester, final RazorChannel rc)
    {
        rc.changeRequester(requester);
        m_usedChannelMap.put(requester, rc);
        LogUtilities.logTrace(String.format("Marking channel %d as USED", rc.getUniqueID()), m_logger);
    }

    private void markChannelUnused(final RazorChannel rc)
    {
        if (null == m_usedChannelMap.remove(rc.getRequester())) {
            throw new RuntimeException("Used channel map didn't contain channel " + rc.getUniqueID());
        }

        assert (!m_unusedChannels.contains(rc));
        m_unusedChannels.add(rc);
        LogUtilities.logTrace(String.format("Marking channel %d as UNUSED", rc.getUniqueID()), m_logger);
    }

    /**
     * Cancels all requests for the requester.
     * 
     * @param requester
     */
    public void cancel(final Object requester)
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "cancel(Object)");

        // The requests below are only queued while RUNNING and are dropped silently in any other
        // state. The wakeup makes select return so processMessages can handle the new message.
        if (DispatcherState.RUNNING == getState()) {
            m_messageQueue.add(new CancelAllMessage(requester));
            m_selector.wakeup();
        }
    }

    public void cancel(final Object requester, final long requestId)
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "cancel(Object, long)");

        if (DispatcherState.RUNNING == getState()) {
            m_messageQueue.add(new CancelOneMessage(requester, requestId));
            m_selector.wakeup();
        }
    }

    @Override
    public void handleSatisfiedRequest(final Object requester, final long requestId)
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "handleSatisfiedRequest");

        if (DispatcherState.RUNNING == getState()) {
            m_messageQueue.add(new RequestStateMessage(requester, requestId, true /* isQueueSatisfied */));
            m_selector.wakeup();
        }
    }

    @Override
    public void handleUnsatisfiedRequest(final Object requester, final long requestId)
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "handleUnsatisfiedRequest");

        if (DispatcherState.RUNNING == getState()) {
            m_messageQueue.add(new RequestStateMessage(requester, requestId, false /* isQueueSatisfied */));
            m_selector.wakeup();
        }
    }

    @Override
    public void handleStoppedRequest(final Request request)
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "handleStoppedRequest");

        if (DispatcherState.RUNNING == getState()) {
            m_messageQueue.add(new StopMessage(request));
            m_selector.wakeup();
        }
    }

    /**
     * This is true during STARTING as well as STOPPING and STOPPED.
     */
    public boolean isStopped()
    {
        return DispatcherState.RUNNING != getState();
    }

    /**
     * Queue a request on the Razor dispatcher.  The request is handed to the dispatch thread, which writes it to a channel.
     * 
     * @param requestID
     * @param requestOpCode
     * @param requestBody
     * @param batchCancel
     * @return The ResponseQueue for the request
     * @throws ErrorException
     */
    public ResponseQueue queueRequest(
            final Object requester,
            final long requestID,
            final Razor.OpCode requestOpCode,
            final ResizableByteBuffer requestBody,
            final long timeout,
            final boolean batchCancel) throws ErrorException
    {
        return doQueueRequest(null, requester, requestID, requestOpCode, requestBody, timeout, batchCancel);
    }

    public ResponseQueue queueRequest(
            final IResponseListener responseListener,
            final Object requester,
            final long requestID,
            final Razor.OpCode requestOpCode,
            final ResizableByteBuffer requestBody,
            final long timeout,
            final boolean batchCancel) throws ErrorException
    {
        return doQueueRequest(responseListener, requester, requestID, requestOpCode, requestBody, timeout, batchCancel);
    }

    /**
     * The dispatch thread main method.  This method is responsible for pumping queued requests into the channels and
     * reading their responses.  If a channel dies, the dispatcher stops and cleans up all channels.
     * 
     * This view of locking is very coarse-grained.  The theory is that the locking is only to ensure visibility across threads and the locking is always very quick for a single operation (and
     * therefore happens infrequently in the grand scheme of things).
     */
    @Override
    public void run()
    {
        // Waiters in waitForState are blocked on m_lock. The state change and the notifyAll must
        // both happen inside this block, or a waiter could miss the signal.
        synchronized (m_lock) {
            setState(DispatcherState.RUNNING);
            m_lock.notifyAll();
        }

        try {
            dispatchLoop: 
            while (DispatcherState.RUNNING == getState()) {
                // Order is irrelevant.  If we get flipped so it checks before I try to stop, then there was a race condition and we don't care.  The next pass 
                //  will catch it.
                //
                // The interrupted state check is necessary to handle the scenario where the Selector.select has an interrupted exception and handles it
                //  internally.
                if (m_stopped.get() || Thread.currentThread().isInterrupted()) {
                    setState(DispatcherState.STOPPING);
                     // Cleanup is handled in the finally
                    return;
                }

                processCancels();

                // This timestamp is taken before select so the idle check at the bottom can
                // measure how long the select waited.
                final long selectTime = System.nanoTime();
                final long timeout = getMinSelectTimeout();

                if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) {
                    m_logger.logTrace(PACKAGE, CLASS, "run", String.format("Selecting on %s for %d millis.", interestSetToString(m_selector.keys()), timeout));
                }
                
                final int ready = m_selector.select(timeout);
                final Iterator<SelectionKey> keys = m_selector.selectedKeys().iterator();

                if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) {
                    m_logger.logTrace(PACKAGE, CLASS, "run", String.format("Selected %s.", selectedKeysToString(m_selector.selectedKeys())));
                }
                
                while (keys.hasNext()) {
                    final SelectionKey key = keys.next();
                    // The key must be removed from the selected set by hand, or the same key is
                    // returned again on the next select.
                    keys.remove();

                    // Every registered key carries its RazorChannel as the attachment. This is set
                    // in the constructor and in createCloneChannel.
                    final RazorChannel c = (RazorChannel)key.attachment();

                    // In the event that the channel dies out from under us, we're going to ignore
                    //  the key.
                    if (!key.isValid()) {
                        m_logger.logDebug(PACKAGE, CLASS, "run", "Invalid key encountered for channel " + c.getUniqueID());

                        //TODO: Under what other circumstances might the selector key become invalid?
                        continue;
                    }

                    // Clean up the Selector state, as the interestOps will be reregistered by the various handling methods
                    //  if the state remains unchanged.
                    key.interestOps(0);

                    if (key.isConnectable() && !onConnectCompleted(c, key)) {
                        // A DEAD state from any operation sets STOPPING. Jumping to the outer loop
                        // then ends the dispatch, and the remaining selected keys are skipped.
                        continue dispatchLoop;
                    }

                    // It is possible (and quite likely) that we're going to see an OP_READ before
                    //  the full login was done.  If it is complete, the tokens in the channel will
                    //  be updated.  If it is not complete, it will read to a block and try again.
                    if (key.isReadable() && !handleState(c.read(), key, c, "Read")) {
                        continue dispatchLoop;
                    }

                    if (key.isWritable()) {
                        if (!handleState(c.write(), key, c, "Write")) {
                            continue dispatchLoop;
                        }
                    }

                    // A finished channel goes back to the unused pool. assignQueuedRequesters,
                    // called later in this same pass, can hand it to a waiting requester.
                    if (c.isDone()) {
                        m_logger.logTrace(PACKAGE, CLASS, "run", String.format("Channel %d is done.", c.getUniqueID()));

                        key.interestOps(0);

                        markChannelUnused(c);
                    }
                    else {
                        m_logger.logTrace(PACKAGE, CLASS, "run", String.format("Channel %d interested in {%s}", c.getUniqueID(), selectionOpsToString(key.interestOps())));
                    }
                }

                boolean workDone = processMessages();
                // assignQueuedRequesters is written first so it always runs, even when
                // processMessages already did work and the || would otherwise skip it.
                workDone = assignQueuedRequesters() || workDone;

                if (0 == ready && !workDone) {
                    // If we timed out on the select and had no work to do, we should send a
                    //  test request on each used channel to ensure that the connection isn't broken.
                    if ((System.nanoTime() - selectTime) / 1000000L > TEST_MESSAGE_TIMEOUT) {
                        for (final Object requester : m_usedChannelMap.keySet()) {
                            queueRequest(requester, m_reqIdGenerator.getNextRequestId(), Razor.OpCode.TEST, null, 0 /*timeout*/, false /*batchCancel */);
                        }
                    }
                }
            }
        }
        catch (final IOException e) {
            m_logger.logError(PACKAGE, CLASS, "run", "IOException in run."); //TODO: log exception messages too
            setState(DispatcherState.STOPPING);
            return;
        }
        catch (final ErrorException e) {
            m_logger.logError(PACKAGE, CLASS, "run", "ErrorException in run."); //TODO: log exception messages too
            setState(DispatcherState.STOPPING);
            return;
        }
        finally {
            // Every way out of the loop, including the return on a stop request, passes through
            // here. That closes the channels and moves the state to STOPPED.
            doCleanup();
            DispatcherManager.remove(this);
        }
    }

    private boolean onConnectCompleted(final RazorChannel c, final SelectionKey key)
            throws ErrorException
    {
        // Finishes a non-blocking connect and applies the resulting interest ops. It returns false
        // only when the channel is DEAD.
        return handleState(c.connect((SocketChannel)key.channel()), key, c, "Connect");
    }

    private Object selectedKeysToString(final Set<SelectionKey> keys)
    {
        final StringBuilder sb = new StringBuilder();

        sb.append("{");

        boolean first = true;
        for (final SelectionKey sk : keys) {
            if (first) {
                first = false;
            }
            else {
                sb.append(", ");
            }

            sb.append(Integer.toString(((RazorChannel)sk.attachment()).getUniqueID()));
            sb.append(" -> ");
            selectionOpsToString(sb, sk.readyOps());
        }

        sb.append("}");
        return sb.toString();
    }

    private String interestSetToString(final Set<SelectionKey> keys)
    {
        final StringBuilder sb = new StringBuilder();

        sb.append("{");

        boolean first = true;
        for (final SelectionKey sk : keys) {
            if (0 == sk.interestOps()) {
                continue;
            }

            if (first) {
                first = false;
            }
            else {
                sb.append(", ");
            }

            sb.append(Integer.toString(((RazorChannel)sk.attachment()).getUniqueID()));
            sb.append(" -> ");
            selectionOpsToString(sb, sk.interestOps());
        }

        sb.append("}");
        return sb.toString();
    }

    private static final int[] SELECTION_OP_BITMASKS = new int[] {
            SelectionKey.OP_ACCEPT,
            SelectionKey.OP_CONNECT,
            SelectionKey.OP_READ,
            SelectionKey.OP_WRITE
    };
    private static final String[] SELECTION_OP_STRINGS = new String[] {
            "OP_ACCEPT", "OP_CONNECT", "OP_READ", "OP_WRITE"
    };

    /**
     * Appends operation names joined by "|", for example OP_READ|OP_WRITE for 5, and "<NONE>" for
     * 0. temp keeps any bits that match no known operation and causes an IllegalArgumentException.
     */
    private void selectionOpsToString(final StringBuilder sb, final int selectionOps)
    {
        int temp = selectionOps;
        boolean first = true;
        for (int i = 0; i < SELECTION_OP_BITMASKS.length; ++i) {
            if ((selectionOps & SELECTION_OP_BITMASKS[i]) != 0) {
                temp &= ~SELECTION_OP_BITMASKS[i];
                if (first) {
                    first = false;
                }
                else {
                    sb.append("|");
                }

                sb.append(SELECTION_OP_STRINGS[i]);
            }
        }

        if (temp != 0) {
            throw new IllegalArgumentException(selectionOps + " is not a valid bitmask of SelectionKey operations.");
        }

        if (first) {
            sb.append("<NONE>");
        }
    }

    private String selectionOpsToString(final int selectionOps)
    {
        final StringBuilder sb = new StringBuilder();
        selectionOpsToString(sb, selectionOps);
        return sb.toString();
    }

    @Override
    public void setCloneKey(final byte[] cloneKey)
    {
        synchronized (m_lock) {
            m_cloneKey = cloneKey;
        }
    }

    /**
     * All five values are replaced together under m_lock, so processCancels and StopMessage never
     * see a mix of old and new login data. The trace call after the lock throws if workerToken or
     * clientToken is null.
     */
    public void setLoginInfo(
            final byte[] workerToken,
            final byte[] clientToken,
            final byte[] encryptKey,
            final byte[] signKey,
            final byte[] cloneKey)
    {
        synchronized (m_lock) {
            m_workerToken = workerToken;
            m_clientToken = clientToken;
            m_encryptKey = encryptKey;
            m_cloneKey = cloneKey;
            m_signKey = signKey;
        }

        m_logger.logTrace(PACKAGE, CLASS, "setLoginInfo", String.format("Set worker token to %s and client token to %s", workerToken.toString(), clientToken.toString()));
    }

    /**
     * The new tools are stored at once, so channels created later pick them up. Existing channels
     * are updated on the dispatch thread through the message queue, because the channel
     * collections are only touched there.
     */
    public void setProtocolTools(final ProtocolTools tools)
    {
        m_tools.set(tools);

        m_messageQueue.add(new DispatcherMessage() {
            @Override
            public void executeMessage()
            {
                // Go through all used channels (and the unused ones) and give them the protocol tools to use
                for (final RazorChannel c : m_usedChannelMap.values()) {
                    c.setProtocolTools(m_tools.get());
                }

                for (final RazorChannel c : m_unusedChannels) {
                    c.setProtocolTools(m_tools.get());
                }
            }

            @Override
            public void close() { /* NOP */ }
        });
    }

    public void stop()
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "stop");

        // Only sets the flag and wakes the selector. The dispatch thread notices the flag at the
        // top of its loop and does the cleanup itself.
        if (!m_stopped.get()) {
            m_stopped.set(true);
            m_selector.wakeup();
        }
    }

    public void waitForStart() throws ErrorException
    {
        waitForState(DispatcherState.RUNNING);
    }

    public void waitForStopped() throws ErrorException
    {
        // A dispatcher still in STARTING is not waited on here, because no dispatch thread may
        // ever move it to STOPPED.
        if (DispatcherState.STARTING != getState()) {
            waitForState(DispatcherState.STOPPED);
        }
    }

    public void closeSelector()
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "closeSelector");
        if (null != m_selector) {
            try {
                m_selector.close();
            }
            catch (final IOException e) {
                //TODO: Consider adding an IWarningListener to communicate this failure
                m_logger.logError(PACKAGE, CLASS, "doCleanup", "Failed to close selector: " + e.getMessage());
            }
        }
    }

    private void waitForState(final DispatcherState dispatcherState) throws ErrorException
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "waitForState");
        synchronized (m_lock) {
            // The wait loops until the state is reached or passed, so spurious wakeups are
            // harmless, and a dispatcher that has already stopped does not keep a waiter for
            // RUNNING. It relies on every state change that others wait for being followed by
            // notifyAll on m_lock.
            while (getState().compareTo(dispatcherState) < 0) {
                try {
                    m_lock.wait();
                }
                catch (final InterruptedException e) {
                    m_logger.logError(PACKAGE, CLASS, "waitForState", "Interrupted during wait for " + dispatcherState.toString());
                    throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
                }
            }
        }
    }

    /**
     * Pairs unused channels with waiting requesters in FIFO order. Each requester's whole batch of
     * requests goes to one channel. Returns true if anything was assigned or a clone channel was
     * started.
     */
    private boolean assignQueuedRequesters() throws ErrorException
    {
        boolean didAssign = false;

        while (!m_unusedChannels.isEmpty() && !m_requesterQueue.isEmpty()) {
            final RazorChannel c = m_unusedChannels.poll();
            final Object key = m_requesterQueue.poll();
            final List<Request> requests = m_queuedRequesterMap.remove(key);
            final SelectionKey sk = c.getSocketChannel().keyFor(m_selector);

            // OP_WRITE is added so the next select drives the newly queued requests onto the
            // socket.
            sk.interestOps(sk.interestOps() | SelectionKey.OP_WRITE);
            
            markChannelUsed(key, c);
            c.queueRequest(requests);

            didAssign = true;
        }

        if (cloneChannelIfNeeded()) {
            didAssign = true;
        }

        return didAssign;
    }

    /**
     * Only runs when requesters are waiting and every channel is in use. A clone key is consumed
     * once, since it is set to null under the lock, so each key produces at most one extra
     * channel.
     */
    private boolean cloneChannelIfNeeded() throws ErrorException
    {
        if (!m_requesterQueue.isEmpty()) {
            assert (m_unusedChannels.isEmpty());
            boolean canClone = false;
            byte[] clientToken = null;
            byte[] cloneKey = null;
            synchronized (m_lock) {
                if ((null != m_cloneKey) && (null != m_clientToken)) {
                    canClone = true;
                    clientToken = m_clientToken;
                    cloneKey = m_cloneKey;
                    m_cloneKey = null;
                }
            }

            if (canClone)  {
                createCloneChannel(clientToken, cloneKey);
                return true;
            }
        }

        return false;
    }

    private void createCloneChannel(final byte[] clientToken, final byte[] cloneKey) throws ErrorException
    {
        SocketChannel serverChannel = null;

        try {
            serverChannel = SocketChannel.open();
            serverChannel.configureBlocking(false);
            serverChannel.socket().setTcpNoDelay(true);
            serverChannel.socket().setKeepAlive(true);

            final RazorChannel rc = new RazorChannel(this, this, m_reqIdGenerator, m_sslOptions, m_loginTimeout, m_listener, m_logger, m_tools.get(), new WorkerToken());

            final SelectionKey key;
            // A non-blocking connect can finish immediately, for example to a local server. In
            // that case the connect is completed at once. Otherwise OP_CONNECT defers the
            // completion to the select loop.
            if (serverChannel.connect(m_serverAddress)) {
                key = serverChannel.register(m_selector, SelectionKey.OP_WRITE);
                final boolean success = onConnectCompleted(rc, key);
                assert(success);
            }
            else {
                key = serverChannel.register(m_selector, SelectionKey.OP_CONNECT);
            }

            key.attach(rc);

            // Queue up the clone request on the new channel; its response is routed back to this dispatcher
            final ResizableByteBuffer cloneRequest = new ResizableByteBuffer();
            m_tools.get().getProtocol().writeCloneMessage(cloneRequest, clientToken, cloneKey);
            cloneRequest.flip();

            final Request r = new Request(this, m_reqIdGenerator.getNextRequestId(), this, Razor.OpCode.CLONE, cloneRequest.getBuffer(), 0, true /* batch cancel */);
            rc.queueRequest(r);
            rc.setCloneResponse(r.getResponseQueue(),this);
            // The clone channel is first owned by the dispatcher, like the initial channel. Once
            // it is done, it becomes unused and can be assigned to a waiting requester.
            markChannelUsed(this, rc);
        }
        catch (final Exception e) {
            //TODO: Handle the exception better
            if (null != serverChannel) {
                try {
                    serverChannel.close();
                }
                catch (final IOException e1) {
                    m_logger.logError(PACKAGE, CLASS, "channelConnect", "Failed to close SocketChannel: " + e1.getMessage());
                }
            }

            // A failed clone also closes the out-of-band socket. After this, cancels and stops can
            // no longer be sent.
            if (null != m_outOfBandSocket) {
                m_outOfBandSocket.close();
            }

            m_logger.logError(PACKAGE, CLASS, "channelConnect", "Failed connection to " + m_serverAddress);
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMMUNICATION_ERROR.name(), e);
        }
    }

    /**
     * Closes the unused channels and fails every request that never got a channel with COMMLINK.
     * It also closes the used channels and pending messages, then the sockets and selector.
     * STOPPED is set and waiters are woken even if a close throws.
     */
    private void doCleanup()
    {
        try {
            // Fail anything that's not  currently tied to a RazorChannel
            while (!m_unusedChannels.isEmpty()) {
                final RazorChannel c = m_unusedChannels.poll();
                c.close();
            }

            for (final List<Request> requests : m_queuedRequesterMap.values()) {
                for (final Request request : requests) {
                    request.getResponseQueue().setExceptionType(ResponseQueue.ExceptionType.COMMLINK);
                }
            }
            m_requesterQueue.clear();
            m_queuedRequesterMap.clear();

            // Close all of our used channels
            for (final RazorChannel r : m_usedChannelMap.values()) {
                r.close();
            }
            m_usedChannelMap.clear();

            // Fail anything that was sitting in the queue to be put into a channel
            for (final DispatcherMessage m : m_messageQueue) {
                m.close();
            }

            if (null != m_outOfBandSocket) {
                m_outOfBandSocket.close();
            }

            closeSelector();
        }
        finally {
            synchronized (m_lock) {
                setState(DispatcherState.STOPPED);
                m_lock.notifyAll();
            }
        }
    }

    private ResponseQueue doQueueRequest(final IResponseListener responseListener, final Object requester, final long requestID, final Razor.OpCode requestOpCode, final ResizableByteBuffer requestBody, final long timeout, final boolean batchCancel) throws ErrorException
    {
        m_logger.logFunctionEntrance(PACKAGE, CLASS, "doQueueRequest");

        // The state is checked once to avoid building a Request, and again under m_lock. If the
        // dispatcher stopped in between, the request is not queued and the call throws
        // INTERNAL_ERROR.
        if (DispatcherState.RUNNING == getState()) {
            ByteBuffer buff = null;
            if (null != requestBody) {
                buff = requestBody.getBuffer();
            }

            final Request req = new Request(this, requestID, requester, requestOpCode, buff, timeout, batchCancel);
            
            synchronized (m_lock) {
                if (DispatcherState.RUNNING == getState()) {
                    if (null == responseListener) {
                        // Every request is wrapped in a DoneObserver, so completion also removes
                        // it from the cancel heap and map.
                        req.registerResponseListener(new DoneObserver(req.getResponseQueue()));
                    }
                    else {
                        req.registerResponseListener(new DoneObserver(responseListener));
                    }

                    m_messageQueue.add(new QueueRequestMessage(req));
                    m_selector.wakeup();

                    return req.getResponseQueue();
                }
            }
        }

        m_logger.logError(PACKAGE, CLASS, "queueRequest", "Attempt to queue a request on a stopped dispatcher.");
        throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name());
    }

    /**
     * Turns a channel operation result into interest ops. Returns false only for DEAD or an
     * unknown state, and in those cases the caller abandons the current pass.
     */
    private boolean handleState(
            final RazorChannel.ChannelState state,
            final SelectionKey key,
            final RazorChannel channel,
            final String operation)
    {
        if (LogUtilities.shouldLogLevel(LogLevel.TRACE, m_logger)) {
            m_logger.logTrace(
                    PACKAGE,
                    CLASS,
                    "handleState",
                    String.format("%s on channel %d returned %s", operation, channel.getUniqueID(), state.toString()));
        }
        boolean ok = true;
        switch (state)
        {
            case DEAD:
                // Pull out of the selector loop; the dispatcher cleans up and dies.
                setState(DispatcherState.STOPPING);
                ok = false;
                break;
            case BLOCKING:
                break;
            case WANT_WRITE:
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                break;
            case WANT_READ:
                key.interestOps(key.interestOps() | SelectionKey.OP_READ);
                break;
            case WANT_READ_WRITE:
                key.interestOps(key.interestOps() | SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                break;
            default:
                assert(false);
                ok = false;
        }

        return ok;
    }

    private long getMinSelectTimeout()
    {
        // With no channel in use, select waits with no timeout and relies on wakeup.
        if (m_usedChannelMap.isEmpty()) {
            assert(m_cancelHeap.isEmpty() && m_cancelMap.isEmpty());
            return MAX_SELECT_TIMEOUT;
        }

        // With a pending cancel deadline, select wakes when it is due. A deadline already passed
        // gives 1 ms, because select(0) would block with no limit. For example, a deadline 250 ms
        // away gives 250.
        if (!m_cancelHeap.isEmpty() && (0 != m_cancelHeap.peek().getCancelDeadline())) {
            final long result = m_cancelHeap.peek().getCancelDeadline() - System.currentTimeMillis();

            if (0 >= result) {
                return 1;
            }

            return result;
        }

        return TEST_MESSAGE_TIMEOUT;
    }

    private DispatcherState getState()
    {
        synchronized (m_lock) {
            return m_state;
        }
    }

    private void setState(final DispatcherState state)
    {
        synchronized (m_lock) {
            m_state = state;
        }
    }

    private boolean processMessages()
    {
        boolean processed = false;

        // Drains until empty, including any messages added during this loop.
        for (DispatcherMessage m = m_messageQueue.poll() ; null != m; m = m_messageQueue.poll()) {
            processed = true;
            m.executeMessage();
        }

        return processed;
    }

    /**
     * Sends out-of-band cancels for live requests whose deadline has passed. It does nothing until
     * login data is present. Requests that are no longer live are only marked timed out and stop
     * being tracked.
     */
    private void processCancels() throws IOException, ErrorException
    {
        boolean canCancel = false;
        byte[] clientToken = null;
        byte[] workerToken = null;
        byte[] encryptKey = null;
        byte[] signKey = null;
        synchronized (m_lock) {
            canCancel = (null != m_encryptKey) && (null != m_signKey) && (null != m_clientToken);
            clientToken = m_clientToken;
            workerToken = m_workerToken;
            encryptKey = m_encryptKey;
            signKey = m_signKey;
        }

        if (!canCancel) {
            return;
        }

        long now = System.currentTimeMillis();

        final List<Request> needCancel = new ArrayList<Request>(m_cancelHeap.size());
        while (!m_cancelHeap.isEmpty()) {
            final long deadline = m_cancelHeap.peek().getCancelDeadline();
            // The comparator puts zero deadlines last, so the first zero or future deadline means
            // no due entries remain.
            if ((0 == deadline) || (now < deadline)) {
                break;
            }

            final Request r = m_cancelHeap.poll();
            if (r.isLive()) {
                needCancel.add(r);
            }
            else {
                r.markTimedOut();
                m_cancelMap.remove(r.getId());
            }
        }

        final ResizableByteBuffer b = new ResizableByteBuffer();

        while (!needCancel.isEmpty()) {
            // Send the cancels in packets of at most 100 request ids
            final List<Request> requests = needCancel.subList(0, Math.min(100, needCancel.size()));
            final List<Long> requestIds = new ArrayList<Long>(requests.size());
            for (final Request r : requests) { requestIds.add(r.getId()); }
            b.clear();
            m_tools.get().getProtocol().writeCancelMessage(b, workerToken, clientToken, requestIds, encryptKey, signKey);
            b.flip();

            DatagramPacket packet = new DatagramPacket(b.getBuffer().array(), b.limit(), m_serverAddress.getAddress(), m_serverAddress.getPort());
            m_outOfBandSocket.send(packet);

            // We'll give the server one second to respond before we try to cancel the request again.
            //TODO: Use latency measurements instead of a static one second
            for (final Request r : requests) {
                now = System.currentTimeMillis();
                // Each sent cancel is rescheduled one second out, so it is resent until the
                // request is done and DoneObserver removes it.
                r.updateCancelDeadline(now + 1000);
                m_cancelHeap.add(r);
            }
            requests.clear();
        }
    }

    private enum DispatcherState
    {
        STARTING,
        RUNNING,
        STOPPING,
        STOPPED
    }

    class DoneObserver implements IResponseListener
    {
        private final IResponseListener m_wrapped;

        public DoneObserver(final IResponseListener responseListener)
        {
            m_wrapped = responseListener;
        }

        @Override
        public void handleDone(final Message m) throws ErrorException
        {
            // The request is done, so it no longer needs to be tracked for cancellation.
            m_cancelHeap.remove(m_cancelMap.remove(m.m_requestId));
            m_wrapped.handleDone(m);
        }

        @Override
        public void handleResponse(final Message m) throws ErrorException
        {
            m_wrapped.handleResponse(m);
        }
    }

    private static interface DispatcherMessage
    {
        void executeMessage();
        void close();
    }

    private class CancelAllMessage implements DispatcherMessage
    {
        private final Object m_requester;
        public CancelAllMessage(final Object requester)
        {
            m_requester = requester;
        }

        @Override
        public void executeMessage()
        {
            final RazorChannel c = m_usedChannelMap.get(m_requester);
            
            if (null != c) {
                // The ids that the channel cancelled get a deadline of now. The next
                // processCancels then sends them to the server out of band.
                final List<Long> cancels = c.cancelAll();

                for (final Long id : cancels) {
                    final Request r = m_cancelMap.get(id);

                    final boolean didRemove = m_cancelHeap.remove(r);
                    assert (didRemove);

                    r.updateCancelDeadline(System.currentTimeMillis());

                    m_cancelHeap.add(r);
                }

                return;
            }

            // There were no channels requesting, therefore we need to check
            //  the outstanding requesters for cancellation.
            final List<Request> reqs = m_queuedRequesterMap.get(m_requester);
            if (null != reqs) {
                for (final Request r : reqs) {
                    r.markCancelled();
                }
            }
        }

        @Override
        public void close() { /* NOP */ }
    }

    private class CancelOneMessage implements DispatcherMessage
    {
        private final Object m_requester;
        private final long m_requestId;

        public CancelOneMessage(final Object requester, final long requestId)
        {
            m_requester = requester;
            m_requestId = requestId;
        }

        @Override
        public void executeMessage()
        {
            final RazorChannel c = m_usedChannelMap.get(m_requester);
            
            if (null != c) {
                if (c.cancel(m_requestId)) {
                    final Request r = m_cancelMap.get(m_requestId);

                    final boolean didRemove = m_cancelHeap.remove(r);
                    assert (didRemove);

                    r.updateCancelDeadline(System.currentTimeMillis());

                    m_cancelHeap.add(r);
                }

                return;
            }

            // There were no channels requesting, therefore we need to check
            //  the outstanding requesters for cancellation.
            final List<Request> reqs = m_queuedRequesterMap.get(m_requester);
            if (null != reqs) {
                for (final Request r : reqs) {
                    if (r.getId() == m_requestId) {
                        r.markCancelled();
                    }
                }
            }
        }

        @Override
        public void close() { /* NOP */ }
    }

    private class RequestStateMessage implements DispatcherMessage
    {
        private final Object m_requester;
        private final long m_requestId;
        private final boolean m_isQueueSatisfied;

        public RequestStateMessage(final Object requester, final long requestId, final boolean isQueueSatisfied)
        {
            m_requester = requester;
            m_requestId = requestId;
            m_isQueueSatisfied = isQueueSatisfied;
        }

        @Override
        public void executeMessage()
        {
            final RazorChannel c = m_usedChannelMap.get(m_requester);
            if (null == c) {
                LogUtilities.logTrace(String.format("Channel=NULL m_isQueueSatisfied=%b", m_isQueueSatisfied), m_logger);
                return;
            }

            LogUtilities.logTrace(String.format("Channel=%d m_isQueueSatisfied=%b", c.getUniqueID(), m_isQueueSatisfied), m_logger);
            // A true result means the channel may read again.
            if (c.setReadBlock(m_requestId, m_isQueueSatisfied)) {
                // The channel can read again, so add OP_READ to its interest set.
                final SelectionKey sk = c.getSocketChannel().keyFor(m_selector);
                sk.interestOps(sk.interestOps() | SelectionKey.OP_READ);
            }
        }

        @Override
        public void close() { /* NOP */ }
    }

    private class StopMessage implements DispatcherMessage
    {
        private final Request m_request;

        public StopMessage(final Request request)
        {
            m_request = request;
        }

        @Override
        public void executeMessage()
        {
            boolean canSend = false;
            byte[] clientToken = null;
            byte[] workerToken = null;
            byte[] encryptKey = null;
            byte[] signKey = null;
            synchronized (m_lock) {
                canSend = (null != m_encryptKey) && (null != m_signKey) && (null != m_clientToken);
                clientToken = m_clientToken;
                workerToken = m_workerToken;
                encryptKey = m_encryptKey;
                signKey = m_signKey;
            }

            if (!canSend) {
                return;
            }

            final ResizableByteBuffer b = new ResizableByteBuffer();

            try {
                m_tools.get().getProtocol().writeStopMessage(b, workerToken, clientToken, Collections.singletonList(m_request.getId()), encryptKey, signKey);
                b.flip();

                DatagramPacket packet = new DatagramPacket(b.getBuffer().array(), b.limit(), m_serverAddress.getAddress(), m_serverAddress.getPort());
                m_outOfBandSocket.send(packet);
            }
            catch (final Exception e) { /* NOP */ }
        }

        @Override
        public void close() { /* NOP */ }
    }

    private class QueueRequestMessage implements DispatcherMessage
    {
        private final Request m_request;

        public QueueRequestMessage(final Request request)
        {
            m_request = request;
        }
        
        @Override
        public void executeMessage()
        {
            // Every queued request is tracked for cancellation from the moment the dispatch thread
            // accepts it.
            m_cancelHeap.add(m_request);
            m_cancelMap.put(m_request.getId(), m_request);

            final Object requester = m_request.getRequester();
            if (m_usedChannelMap.containsKey(requester)) {
                final RazorChannel c = m_usedChannelMap.get(requester);
                c.queueRequest(m_request);

                final SelectionKey key = c.getSocketChannel().keyFor(m_selector);
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                return;
            }

            // The first request from a requester with no channel puts the requester in the FIFO.
            // Later requests join the same list, so the whole batch goes to one channel.
            if (!m_queuedRequesterMap.containsKey(requester)) {
                m_requesterQueue.add(requester);
                m_queuedRequesterMap.put(requester, new ArrayList<Request>());
            }

            m_queuedRequesterMap.get(requester).add(m_request);
        }

        @Override
        public void close()
        {
            m_request.close();
        }
    }

    /**
     * Gives channels the current worker token, read under m_lock, so they see updates made by
     * setLoginInfo.
     */
    class WorkerToken
    {
        public byte[] get()
        {
            synchronized (m_lock) {
                return m_workerToken;
            }
        }

        public int size()
        {
            return TOKEN_SIZE;
        }
    }
}
