/*
 * Runs a prepared statement over the Razor protocol, reporting metadata-only results from the
 * prepare step until execution replaces them with results parsed from the server. execute sends
 * one EXEC message holding the first chunk of parameter sets, then PARAMS messages for the rest
 * when the protocol state allows, waits for the NEED replies, and parses the last response queue
 * into SCResults. Parameter metadata is fetched once through DESCARGS and cached, and streamed
 * values go out as one ARGS message per parameter followed by DATA messages. The shared buffer
 * m_buff is reused by execute, getMetadataForParameters and pushParamData, while m_cancelLock
 * guards the cancel flag and the calls that clear the sent-metadata flags.
 */
package com.brameto.client.dataengine;

import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.core.SCDriver;
import com.brameto.client.core.SCStatement;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.IClientProtocol;
import com.brameto.client.protocol.PrepareResult;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.impl.DSIMetadataOnlyResultSet;
import com.brameto.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResults;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.BadDefaultParamException;
import com.brameto.dsi.exceptions.ExecutingException;
import com.brameto.dsi.exceptions.OperationCanceledException;
import com.brameto.dsi.exceptions.ParsingException;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This implementation of IQueryExecutor executes prepared queries.
 */
public class SCQueryExecutor implements IQueryExecutor {

    private static final String PACKAGE = SCQueryExecutor.class.getPackage().toString();
    private static final String CLASS = "SCQueryExecutor";
    /**
     * Byte target for one request; adjustParamRowSize divides it by the measured bytes per row to
     * pick the next chunk's row count.
     */
    private static final int TARGET_RQ_SIZE = 64 * 1024; // 64k
    /**
     * Chosen by adjustParamRowSize only when the measured bytes per row round down to zero.
     */
    private static final int UPPER_BOUND_CHUNK_SIZE = 10000; // never send > 10K rows

    private final int m_numParams;
    private final ResizableByteBuffer m_buff;
    private final ILogger m_logger;
    private final ExecutionResults m_preExecResults;
    /**
     * Replaced after each execute that receives a status for every parameter set sent; getResults
     * prefers it while it has another result.
     */
    private SCResults m_dataResults = null;
    /**
     * Cache filled by the first successful getMetadataForParameters call and then returned as is.
     */
    private final ArrayList <ParameterMetadata> m_parameters;
    private final SCStatement m_statement;
    /**
     * Read and written only while holding m_cancelLock.
     */
    private boolean m_cancelled;
    private final IWarningListener m_listener;
    final private Object m_cancelLock;
    /**
     * Indexed by parameter number minus one, and cleared by reset after each execute, on close and
     * on clearCancel.
     */
    private final boolean [] m_sentParamMeta; // keep track of what parameter metadata we've already sent
    /**
     * Rows per chunk; recomputed from real message sizes during execute and kept for later
     * executions, so only the first EXEC uses 101.
     */
    private int m_paramChunkSize = 101; // start with something small and make it bigger

    public SCQueryExecutor(final ILogger logger,
                    final PrepareResult prepRes,
                    final List<SCColumn> cols,
                    final SCStatement statement)
    throws ErrorException {
        LogUtilities.logFunctionEntrance(logger, prepRes, cols);
        m_logger = logger;
        m_cancelLock = new Object();
        m_statement = statement;
        m_cancelled = false;
        // The argument count from the prepare step sizes m_sentParamMeta and is the count the
        // DESCARGS reply must match.
        m_numParams = prepRes.m_argCount;
        m_parameters = new ArrayList <ParameterMetadata> ();
        m_listener = m_statement.getWarningListener();
        m_sentParamMeta = new boolean [m_numParams];

        m_buff = new ResizableByteBuffer();

        // results reported before execution
        m_preExecResults = new ExecutionResults();
        // A statement that returns rows reports its column metadata with no data before execution,
        // and any other statement reports a row count of zero.
        if (prepRes.m_isResultSet) {
            // copy to be safe
            ArrayList<IColumn> c = new ArrayList<>(cols);
            m_preExecResults.addResultSet(new DSIMetadataOnlyResultSet(c));
        } else {
            m_preExecResults.addRowCountResult(new DSISimpleRowCountResult(0));
        }
    }

    @Override
    public void cancelExecute() throws ErrorException {
        // Setting the flag and asking the connection to cancel happen under the lock clearCancel
        // takes, so a clearCancel cannot run between the two steps.
        synchronized (m_cancelLock) {
          m_cancelled = true;
          m_statement.getParentConnection().cancel(m_statement);
        }
    }

    @Override
    public void clearCancel() {
      // Lets throwIfCancelled pass again, and forgets the sent parameter metadata so the next
      // streamed value resends its ARGS message.
      synchronized (m_cancelLock) {
          m_cancelled = false;
          reset();
      }
    }

    @Override
    public void clearPushedParamData() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // nop, pushed data has already gone to the server
        m_logger.logInfo(PACKAGE, CLASS, "clearPushedParamData", "Clearing pushed param data isn't possible after it's sent to the server.");
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
      // Sends nothing to the server; it only forgets which parameter metadata has been sent.
      synchronized (m_cancelLock) {
        reset();
      }
    }

    @Override
    public void execute(
        ExecutionContexts contexts, IWarningListener warningListener)
        throws BadDefaultParamException, ParsingException, ExecutingException, ErrorException, OperationCanceledException {

        LogUtilities.logFunctionEntrance(m_logger, contexts, warningListener);
        throwIfCancelled();
        List<ResponseQueue> responses = new ArrayList<>();

        IClientProtocol protocol = m_statement.getProtocolTools().getProtocol();

        try {
            // we must do at least one EXEC, no matter how many execution contexts we have
            List<ParameterMetadata> paramMeta = Collections.unmodifiableList(contexts.getMetadata());
            // Total number of parameter sets; it is written into the EXEC message and later must
            // equal the number of statuses the server returns.
            int paramsToSend = contexts.getCount();
            List<ExecutionContext> params = new ArrayList<>(m_paramChunkSize);
            Iterator<ExecutionContext> paramItr = contexts.contextIterator();
            // Up to m_paramChunkSize contexts travel in the EXEC message itself; paramItr keeps
            // its place so the PARAMS messages continue from the next context.
            for (int count = 0; count < m_paramChunkSize && paramItr.hasNext(); ++count) {
                params.add(paramItr.next());
            }
            m_buff.clear();
            // The returned parameter state decides whether the remaining sets may be sent right
            // after the EXEC.
            IClientProtocol.PARAM_STATE pstate = protocol.writeExecMessage(m_buff, m_statement.getHandle(), paramsToSend, paramMeta, params);
            m_buff.flip();
            params = null; // don't really need this floating around anymore
            // The EXEC size in bytes, read after flip, is the sample adjustParamRowSize uses to
            // size the following chunks.
            int msgSize = m_buff.limit();
            // One response queue is added per request in send order, so the last entry is the one
            // that carries the final result.
            responses.add(m_statement.sendRequest(m_buff, Razor.OpCode.EXEC, /*first=*/true));

            // if can only have input parameters, send everything over
            if (paramItr.hasNext() && (IClientProtocol.PARAM_STATE.INPUT == pstate || IClientProtocol.PARAM_STATE.INPUT_OUTPUT == pstate)) {
                // size the following chunks from the size of the EXEC message
                adjustParamRowSize(msgSize);
                // Each PARAMS message appends its own queue, which keeps the EXEC queue first and
                // the final queue last.
                sendParamsMsgs(protocol, responses, paramItr);
                // wait for the NEED's here
                checkInitialExecResponses(responses, protocol);
            }
            // parse the last response
            handleExecResponse(paramMeta, contexts.contextIterator(), contexts.outputIterator(), protocol, responses.get(responses.size() - 1), paramsToSend);
            // On success the sent-metadata flags are cleared for the next execution.
            reset();
        } catch (ErrorException e) {
            // Once a request has gone out, CANCELEXEC is sent before rethrowing; ErrorException
            // passes through unchanged, while any other Throwable is wrapped in a
            // RuntimeException.
            sendCancelExecute(protocol, responses);
            throw e;
        } catch (Throwable e) {
            sendCancelExecute(protocol, responses);
            throw new RuntimeException(e);
        }

    }

    @Override
    public void finalizePushedParamData() throws ErrorException {
        // nop
    }

    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        throwIfCancelled();

        // Returns a new empty list without contacting the server, and nothing is cached in this
        // case.
        if (0 == m_numParams) {
            return new ArrayList <ParameterMetadata> ();
        }

        // Only the first call sends DESCARGS; the loop is given the ARGS opcode, and conditionTrue
        // turns that message into the parameter list.
        if (m_parameters.isEmpty()) {
            final IClientProtocol protocol = m_statement.getProtocolTools().getProtocol();
            m_buff.clear();
            protocol.writeDescArgsMessage(m_buff, m_statement.getHandle());
            m_buff.flip();
            ResponseQueue q = m_statement.sendRequest(m_buff, Razor.OpCode.DESCARGS, /*first=*/true);

            List<ParameterMetadata> params =  new ResponseQueue.DefaultLoop<List<ParameterMetadata>>() {
                @Override
                protected List<ParameterMetadata> conditionTrue(Message m) throws ErrorException {
                    return protocol.parseArgsResponse(m);
                }
            }.loop(q, Razor.OpCode.ARGS, protocol, m_listener);

            // On a count mismatch nothing is cached, so the next call sends DESCARGS again.
            if (params.size() != m_numParams) {
                String error = String.format("server returned metadata for %d parameters when %d was expected", params.size(), m_numParams);
                m_logger.logError(PACKAGE, CLASS, "getMetadataForParameters", error);
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMM_PROTOCOL_ERR.name(), error);
            }
            m_parameters.addAll(params);
        }
        // The cached list itself is returned, so a caller who changes it changes what later calls
        // see.
        return m_parameters;
    }

    @Override
    public int getNumParams() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        throwIfCancelled();
        return m_numParams;
    }

    @Override
    public IResults getResults() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Before any execute, or once the data results have no further result, the metadata
        // reported at prepare time is returned.
        if (null != m_dataResults && m_dataResults.hasNext()) {
            return m_dataResults;
        }
        return m_preExecResults;
    }

    @Override
    public void pushParamData(int parameterSet, ParameterInputValue value)
            throws BadDefaultParamException, ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, parameterSet, value);
        throwIfCancelled();

        // streaming null data isn't supported
        if (value.isNull()) {
            m_logger.logError(PACKAGE, CLASS, "pushParamData", "Attempt to stream null data");
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name());
        }

        // send the parameter's metadata once before its first DATA message
        if (!m_sentParamMeta[value.getMetadata().getParameterNumber() - 1]) {
          m_buff.clear();
          m_statement.getProtocolTools().getProtocol().writeArgsMessage(
              m_buff, m_statement.getHandle(), Collections.singletonList(value.getMetadata()));
          m_buff.flip();
          ResponseQueue q = m_statement.sendRequest(m_buff, Razor.OpCode.ARGS, /*first=*/true);
          ResponseQueue.DefaultLoop.loop(q, m_statement.getProtocolTools().getProtocol(), m_listener);
          // The flag is set only after the reply loop returns, so if that loop throws, the next
          // push sends the metadata again.
          m_sentParamMeta[value.getMetadata().getParameterNumber() - 1] = true;
        }

        TypeMetadata tm = value.getMetadata().getTypeMetadata();
        // only support character and binary types
        assert tm.isCharacterOrBinaryType();

        final IClientProtocol protocol = m_statement.getProtocolTools().getProtocol();
        try {
          m_buff.clear();
          // A ClassCastException from a payload that does not match its type, or any other
          // exception here, is reported as INTERNAL_ERROR.
          if (tm.isBinaryType()) {
            protocol.writeDataMessage(
                m_buff, m_statement.getHandle(), parameterSet, value.getMetadata().getParameterNumber(), (byte [])value.getData().getObject());
          } else {
            protocol.writeDataMessage(
                m_buff, m_statement.getHandle(), parameterSet, value.getMetadata().getParameterNumber(), (String)value.getData().getObject());
          }
        } catch(Exception e) {
            m_logger.logError(PACKAGE, CLASS, "pushParamData", "Internal error accessing pushed data.");
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        m_buff.flip();
        ResponseQueue q = m_statement.sendRequest(m_buff, Razor.OpCode.DATA, /*first=*/true);
        // The reply is awaited before returning, so pushed values reach the server strictly one at
        // a time.
        ResponseQueue.DefaultLoop.loop(q, protocol, m_listener);
    }

    @Override
    public void pushMappedParamTypes(Map<Integer, TypeMetadata> setParameterMetadata) throws ErrorException {
        // we don't do type mapping, nop
    }

    /*
     * recalculate the number of rows in a parameter chunk.  This approximation
     * will provide us a good target to get close to our overall request queue size.
     */
    private void adjustParamRowSize(int messageSize) {
        // Integer division by the rows in the sampled message, header bytes included. Example: 101
        // rows in 12,928 bytes gives 128 bytes per row, so 65,536 / 128 = 512 rows; 50 bytes for
        // 101 rows gives 0 and falls back to 10,000.
        int bytesPerRow = messageSize / m_paramChunkSize;
        if (0 < bytesPerRow) {
            m_paramChunkSize = TARGET_RQ_SIZE / bytesPerRow;
        } else {
            m_paramChunkSize = UPPER_BOUND_CHUNK_SIZE;
        }
    }

    /**
     * Wait on the responses to all but the last message sent.  They should be nothing but empty NEEDs.
     */
    private void checkInitialExecResponses(List<ResponseQueue> responses, final IClientProtocol protocol) throws ErrorException {
        // wait for the NEED's here
        ResponseQueue.DefaultLoop<Void> loop = new ResponseQueue.DefaultLoop<Void>() {
            @Override
            protected Void conditionTrue(final Message m) throws ErrorException {
                // The check runs only when assertions are enabled; each reply before the last one
                // is read up to its NEED message.
                assert null == m.getBuffer() || m.getBuffer().limit() == 0;
                return null;
            }
        };
        // Stops one short of the end because handleExecResponse reads the last queue itself.
        for (int i = 0; i < responses.size() - 1; ++i) {
            ResponseQueue q = responses.get(i);
            loop.loop(q, Razor.OpCode.NEED, protocol, m_listener);
        }
    }

    private void handleExecResponse(
        List<ParameterMetadata> paramMeta, Iterator<ExecutionContext> contextIterator,
        Iterator<ArrayList<DataWrapper>> outputiter,
        IClientProtocol protocol, ResponseQueue queue, int numParamSetsSent)
        throws ErrorException {
        Message rowsMessage = null;
        List <SCColumn> cols = null;
        boolean isResultSet = false;
        long nrows = 0;
        boolean done = false;
        int numParamSetsRec = 0;

        // Reads the final queue until a ROWS message arrives or handleDefaultMessages returns
        // true.
        while (!done) {
            Message m = queue.poll(0);
            switch (m.m_opCode) {
                case RESULT:
                    // RESULT carries whether rows follow and the row count reported for a
                    // statement without rows.
                    Pair<Boolean, Long> r = protocol.parseResultResponse(m);
                    isResultSet = r.key();
                    nrows = r.value();
                    break;
                case COLS:
                    cols  = protocol.parseColsResponse(m);
                    break;
                case EXEC:
                    assert numParamSetsRec == 0;
                    // The EXEC reply gives the first batch of statuses, and each PARAMS reply adds
                    // to the count.
                    numParamSetsRec = protocol.parseExecResponse(m, paramMeta, contextIterator, outputiter);
                    break;
                case PARAMS:
                    numParamSetsRec += protocol.parseParamsResponse(m, paramMeta, contextIterator, outputiter);
                    break;
                case ROWS:
                    // we will leave this for SCResultSet
                    done = true;
                    rowsMessage = m;
                    break;
                case TRANS:
                  final Razor.TransactionState state = protocol.parseTransResponse(m);
                  m_statement.getParentConnection().notifyTransactionState(state);
                  break;
                default:
                    // Any other opcode goes to handleDefaultMessages, whose return value decides
                    // whether reading stops.
                    done = protocol.handleDefaultMessages(m, m_listener, true);
            }
        }

        // Example: 250 sets sent but only 200 statuses parsed raises COMM_PROTOCOL_ERR before
        // m_dataResults is replaced, so the previous results stay.
        if (numParamSetsSent != numParamSetsRec) {
            final String msg = "Did not receive statuses for all parameters that were sent to the server.";
            LogUtilities.logError(msg, m_logger);
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMM_PROTOCOL_ERR.name(), msg);
        }

        m_dataResults = new SCResults(m_statement);
        if (isResultSet) {
            // ensure that we only have types that are supported by Razor
            verifySupportedTypes(cols);

            // wrap the query's ResponseQueue in the SCResultSet
            m_dataResults.setFirstResult(new ExecutionResult(new SCResultSet(m_statement, cols, queue, rowsMessage, nrows)));

        } else {
            // Checked only when assertions are enabled; a statement without rows reports the count
            // taken from RESULT.
            assert null == rowsMessage;
            m_dataResults.setFirstResult(new ExecutionResult(new DSISimpleRowCountResult(nrows)));
        }
    }

    private void reset() {
        // forget which parameter metadata has been sent
        Arrays.fill(m_sentParamMeta, false);
    }

    private void sendCancelExecute(IClientProtocol protocol, List<ResponseQueue> responses) throws ErrorException {
        try {
            // only cancel if something was sent
            if (!responses.isEmpty()) {
                // Uses its own buffer instead of m_buff and does not wait for a reply.
                ResizableByteBuffer buff = new ResizableByteBuffer();
                protocol.writeCancelExecuteMessage(buff, m_statement.getHandle());
                buff.flip();
                m_statement.sendRequest(buff, Razor.OpCode.CANCELEXEC, /*first=*/true);
            }
        } finally {
            // Runs even when sending the cancel throws, so the sent-metadata flags are always
            // cleared on the failure path.
            reset();
        }
    }

    private void sendParamsMsgs(IClientProtocol protocol, List<ResponseQueue> responses, Iterator<ExecutionContext> paramItr)
        throws ErrorException {
        List<ExecutionContext> params = new ArrayList<>(m_paramChunkSize);

        while(paramItr.hasNext()) {
            // limit the amount of rows that we send
            if (params.size() == (m_paramChunkSize - 1)) {
                int msgSize = sendParamsMsg(protocol, responses, params);
                adjustParamRowSize(msgSize);
                // always clear the vector!
                params.clear();
            } else {
                params.add(paramItr.next());
            }
        }

        // The final partial chunk is sent, which may hold fewer sets than the chunk size.
        if (!params.isEmpty()) {
            // send whatever is left over
            sendParamsMsg(protocol, responses, params);
            params.clear();
        }
    }


    private int sendParamsMsg(IClientProtocol protocol, List<ResponseQueue> responses, List<ExecutionContext> params)
        throws ErrorException {
        ResizableByteBuffer buff = new ResizableByteBuffer();
        protocol.writeParamsMessage(buff, m_statement.getHandle(), params);
        // The position before flip is the number of bytes written, and it is returned for chunk
        // sizing.
        final int result = buff.position();
        buff.flip();
        responses.add(m_statement.sendRequest(buff, Razor.OpCode.PARAMS, /*first=*/true));
        return result;
    }


    private void throwIfCancelled() throws ErrorException {
      synchronized (m_cancelLock) {
        // Every call that checks the flag fails with EXECUTION_CANCELLED until clearCancel clears
        // it.
        if (m_cancelled) {
          m_logger.logError(PACKAGE, CLASS, "throwIfCancelled", "execute was cancelled.");
          throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.EXECUTION_CANCELLED.name());
        }
      }
    }

    private void verifySupportedTypes(List<SCColumn> cols) throws ErrorException {
        // Stops at the first column whose type code is not in the supported set and reports that
        // column's type name.
        for (IColumn col : cols) {
            final int type = col.getTypeMetadata().getType();
            if (!Razor.RAZOR_SUPPORTED_TYPES.contains(type)) {
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INCORRECT_TYPE.name(), col.getTypeMetadata().getTypeName());
            }
        }
    }
}
