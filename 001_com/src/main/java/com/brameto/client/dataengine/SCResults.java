package com.brameto.client.dataengine;

import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.core.SCConnection;
import com.brameto.client.core.SCDriver;
import com.brameto.client.core.SCStatement;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This iterator of results is used to iterate through all the results from a query.
 *
 */
public class SCResults implements IResults, Iterator<ExecutionResult>
{

    /**
     * The statement that created this query.
     */
    private final SCStatement m_statement;

    /**
     * This is the connection that all the results are coming from
     */
    private final SCConnection m_connection;

    /**
     * This is the protocol we are using
     */
    private final ProtocolTools m_protocol;

    /**
     * The next result in Iteration.
     */
    private ExecutionResult m_currResult = null;

    /**
     * Whether or not we are finished fetching all the results from the server.
     */
    private boolean m_done;

    /**
     * @param in_statement  The statement that is doing the executing.
     */
    public SCResults(SCStatement in_statement)
    {
        m_statement = in_statement;
        m_connection = m_statement.getParentConnection();
        m_protocol = m_connection.getProtocolTools();
        // Not done yet, so hasNext will fetch results from the server.
        m_done = false;
    }

    @Override
    public Iterator<ExecutionResult> getResultItr()
    {
        return this;
    }

    @Override
    public boolean hasNext()
    {
        // Once exhausted, the iterator never contacts the server again.
        if(m_done)
        {
            return false;
        }
        if(null != m_currResult)
        {
            return true;
        }
        // Fetched lazily and cached, so repeated hasNext calls send only one NEXT request.
        m_currResult = getNextExecutionResult();
        if(null == m_currResult)
        {
            m_done = true;
            return false;
        }
        return true;
    }

    @Override
    public ExecutionResult next()
    {
        if(!hasNext())
        {
            throw new NoSuchElementException();
        }
        assert(null != m_currResult);
        ExecutionResult temp = m_currResult;
        m_currResult = null;
        return temp;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Init this iterator.
     *
     */
    public void setFirstResult(ExecutionResult first) throws ErrorException
    {
        // Must be called before iteration starts; it seeds the result that next returns first.
        assert(m_currResult == null);
        m_currResult = first;
    }

    /**
     * Pull the next result from the server.
     */
    private ExecutionResult getNextExecutionResult()
    {
        // Sends a NEXT request for this statement and reads the reply until a ROWS message or a
        // terminating message arrives.
        ResizableByteBuffer buff = new ResizableByteBuffer();

        m_protocol.getProtocol().writeNextMessage(buff, m_statement.getHandle());
        buff.flip();

        Pair<Boolean, Long> result = null;
        List<SCColumn> cols = null;
        Message rows = null;
        ResponseQueue rq;
        try
        {
            rq = m_statement.sendRequest(buff, Razor.OpCode.NEXT, true);

            // Go through messages one at a time until we see a rows message, then stop.
            for(boolean done = false; !done; )
            {
                // Timeout 0 is passed to poll; a null message is not handled, so the queue is
                // expected to always yield one.
                Message m = rq.poll(0);

                switch(m.m_opCode)
                {
                    case RESULT:
                        result = m_protocol.getProtocol().parseResultResponse(m);
                        break;

                    case COLS:
                        cols = m_protocol.getProtocol().parseColsResponse(m);
                        break;

                    case ROWS:
                        // the rows are parsed later by the SCResultSet.
                        done = true;
                        // The rest of the response stays in rq; the SCResultSet built below takes
                        // over the queue and reads later chunks from it.
                        rows = m;
                        break;

                    default:
                        done = m_protocol.getProtocol().handleDefaultMessages(
                                m, m_statement.getWarningListener(), true);
                        break;
                }
            }

            // No RESULT message in the reply means the statement has no further results, and
            // iteration stops.
            if (null == result)
            {
                // If no response for NEXT then no more results
                return null;
            }

            // Validate the response
            if (  null != result
               && (result.key())
               && ((null == cols) || (null == rows))
               )
            {
                // A result that claims a result set must have come with both a column description
                // and a first rows message.
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                        SCMessageKey.COMMUNICATION_ERROR.name());
            }
        }
        catch (ErrorException e)
        {
            // Iterator methods cannot throw checked exceptions, so errors are wrapped in
            // RuntimeException and surface from hasNext or next.
            throw new RuntimeException(e);
        }
        // Generate the ExecutionResult for the next result
        ExecutionResult er;
        // key tells whether this result is a result set; value is the row count, where a negative
        // value means unknown for a result set.
        if (result.key())
        {
            try
            {
                er = new ExecutionResult(new SCResultSet(m_statement, cols, rq, rows, result.value()));
            }
            catch (ErrorException e)
            {
                throw new RuntimeException(e);
            }
        } else {
            er = new ExecutionResult(new DSISimpleRowCountResult(result.value()));
        }
        return er;
    }
}
