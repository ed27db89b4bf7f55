package com.brameto.client.communication;

import com.brameto.client.protocol.Razor;
import com.brameto.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * A generic base ServerConnection Request object.
 *
 */
public final class Request
{
    /**
     * The queue to post the server response to.
     */
    private final ResponseQueue m_responseQueue;

    /**
     * The listener that receives the messages posted for this request.
     * Defaults to the request's own response queue.
     */
    private IResponseListener m_responseListener;

    /**
     * The op code of the request.
     */
    private final Razor.OpCode m_code;

    /**
     * The id associated with this request.
     */
    private final long m_id;

    /**
     * The serialized request.
     */
    private final ByteBuffer m_data;

    /**
     * The associated requester object.
     */
    private final Object m_requester;

    /**
     * True if the request has been marked as cancelled.
     */
    private boolean m_isCancelled;

    /**
     * True if this request was successfully able to be cancelled.
     */
    private boolean m_isStopped;

    /**
     * True if this request can be batched with other non-DDL requests.
     */
    private final boolean m_canBatchCancel;

    /**
     * True if this request is currently live on the current connection.
     */
    private boolean m_isLive;

    /**
     * Time at which this request must be cancelled, or zero if
     * this is no deadline.
     */
    private long m_deadline;

    /**
     * Creates a new request.
     *
     * @param  requestStateListener The listener notified of request state changes.
     * @param  requestId       The id of the request.
     * @param  requester       The associated requester object.
     * @param  requestOpCode   The code to send.
     * @param  data            The associated data.
     * @param  timeout         Seconds this request should wait for a reply, or zero for no deadline.
     * @param  batchCancel     Whether this request can be batched with other non-DDL requests.
     */
    public Request(IRequestStateListener requestStateListener, long requestId, Object requester, Razor.OpCode requestOpCode,
                   ByteBuffer data, long timeout, boolean batchCancel)
    {
        m_id = requestId;
        m_code = requestOpCode;
        m_data = data;
        m_canBatchCancel = batchCancel;
        m_requester = requester;
        m_isCancelled = false;
        m_isStopped = false;
        m_isLive = false;

        m_responseQueue = new ResponseQueue(m_id, requestStateListener, this);
        // The request starts out delivering to its own queue; registerResponseListener can
        // redirect messages elsewhere, but the queue still receives cancel, timeout and close
        // states.
        m_responseListener = m_responseQueue;

        if (timeout > 0)
        {
            // Timeout is in seconds and the deadline is wall-clock milliseconds; for example 30
            // seconds at time T gives T + 30000.
            m_deadline = System.currentTimeMillis() + (timeout * 1000L);
        }
        else
        {
            // Zero or a negative timeout both mean no deadline.
            m_deadline = 0L;
        }
    }

    /**
     * @return true if this request can be batched with other non-DDL requests.
     */
    public boolean canBatchCancel()
    {
        return m_canBatchCancel;
    }

    /**
     * @return The dispatcher thread's request response queue.
     */
    public ResponseQueue getResponseQueue()
    {
        return m_responseQueue;
    }

    /**
     * Returns the wall-clock millisecond deadline, or zero when the request has none.
     */
    public long getCancelDeadline()
    {
        return m_deadline;
    }

    /**
     * Gets the id of the request.
     *
     * @return The id of the request.
     */
    public long getId()
    {
        return m_id;
    }

    /**
     * Gets the request's associated requester.
     *
     * @return The request's associated requester.
     */
    public Object getRequester()
    {
        return m_requester;
    }

    /**
     * Gets the request's data.
     *
     * @return The request's data.
     */
    public ByteBuffer getRequestBody()
    {
        return m_data;
    }

    /**
     * Gets the request's op code.
     *
     * @return The request's {@link Razor.OpCode}.
     */
    public Razor.OpCode getOpCode()
    {
        return m_code;
    }

    /**
     * Determines whether the request has been cancelled.
     *
     * @return true if the request has been cancelled.
     */
    public boolean isCancelled()
    {
        return m_isCancelled;
    }

    /**
     * Determines whether the request is currently live.
     *
     * @return true if the request is live.
     */
    public boolean isLive()
    {
        return m_isLive;
    }

    /**
     * Determines whether the cancel sent for this request has been processed.
     *
     * @return true if the cancel sent for this request has been processed.
     */
    public boolean isStopped()
    {
        return m_isStopped;
    }

    /**
     * Marks the request as cancelled.
     * Explicit user cancelation.
     */
    public void markCancelled()
    {
        // User cancellation is only expected before the request goes live on the connection.
        assert(!m_isLive);
        // Setting the queue error first wakes any thread blocked in poll, which then throws the
        // cancelled error.
        m_responseQueue.setExceptionType(ResponseQueue.ExceptionType.CANCELLED);
        m_isCancelled = true;
    }

    /**
     * Marks the request as stopped.
     */
    public void markStopped()
    {
        // Only records that the cancel took effect; the queue's error state is left unchanged.
        m_isStopped = true;
    }

    /**
     * Marks the request as cancelled.
     * Timeout cancellation.
     */
    public void markTimedOut()
    {
        // Same as markCancelled, but poll waiters receive the timeout error instead.
        assert(!m_isLive);
        m_responseQueue.setExceptionType(ResponseQueue.ExceptionType.TIMEOUT);
        m_isCancelled = true;
    }

    /**
     * Calls the response listener to process the response.
     * @throws ErrorException
     */
    public void postResponse(Message message) throws ErrorException
    {
        // DONE messages go to handleDone so a listener can end the response; every other op code
        // is routed to handleResponse.
        if (Razor.OpCode.DONE == message.m_opCode)
        {
            m_responseListener.handleDone(message);
        }
        else
        {
            m_responseListener.handleResponse(message);
        }

    }

    /**
     * Replaces the default queue listener; subsequent posted messages skip the queue, but cancel
     * and close still set the queue's error state.
     */
    public void registerResponseListener(IResponseListener listener)
    {
        m_responseListener = listener;
    }

    /**
     * Sets the request status to live.
     */
    public void setLive()
    {
        m_isLive = true;
    }

    /**
     * Update the timeout used for cancel of the request.
     * @param deadline
     */
    public void updateCancelDeadline(long deadline)
    {
        // Expects an absolute wall-clock time in milliseconds, the same form the constructor
        // computes, or zero for none.
        m_deadline = deadline;
    }

    /**
     * Uncoditionally close
     */
    public void close()
    {
        // Any thread waiting in poll on this request's queue throws a communication error after
        // this.
        m_responseQueue.setExceptionType(ResponseQueue.ExceptionType.COMMLINK);
    }
}
