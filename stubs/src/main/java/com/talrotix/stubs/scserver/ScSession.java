// Stand-in for the per-session half of the client/server driver's protocol server (the server can't be
// had here): one session per client connection, shared by all its channels, holding the hosted DSI
// connection (KiConnection through KiDriver) and one DSI statement per statement handle.
package com.talrotix.stubs.scserver;

import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.RazorVariantKey;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.client.protocol.SerializerV1;
import com.brameto.client.protocol.SerializerV2;
import com.brameto.client.protocol.slick.ExecutionContextStatusSlicker;
import com.brameto.client.protocol.slick.InputParameterSlicker;
import com.brameto.client.protocol.slick.ParameterMetadataSlicker;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.core.utilities.Variants;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.ExecutionContextStatus;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.dsi.dataengine.utilities.ExecutionResultType;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.ParameterType;
import com.brameto.support.IMessageSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.Warning;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.utilities.FunctionID;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Session state and the handling of each request. */
final class ScSession
{
    /** Rows per ROWS block; a longer result takes several FETCH requests. */
    static final int BLOCK_ROWS = 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    final byte[] m_worker = random(16);
    final byte[] m_conn = random(16);
    final byte[] m_encryptKey = random(16);
    final byte[] m_signKey = random(32);
    private volatile byte[] m_cloneKey = random(16);

    private final ScServer m_server;
    private final ScWire m_wire = new ScWire();
    private final Map<String, String> m_settings = new LinkedHashMap<String, String>();
    private IEnvironment m_environment;
    private IConnection m_connection;
    private final Map<Long, Stmt> m_statements = new ConcurrentHashMap<Long, Stmt>();
    /** Executions in progress, by request id, for CANCEL. */
    private final Map<Long, Future<?>> m_running = new ConcurrentHashMap<Long, Future<?>>();
    private int m_channels;

    /** The DSI statement behind one statement handle, with the execution and result being read. */
    private static final class Stmt
    {
        IStatement m_statement;
        IDataEngine m_engine;
        IQueryExecutor m_executor;
        List<ParameterMetadata> m_params;
        int m_total;
        final List<ArrayList<ParameterInputValue>> m_sets = new ArrayList<ArrayList<ParameterInputValue>>();
        final Map<String, byte[]> m_pushed = new LinkedHashMap<String, byte[]>();
        Iterator<ExecutionResult> m_results = Collections.<ExecutionResult>emptyList().iterator();
        IResultSet m_rows;
        List<SCColumn> m_wireCols;
        boolean m_started;
        boolean m_pending;
    }

    ScSession(ScServer server)
    {
        m_server = server;
    }

    static byte[] random(int n)
    {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
        {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A channel of the session opens. */
    synchronized void open()
    {
        m_channels++;
    }

    /**
     * A channel of the session closes; with the last one the client is gone, and the DSI statements and
     * connection are closed.
     *
     * @return Whether that was the last channel.
     */
    synchronized boolean close()
    {
        if (--m_channels > 0)
        {
            return false;
        }
        for (Stmt s : m_statements.values())
        {
            closeExecution(s);
            try
            {
                s.m_statement.close();
            }
            catch (ErrorException e)
            {
                // closing anyway
            }
        }
        m_statements.clear();
        if (null != m_connection)
        {
            m_connection.disconnect();
            m_connection.close();
            m_environment.close();
        }
        return true;
    }

    /** Cancels the execution that a request started, if it is still running. */
    void cancel(long requestId)
    {
        Future<?> f = m_running.get(requestId);
        if (null != f)
        {
            f.cancel(true);
        }
    }

    /** Handles one request; errors become an INFO error record. The caller ends the reply with DONE. */
    void handle(Razor.OpCode op, ResizableByteBuffer b, ScServer.Reply out) throws IOException
    {
        try
        {
            dispatch(op, b, out);
        }
        catch (ErrorException e)
        {
            e.loadMessage(m_server.m_driver.getMessageSource(), Locale.getDefault());
            info(out, true, e.getSqlState(), e.getMessage(), e.getNativeErrorCode());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            info(out, true, "HY000", e.toString(), 0);
        }
    }

    void info(ScServer.Reply out, boolean error, String state, String message) throws IOException
    {
        info(out, error, state, message, 0);
    }

    private void info(ScServer.Reply out, boolean error, String state, String message, int nativeCode) throws IOException
    {
        List<List<DataWrapper>> rows = new ArrayList<List<DataWrapper>>();
        rows.add(ScWire.diag(error, state, message, nativeCode, -1, -1));
        send(out, Razor.OpCode.INFO, b -> m_wire.slick(b, ScWire.DIAG, rows));
    }

    private interface Body
    {
        void write(ResizableByteBuffer b) throws ErrorException;
    }

    private void send(ScServer.Reply out, Razor.OpCode op, Body body) throws IOException
    {
        ResizableByteBuffer b = new ResizableByteBuffer();
        try
        {
            body.write(b);
        }
        catch (ErrorException e)
        {
            throw new IOException(e);
        }
        out.send(op, b);
    }

    private void dispatch(Razor.OpCode op, ResizableByteBuffer b, ScServer.Reply out) throws Exception
    {
        switch (op)
        {
            case PRESET:
            {
                m_wire.deserializeStrAttrMap(b);
                Map<String, Variant> reply = Collections.singletonMap(Razor.RAZOR_PROTOCOL_VERSION_KEY,
                    Variants.makeWString(ScWire.VERSION));
                send(out, op, r -> m_wire.serializeStrAttrMap(r, reply));
                break;
            }
            case PREGET:
            {
                // No Kerberos: bits 0.
                Map<String, Variant> reply = Collections.singletonMap("20", new Variant(Variant.TYPE_UINT32, 0L));
                send(out, op, r -> m_wire.serializeStrAttrMap(r, reply));
                break;
            }
            case BROWSE:
                m_settings.putAll(strings(m_wire.deserializeStringByteArrMap(b)));
                break;
            case LOGIN:
                login(strings(m_wire.deserializeStringByteArrMap(b)), out);
                break;
            case CLONE:
            {
                byte[] conn = m_wire.deserializeByteArray(b);
                byte[] key = m_wire.deserializeByteArray(b);
                if (!Arrays.equals(conn, m_conn) || !Arrays.equals(key, m_cloneKey))
                {
                    throw new ErrorException(DiagState.DIAG_INVALID_AUTH_SPEC, "Clone refused.", 0);
                }
                m_cloneKey = random(16);
                send(out, op, r -> m_wire.serializeByteArray(r, m_cloneKey));
                break;
            }
            case GET:
            case GET_V2:
            case GET_V3:
                get(b.getVarUInt32(), m_wire.keyList(b, op.getIntValue() >>> 24), op, out);
                break;
            case SET:
            case SET_V2:
            case SET_V3:
                set(b.getVarUInt32(), attributes(b, op.getIntValue() >>> 24), op, out);
                break;
            case PREP:
                prepare(statement(b.getVarUInt32()), strings(m_wire.deserializeStringByteArrMap(b)), out);
                break;
            case DESCARGS:
            {
                Stmt s = statement(b.getVarUInt32());
                List<ParameterMetadata> params = s.m_executor.getMetadataForParameters();
                send(out, Razor.OpCode.ARGS, r -> new ParameterMetadataSlicker(m_wire, ScWire.TOOLS.getSlickFactory()).compressObjs(r, params));
                break;
            }
            case ARGS:
                // The metadata of a parameter whose DATA follows; the EXEC says how to read the values.
                break;
            case DATA:
            {
                Stmt s = statement(b.getVarUInt32());
                String cell = b.getVarUInt64() + ":" + b.getVarUInt16();
                byte[] chunk = m_wire.deserializeByteArray(b);
                byte[] had = s.m_pushed.getOrDefault(cell, new byte[0]);
                byte[] all = Arrays.copyOf(had, had.length + chunk.length);
                System.arraycopy(chunk, 0, all, had.length, chunk.length);
                s.m_pushed.put(cell, all);
                break;
            }
            case EXEC:
            {
                Stmt s = statement(b.getVarUInt32());
                s.m_total = (int) b.getVarUInt32();
                s.m_params = new ParameterMetadataSlicker(m_wire, ScWire.TOOLS.getSlickFactory()).deslickObjs(b);
                s.m_sets.clear();
                inputs(s, b);
                if (s.m_sets.size() >= s.m_total)
                {
                    execute(s, out);
                }
                break;
            }
            case PARAMS:
            {
                Stmt s = statement(b.getVarUInt32());
                inputs(s, b);
                if (s.m_sets.size() >= s.m_total)
                {
                    execute(s, out);
                }
                break;
            }
            case FETCH:
            {
                Stmt s = statement(b.getVarUInt32());
                if (null != s.m_rows && (!s.m_started || s.m_pending))
                {
                    rows(s, out);
                }
                break;
            }
            case NEXT:
                result(statement(b.getVarUInt32()), out, null);
                break;
            case CAT:
                catalog(statement(b.getVarUInt32()), b, out);
                break;
            case TRANS:
            {
                long type = b.getVarUInt32();
                if (type == Razor.TransactionType.BEGIN.getRazorValue())
                {
                    m_connection.beginTransaction();
                }
                else if (type == Razor.TransactionType.COMMIT.getRazorValue())
                {
                    m_connection.commit();
                }
                else
                {
                    m_connection.rollback();
                }
                break;
            }
            case NSQL:
            {
                String nativeSql = m_connection.toNativeSQL(m_wire.deserializeString(b));
                send(out, op, r -> m_wire.serializeString(r, nativeSql));
                break;
            }
            case FREE:
            {
                Stmt s = m_statements.remove(b.getVarUInt32());
                if (null != s)
                {
                    closeExecution(s);
                    s.m_statement.close();
                }
                break;
            }
            case CANCELEXEC:
            {
                Stmt s = m_statements.get(b.getVarUInt32());
                if (null != s && null != s.m_executor)
                {
                    s.m_executor.cancelExecute();
                }
                break;
            }
            default:
                // NEED included: no cell is ever flagged as long data.
                throw new ErrorException(DiagState.DIAG_OPTL_FEAT_NOT_IMPLD,
                    "Request " + op + " is not supported by this server.", 0);
        }
    }

    private static Map<String, String> strings(Map<String, byte[]> map)
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, byte[]> e : map.entrySet())
        {
            result.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
        }
        return result;
    }

    /** LOGIN: the BROWSE and LOGIN settings with the fixed ones over them, through KiConnection. */
    private void login(Map<String, String> settings, ScServer.Reply out) throws Exception
    {
        m_settings.putAll(settings);
        m_settings.putAll(m_server.m_fixed);
        ConnSettingRequestMap request = new ConnSettingRequestMap();
        for (Map.Entry<String, String> e : m_settings.entrySet())
        {
            request.setProperty(e.getKey(), Variants.makeWString(e.getValue()));
        }
        IConnection connection = connection();
        ConnSettingResponseMap response = connection.updateConnectionSettings(request);
        if (null != response && !response.getRequiredKeys().isEmpty())
        {
            throw new ErrorException(DiagState.DIAG_INVALID_AUTH_SPEC,
                "Required connection properties are missing: " + response.getRequiredKeys(), 0);
        }
        connection.connect(request);
        Map<String, byte[]> keys = new LinkedHashMap<String, byte[]>();
        keys.put(Razor.WORKERID_KEY, m_worker);
        keys.put(Razor.CONNID_KEY, m_conn);
        keys.put(Razor.CLONE_KEY, m_cloneKey);
        keys.put(Razor.ENCRYPT_KEY, m_encryptKey);
        keys.put(Razor.SIGN_KEY, m_signKey);
        send(out, Razor.OpCode.LOGIN, r -> m_wire.strByteArrMap(r, keys));
    }

    /** The hosted DSI connection, created with the session's first request that needs it, connected at LOGIN. */
    private IConnection connection() throws ErrorException
    {
        if (null == m_connection)
        {
            m_environment = m_server.m_driver.createEnvironment();
            m_connection = m_environment.createConnection();
        }
        return m_connection;
    }

    /** The statement of a handle; handle 0 is the connection and never reaches here. */
    private Stmt statement(long handle) throws ErrorException
    {
        Stmt s = m_statements.get(handle);
        if (null == s)
        {
            s = new Stmt();
            s.m_statement = m_connection.createStatement();
            m_statements.put(handle, s);
        }
        return s;
    }

    /** The attribute map of a SET, read as its revision writes it. */
    private Map<RazorVariantKey, Variant> attributes(ResizableByteBuffer b, int revision) throws ErrorException
    {
        ISerializer serializer = (revision >= 3) ? m_wire
            : (2 == revision) ? new SerializerV2(ScWire.TOOLS) : new SerializerV1(ScWire.TOOLS);
        return serializer.deserializeAttrMap(b);
    }

    /**
     * GET: key 0 asks for every property, which the client keeps: every connection property the DSI
     * connection has (keys 1-1099), none for a statement. Other keys from the DSI connection or statement.
     */
    private void get(long handle, List<RazorVariantKey> keys, Razor.OpCode op, ScServer.Reply out) throws Exception
    {
        Map<RazorVariantKey, Variant> reply = new LinkedHashMap<RazorVariantKey, Variant>();
        for (RazorVariantKey k : keys)
        {
            if (0 == k.m_key)
            {
                for (int key = 1; key < 1100 && 0 == handle; key++)
                {
                    try
                    {
                        reply.put(new RazorVariantKey(key, false, true), connection().getProperty(key));
                    }
                    catch (ErrorException e)
                    {
                        // not a property of the DSI connection
                    }
                }
                continue;
            }
            try
            {
                Variant v = (0 == handle) ? connection().getProperty(k.m_key) : statement(handle).m_statement.getProperty(k.m_key);
                reply.put(new RazorVariantKey(k.m_key, false, true), v);
            }
            catch (ErrorException e)
            {
                reply.put(new RazorVariantKey(k.m_key, false, false), null);
            }
        }
        send(out, op, r -> m_wire.attrMap(r, reply, op.getIntValue() >>> 24));
    }

    /** SET: each value to the DSI connection or statement, echoed when taken, NULL when refused. */
    private void set(long handle, Map<RazorVariantKey, Variant> values, Razor.OpCode op, ScServer.Reply out) throws Exception
    {
        Map<RazorVariantKey, Variant> reply = new LinkedHashMap<RazorVariantKey, Variant>();
        for (Map.Entry<RazorVariantKey, Variant> e : values.entrySet())
        {
            int key = e.getKey().m_key;
            boolean unknown = true;
            try
            {
                if (0 == handle)
                {
                    connection().getProperty(key);
                    unknown = false;
                    connection().setProperty(key, e.getValue());
                }
                else
                {
                    statement(handle).m_statement.getProperty(key);
                    unknown = false;
                    statement(handle).m_statement.setProperty(key, e.getValue());
                }
                reply.put(new RazorVariantKey(key, e.getKey().m_isCustom, true), e.getValue());
            }
            catch (ErrorException ex)
            {
                // a key the DSI side lacks is unknown; a known key's refused value goes back as NULL
                reply.put(new RazorVariantKey(key, e.getKey().m_isCustom, !unknown), null);
            }
        }
        send(out, op, r -> m_wire.attrMap(r, reply, op.getIntValue() >>> 24));
    }

    private void closeExecution(Stmt s)
    {
        if (null != s.m_executor)
        {
            s.m_executor.close();
        }
        if (null != s.m_engine)
        {
            s.m_engine.close();
        }
        s.m_executor = null;
        s.m_engine = null;
        s.m_rows = null;
        s.m_results = Collections.<ExecutionResult>emptyList().iterator();
        s.m_pushed.clear();
    }

    /** PREP: [COLS] PREP(parameter count, may return a result set). */
    private void prepare(Stmt s, Map<String, String> options, ScServer.Reply out) throws Exception
    {
        closeExecution(s);
        s.m_engine = s.m_statement.createDataEngine();
        if ("1".equals(options.get("execDirect")))
        {
            s.m_engine.setDirectExecute();
        }
        s.m_executor = s.m_engine.prepare(options.get("sql"));
        IResultSet meta = null;
        Iterator<ExecutionResult> pre = s.m_executor.getResults().getResultItr();
        if (pre.hasNext())
        {
            ExecutionResult r = pre.next();
            if (ExecutionResultType.RESULT_SET == r.getType())
            {
                meta = (IResultSet) r.getResult();
            }
        }
        if (null != meta)
        {
            List<? extends IColumn> cols = meta.getSelectColumns();
            List<SCColumn> wire = wireColumns(cols);
            send(out, Razor.OpCode.COLS, r -> m_wire.cols(r, cols, wire));
        }
        int count = s.m_executor.getNumParams();
        boolean isResultSet = null != meta;
        send(out, Razor.OpCode.PREP, r -> r.putVarUInt16(count).putVarBoolean(isResultSet));
    }

    private static List<SCColumn> wireColumns(List<? extends IColumn> cols) throws ErrorException
    {
        List<SCColumn> wire = new ArrayList<SCColumn>();
        for (IColumn c : cols)
        {
            wire.add(ScWire.wireColumn(c.getTypeMetadata()));
        }
        return wire;
    }

    /** The input values of EXEC or PARAMS: one parameter set per row, pushed cells from DATA. */
    private void inputs(Stmt s, ResizableByteBuffer b) throws ErrorException
    {
        List<ParameterMetadata> inputs = new ArrayList<ParameterMetadata>();
        for (ParameterMetadata pm : s.m_params)
        {
            if (ParameterType.INPUT == pm.getParameterType() || ParameterType.INPUT_OUTPUT == pm.getParameterType())
            {
                inputs.add(pm);
            }
        }
        if (inputs.isEmpty())
        {
            b.position(b.position() + (int) b.getUInt32());
            b.position(b.position() + (int) b.getUInt32());
            while (s.m_sets.size() < s.m_total)
            {
                s.m_sets.add(new ArrayList<ParameterInputValue>());
            }
            return;
        }
        for (ArrayList<ParameterInputValue> set : new InputParameterSlicker(m_wire, ScWire.TOOLS.getSlickFactory()).deslick(inputs, b))
        {
            for (int i = 0; i < inputs.size(); i++)
            {
                ParameterMetadata pm = inputs.get(i);
                byte[] pushed = s.m_pushed.get(s.m_sets.size() + ":" + pm.getParameterNumber());
                if (null != pushed)
                {
                    DataWrapper dw = new DataWrapper();
                    if (pm.getTypeMetadata().isBinaryType())
                    {
                        dw.setLongVarBinary(pushed);
                    }
                    else
                    {
                        dw.setLongVarChar(new String(pushed, StandardCharsets.UTF_8));
                    }
                    set.set(i, new ParameterInputValue(pm, dw));
                }
            }
            s.m_sets.add(set);
        }
    }

    /** Runs the execution (CANCEL can stop the wait), then RESULT, [COLS], EXEC, [ROWS]. */
    private void execute(Stmt s, ScServer.Reply out) throws Exception
    {
        ExecutionContexts contexts = new ExecutionContexts(s.m_params);
        for (ArrayList<ParameterInputValue> set : s.m_sets)
        {
            contexts.addContext(set);
        }
        s.m_sets.clear();
        s.m_pushed.clear();
        Warnings warnings = new Warnings();
        IQueryExecutor executor = s.m_executor;
        Future<?> f = m_server.m_pool.submit(() -> {
            executor.execute(contexts, warnings);
            return null;
        });
        m_running.put(out.m_requestId, f);
        try
        {
            f.get();
        }
        catch (CancellationException e)
        {
            executor.cancelExecute();
            throw new ErrorException(DiagState.DIAG_OPER_CANCELED, "Operation canceled.", 0);
        }
        catch (ExecutionException e)
        {
            throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
        }
        finally
        {
            m_running.remove(out.m_requestId);
        }
        for (Warning w : warnings.m_warnings)
        {
            info(out, false, w.getSqlState(), w.getMessage(), w.getNativeErrorCode());
        }
        List<ExecutionContextStatus> statuses = new ArrayList<ExecutionContextStatus>();
        for (Iterator<ExecutionContext> it = contexts.contextIterator(); it.hasNext();)
        {
            ExecutionContextStatus st = it.next().getStatus();
            statuses.add(ExecutionContextStatus.NOT_EXECUTED == st ? ExecutionContextStatus.SUCCESS : st);
        }
        s.m_results = s.m_executor.getResults().getResultItr();
        result(s, out, statuses);
    }

    /**
     * The next result of the statement: RESULT, [COLS], [EXEC with the statuses], [ROWS]; with no result
     * left, nothing (the reply is DONE alone) after NEXT, a row count of -1 after EXEC.
     */
    private void result(Stmt s, ScServer.Reply out, List<ExecutionContextStatus> statuses) throws Exception
    {
        s.m_rows = null;
        ExecutionResult r = s.m_results.hasNext() ? s.m_results.next() : null;
        if (null == r && null == statuses)
        {
            return;
        }
        if (null != r && (ExecutionResultType.ERROR_RESULT_SET == r.getType() || ExecutionResultType.ERROR_ROW_COUNT == r.getType()))
        {
            throw ((IErrorResult) r.getResult()).getError();
        }
        boolean isResultSet = null != r && ExecutionResultType.RESULT_SET == r.getType();
        long count = (null == r) ? -1 : isResultSet ? -1 : r.getRowCount();
        send(out, Razor.OpCode.RESULT, b -> b.putVarBoolean(isResultSet).putVarSInt64(count));
        if (isResultSet)
        {
            startRows(s, (IResultSet) r.getResult(), out);
        }
        if (null != statuses)
        {
            send(out, Razor.OpCode.EXEC, b -> {
                b.putVarUInt16(0);
                new ExecutionContextStatusSlicker(m_wire, ScWire.TOOLS.getSlickFactory()).compressObjs(b, statuses);
                b.putUInt32(0);
            });
        }
        if (isResultSet)
        {
            rows(s, out);
        }
    }

    private void startRows(Stmt s, IResultSet rs, ScServer.Reply out) throws Exception
    {
        List<? extends IColumn> cols = rs.getSelectColumns();
        s.m_wireCols = wireColumns(cols);
        s.m_rows = rs;
        s.m_started = false;
        send(out, Razor.OpCode.COLS, b -> m_wire.cols(b, cols, s.m_wireCols));
    }

    /** ROWS: one block of up to BLOCK_ROWS rows, empty diag and flags blocks, and whether it is the last. */
    private void rows(Stmt s, ScServer.Reply out) throws Exception
    {
        if (!s.m_started)
        {
            s.m_started = true;
            s.m_pending = s.m_rows.moveToNextRow();
        }
        List<List<DataWrapper>> block = new ArrayList<List<DataWrapper>>();
        while (s.m_pending && block.size() < BLOCK_ROWS)
        {
            List<DataWrapper> row = new ArrayList<DataWrapper>();
            for (int c = 0; c < s.m_wireCols.size(); c++)
            {
                DataWrapper dw = new DataWrapper();
                s.m_rows.getData(c, 0, -1, dw);
                row.add(ScWire.value(dw, s.m_wireCols.get(c)));
            }
            block.add(row);
            s.m_pending = s.m_rows.moveToNextRow();
        }
        boolean last = !s.m_pending;
        send(out, Razor.OpCode.ROWS, b -> {
            m_wire.slick(b, s.m_wireCols, block);
            b.putUInt32(0);
            b.putUInt32(0);
            b.putVarBoolean(last);
        });
    }

    /** CAT: the filters as strings to the DSI data engine; the metadata result goes out as a result set. */
    private void catalog(Stmt s, ResizableByteBuffer b, ScServer.Reply out) throws Exception
    {
        MetadataSourceID id = MetadataSourceID.values()[b.getVarSInt32()];
        ArrayList<String> filters = new ArrayList<String>();
        for (Variant v : m_wire.deserializeVariantList(b))
        {
            filters.add(v.getString());
        }
        String escape = m_wire.deserializeString(b);
        String quote = m_wire.deserializeString(b);
        boolean asIdentifier = b.getVarBoolean();
        closeExecution(s);
        s.m_engine = s.m_statement.createDataEngine();
        IResultSet rs = s.m_engine.makeNewMetadataResult(id, filters, escape, quote, asIdentifier);
        send(out, Razor.OpCode.RESULT, r -> r.putVarBoolean(true).putVarSInt64(-1));
        startRows(s, rs, out);
        rows(s, out);
    }

    /** Collects the hosted driver's warnings of one execution; they go out as INFO warning records. */
    private final class Warnings implements IWarningListener
    {
        final List<Warning> m_warnings = Collections.synchronizedList(new ArrayList<Warning>());
        private Locale m_locale = Locale.getDefault();

        @Override
        public void postWarning(Warning warning)
        {
            m_warnings.add(warning);
        }

        @Override
        public Locale getLocale()
        {
            return m_locale;
        }

        @Override
        public void setLocale(Locale locale)
        {
            m_locale = locale;
        }

        @Override
        public IMessageSource getMessageSource()
        {
            return m_server.m_driver.getMessageSource();
        }

        @Override
        public void setCurrentFunction(FunctionID functionId)
        {
        }

        @Override
        public void clearAndSetFunction(FunctionID functionId)
        {
        }
    }
}
