package com.brameto.client.communication;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.IClientProtocol;
import com.brameto.client.protocol.Razor;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * In-order queue of messages received for a static response.
 *
 */
public class ResponseQueue implements IResponseListener
{
    /**
     * Queue size at which the state listener is told the request is satisfied, so that reading
     * from the server can pause.
     */
    private final static int DEFAULT_SOFT_QUEUE_LIMIT = 128;

    /**
     * Error states that end waiting on the queue.
     */
    public enum ExceptionType
    {
        NONE,
        COMMLINK,
        CANCELLED,
        TIMEOUT
    }

    private final long                  m_requestId;
    private final Queue<Message>       m_queue = new ArrayDeque<Message>();
    private final Lock                  m_lock = new ReentrantLock();
    private final Condition             m_condVar = m_lock.newCondition();
    private final int                   m_queueSoftLimit;

    /**
     * Both of these may be null when the single-argument constructor is used; every notification
     * checks for null first.
     */
    private IRequestStateListener       m_requestStateListener;
    private Object                      m_requester;

    /**
     * Set once DONE has been pushed; after that any further push is an internal error.
     */
    private boolean                     m_isDone = false;
    /**
     * Once set to anything other than NONE it is never reset, so every later poll throws.
     */
    private ExceptionType               m_exceptionType = ExceptionType.NONE;

    /**
     * Creates a new response queue with an id but no listener.
     *
     * @param requestId The id of the request.
     */
    public ResponseQueue(long requestId)
    {
        this(requestId, null, null);
    }

    /**
     * Creates a new response queue with an id and listener.
     *
     * @param requestId The id of the request.
     */
    public ResponseQueue(long requestId, IRequestStateListener requestStateListener, Object requester)
    {
        this(requestId, requestStateListener, requester, DEFAULT_SOFT_QUEUE_LIMIT);
    }

    /**
     * Creates a new response queue with an id, listener, and
     * soft boundary.
     *
     * @param requestId The id of the request.
     */
    public ResponseQueue(long requestId, IRequestStateListener requestStateListener, Object requester, int queueSoftLimit)
    {
        m_requestId = requestId;
        m_requestStateListener = requestStateListener;
        m_requester  = requester;

        assert(queueSoftLimit > 0);
        m_queueSoftLimit = queueSoftLimit;
    }

    /**
     * Builds an communication exception based on the exception type.
     * @throws ErrorException
     */
    private static void throwException(ExceptionType exType) throws ErrorException
    {
        switch (exType)
        {
        case CANCELLED:
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.EXECUTION_CANCELLED.name());
        case COMMLINK:
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMMUNICATION_ERROR.name());
        case TIMEOUT:
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMM_MESSAGE_TIMEOUT.name());
        default:
            // NONE is not a valid error; with assertions off this method returns without throwing.
            assert false;
        }
    }

    /**
     * Gets the id corresponding to the queue's response.
     * @return The queue's response id.
     */
    public long getRequestId()
    {
        return m_requestId;
    }

    /**
     * Pushes a done message onto the queue.
     * This is called from another thread, typically the ServerConnection
     * Dispatcher thread.
     */
    @Override
    public void handleDone(Message message) throws ErrorException
    {
        assert(message.m_opCode == Razor.OpCode.DONE);

        push(message);
    }

    /**
     * Pushes a message onto the queue.
     * This is called from another thread, typically the ServerConnection
     * Dispatcher thread.
     */
    @Override
    public void handleResponse(Message message) throws ErrorException
    {
        assert(message.m_opCode != Razor.OpCode.DONE);

        push(message);
    }

    /**
     * Gets the next message from the queue or waits for one if it is empty.
     * @param timeout The amout of time to wait for a message to enter an empty queue.
     * @return The next message from the queue.
     * @throws ErrorException
     */
    public Message poll(long timeout) throws ErrorException
    {
        Message message;

        m_lock.lock();

        try
        {
            // Loop while there is nothing to return; this also guards against spurious wakeups.
            while (!m_isDone && m_queue.isEmpty() && (m_exceptionType == ExceptionType.NONE))
            {
                try
                {
                    if (0 < timeout)
                    {
                        // A wait that expires with nothing arriving is turned into a TIMEOUT
                        // error, and the loop then exits on it.
                        if (!m_condVar.await(timeout, TimeUnit.SECONDS))
                        {
                            setExceptionType(ExceptionType.TIMEOUT);
                        }
                    }
                    else
                    {
                        // Zero or a negative timeout waits with no time limit.
                        m_condVar.await();
                    }
                }
                catch (InterruptedException e)
                {
                    // The thread's interrupt is turned into an internal error and not restored.
                    throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
                }
            }

            // Errors take precedence over queued messages, so messages already received are not
            // returned after a cancel or timeout.
            if (m_exceptionType != ExceptionType.NONE)
            {
                throwException(m_exceptionType);
            }

            // Null is returned only after DONE has been consumed and the queue has drained.
            if (m_isDone && m_queue.isEmpty())
            {
                return null;
            }

            // Taking a message off a full queue brings it below the limit, so the listener is told
            // to resume. For example, with a limit of 128 this fires when the size is exactly 128,
            // before the poll.
            if (null != m_requestStateListener && !m_isDone && m_queue.size() == m_queueSoftLimit)
            {
                m_requestStateListener.handleUnsatisfiedRequest(m_requester, m_requestId);
            }

            assert(!m_queue.isEmpty());

            /*
             * Advance the queue.
             */
            message = m_queue.poll();
        }
        finally
        {
            m_lock.unlock();
        }

        return message;
    }

    /**
     * Pushes a message onto response queue.
     * @param message The message to push onto the queue.
     * @throws ErrorException
     */
    public void push(Message message) throws ErrorException
    {
        m_lock.lock();

        try
        {
            if (m_isDone)
            {
               throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name());
            }

            m_queue.add(message);

            if (message.m_opCode == Razor.OpCode.DONE)
            {
                // Any later push throws because of this flag.
                m_isDone = true;
                /*
                 * Switch back to unsatisfied at or above the soft limit, in case we missed the previous unsatisfied.
                 */
                if (null != m_requestStateListener && m_queue.size() >= m_queueSoftLimit)
                {
                    // A DONE arriving while the queue is at or above the limit clears the
                    // satisfied state, since no more data is coming.
                    m_requestStateListener.handleUnsatisfiedRequest(m_requester, m_requestId);
                }
            }
            else
            {
                /*
                 * Switch to satisfied at or above the soft limit.
                 */
                if (null != m_requestStateListener && m_queue.size() >= m_queueSoftLimit)
                {
                    // This fires on every push while the queue is at or above the limit, not only
                    // when the limit is first reached.
                    m_requestStateListener.handleSatisfiedRequest(m_requester, m_requestId);
                }
            }

            // Wakes all pollers, because DONE, a new message and an error all end the wait.
            m_condVar.signalAll();
        }
        finally
        {
            m_lock.unlock();
        }
    }

    /**
     * Marks the response queue as having encountered an error.
     *
     * @param exType The type of error encountered.
     */
    public void setExceptionType(ExceptionType exType)
    {
        m_lock.lock();

        try
        {
            // With assertions off, NONE would overwrite an error that was already set.
            assert(exType != ExceptionType.NONE);

            m_exceptionType = exType;

            /*
             * Signal waiting threads.
             */
            m_condVar.signalAll();
        }
        finally
        {
            m_lock.unlock();
        }
    }

    /**
     * Provides a means of looping through incoming messages and processing non-done messages with a default action.
     *
     */
    public static abstract class DefaultLoop<T>
    {
        /**
         * Loops through incoming messages, and processes non-done messages with a default action.
         * @param queue Queue to receive messages from.
         * @param protocol Protocol to use for message processing.
         * @param warningListener Listener to receive warnings from the protocol.
         */
        public static void loop(ResponseQueue queue,
                                IClientProtocol protocol,
                                IWarningListener warningListener)
                                throws ErrorException
        {
            boolean isDone = false;

            while (!isDone)
            {
                // Waits with no limit; a null message after DONE is passed straight to the
                // protocol.
                Message message = queue.poll(0);
                // The protocol decides when the loop is finished, usually when it sees DONE.
                isDone = protocol.handleDefaultMessages(message, warningListener, true);
            }
        }

        /**
         *  Invoked when the method condition is true.
         *  Generally stores the result of interest.
         */
        protected abstract T conditionTrue(Message message) throws ErrorException;

        /**
         * Loops through incoming messages, and processes messages for a certain operation.
         * @param queue Queue to receive messages from.
         * @param check Operation of interest.
         * @param protocol Protocol to use for processing.
         * @param warningListener Listener to receive warnings from the protocol.
         * @return Resulting value as defined by conditionTrue().
         */
        public T loop(ResponseQueue queue,
                      Razor.OpCode check,
                      IClientProtocol protocol,
                      IWarningListener warningListener)
                      throws ErrorException
        {
            boolean isDone = false;
            T       returnValue = null;

            while (!isDone)
            {
                // Waits with no limit; a null return here would fail on the op code check below.
                Message message = queue.poll(0);

                if (message.m_opCode == check)
                {
                    // Later matches overwrite earlier ones, so only the last matching message's
                    // result is returned.
                    returnValue = conditionTrue(message);
                    // Matching messages are never passed to the protocol's default handling.
                    continue;
                }

                isDone = protocol.handleDefaultMessages(message, warningListener, true);
            }

            return returnValue;
        }
    }
}
