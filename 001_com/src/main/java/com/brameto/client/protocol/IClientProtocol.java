package com.brameto.client.protocol;

import com.brameto.client.communication.Message;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.protocol.slick.IDeslicker;
import com.brameto.client.protocol.slick.IEnslicker;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.support.IWarningListener;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Writes the client request messages and parses the server responses.
 */
public interface IClientProtocol
{
    /**
     * Process the messages that should be handled the same despite what message
     * is expecting to be received.
     * Return true if the stream can continue; False if the stream must be
     * closed.
     */
    public boolean handleDefaultMessages(Message msg,
                                         IWarningListener warningListener,
                                         boolean isExecuting)
                                                             throws ErrorException;

    /**
     * Writes the BROWSE message for the client request.
     *
     * @param msgBuffer
     *            [IN/OUT]
     * @param nameValues
     *            [IN]
     */
    public void writeBrowseMessage(ResizableByteBuffer msgBuffer,
                                   Map<String, String> nameValues);

    /**
     * Writes the CAT message for the client request.
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     * @param sourceId [IN]
     * @param values [IN]
     * @param attrVal2 [IN]
     * @param attrVal1 [IN] 
     * @param mode [IN]
     * @throws ErrorException 
     */
    public void writeCatMessage(ResizableByteBuffer buffer,
                                long statementId,
                                MetadataSourceID sourceId,
                                List<Variant> values,
                                String attrVal2,
                                String attrVal1,
                                boolean mode) throws ErrorException;
    
    /**
     * Writes the CANCEL message for the client request.
     * @param buffer [IN/OUT]
     * @param pUUID [IN]
     * @param cUUID [IN]
     * @param userData [IN]
     * @param key1 [IN]
     * @param key2 [IN]
     * @throws ErrorException 
     */
    public void writeCancelMessage(ResizableByteBuffer buffer,
                                   byte[] pUUID,
                                   byte[] cUUID,
                                   List<Long> userData,
                                   byte[] key1,
                                   byte[] key2) throws ErrorException;

    /**
     * Writes the CLONE message for the client request.
     *
     * @param buffer [IN/OUT]
     * @param pUUID [IN]
     * @param cUUID [IN]
     */
    public void writeCloneMessage(ResizableByteBuffer buffer,
                                  byte[] pUUID,
                                  byte[] cUUID);

    /**
     * Writes the message that cancels the execution of a statement.
     *
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     */
    public void writeCancelExecuteMessage(ResizableByteBuffer buffer,
                                          long statementId);

    /**
     * Write the PARAMS message for the client request.
     *
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     * @param execContexts [IN]
     * @throws ErrorException
     */
    public void writeParamsMessage(ResizableByteBuffer buffer,
                                   long statementId,
                                   List<ExecutionContext> execContexts)
            throws ErrorException;

    /**
     * Write the ARGS message for the client request.
     *
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     * @param metaParams [IN]
     * 
     * @throws ErrorException
     */
    public void writeArgsMessage(ResizableByteBuffer buffer,
                                 long statementId,
                                 List<ParameterMetadata> metaParams)
            throws ErrorException;

    /**
     * Write the NATIVESQL message for the client request.
     *
     * @param buffer [IN/OUT]
     * @param sql [IN]
     */
    public void writeNativeSQLMessage(ResizableByteBuffer buffer,
                                      String sql);

    /**
     * Write the DATA message for the client request.
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     * @param usrMarker [IN]
     * @param col1 [IN]
     * @param fullData [IN]
     */
    public void writeDataMessage(ResizableByteBuffer buffer,
                                 long statementId,
                                 long usrMarker,
                                 int col1,
                                 byte[] fullData);

    /**
     * Write the DATA message for the client request with character data.
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     * @param usrMarker [IN]
     * @param col1 [IN]
     * @param strData [IN]
     */
    public void writeDataMessage(ResizableByteBuffer buffer,
                                 long statementId,
                                 int usrMarker,
                                 int col1,
                                 String strData);

    /**
     * Write the DESCRIBE message for the client request.
     *
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     */
    public void writeDescArgsMessage(ResizableByteBuffer buffer,
                                     long statementId);

    /**
     * Write the NEED message for the client request.
     *
     * @param msgBuffer [IN/OUT]
     * @param statementID [IN]
     * @param UserMarker [IN]
     * @param col1 [IN]
     * @param dataOffset [IN]
     * @param dataBytes [IN]
     */
    public void writeNeedMessage(ResizableByteBuffer msgBuffer,
                                 long statementID,
                                 long UserMarker,
                                 int col1,
                                 long dataOffset,
                                 long dataBytes);

    /**
     * Write the NEXT message for the client request.
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     */
    public void writeNextMessage(ResizableByteBuffer buffer,
                                 long statementId);

    /**
     * Write the FREE message for the client request.
     *
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     */
    public void writeFreeMessage(ResizableByteBuffer buffer,
                                 long statementId);

    /**
     * Write the FETCH message for the client request.
     *
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     */
    public void writeFetchMessage(ResizableByteBuffer buffer,
                                  long statementId);

    /**
     * Write the EXEC message for the client request.
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     * @param userMarker [IN]
     * @param metaParams [IN]
     * @param execContexts [IN]
     * @return the parameter state
     * @throws ErrorException
     */
    public PARAM_STATE writeExecMessage(ResizableByteBuffer buffer,
                                        long statementId,
                                        int userMarker,
                                        List<ParameterMetadata> metaParams,
                                        List<ExecutionContext> execContexts) throws ErrorException;

    
    /**
     * Write the GET message for the client request.
     * @param buffer [IN/OUT]
     * @param statementId [IN]
     * @param keys [IN]
     */
    public void writeGetMessage(ResizableByteBuffer buffer,
                                long statementId,
                                List<RazorVariantKey> keys);

    /**
     * Write the PREP message for the client request.
     * 
     * @param buffer [IN/OUT]
     * @param usrMarker [IN]
     * @param attrMap [IN]
     */
    public void writePrepMessage(ResizableByteBuffer buffer,
                                 long usrMarker,
                                 Map<String, String> attrMap);

    /**
     * Write the TRANS message for the client request.
     * @param buffer [IN/OUT]
     * @param transactionType [IN]
     */
    public void writeTransMessage(ResizableByteBuffer buffer,
                                  Razor.TransactionType transactionType);

    /**
     * Write the SET message for the client request.
     * @param buffer [IN/OUT]
     * @param propertyHint[IN]
     * @param keyedItems [IN]
     * @throws ErrorException 
     */
    public void writeSetMessage(ResizableByteBuffer buffer,
                                long propertyHint,
                                Map<RazorVariantKey, Variant> keyedItems)
            throws ErrorException;

    /**
     * Write the STOP message for the client request.
     * @param buffer
     * @param pUUID
     * @param cUUID
     * @param userData
     * @param key1
     * @param key2
     * @throws ErrorException
     */
    public void writeStopMessage(ResizableByteBuffer buffer,
                                 byte[] pUUID,
                                 byte[] cUUID,
                                 List<Long> userData,
                                 byte[] key1,
                                 byte[] key2) throws ErrorException;

    /**
     * Write the PREGET message for the client request.
     * @param buffer [IN/OUT]
     * @param propKeys [IN]
     */
    void writePreGetMessage(ResizableByteBuffer buffer,
                            List<String> propKeys);

    /**
     * Write the PRESET message for the client request.
     * @param buffer
     * @param keyedItems
     * @throws ErrorException 
     */
    void writePreSetMessage(ResizableByteBuffer buffer,
                            Map<String, Variant> keyedItems) throws ErrorException;

    /**
     * Write the KERB message for the client request.
     * @param buffer
     * @param custData
     */
    public void writeKerberosMessage(ResizableByteBuffer buffer,
                                     byte[] custData);

    /**
     * Write the VALS message for the client request.
     *
     * @param buffer
     * @param statementId
     * @param pojApiConn
     */
    public void writeValsMessage(ResizableByteBuffer buffer,
                                 long statementId,
                                 IEnslicker pojApiConn);

    /**
     * Write the LOGIN message for the client request.
     * @param buffer [IN/OUT]
     * @param reqAttrMap [IN]
     */
    public void writeLoginMessage(ResizableByteBuffer buffer,
                                  Map<String, String> reqAttrMap);

    /**
     * Parse the LOGIN response, and return the parsed data.
     *
     * @param msg
     *            [IN]
     * @throws ErrorException
     *             generic errors.
     */
    public Map<String, byte[]> parseLoginResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the BROWSE response associated with the message buffer.
     * @param msg [IN]
     * @throws ErrorException generic errors.
     * @return ConnSettingResponseMap - store ConnectionSetting and response
     *                                  attributes
     */
    public ConnSettingResponseMap parseBrowseResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the SET response and return the parsed data.
     * @param msg
     * @return
     */
    public Map<RazorVariantKey, Variant> parseSetResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the PREGET response and return the retrieved data.
     * @param msg
     * @return
     */
    public Map<String, Variant> parsePreGetResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the PRESET response and return the parsed data.
     * @param msg
     * @return
     */
    public Map<String, Variant> parsePreSetResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the TRANS response for the associated Transaction State.
     * @param msg
     * @return TransactionState
     */
    public Razor.TransactionState parseTransResponse(Message msg);

    /**
     * Parse the PREP response for the Number of Parameter (Question Marks).
     * @param msg
     * @return PrepareResult
     */
    public PrepareResult parsePrepResponse(Message msg);

    /**
     * Parse the EXEC response.
     * @param msg [IN]
     * @param metaParams [IN]
     * @param input [IN]
     * @param output [IN/OUT]
     * @return
     * @throws ErrorException
     */
    public int parseExecResponse(Message msg,
                                 List<ParameterMetadata> metaParams,
                                 Iterator<ExecutionContext> input,
                                 Iterator<ArrayList<DataWrapper>> output)
            throws ErrorException;

    /**
     * Parse the RESULT response and return the parsed data.
     * @param msg
     * @return
     */
    public Pair<Boolean, Long> parseResultResponse(Message msg);

    /**
     * Parse the GET response and return the retrieved data.
     * @param msg
     * @return
     */
    public Map<RazorVariantKey, Variant> parseGetResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the CLONE response and return the connection Id.
     * @param msg
     * @return
     */
    public byte[] parseCloneResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the KERB response and return the returned data.
     * @param msg
     */
    byte[] parseKerbResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the ROWS response and return the rows.
     * @param msg [IN]
     * @param adaptor [IN]
     * @param rawBuffer [IN]
     * @param busyMsgs [IN]
     * @return boolean True if there are more data messages.
     * @throws ErrorException
     */
    public boolean parseRowsResponse(Message msg,
                                     IDeslicker adaptor,
                                     IDeslicker rawBuffer,
                                     Queue<RowsDiagRecord> busyMsgs) throws ErrorException;

    /**
     * Parse the ROWCACHE response and return the parsed data.
     * @param msg
     * @return Pair 'first' is the 'eof' value, 'second' is the 'canUseCache' value.
     * 'canUseCache' is false if the cache cannot be used, true if the mmetadata was 
     * returned.
     * @throws ErrorException 
     */
    public Pair<Boolean, Boolean> parseRowCacheResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the INFO response and process the data which are emitted as
     * warnings within the warning listener.
     * @param msg
     * @param warningListener
     * @throws ErrorException the generic errors.
     */
    public void parseInfoResponse(Message msg,
                                  IWarningListener warningListener)
                                                           throws ErrorException;

    /**
     * Parse the NATIVESQL response and return the SQL string data.
     * @param msg [IN]
     * @return
     */
    public String parseNativeSQLResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the COLS response and return the column metadata.
     * @param msg [IN]
     * @return
     * @throws ErrorException
     */
    public List<SCColumn> parseColsResponse(Message msg)
            throws ErrorException;
    
    /**
     * Parse the ARGS response and return the parameter metadata.
     * @param msg [IN]
     * @return
     * @throws ErrorException
     */
    public List<ParameterMetadata> parseArgsResponse(Message msg)
            throws ErrorException;

    /**
     * Parse the DATA response to handle data sent.
     * @param msg [IN]
     * @return
     * @throws ErrorException
     */
    public boolean parseDataResponse(Message msg)
            throws ErrorException;

    /**
     * Tells which directions of parameter data an EXEC carries. NONE means there are no parameters
     * to send or receive.
     */
    public static enum PARAM_STATE {
        /**
         * Returned when the statement has no parameter data to transfer.
         */
        NONE,
        /**
         * Only input values are bound.
         */
        INPUT,
        /**
         * Only output values are expected back.
         */
        OUTPUT,
        /**
         * Both input and output values are present.
         */
        INPUT_OUTPUT
    } 

    /**
     * Parse the PARAMS response.
     * @param msg
     * @param metaParams
     * @param input
     * @param output
     * @return
     * @throws ErrorException 
     */
    public int parseParamsResponse(Message msg,
                                    List<ParameterMetadata> metaParams,
                                    Iterator<ExecutionContext> input,
                                    Iterator<ArrayList<DataWrapper>> output) 
            throws ErrorException;
}
