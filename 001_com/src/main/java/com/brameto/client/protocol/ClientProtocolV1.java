/*
 * Encodes client requests into byte buffers and decodes server responses from them for version 1
 * of the Razor wire protocol, implementing IClientProtocol. Each write method appends fields to a
 * caller-supplied ResizableByteBuffer in a fixed order, either with varint puts or through the
 * serializer and slicker classes. Each parse method reads a Message's buffer in the order the
 * fields were written, so fields must be consumed strictly in sequence. The serializer and slick
 * factory come from the ProtocolTools given to the constructor and are shared by every call. Info
 * responses become posted warnings and thrown exceptions, execute and params responses copy
 * statuses and output values into the caller's contexts through fillParamData, and cancel and stop
 * requests are built as AES-encrypted, HMAC-SHA256-signed out-of-band messages.
 */
package com.brameto.client.protocol;

import com.brameto.client.communication.Message;
import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.Razor.OB_OpCode;
import com.brameto.client.protocol.Razor.OpCode;
import com.brameto.client.protocol.Razor.TransactionState;
import com.brameto.client.protocol.Razor.TransactionType;
import com.brameto.client.protocol.slick.ColumnMetadataSlicker;
import com.brameto.client.protocol.slick.DiagRecordSlicker;
import com.brameto.client.protocol.slick.ExecutionContextStatusSlicker;
import com.brameto.client.protocol.slick.IDeslicker;
import com.brameto.client.protocol.slick.IEnslicker;
import com.brameto.client.protocol.slick.ISlickFactory;
import com.brameto.client.protocol.slick.ISlickParser;
import com.brameto.client.protocol.slick.InputParameterSlicker;
import com.brameto.client.protocol.slick.ParameterMetadataSlicker;
import com.brameto.client.protocol.slick.RowsDiagRecordSlicker;
import com.brameto.client.protocol.slick.SlickUtils;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.ExecutionContextStatus;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;

import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of the IClientProtocol interface for V1.
 *
 * This class implements the methods defined on IClientProtocol in regard to
 * the Razor protocol V1.
 */
public class ClientProtocolV1 implements IClientProtocol
{
    /**
     * Class name handed to the logger when handleDefaultMessages records an exception it was asked
     * to ignore.
     */
    static private final String sm_className = "ClientProtocolV1";

    /**
     * Maps metadata source IDs to the values sent in the protocol.
     */
    private final Map<MetadataSourceID, Integer> m_metadataIdMap = createMetadataIdMap();

    /**
     * Builds the 18 fixed codes, 0 through 17, that writeCatMessage writes in place of a
     * MetadataSourceID; changing a number changes the bytes sent. The field initializer calls this
     * once per instance, so each protocol object holds its own map.
     */
    private static Map<MetadataSourceID, Integer> createMetadataIdMap()
    {
        HashMap<MetadataSourceID, Integer> map = new HashMap<MetadataSourceID,Integer>();

        map.put(MetadataSourceID.TABLES, 0);
        map.put(MetadataSourceID.CATALOG_ONLY, 1);
        map.put(MetadataSourceID.SCHEMA_ONLY, 2);
        map.put(MetadataSourceID.TABLETYPE_ONLY, 3);
        map.put(MetadataSourceID.TABLE_PRIVILEGES, 4);
        map.put(MetadataSourceID.COLUMNS, 5);
        map.put(MetadataSourceID.COLUMN_PRIVILEGES, 6);
        map.put(MetadataSourceID.FOREIGN_KEYS, 7);
        map.put(MetadataSourceID.PRIMARY_KEYS, 8);
        map.put(MetadataSourceID.SPECIAL_COLUMNS, 9);
        map.put(MetadataSourceID.STATISTICS, 10);
        map.put(MetadataSourceID.PROCEDURES, 11);
        map.put(MetadataSourceID.PROCEDURE_COLUMNS, 12);
        map.put(MetadataSourceID.TYPE_INFO, 13);
        map.put(MetadataSourceID.CATALOG_SCHEMA_ONLY, 14);
        map.put(MetadataSourceID.FUNCTIONS_JDBC4, 15);
        map.put(MetadataSourceID.FUNCTION_COLUMNS_JDBC4, 16);
        map.put(MetadataSourceID.PSEUDO_COLUMNS_JDBC41, 17);

        return map;
    }

    /**
     * Kept after construction because parseGetResponse and parseSetResponse ask it which opcode
     * they should expect.
     */
    private final ProtocolTools m_tools;
    private final ISerializer m_serializer;
    private final ISlickFactory m_slickFactory;
    private final ILogger m_logger;

    /**
     * @param tools a bundle of tools to aid in reading/writing messages to the proper protocol
     *          format.
     */
    public ClientProtocolV1(ProtocolTools tools,
                            ILogger in_logger)
    {
        // The serializer and slick factory are fetched once here; every parser and slicker built
        // later by this object reuses them.
        m_tools = tools;
        m_serializer = m_tools.getSerializer();
        m_slickFactory = m_tools.getSlickFactory();
        m_logger = in_logger;
    }

    /**
     * Returns true only for DONE. For INFO it posts the diagnostics and returns false, so a caller
     * can loop until DONE arrives; any other opcode throws COMM_PROTOCOL_ERR.
     */
    @Override
    public boolean handleDefaultMessages(Message msg,
                                         IWarningListener listener,
                                         boolean fThrow) throws ErrorException
    {
        boolean fDone = false;

        switch (msg.m_opCode)
        {
            case DONE:
                fDone = true;
                break;

            case INFO:
                try
                {
                    parseInfoResponse(msg, listener);
                }
                catch (ErrorException ee)
                {
                    // With fThrow false an error from the info records is logged as a warning and
                    // swallowed, and the method still returns false; the warnings themselves were
                    // already posted before the throw.
                    if (fThrow)
                    {
                        LogUtilities.logError(ee, m_logger);
                        throw ee;
                    }
                    m_logger.logWarning("com.brameto.client.protocol", sm_className, "handleDefaultMessages", "Exception ignored at the caller's request.");
                }
                break;

            // Any opcode other than DONE or INFO is treated as a protocol error and always thrown,
            // regardless of fThrow.
            default:
            {
                ErrorException ee = SCDriver.s_SCExceptionBuilder.createGeneralException(
                        SCMessageKey.COMM_PROTOCOL_ERR.name(),
                        "Unexpected result from the server.");
                LogUtilities.logError(ee, m_logger);
                throw ee;
            }
        }
        return fDone;
    }

    @Override
    public List<ParameterMetadata> parseArgsResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.ARGS;
        List<ParameterMetadata> paramsMetadataList = null;

        // A new ParameterMetadataSlicker is built per call and reads the whole list of parameter
        // descriptions from one slick block in the buffer.
        ISlickParser<ParameterMetadata> pmParser = new ParameterMetadataSlicker(m_serializer, m_slickFactory);
        paramsMetadataList = pmParser.deslickObjs(msg.getBuffer());

        return paramsMetadataList;
    }

    @Override
    public ConnSettingResponseMap parseBrowseResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.BROWSE;
        return m_serializer.deserializeConnSettingResponseMap(msg.getBuffer());
    }

    @Override
    public byte[] parseCloneResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.CLONE;
        // The clone response body is a single byte array read by the serializer and returned as
        // is.
        byte[] secret = m_serializer.deserializeByteArray(msg.getBuffer());
        return secret;
    }

    @Override
    public List<SCColumn> parseColsResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.COLS;
        List<SCColumn> colDescriptors = null;

        // Column descriptors are read the same way as parameter metadata, through a per-call
        // ColumnMetadataSlicker.
        ISlickParser<SCColumn> cmParser = new ColumnMetadataSlicker(m_serializer, m_slickFactory);
        colDescriptors = cmParser.deslickObjs(msg.getBuffer());

        return colDescriptors;
    }

    @Override
    public boolean parseDataResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.DATA;
        // The last-block flag is read first; the order of these two reads must match the order the
        // fields appear in the buffer.
        boolean isLast = msg.getBuffer().getVarBoolean();
        // The second field, an unsigned 64-bit varint, is read to advance past it, but its value
        // is not returned.
        msg.getBuffer().getVarUInt64();
        return isLast;
    }

    @Override
    public int parseExecResponse(Message msg, List<ParameterMetadata> paramMeta, Iterator<ExecutionContext> contextIterator, Iterator<ArrayList<DataWrapper>> out) throws ErrorException
    {
        assert msg.m_opCode == OpCode.EXEC;

        // The leading unsigned 16-bit value is read and not used; parseParamsResponse reads the
        // same layout without this field.
        msg.getBuffer().getVarUInt16();
        ISlickParser<ExecutionContextStatus> statusParser = new ExecutionContextStatusSlicker(m_serializer, m_slickFactory);
        List<ExecutionContextStatus> contextStatuses = statusParser.deslickObjs(msg.getBuffer());

        List<TypeMetadata> typeMetadata = new ArrayList<TypeMetadata>();
        // Output columns are built from paramMeta in list order, so each output value is matched
        // to a parameter by position; paramMeta must describe every parameter the server returned
        // output for.
        for (ParameterMetadata pm : paramMeta)
        {
            typeMetadata.add(pm.getTypeMetadata());
        }

        // All output rows are read into this deslicker up front; fillParamData then pulls them out
        // one row at a time.
        IDeslicker outputDeslicker = m_slickFactory.createDeslicker(SlickUtils.createSCColumns(typeMetadata));
        m_serializer.deserializeDeslick(msg.getBuffer(), outputDeslicker);

        Iterator<ExecutionContextStatus> statusIterator = contextStatuses.iterator();

        fillParamData(contextIterator, out, outputDeslicker, statusIterator);

        // The count equals the number of contexts fillParamData updated, since it consumes one
        // context per status.
        return contextStatuses.size();
    }

    @Override
    public Map<RazorVariantKey, Variant> parseGetResponse(Message msg) throws ErrorException
    {
        // The expected opcode is whatever m_tools reports as the latest form of GET, not a fixed
        // constant.
        assert m_tools.getLatest(OpCode.GET) == msg.m_opCode;

        Map<RazorVariantKey, Variant> attrMap = m_serializer.deserializeAttrMap(msg.getBuffer());
        return attrMap;
    }

    @Override
    public void parseInfoResponse(Message msg, IWarningListener listener) throws ErrorException
    {
        assert msg.m_opCode == OpCode.INFO;

        ISlickParser<DiagRecord> diagRecParser = new DiagRecordSlicker(m_serializer, m_slickFactory);
        List<DiagRecord> infoResponse = diagRecParser.deslickObjs(msg.getBuffer());

        // Post warnings and treat last error as the exception.
        ErrorException ee = null;
        // Every record is posted as a warning, errors included, and a later error replaces an
        // earlier one; for records [warning, error A, error B] three warnings are posted and B is
        // thrown.
        for (DiagRecord dr : infoResponse)
        {
            dr.postWarning(listener);
            if (dr.m_isError)
            {
                ee = dr.generateException();
            }
        }
        if (ee != null)
        {
            // Throwing only after the loop guarantees all warnings reach the listener before the
            // exception leaves.
            throw ee;
        }
    }

    @Override
    public Map<String, byte[]> parseLoginResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.LOGIN;

        Map<String, byte[]> authMap = m_serializer.deserializeStringByteArrMap(msg.getBuffer());
        return authMap;
    }

    @Override
    public String parseNativeSQLResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.NSQL;
        String output = m_serializer.deserializeString(msg.getBuffer());
        return output;
    }

    @Override
    public PrepareResult parsePrepResponse(Message msg)
    {
        assert msg.m_opCode == OpCode.PREP;

        // The argument count precedes the result-set flag; reading them in the other order would
        // misparse both.
        int argCount = msg.getBuffer().getVarUInt16();
        boolean isResultSet = msg.getBuffer().getVarBoolean();

        return new PrepareResult(argCount, isResultSet);
    }


    @Override
    public Pair<Boolean, Long> parseResultResponse(Message msg)
    {
        assert msg.m_opCode == OpCode.RESULT;

        boolean isResultSet = msg.getBuffer().getVarBoolean();
        // The row count is a signed varint, so negative sentinels can arrive.
        long numberOfRows = msg.getBuffer().getVarSInt64();
        // A server value of -2 is reported to callers as -1; every other value, including -1,
        // passes through unchanged.
        if (numberOfRows == -2)
        {
            numberOfRows = -1;
        }

        return new Pair<Boolean, Long>(isResultSet, numberOfRows);
    }

    @Override
    public boolean parseRowsResponse(Message msg,
                                     IDeslicker deslicker,
                                     IDeslicker flags,
                                     Queue<RowsDiagRecord> diag) throws ErrorException
    {
        assert msg.m_opCode == OpCode.ROWS;

        // A rows message holds, in order, the row data, the diagnostic records, the flag data and
        // a last-block boolean; each read advances the buffer for the next.
        m_serializer.deserializeDeslick(msg.getBuffer(), deslicker);

        ISlickParser<RowsDiagRecord> rowsDiagParser = new RowsDiagRecordSlicker(m_serializer, m_slickFactory);

        // Records are appended to the caller's queue, so diagnostics from earlier blocks stay in
        // place.
        diag.addAll(rowsDiagParser.deslickObjs(msg.getBuffer()));

        m_serializer.deserializeDeslick(msg.getBuffer(), flags);

        // Returning true tells the caller no further rows blocks follow for this result.
        boolean isLastBlock = msg.getBuffer().getVarBoolean();

        return isLastBlock;
    }

    @Override
    public Pair<Boolean, Boolean> parseRowCacheResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.ROWS;

        // Skip the first two slick blocks, then check whether the third one holds any flags
        m_serializer.deserializeDeslick(msg.getBuffer(), null);
        m_serializer.deserializeDeslick(msg.getBuffer(), null);
        // Only the third call's return value is kept; a value above zero sets hasFlags, while the
        // first two calls just move the buffer past the row data and diagnostic records.
        boolean hasFlags = (m_serializer.deserializeDeslick(msg.getBuffer(), null) > 0);

        // The pair's key is the last-block flag and its value is the has-flags result; callers
        // must read them in that order.
        boolean isLastBlock = msg.getBuffer().getVarBoolean();
        return new Pair<Boolean, Boolean>(isLastBlock, hasFlags);
    }


    @Override
    public Map<String, Variant> parsePreGetResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.PREGET;

        // The PREGET reply is a string-keyed attribute map, unlike GET, which uses RazorVariantKey
        // keys.
        Map<String,Variant> msgMap = m_serializer.deserializeStrAttrMap(msg.getBuffer());
        return msgMap;
    }

    @Override
    public Map<String, Variant> parsePreSetResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.PRESET;
        Map<String, Variant> failed = m_serializer.deserializeStrAttrMap(msg.getBuffer());
        return failed;
    }

    @Override
    public Map<RazorVariantKey, Variant> parseSetResponse(Message msg) throws ErrorException
    {
        // As in parseGetResponse, the accepted opcode comes from m_tools rather than a fixed
        // constant.
        assert m_tools.getLatest(OpCode.SET) == msg.m_opCode;
        Map<RazorVariantKey, Variant> failed = m_serializer.deserializeAttrMap(msg.getBuffer());
        return failed;
    }

    @Override
    public TransactionState parseTransResponse(Message msg)
    {
        assert msg.m_opCode == OpCode.TRANS;
        // The transaction state travels as an unsigned 16-bit varint and is mapped back to the
        // enum through getEnumByValue.
        int transEnumOrdinal = msg.getBuffer().getVarUInt16();
        return TransactionState.getEnumByValue(transEnumOrdinal);
    }

    @Override
    public byte[] parseKerbResponse(Message msg) throws ErrorException
    {
        assert msg.m_opCode == OpCode.KERB;
        byte[] token = m_serializer.deserializeByteArray(msg.getBuffer());
        return token;
    }

    @Override
    public int parseParamsResponse(Message message,
                                    List<ParameterMetadata> paramMeta,
                                    Iterator<ExecutionContext> batchIterator,
                                    Iterator<ArrayList<DataWrapper>> dataIterator) throws ErrorException
    {
        // Same steps as parseExecResponse without the leading 16-bit field; there is also no
        // opcode assertion here.
        ISlickParser<ExecutionContextStatus> statusParser = new ExecutionContextStatusSlicker(m_serializer, m_slickFactory);
        List<ExecutionContextStatus> contextStatuses = statusParser.deslickObjs(message.getBuffer());
        List<TypeMetadata> typeMetadata = new ArrayList<TypeMetadata>();
        for (ParameterMetadata pm : paramMeta)
        {
            typeMetadata.add(pm.getTypeMetadata());
        }
        IDeslicker outputDeslicker = m_slickFactory.createDeslicker(SlickUtils.createSCColumns(typeMetadata));
        m_serializer.deserializeDeslick(message.getBuffer(), outputDeslicker);
        Iterator<ExecutionContextStatus> statusIterator = contextStatuses.iterator();
        fillParamData(batchIterator, dataIterator, outputDeslicker, statusIterator);
        return contextStatuses.size();
    }

    @Override
    public void writeArgsMessage(ResizableByteBuffer buffer, long queryPlanId, List<ParameterMetadata> paramsMetadata) throws ErrorException
    {
        // The plan id comes first, followed by the compressed parameter metadata block.
        buffer.putVarUInt32(queryPlanId);

        ParameterMetadataSlicker pmSlicker = new ParameterMetadataSlicker(m_serializer, m_slickFactory);

        pmSlicker.compressObjs(buffer, paramsMetadata);
    }

    @Override
    public void writeBrowseMessage(ResizableByteBuffer buffer, Map<String, String> keyValList)
    {
        m_serializer.serializeStringStringMap(buffer, keyValList);
    }

    @Override
    public void writeCancelExecuteMessage(ResizableByteBuffer buffer, long planId)
    {
        buffer.putVarUInt32(planId);
    }

    @Override
    public void writeCancelMessage(ResizableByteBuffer buff, byte[] workerId, byte[] connId, List<Long> requestIds, byte[] encryptKey, byte[] signKey) throws ErrorException
    {
        writeOutOfBandMessage(buff, OB_OpCode.CANCEL, workerId, connId, requestIds, encryptKey, signKey);
    }


    @Override
    public void writeCatMessage(ResizableByteBuffer buffer, long connId, MetadataSourceID mId,List<Variant> restrictions, String escapeChar, String identQuoteChar,boolean filterAsIdent) throws ErrorException
    {
        // Writes the connection id, then the source's fixed code from m_metadataIdMap; mId must be
        // a mapped source, since a null lookup would throw NullPointerException when unboxed to
        // int.
        buffer.putVarUInt32(connId).putVarSInt32(m_metadataIdMap.get(mId));
        // Restrictions, escape character, identifier quote character and the filter flag follow in
        // this fixed order.
        m_serializer.serializeVariantList(buffer, restrictions);

        m_serializer.serializeString(buffer, escapeChar);
        m_serializer.serializeString(buffer, identQuoteChar);

        buffer.putVarBoolean(filterAsIdent);
    }


    @Override
    public void writeCloneMessage(ResizableByteBuffer buffer, byte[] clientUUID, byte[] encryptedStoredKey)
    {
        // Client UUID and encrypted stored key are written back to back in this order.
        m_serializer.serializeByteArray(buffer, clientUUID);
        m_serializer.serializeByteArray(buffer, encryptedStoredKey);
    }

    @Override
    public void writeDataMessage(ResizableByteBuffer buffer, long plan, long row, int arg, byte[] data)
    {
        // Field widths differ: plan is an unsigned 32-bit varint, row unsigned 64-bit and arg
        // unsigned 16-bit, followed by the data bytes.
        buffer.putVarUInt32(plan).putVarUInt64(row).putVarUInt16(arg);
        m_serializer.serializeByteArray(buffer, data);
    }

    @Override
    public void writeDataMessage(ResizableByteBuffer buffer, long plan, int row, int arg, String data)
    {
        // The string is encoded with the default encoding's charset and then sent exactly like the
        // byte-array overload, with the int row widened to long.
        writeDataMessage(buffer, plan, row, arg, data.getBytes(EncodingType.getDefaultEncodingType().getCharset()));
    }

    @Override
    public void writeDescArgsMessage(ResizableByteBuffer buff, long planId)
    {
        buff.putVarUInt32(planId);
    }

    @Override
    public PARAM_STATE writeExecMessage(ResizableByteBuffer buffer, long queryPlanId, int numRowSets, List<ParameterMetadata> metadata, List<ExecutionContext> executionContexts) throws ErrorException
    {
        PARAM_STATE result;
        // Plan id and row-set count precede the metadata and input blocks.
        buffer.putVarUInt32(queryPlanId).putVarUInt32(numRowSets);

        // The input values are written with the types of the first parameter set's values, so the
        // metadata sent with them describes those values when they cover every parameter.
        if (!executionContexts.isEmpty() && executionContexts.get(0).getInputs().size() == metadata.size())
        {
            // Replacing the local metadata reference leaves the caller's list untouched; with no
            // contexts, or a first context whose input count differs, the caller's metadata is
            // sent as given.
            metadata = new ArrayList<ParameterMetadata>();
            for (ParameterInputValue value : executionContexts.get(0).getInputs())
            {
                metadata.add(value.getMetadata());
            }
        }
        // The returned PARAM_STATE summarises the parameter directions and decides below whether
        // input values are written at all.
        result = new ParameterMetadataSlicker(m_serializer, m_slickFactory).compressObjs(buffer, metadata);

        // When no parameter is INPUT or INPUT_OUTPUT, no values are sent; the same empty slick
        // block is written twice so the message keeps the layout that input data would have.
        if (PARAM_STATE.INPUT != result && PARAM_STATE.INPUT_OUTPUT != result)
        {
            //Empty Slick object
            IEnslicker enslicker = m_slickFactory.createEnslicker(new ArrayList<>());
            m_serializer.serializeEnslick(buffer, enslicker);
            m_serializer.serializeEnslick(buffer, enslicker);
        }
        else
        {
            // Otherwise every context's input values are compressed into the buffer after the
            // metadata.
            new InputParameterSlicker(m_serializer, m_slickFactory).compressObjs(buffer, executionContexts);
        }

        return result;
    }

    @Override
    public void writeFetchMessage(ResizableByteBuffer buffer, long queryPlanId)
    {
        buffer.putVarUInt32(queryPlanId);
    }

    @Override
    public void writeFreeMessage(ResizableByteBuffer buffer, long planId)
    {
        buffer.putVarUInt32(planId);
    }


    @Override
    public void writeGetMessage(ResizableByteBuffer buffer, long connId, List<RazorVariantKey> keyList)
    {
        buffer.putVarUInt32(connId);
        m_serializer.serializeList(buffer, keyList);
    }

    @Override
    public void writeLoginMessage(ResizableByteBuffer buffer, Map<String, String> creds)
    {
        m_serializer.serializeStringStringMap(buffer, creds);
    }

    @Override
    public void writeNativeSQLMessage(ResizableByteBuffer buffer, String sql)
    {
        m_serializer.serializeString(buffer, sql);
    }

    @Override
    public void writeNeedMessage(ResizableByteBuffer buffer, long plan, long row, int arg, long offset, long length)
    {
        // Field widths: plan and row as unsigned 32-bit varints, arg as signed 32-bit, offset and
        // length as signed 64-bit.
        buffer.putVarUInt32(plan).putVarUInt32(row).putVarSInt32(arg).putVarSInt64(offset).putVarSInt64(length);
    }

    @Override
    public void writeNextMessage(ResizableByteBuffer buffer, long queryPlanId)
    {
        buffer.putVarUInt32(queryPlanId);
    }

    @Override
    public void writePrepMessage(ResizableByteBuffer buff, long connId, Map<String, String> queryOptions)
    {
        buff.putVarUInt32(connId);
        // The connection id precedes the query options map.
        m_serializer.serializeStringStringMap(buff, queryOptions);
    }

    @Override
    public void writePreGetMessage(ResizableByteBuffer buffer, List<String> keyList)
    {
        m_serializer.serializeStrList(buffer, keyList);
    }

    @Override
    public void writePreSetMessage(ResizableByteBuffer buffer, Map<String, Variant> dataMap) throws ErrorException
    {
        m_serializer.serializeStrAttrMap(buffer, dataMap);
    }

    @Override
    public void writeSetMessage(ResizableByteBuffer buffer, long connId, Map<RazorVariantKey, Variant> dataMap) throws ErrorException
    {
        buffer.putVarUInt32(connId);
        // The connection id is written first, then the attribute map keyed by RazorVariantKey.
        m_serializer.serializeAttrMap(buffer, dataMap);
    }

    @Override
    public void writeStopMessage(ResizableByteBuffer buff, byte[] workerId, byte[] connId, List<Long> requestIds, byte[] encryptKey, byte[] signKey) throws ErrorException
    {
        writeOutOfBandMessage(buff, OB_OpCode.STOP, workerId, connId, requestIds, encryptKey, signKey);
    }


    @Override
    public void writeTransMessage(ResizableByteBuffer buffer, TransactionType type)
    {
        // The enum's Razor value, not its ordinal, goes on the wire as an unsigned 32-bit varint.
        buffer.putVarUInt32(type.getRazorValue());
    }

    @Override
    public void writeValsMessage(ResizableByteBuffer buffer, long queryPlanId, IEnslicker data)
    {
        buffer.putVarUInt32(queryPlanId);
        // The caller's enslicker supplies the value block that follows the plan id.
        m_serializer.serializeEnslick(buffer, data);
    }

    @Override
    public void writeKerberosMessage(ResizableByteBuffer buffer, byte[] initialToken)
    {
        m_serializer.serializeByteArray(buffer, initialToken);
    }

    @Override
    public void writeParamsMessage(ResizableByteBuffer buffer,
                                   long queryPlanId,
                                   List<ExecutionContext> executionContexts) throws ErrorException
    {
       // Unlike writeExecMessage, only the plan id and input values are sent, with no row-set
       // count and no metadata.
       buffer.putVarUInt32(queryPlanId);
       new InputParameterSlicker(m_serializer, m_slickFactory).compressObjs(buffer, executionContexts);
    }


    /**
     * Fill in the output data and statuses to the supplied ExecutionContext.
     *
     * @param contextIterator An iterator over ExecutionContext objects to update.
     * @param outputDataIterator An iterator over List objects to hold output data.
     * @param outputDeslicker The deslicker that was used to read the output data.
     * @param statusIterator An iterator over ExecutionContextStatus objects to read statuses from.
     * @throws ErrorException if the number of statuses does not match the contexts or output lists.
     */
    private void fillParamData(Iterator<ExecutionContext> contextIterator,
                               Iterator<ArrayList<DataWrapper>> outputDataIterator,
                               IDeslicker outputDeslicker,
                               Iterator<ExecutionContextStatus> statusIterator) throws ErrorException
    {
        // Fill result in the output data and statuses to the supplied ExecutionContext.
        while (statusIterator.hasNext())
        {
            // This would be bad - having mismatched statuses and contexts
            if (!contextIterator.hasNext() || !outputDataIterator.hasNext())
            {
                // Reached when the server returned more statuses than the caller supplied contexts
                // or output lists; the update stops at that point with an error.
                LogUtilities.logError("Param status miscount", m_logger);
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMM_PROTOCOL_ERR.name(), "Param status miscount");
            }

            // Read the status and save it to the context
            ExecutionContext ec = contextIterator.next();
            // Each status consumes exactly one context and one output list, in step; contexts
            // beyond the last status are not visited and keep their previous status.
            ec.setStatus(statusIterator.next());

            List<DataWrapper> outputWrappers = outputDataIterator.next();
            // An empty output list does not advance the deslicker, so output rows go only to
            // non-empty lists in order; for lists [], [a], [b] and two rows, the first row fills
            // the second list and the second row fills the third.
            if (!outputWrappers.isEmpty() && outputDeslicker.move())
            {
                outputDeslicker.deslickRow(outputWrappers);
            }
        }
    }


    /**
     * Builds a cancel or stop message whose request ids are encrypted and whose body, from the
     * opcode to the ciphertext, is signed; the signature is appended directly after the signed
     * bytes.
     */
    private void writeOutOfBandMessage(ResizableByteBuffer buff, OB_OpCode opCode, byte[] workerId, byte[] connId, List<Long> requestIds, byte[] encryptKey, byte[] signKey) throws ErrorException
    {
        // At most 100 request ids are expected, so the plaintext stays at or below 400 bytes.
        assert requestIds.size() <= 100;

        // Encrypt the request ids
        ResizableByteBuffer reqIdBuff = new ResizableByteBuffer(4 * requestIds.size());
        for (Long l : requestIds)
        {
            // Each id is written as a fixed-width 32-bit value, not a varint, so three ids give 12
            // bytes of plaintext.
            reqIdBuff.putUInt32(l);
        }

        // Encryption returns the ciphertext together with the IV that was generated for it; both
        // must be sent for the ids to be decrypted.
        Pair<byte[], byte[]> encResult = encryptBytes(reqIdBuff.getBuffer().array(), encryptKey);
        byte[] encBytes = encResult.key();
        byte[] iv = encResult.value();

        // Write the out of band message and store the location, then write the IV and the
        // encrypted request ids.
        int signOffset = buff.position();
        // The start offset is recorded before the opcode so the signature covers the opcode,
        // worker id, connection id, IV and ciphertext in that order.
        buff.putUInt8(opCode.getShortValue())
            .put(workerId)
            .put(connId)
            .put(iv)
            .put(encBytes);

        // Sign the message
        int signLength = buff.position() - signOffset;
        // The signed length is measured after all body fields are written; any field added after
        // this point would fall outside the signature.
        buff.put(signBytes(buff.getBuffer().array(), signOffset, signLength, signKey));
    }


    /**
     * Encrypt the given array using the encryption key. Return a tuple of the encrypted bytes
     * and the initialization vector.
     *
     * @param toEncrypt The array to encrypt.
     * @param encryptKey The key to use in encryption.
     * @return A tuple containing the encrypted bytes and the initialization vector to decrypt
     *          them.
     */
    private Pair<byte[], byte[]> encryptBytes(byte[] toEncrypt, byte[] encryptKey) throws ErrorException
    {
        try
        {
            // encryptKey must be a valid AES key length of 16, 24 or 32 bytes; any other length
            // fails in init and is rethrown as INTERNAL_ERROR.
            Key key = new SecretKeySpec(encryptKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the cipher generates a fresh random one for each call, which is
            // why the IV must be returned to the caller.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding rounds the output up to the next 16-byte block; 12 bytes of ids become
            // 16 bytes, and 16 bytes become 32.
            byte[] encBytes = cipher.doFinal(toEncrypt);
            return new Pair<byte[], byte[]>(encBytes, cipher.getIV());
        }
        catch (Exception e)
        {
            // Every cryptographic failure, such as a bad key or a missing algorithm, is logged and
            // wrapped in one INTERNAL_ERROR exception.
            LogUtilities.logError(e, m_logger);
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }

    }

    /**
     * Sign 'position' bytes of toSign beginning at 'offset' with an HMAC-SHA256 using
     * the signKey.
     *
     * @return the computed signature.
     * @throws ErrorException if the signature cannot be computed.
     */
    private byte[] signBytes(byte[] toSign, int offset, int position, byte[] signKey) throws ErrorException
    {
        // The same algorithm name serves both the Mac lookup and the key specification.
        String hmacSha256 = "HmacSHA256";

        try
        {
            Mac signer = Mac.getInstance(hmacSha256);
            Key key = new SecretKeySpec(signKey, hmacSha256);
            signer.init(key);
            // The 'position' parameter is a byte count starting at offset, not an end index; only
            // that slice of the array is hashed.
            signer.update(toSign, offset, position);
            // HMAC-SHA256 always yields a 32-byte signature, whatever the input length.
            return signer.doFinal();
        }
        catch (Exception e)
        {
            // Failures are logged and wrapped as INTERNAL_ERROR, the same way as in encryptBytes.
            LogUtilities.logError(e, m_logger);
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
    }
}
