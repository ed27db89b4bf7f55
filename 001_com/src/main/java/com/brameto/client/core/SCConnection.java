package com.brameto.client.core;

import com.brameto.client.communication.ChimeManager;
import com.brameto.client.communication.IResponseListener;
import com.brameto.client.communication.KerberosInfo;
import com.brameto.client.communication.KerberosInfo.FallBack;
import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.communication.SSLInfo;
import com.brameto.client.communication.ServerConnection;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ChimeRecord;
import com.brameto.client.protocol.PropertyUtils;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor.KerberosOptions;
import com.brameto.client.protocol.Razor.OpCode;
import com.brameto.client.protocol.Razor.SSLOptions;
import com.brameto.client.protocol.Razor.TransactionState;
import com.brameto.client.protocol.Razor.TransactionType;
import com.brameto.client.protocol.RazorVariantKey;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.core.impl.DSIConnection;
import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.impl.DSILogger;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.ConnPropertyKey;
import com.brameto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.dsi.core.utilities.ConnSettingResponseMap;
import com.brameto.dsi.core.utilities.ConnectionSetting;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.exceptions.BadPropertyKeyException;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.SettingReader;
import com.brameto.support.Warning;
import com.brameto.support.WarningCode;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;
import com.brameto.support.security.ICredentials;
import com.brameto.support.security.ISecurityContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** SimbaClientCore DSII Connection Implementation. */
public class SCConnection extends DSIConnection
{
    
    /** Local class that handles handle generation and reclamation. */
    private final class StmtHandleGenerator implements IResponseListener
    {
        /** Handles available for reuse. */
        private final Queue<Long> m_disposed = new ArrayDeque<Long>();
        
        /** 
         * Ids sent but not yet confirmed to be freed. Key is the request id of message 
         * and value is handle to free.
         */
        private final Map<Long,Long> m_idMap = new HashMap<Long,Long>();
        
        /** Next available handle id. */
        private long m_next = 1;
        
        /** Create a HandleGenerator. */
        public StmtHandleGenerator() {}
        
        /** @return the next available handle. */
        public synchronized long generateHandle()
        {
            // Reclaimed handles are handed out before fresh ones, so the id range only grows when
            // no freed handle has been confirmed by the server yet.
            if (m_disposed.isEmpty())
            {
                // Wrap around on overflow.
                if (m_next < 1)
                {
                    m_next = 1;
                }
                return m_next++;
            }
            else
            {
                // A handle only reaches m_disposed after handleDone runs for its FREE request, so
                // it is not reused while the server may still hold it.
                return m_disposed.poll();
            }
        }
        
        /** 
         * Remove the handle from the statement. Sends an OpCode.FREE and sets 
         * id to close and id to reclaim.
         * @param requester 
         *          ensures that request will be canceled if requseter is canceled. 
         * @param handle the handle to free.
         */
        synchronized void freeHandle(Object requester, long handle)
        {
            // This builds the FREE request for the handle. It is sent with this generator as the
            // listener, so the reply is routed to handleDone.
            ResizableByteBuffer buff = new ResizableByteBuffer();
            m_connection.getProtocolTools().getProtocol().writeFreeMessage(buff, handle);
            buff.flip();

            try
            {
                // A zero timeout and no batch cancel are passed here. Because the requester is
                // attached, cancelling that requester also cancels this FREE.
                ResponseQueue r = sendRequest(this, requester, buff, OpCode.FREE, 0, false);
                // The request id to handle mapping is recorded before any waiting. handleDone
                // needs it to find the handle when the reply comes back.
                m_idMap.put(r.getRequestId(), handle);
                
                // UNSAFE_DETERMINISTIC_MODE is read once from the environment when the class
                // loads. Any value, even an empty one, turns on the blocking wait.
                if (null != UNSAFE_DETERMINISTIC_MODE)
                {
                    // wait() releases this monitor, which lets the synchronized handleDone run and
                    // remove the entry. Without the wait, the loop would spin while holding the
                    // lock and handleDone could never get in.
                    while (m_idMap.containsKey(r.getRequestId()))
                    {
                        try
                        {
                            // An interrupt does not end the wait. The loop only exits once the
                            // server has confirmed the free.
                            this.wait();
                        }
                        catch (InterruptedException e) 
                        {
                            // Keep waiting for the free to be confirmed.
                        }
                    }
                }
            }
            catch (ErrorException e)
            {
                // This is an optimization and is harmless to not get processed.
                getConnectionLog().logError(PACKAGE, "StmtHandleGenerator", "freeHandle", 
                        String.format("Cannot free statement handle %d do to communication error.", handle));
            }
        }
        
        /** 
         * Remove the handle from the statement.
         * @param s the statement whose handle will be freed.
         */
        public synchronized void freeHandle(SCStatement s)
        {
            // The statement is passed as the requester, so cancelling that statement also cancels
            // its FREE request.
            freeHandle(s, s.getHandle());
        }

        /**
         * @see IResponseListener#handleDone(Message)
         */
        @Override
        public synchronized void handleDone(Message m) throws ErrorException
        {
            // The handle is removed, not just read, so each FREE confirmation reclaims its handle
            // exactly once. If an id is unknown, the assertion fires, or null is queued when
            // assertions are disabled.
            Long handle = m_idMap.remove(m.m_requestId);
            assert (null != handle);
            m_disposed.add(handle);
            // This wakes any freeHandle call that is waiting in deterministic mode for this
            // request id.
            this.notifyAll();
        }

        /**
         * @see IResponseListener#handleResponse(Message)
         */
        @Override
        public synchronized void handleResponse(Message m) throws ErrorException
        {
        	// Nothing to do, the handle is reclaimed in handleDone.
        }
    }
    
    ////////////////////////////////////////////
    //              Constants                 //
    ////////////////////////////////////////////
    /** Log number for each connection's log file. */
    private static final AtomicInteger s_logNumber = new AtomicInteger(1);
    /** Prefix used for connection specific log files. */
    private static final String LOG_PREFIX_NAME = "JDBCClientDSII_connection_";
    /** Full name of the package for this class. */
    private static final String PACKAGE = SCConnection.class.getPackage().toString();
    /** Name of this class. */
    private static final String CLASS = "SCConnection";
    /** Slash used to separate principal name parts. */
    private static final String SLASH = "/";
    /** Contains all of the properties that should not be sent to the server. */
    private static final HashSet<Integer> s_sendBlacklist;
    /** When set, freeing a handle waits until the server confirms it. */
    private static final String UNSAFE_DETERMINISTIC_MODE = System.getenv("UNSAFE_DETERMINISTIC_MODE");
    
    ////////////////////////////////////////////
    //          Private Variables             //
    ////////////////////////////////////////////
    /** Contains property keys that we consume on client side. */
    private final Set<String> m_clientConnSettings = new HashSet<String>();
    
    /** Generates unique statement handle ids. */
    private final StmtHandleGenerator m_hgen = new StmtHandleGenerator();
    /** Map of errors encountered sending properties to the server. */
    private final Map<RazorVariantKey,ErrorException> m_errorProperties = 
            new HashMap<RazorVariantKey,ErrorException>();
    /** Map of custom property values. */
    private final AttributeDataMap m_customProperties = new AttributeDataMap();
    /** Contains the default statement properties. */
    private final AttributeDataMap m_defaultStatementProperties = new AttributeDataMap();
    /** Abstracts credentials away from us. */
    private final ICredentials m_credentials;
    /** Contains property keys and values for properties we need to attempt to send at connect. */
    private final Map<RazorVariantKey,Variant> m_cachedProperties = new HashMap<RazorVariantKey, Variant>();
    /** Log for this connection. */
    private ILogger m_log;
    /** Handles communications with the server. */
    private ServerConnection m_connection = null;
    /** True iff SCConnection has entered closed state. */
    private boolean m_closed = false;
    /** Contains kerberos info used in the connection handshake. */
    private KerberosInfo m_kerbInfo;
    
    /**
     * Property keys in this set are always kept on the client by setProperty and are never sent to
     * the server, whether or not the connection is open.
     */
    static
    {
        s_sendBlacklist = new HashSet<Integer>();
        s_sendBlacklist.add(1);
        s_sendBlacklist.add(2);
        s_sendBlacklist.add(3);
        s_sendBlacklist.add(4);
        s_sendBlacklist.add(5);
        s_sendBlacklist.add(6);
        s_sendBlacklist.add(7);
        s_sendBlacklist.add(8);
        s_sendBlacklist.add(9);
        s_sendBlacklist.add(10);
        s_sendBlacklist.add(11);
        s_sendBlacklist.add(12);
        s_sendBlacklist.add(13);
        s_sendBlacklist.add(14);
        s_sendBlacklist.add(15);
        s_sendBlacklist.add(17);
        s_sendBlacklist.add(18);
        s_sendBlacklist.add(25);
        s_sendBlacklist.add(27);
        s_sendBlacklist.add(28);
        s_sendBlacklist.add(29);
        s_sendBlacklist.add(30);
        s_sendBlacklist.add(31);
        s_sendBlacklist.add(32);
        s_sendBlacklist.add(33);
        s_sendBlacklist.add(34);
        s_sendBlacklist.add(35);
        s_sendBlacklist.add(36);
        s_sendBlacklist.add(40);
        s_sendBlacklist.add(43);
        s_sendBlacklist.add(44);
        s_sendBlacklist.add(46);
        s_sendBlacklist.add(47);
        s_sendBlacklist.add(48);
        s_sendBlacklist.add(49);
        s_sendBlacklist.add(50);
        s_sendBlacklist.add(51);
        s_sendBlacklist.add(52);
        s_sendBlacklist.add(53);
        s_sendBlacklist.add(54);
        s_sendBlacklist.add(55);
        s_sendBlacklist.add(56);
        s_sendBlacklist.add(57);
        s_sendBlacklist.add(58);
        s_sendBlacklist.add(59);
        s_sendBlacklist.add(60);
        s_sendBlacklist.add(62);
        s_sendBlacklist.add(63);
        s_sendBlacklist.add(64);
        s_sendBlacklist.add(65);
        s_sendBlacklist.add(66);
        s_sendBlacklist.add(67);
        s_sendBlacklist.add(68);
        s_sendBlacklist.add(69);
        s_sendBlacklist.add(70);
        s_sendBlacklist.add(71);
        s_sendBlacklist.add(72);
        s_sendBlacklist.add(73);
        s_sendBlacklist.add(74);
        s_sendBlacklist.add(75);
        s_sendBlacklist.add(76);
        s_sendBlacklist.add(77);
        s_sendBlacklist.add(78);
        s_sendBlacklist.add(79);
        s_sendBlacklist.add(80);
        s_sendBlacklist.add(81);
        s_sendBlacklist.add(82);
        s_sendBlacklist.add(83);
        s_sendBlacklist.add(84);
        s_sendBlacklist.add(85);
        s_sendBlacklist.add(87);
        s_sendBlacklist.add(88);
        s_sendBlacklist.add(89);
        s_sendBlacklist.add(90);
        s_sendBlacklist.add(91);
        s_sendBlacklist.add(92);
        s_sendBlacklist.add(93);
        s_sendBlacklist.add(94);
        s_sendBlacklist.add(96);
        s_sendBlacklist.add(97);
        s_sendBlacklist.add(98);
        s_sendBlacklist.add(99);
        s_sendBlacklist.add(100);
        s_sendBlacklist.add(101);
        s_sendBlacklist.add(102);
        s_sendBlacklist.add(103);
        s_sendBlacklist.add(104);
        s_sendBlacklist.add(105);
        s_sendBlacklist.add(106);
        s_sendBlacklist.add(107);
        s_sendBlacklist.add(108);
        s_sendBlacklist.add(109);
        s_sendBlacklist.add(110);
        s_sendBlacklist.add(111);
        s_sendBlacklist.add(112);
        s_sendBlacklist.add(113);
        s_sendBlacklist.add(114);
        s_sendBlacklist.add(115);
        s_sendBlacklist.add(116);
        s_sendBlacklist.add(117);
        s_sendBlacklist.add(118);
        s_sendBlacklist.add(119);
        s_sendBlacklist.add(120);
        s_sendBlacklist.add(121);
        s_sendBlacklist.add(122);
        s_sendBlacklist.add(123);
        s_sendBlacklist.add(124);
        s_sendBlacklist.add(125);
        s_sendBlacklist.add(126);
        s_sendBlacklist.add(127);
        s_sendBlacklist.add(128);
        s_sendBlacklist.add(129);
        s_sendBlacklist.add(130);
        s_sendBlacklist.add(131);
        s_sendBlacklist.add(132);
        s_sendBlacklist.add(133);
        s_sendBlacklist.add(134);
        s_sendBlacklist.add(135);
        s_sendBlacklist.add(138);
        s_sendBlacklist.add(154);
        s_sendBlacklist.add(155);
        s_sendBlacklist.add(156);
        s_sendBlacklist.add(157);
        s_sendBlacklist.add(158);
        s_sendBlacklist.add(159);
        s_sendBlacklist.add(160);
        s_sendBlacklist.add(161);
        s_sendBlacklist.add(162);
        s_sendBlacklist.add(163);
        s_sendBlacklist.add(164);
        s_sendBlacklist.add(167);
        s_sendBlacklist.add(169);
        s_sendBlacklist.add(170);
    }

    /**
     * Creates an SCConnection.
     * @param environment the connection that created this.
     * @param credentials the credentials used in security.
     * @throws ErrorException 
     *             if an error occurs.
     */
    protected SCConnection(SCEnvironment environment, ICredentials credentials) throws ErrorException
    {
        // The keys added below are consumed on the client. formatConnectionSettings removes them
        // from the settings that go to the server in the login and browse requests.
        super(environment);
        m_credentials = credentials;
        m_clientConnSettings.add("LoginTimeout");
        m_clientConnSettings.add("UseSsl");
        m_clientConnSettings.add("SSLCACertFile");
        m_clientConnSettings.add("TrustedStorePath");
        m_clientConnSettings.add("TrustedStorePassword");
        m_clientConnSettings.add("LogLevel");
        m_clientConnSettings.add("ServicePrincipalName");
        m_clientConnSettings.add("ConnectionTimeout");
        m_clientConnSettings.add("SSLAllowHostMismatch");
        m_clientConnSettings.add("UseIntegratedSecurity");
        m_clientConnSettings.add("LogNamespace");
        m_clientConnSettings.add("LogPath");
        m_clientConnSettings.add("URLServers");
        m_clientConnSettings.add("ServiceName");
        m_clientConnSettings.add("ServiceClass");
        m_clientConnSettings.add("EnableClustering");
    }
    
    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#beginTransaction()
     */
    @Override
    public void beginTransaction() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // BEGIN, COMMIT and ROLLBACK all go through the same TRANS request. The transaction
        // listener is notified through notifyTransactionState, not by these methods.
        processTransaction(TransactionType.BEGIN);
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#commit()
     */
    @Override
    public void commit() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        processTransaction(TransactionType.COMMIT);
    }
    
    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#rollback()
     */
    @Override
    public void rollback() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        processTransaction(TransactionType.ROLLBACK);
    }
    
    /**
     * Causes the execution of the request with the given requester to be canceled. 
     * @param requester the requester for the request to be canceled.
     */
    public void cancel(Object requester)
    {
       // m_connection is used without a null check, so this must not be called before a server
       // connection exists.
       m_connection.cancel(requester);
    }
    
    /**
     * Causes the execution of the request with the given requester to be canceled. 
     * @param requester the requester for the request to be canceled.
     * @param requestId the ID of the request to be canceled.
     */
    public void cancel(Object requester, long requestId)
    {
        m_connection.cancel(requester, requestId);
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#close()
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // close can be called before connect has created a server connection, and it can be called
        // more than once.
        if (null != m_connection)
        {
            m_connection.close();
        }
        // The cached, error and custom property maps are cleared. m_connectionProperties and
        // m_defaultStatementProperties are kept.
        m_errorProperties.clear();
        m_cachedProperties.clear();
        m_customProperties.clear();
        // Once m_closed is set, isOpen stays false for good. connect and both sendRequest methods
        // then throw CONNECTION_DEAD.
        m_closed = true;
    }
    
    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#connect(com.brameto.dsi.core.utilities.ConnSettingRequestMap)
     */
    @Override
    public void connect(ConnSettingRequestMap requestMap) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // connect relies on updateConnectionSettings having already opened the server connection
        // and done pre-login and Kerberos. Otherwise throwIfClosed rejects the call.
        throwIfClosed();
        Map<String,String> formatted = formatConnectionSettings(requestMap);
        // Login has to finish before the property transfer, because the transfer requests are sent
        // on the logged-in connection.
        doLogin(formatted);
        doPropertyTransfer();
    }
    
    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#createStatement()
     */
    @Override
    public IStatement createStatement() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // Every statement gets its own copy of the default statement properties map reference,
        // along with a handle that may be a reclaimed one.
        return new SCStatement(this, m_hgen.generateHandle(), m_defaultStatementProperties);
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#disconnect()
     */
    @Override
    public void disconnect()
    {
        close();
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#getCustomProperty(int)
     */
    @Override
    public Variant getCustomProperty(int key) throws ErrorException
    {
        // The second argument is true, which marks the key as custom. A custom key and a standard
        // key with the same number are tracked separately in m_errorProperties.
        RazorVariantKey k = new RazorVariantKey(key, true);
        // A property that failed earlier throws the stored exception again, without another round
        // trip to the server.
        if (m_errorProperties.containsKey(k))
        {
            throw m_errorProperties.get(k);
        }
        
        // Custom properties are always fetched from the server. The m_customProperties cache is
        // written here but never read before the fetch.
        Variant v = PropertyUtils.getPropertyFromServer(k, this, getConnectionTimeout(), 
                m_connection, m_log, getWarningListener(), 0);
        if (null != v)
        {
            // Cache the value for faster access next time.
            m_customProperties.setProperty(key, v);
            return v;
        }
        // A null result from the server means the key is invalid, not that the value is absent.
        throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_PROPKEY.name(), ExceptionType.DEFAULT);
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#getCustomPropertyType(int)
     */
    @Override
    public int getCustomPropertyType(int key) throws ErrorException
    {
        // If the property is invalid, getCustomProperty throws before this point, so v is never
        // null here.
        Variant v = getCustomProperty(key);
        assert(null != v);
        return v.getType();
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#getProperty(int)
     */
    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        RazorVariantKey k = new RazorVariantKey(key, false);
        // Key 20 is answered locally. It comes from the stored properties while the connection is
        // open, and is a fixed Variant(3, 1) otherwise. It never goes through the error map.
        if (ConnPropertyKey.CONNECTION_DEAD == key)
        {
            // All three conditions must hold. A closed SCConnection reports the fallback value
            // even if the socket is still open.
            if (null != m_connection && m_connection.isOpen() && !m_closed)
            {
                return m_connectionProperties.getProperty(key);
            }
            else
            {
                try
                {
                    return new Variant(Variant.TYPE_UINT32, Long.valueOf(1));
                }
                catch (Exception e) 
                {
                    // Should never happen.
                    throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                            SCMessageKey.INTERNAL_ERROR.name(), e);
                }

            }
        }
        // For every other key, a failure recorded during the property transfer or a set is thrown
        // again here.
        if (m_errorProperties.containsKey(k))
        {
            throw m_errorProperties.get(k);
        }
        
        Variant v = m_connectionProperties.getProperty(key);
        // Only properties the server protocol knows are fetched on a local miss. m_connection is
        // dereferenced here, so calling this before any connection exists throws a
        // NullPointerException for uncached keys.
        if (null == v && m_connection.getProtocolTools().isKnownConnProp(key))
        {
            v = PropertyUtils.getPropertyFromServer(k, this, getConnectionTimeout(), 
                    m_connection, m_log, getWarningListener(), 0);
            if (null != v)
            {
                // Cache the value for faster access next time.
                m_connectionProperties.setProperty(key, v);
            }
        }
        // This is reached when the value is neither cached nor supplied by the server.
        if (null == v)
        {
            // This is invalid property as we cannot get it from the server.
            throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.INVALID_PROPKEY.name(), ExceptionType.DEFAULT);
        }
        return v;
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#getConnectionLog()
     */
    @Override
    public ILogger getConnectionLog()
    {
        // The log is created lazily. Each connection gets the next number from a counter shared by
        // the whole process, for example JDBCClientDSII_connection_1.log, then _2.log.
        if (null == m_log)
        {
            m_log = new DSILogger(LOG_PREFIX_NAME + 
                    Integer.toString(s_logNumber.getAndIncrement()) + ".log");
            // The locale is applied only when the log is first created. Later locale changes do
            // not reach it.
            m_log.setLocale(getLocale());
        }
        return m_log;
    }
    
    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#isCustomProperty(int)
     */
    @Override
    public boolean isCustomProperty(int propKey)
    {
        // Any key outside the standard ConnPropertyKey set counts as custom, including numbers
        // nobody has defined.
        return !(ConnPropertyKey.keySet().contains(propKey));
    }
    
    /**
     * Releases the provided statement's handle.
     * @param statement to release handle from.
     */
    public void releaseStatement(SCStatement statement)
    {
        // The handle is recycled asynchronously. It becomes available for reuse only after the
        // server confirms the FREE.
        m_hgen.freeHandle(statement);
    }

    /**
     * Sends the request represented by this RequestMessage to the server.
     * @param listener the IResponseListener to attach to the response queue.
     * @param requester the requester to attach to the ResponseQueue.
     * @param body is a ByteBuffer containing the information about the message to send.
     * @param code specifies the OpCode of the operation.
     * @param timeout specifies the timeout for this request.
     * @param batchCancel 
     *            decides whether or not to cancel the current batch for a response. 
     * @return a ResponseQueue once the request was appropriately processed.
     * @throws ErrorException if a communication error occurs.
     */
    public ResponseQueue sendRequest(IResponseListener listener, Object requester, ResizableByteBuffer body, 
            OpCode code, int timeout, boolean batchCancel) throws ErrorException
    {
        // Both sendRequest methods refuse to send once the connection is closed or its server
        // connection has dropped.
        throwIfClosed();
        return m_connection.sendRequest(listener, requester, code, body, timeout, batchCancel);
    }

    /**
     * Sends the request represented by this RequestMessage to the server.
     * @param requester the requester to attach to the ResponseQueue.
     * @param body is a ByteBuffer containing the information about the message to send.
     * @param code specifies the OpCode of the operation.
     * @param timeout specifies the timeout for this request.
     * @param batchCancel 
     *            decides whether or not to cancel the current batch for a response. 
     * @return a ResponseQueue once the request was appropriately processed.
     * @throws ErrorException if a communication error occurs.
     */
    public ResponseQueue sendRequest(Object requester, ResizableByteBuffer body, 
            OpCode code, int timeout, boolean batchCancel) throws ErrorException
    {
        throwIfClosed();
        return m_connection.sendRequest(requester, code, body, timeout, batchCancel);
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#setCustomProperty(int, com.brameto.dsi.core.utilities.Variant)
     */
    @Override
    public void setCustomProperty(int propKey, Variant propValue) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog(), propKey, propValue);
        
        // A null value is rejected before the key's earlier error is cleared, so a rejected call
        // leaves the error map unchanged.
        if (null == propValue)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.INVALID_PROPMAP.name(), ExceptionType.DEFAULT);
        }
        
        RazorVariantKey k = new RazorVariantKey(propKey, true);
        // Setting a value clears any earlier failure for the key, and a later get sees the new
        // outcome.
        m_errorProperties.remove(k);
        // Before the connection opens, the value is queued for doPropertyTransfer and also shown
        // locally right away. The server result replaces it later.
        if (!isOpen())
        {
            m_cachedProperties.put(k, propValue);
            // Assume server accepts value.
            m_customProperties.setProperty(propKey, propValue);
        }
        else
        {
            // Guarantees that warning will get set on set errors.
            PropertyUtils.setPropertyOnServer(k, propValue, this, m_connection, 
                    getConnectionTimeout(), m_errorProperties, m_log, 
                    getWarningListener(), m_customProperties, 0);
        }
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#setProperty(int, com.brameto.dsi.core.utilities.Variant)
     */
    @Override
    public void setProperty(int propKey, Variant propValue) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog(), propKey, propValue);
        
        if (null == propValue)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.INVALID_PROPMAP.name(), ExceptionType.DEFAULT);
        }
        
        RazorVariantKey k = new RazorVariantKey(propKey, false);
        m_errorProperties.remove(k);
        // Blacklisted keys, and keys the connected server does not know, are only stored locally.
        // The server is never asked about them.
        if (s_sendBlacklist.contains(propKey) || 
                (isOpen() && !m_connection.getProtocolTools().isKnownConnProp(propKey)))
        {
            // DSI only property or property unknown to the server, keep it locally.
            m_connectionProperties.setProperty(propKey, propValue);
        }
        else if (!isOpen())
        {
            // Before the connection opens, known keys are stored locally and also queued.
            // doPropertyTransfer later sends the queue in one SET request.
            m_connectionProperties.setProperty(propKey, propValue);
            // Assume server accepts value.
            m_cachedProperties.put(k, propValue);
        }
        else
        {
            // Re-setting a value equal to the stored one skips the round trip. The error entry for
            // the key was still cleared above.
            Variant cachedVal = m_connectionProperties.getProperty(propKey);
            if (propValue.equals(cachedVal))
            {
                // Value has not changed, no need to send to server.
                return;
            }
            // Guarantees that warning will get set on set errors.
            PropertyUtils.setPropertyOnServer(k, propValue, this, m_connection, 
                    getConnectionTimeout(), m_errorProperties, m_log, 
                    getWarningListener(), m_connectionProperties, 0);
        }
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#toNativeSQL(java.lang.String)
     */
    @Override
    public String toNativeSQL(String sql) throws ErrorException
    {
        // Build the request message.
        ResizableByteBuffer buff = new ResizableByteBuffer();
        // The buffer is flipped after writing so that sending reads from the start of the written
        // bytes.
        m_connection.getProtocolTools().getProtocol().writeNativeSQLMessage(buff, sql);
        buff.flip();
        
        // Send buffer to the server.
        ResponseQueue q = sendRequest(this, buff, OpCode.NSQL, getConnectionTimeout(), true);
        // The loop returns the translated SQL from the NSQL response. Other messages go through
        // the default handling, which posts warnings.
        return new ResponseQueue.DefaultLoop<String>(){
            protected String conditionTrue(Message m) throws ErrorException
            {
                return m_connection.getProtocolTools().getProtocol().parseNativeSQLResponse(m);
            }
        }.loop(q, OpCode.NSQL, m_connection.getProtocolTools().getProtocol(), getWarningListener());
    }
    
    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#updateConnectionSettings(com.brameto.dsi.core.utilities.ConnSettingRequestMap)
     */
    @Override
    public ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog(), requestMap);
        ConnSettingResponseMap responseMap = new ConnSettingResponseMap();
        
        // Check optional connection settings.
        verifyOptionalSetting("UID", requestMap, responseMap);
        // PWD and the other optional settings are only checked here for the response map. They are
        // not used to open the connection.
        verifyOptionalSetting("PWD", requestMap, responseMap);
        verifyOptionalSetting("DriverLocale", requestMap, responseMap);
        verifyOptionalSetting("LoginTimeout", requestMap, responseMap);
        verifyOptionalSetting("ConnectionTimeout", requestMap, responseMap);
        verifyOptionalSetting("EnableClustering", requestMap, responseMap);

        // The server connection, pre-login and Kerberos steps run only when there is no live
        // connection. On a repeat call with an open connection, only the browse negotiation runs
        // again.
        if (null == m_connection || !m_connection.isOpen())
        {
            // A connection that has dropped is discarded first. createServerConnection loops only
            // while m_connection is null.
            m_connection = null;
            createServerConnection(requestMap);
            // Kerberos info is loaded after the server connection exists, because SPN patterns are
            // built from its host and port.
            loadKerberosInfo(requestMap);
            // Pre-login must come before Kerberos. It negotiates the protocol version and sets the
            // server's Kerberos requirement, and doKerberos checks that requirement.
            doPreLogin();
            doKerberos();
        }
        doSettingsNegotiation(requestMap, responseMap);
        
        return responseMap;
    }

    /**
     * @return ProtocolTools used for this connection.
     */
    public ProtocolTools getProtocolTools()
    {
        return m_connection.getProtocolTools();
    }
    
    /**
     * @return connection timeout in seconds.
     */
    public int getConnectionTimeout()
    {
        // A result of 0 is the default timeout.
        int result = 0;
        String timeout = SettingReader.readSetting("ConnectionTimeout");
        if (null != timeout)
        {
            try
            {
                // For example, "30" gives 30. "0" and "-5" give 0, and "abc" is logged and also
                // gives 0.
                int temp = Integer.valueOf(timeout);
                // Treat non-positive values as default timeouts.
                if (0 < temp)
                {
                    result = temp;
                }
            }
            catch (NumberFormatException e)
            {
                // Ignore the attempted timeout and use default.
                LogUtilities.logError(
                        SCDriver.s_SCExceptionBuilder.createGeneralException(
                                SCMessageKey.PROPERTY_SERVER_TIMEOUT.name()),
                                getConnectionLog());
            }
        }
        
        return result;
    }
    
    /**
     * @return login timeout in seconds.
     * @throws ErrorException if an error occurs.
     */
    public int getLoginTimeout() throws ErrorException
    {
        // Default login timeout.
        int loginTimeout = 60;
        try
        {
            // May fail if user passed in invalid value via set property.
            loginTimeout = getProperty(ConnPropertyKey.LOGIN_TIMEOUT).getInt();
            // Only read the LoginTimeout setting if given 0 as input.
            if (loginTimeout == 0)
            {
                // The LoginTimeout setting is consulted only when the property is 0. A non-zero
                // property always wins.
                String loginTimeoutStr = SettingReader.readSetting("LoginTimeout");
                if (null != loginTimeoutStr) 
                {
                    loginTimeout = Integer.valueOf(loginTimeoutStr);
                }
            }
        }
        catch (Exception e)
        {
            // Ignore.
        }
        // Any non-positive result falls back to 60. For example, a property of 0 with the setting
        // "-1" gives 60, and the setting "abc" also gives 60 because the parse failure leaves
        // loginTimeout at 0.
        return (loginTimeout > 0) ? loginTimeout : 60;
    }
    
    /**
     * Handles setting the transaction state.
     * @param state the state to set for this connection.
     * @throws ErrorException if an error occurs.
     */
    public void notifyTransactionState(TransactionState state) throws ErrorException 
    {
         // The NOMETA and META variants of commit and rollback notify the listener in the same
         // way. Any other state is treated as a protocol error.
         switch (state)
         {
             case COMMITTED_NOMETA:
             case COMMITTED_META:
                 m_transactionListener.notifyCommit();
                 break;
             case ROLLBACK_NOMETA:
             case ROLLBACK_META:
                 m_transactionListener.notifyRollback();
                 break;
             case STARTED:
                 m_transactionListener.notifyBeginTransaction();
                 break;
             default:
                 // Unknown state.
                 throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                         SCMessageKey.COMM_PROTOCOL_ERR.name(), 
                         "Unexpected transaction state: " + state.name());
         }
    }

    /**
     * @return the ServerConnection associated with this connection.
     */
    public ServerConnection getServerConnection() 
    { 
        return m_connection; 
    }
    
    ////////////////////////////////////////////
    //         Private Methods                //
    ////////////////////////////////////////////
    /**
     * Creates the initial ServerConnection associated with this connection.
     * @param requestMap the connection settings.
     * @throws ErrorException if an error occurs.
     */
    private void createServerConnection(ConnSettingRequestMap requestMap) throws 
            ErrorException
    {
        // Clustering is on only for "true" in any case or exactly "1". Any other value, or no
        // setting, uses the URLServers list directly.
        boolean doChime = false;

        Variant v = requestMap.getProperty("EnableClustering");        
        if (null != v)
        {
            String c = v.getString();
            if (c.equalsIgnoreCase("true") || c.equals("1"))
            {
                doChime = true;
            }
        }
        
        // parseServers runs even when clustering is on, because the server list is also the input
        // for the chime lookup.
        List<Pair<String,Integer>> monitors = parseServers(requestMap);
        List<ChimeRecord> records = null;
        
        if (doChime)
        {
            // m_log may still be null here if getConnectionLog has not run yet. getConnectionLog
            // is called in the next statement.
            LogUtilities.logInfo("Using " + 
                    (SCDriverBranding.useTcpChime() ? "TCP" : "UDP") + " chime.", m_log);
            records = ChimeManager.getServerAddressList(monitors, getLoginTimeout(), getConnectionLog(), 
                    SCDriverBranding.useTcpChime());
            // Save space for GC.
            monitors = null;
        }
        
        Pair<String,Integer> addr = null;
        // Attempted addresses.
        StringBuilder failures = new StringBuilder();
        // The loop stops at the first address that connects. It also stops when getAddress reports
        // that no addresses are left.
        while (null == m_connection && (addr = getAddress(monitors, records)) != null)
        {
            try
            {
                // A new SSLInfo is built for each attempt from the same settings, so each address
                // is tried with the same SSL rules.
                m_connection = new ServerConnection(addr, getWarningListener(), 
                        getConnectionLog(), this, createSSLInfo(requestMap));
            }
            catch (ErrorException e)
            {
                // Keep track of attempted addresses.
                if (0 != failures.length())
                {
                    failures.append(", ");
                }
                failures.append(addr.toString());
                m_log.logWarning(PACKAGE, CLASS, "createServerConnection", "Attempt to " + 
                    "connect to " + addr + " failed.");
            }
        }
        
        // This is reached only when every address failed, or when there was no address at all.
        if (m_connection == null)
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.CONNECT_FAILURE.name(), failures.toString());
        }
    }

    /**
     * @param monitors 
     *             the Server monitors in order of preference, may be null, 
     *             won't include tried addresses.
     * @param records 
     *            the chime records from available servers, may be null, 
     *            won't include tried addresses.
     * @return the next address to try.
     */
    private Pair<String,Integer> getAddress(List<Pair<String,Integer>> monitors, 
            List<ChimeRecord> records)
    {
        Pair<String,Integer> next = null;
        
        // When chime records exist, they take priority over monitors, which are null in that case.
        if (null != records)
        {
            if (records.size() == 0)
            {
                return null;
            }
            next = ChimeManager.getServerAddress(records);
        }
        else
        {
            if (monitors.size() == 0)
            {
                return null;
            }
            // The monitor list is consumed from the front, so addresses are tried in the order
            // they were configured.
            next = monitors.remove(0);
        }
        
        return next;
    }
    
    /**
     * Reads the Kerberos Information from the connection settings.
     * @param requestMap containing the connection settings.
     */
    private void loadKerberosInfo(ConnSettingRequestMap requestMap)
    {
        Variant useIntegratedSecurityVar = getOptionalSetting("UseIntegratedSecurity", requestMap);
        // If the setting is missing, Kerberos is disabled and no SPN patterns are generated.
        if (null == useIntegratedSecurityVar)
        {
            m_kerbInfo = new KerberosInfo(KerberosOptions.KERBEROS_DISABLED);
            return;
        }
        
        String useIS = useIntegratedSecurityVar.getString();
        // These true-like values make Kerberos optional, not required. Only "required" makes it
        // mandatory.
        if (Boolean.TRUE.toString().equalsIgnoreCase(useIS) || "t".equalsIgnoreCase(useIS) || 
                "1".equalsIgnoreCase(useIS) || "yes".equalsIgnoreCase(useIS) || 
                "y".equalsIgnoreCase(useIS) || "enabled".equalsIgnoreCase(useIS))
        {
            m_kerbInfo = new KerberosInfo(KerberosOptions.KERBEROS_OPTIONAL);
        }
        else if (useIS.equalsIgnoreCase("required"))
        {
            m_kerbInfo = new KerberosInfo(KerberosOptions.KERBEROS_REQUIRED);
        }
        else
        {
            m_kerbInfo = new KerberosInfo(KerberosOptions.KERBEROS_DISABLED);
        }
        
        Variant principalName = getOptionalSetting("ServicePrincipalName", requestMap);
        // A non-empty ServicePrincipalName is used on its own. The generated host and port
        // patterns are used only when it is missing or empty.
        if (null == principalName || null == principalName.getString() || 
                principalName.getString().isEmpty())
        {
            generateSPNPatterns(requestMap);
        }
        else
        {
            m_kerbInfo.setPrincipalName(principalName.getString());
        }
    }
    
    /**
     * Generate the patterns of SPNs (based on host name, port, and service name) 
     * and add them to the Kerberos Info.
     * @param requestMap containing the connections settings.
     */
    private void generateSPNPatterns(ConnSettingRequestMap requestMap)
    {
        // If ServiceClass is missing or empty, the branding default is used.
        String sc = null;
        Variant v = requestMap.getProperty("ServiceClass");
        if (null != v)
        {
            sc = v.getString();
        }
        if (null == sc || sc.isEmpty())
        {
            sc = SCDriverBranding.getServiceClass();
        }
        
        // The same buffer is reused, so the port pattern extends the host pattern. For example,
        // "cls/host" becomes "cls/host:1234".
        StringBuffer base = new StringBuffer();
        // Add hostname pattern
        String baseStr = base.append(sc).append(SLASH).append(m_connection.getHost()).toString();
        // setPrincipalName is called once for each pattern, and the patterns are tried in the
        // order added: host, host:port, host/service, host:port/service.
        m_kerbInfo.setPrincipalName(baseStr);
        // Add port pattern
        String baseStrP = base.append(':').append(m_connection.getPort()).toString();
        m_kerbInfo.setPrincipalName(baseStrP);

        String sn = null;
        v = requestMap.getProperty("ServiceName");
        if (v != null)
        {
            sn = v.getString();
        }
        if (null == sn || sn.isEmpty())
        {
            sn = SCDriverBranding.getServiceName();
        }
        // The service-name patterns are added only when a service name comes from the settings or
        // the branding.
        if (null != sn && !sn.isEmpty())
        {
            // Add service name patterns.
            m_kerbInfo.setPrincipalName(baseStr + SLASH + sn);
            m_kerbInfo.setPrincipalName(baseStrP + SLASH + sn);
        }
    }
    
    /**
     * @param booleanString the string to parse.
     * @return the boolean that representied by the string argument.
     */
    private boolean parseBoolean(String booleanString)
    {
        // Besides the usual true values, "required" also parses as true here.
        return ((Boolean.TRUE.toString().equalsIgnoreCase(booleanString)) 
                 || "t".equalsIgnoreCase(booleanString)  
                 || "1".equalsIgnoreCase(booleanString)
                 || "yes".equalsIgnoreCase(booleanString)
                 || "y".equalsIgnoreCase(booleanString)
                 || "required".equalsIgnoreCase(booleanString));
    }
    
    /**
     * Creates an SSL info using the Client Core SSL settings.
     * @param requestMap of connections settings.
     * @return SSLInfo for this connection.
     * @throws ErrorException if an error occurs.
     */
    private SSLInfo createSSLInfo(ConnSettingRequestMap requestMap) throws ErrorException
    {
        Variant useSSLVar = getOptionalSetting("UseSsl", requestMap);
        // If UseSsl is missing, the default SSLInfo is used.
        if (null == useSSLVar)
        {
            return new SSLInfo();
        }
        String useSSL = useSSLVar.getString();
        // True-like values and "required" make SSL required. "ENABLED" in any case makes it
        // optional. Anything else disables SSL.
        boolean required = parseBoolean(useSSL) || "required".equalsIgnoreCase(useSSL);
        boolean optional = useSSL.equalsIgnoreCase("ENABLED");
        if (!required && !optional)
        {
            // SSL is disabled.
            return new SSLInfo();
        }
        
        // Verify host on certificate matches host we are connecting to, default true.
        boolean allowMismatch = false;
        Variant hostMismatch = getOptionalSetting("SSLAllowHostMismatch", requestMap);
        // Host mismatch is allowed only when the setting parses as true.
        if (null != hostMismatch && parseBoolean(hostMismatch.getString()))
        {
            allowMismatch = true;
        }
        
        try 
        {
            // On a runtime whose version starts with "1.6", host matching is turned off even when
            // it was not asked for.
            if (!allowMismatch && System.getProperty("java.version").startsWith("1.6"))
            {
                // Host name matching is not supported on Java 6, allow it and log it.
                m_log.logWarning(PACKAGE, CLASS, "createSSLInfo", "Host name matching not supported for Java 6.");
                allowMismatch = true;
            }
        }
        catch (Exception e)
        {
             m_log.logError(PACKAGE, CLASS, "createSSLInfo", 
                     "There was an error retrieving java.version");
        }
        
        // Trusted Cert File path.
        String cf = null;
        Variant certFile = getOptionalSetting("SSLCACertFile", requestMap);
        if (null != certFile)
        {
            cf = certFile.getString();
        }
        
        // Java Trust Store path.
        String cpath = null;
        Variant certpath = getOptionalSetting("TrustedStorePath", requestMap);
        if (null != certpath)
        {
            cpath = certpath.getString();
        }
        
        // Password for trusted store.
        String cpass = null;
        Variant certPass = getOptionalSetting("TrustedStorePassword", requestMap);
        if (null != certPass)
        {
            cpass = certPass.getString();
        }
        
        // True iff we should accept expired certificates, default false.
        boolean allowExpired = false;
        // Expired certificates are rejected unless SSLAllowExpiredCert parses as true.
        Variant aEx = getOptionalSetting("SSLAllowExpiredCert", requestMap);
        if (null != aEx)
        {
            allowExpired = parseBoolean(aEx.getString());
        }
        
        // Each trust setting that is missing is passed as null.
        return new SSLInfo(cpath, cpass, cf, allowMismatch, allowExpired, 
                required ? SSLOptions.SSL_REQUIRED : SSLOptions.SSL_OPTIONAl);
    }
    
    /**
     * Do the Kerberos Handshake.
     * @throws ErrorException if an error occurs.
     */
    private void doKerberos() throws ErrorException
    {
        // If the client disables Kerberos and the server does not require it, the handshake is
        // skipped without a warning.
        if (KerberosOptions.KERBEROS_DISABLED == m_kerbInfo.getClientRequirement() && 
                (KerberosOptions.KERBEROS_DISABLED == m_kerbInfo.getServerRequirement() ||
                KerberosOptions.KERBEROS_OPTIONAL == m_kerbInfo.getServerRequirement()))
        {
            // Kerberos is disabled
            return;
        }
        
        // A client that requires Kerberos fails when the server does not support it.
        if (KerberosOptions.KERBEROS_DISABLED == m_kerbInfo.getServerRequirement() && 
                KerberosOptions.KERBEROS_REQUIRED == m_kerbInfo.getClientRequirement())
        {
            // We need kerberos but the server does not support it.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.KERBEROS_NOT_SUPPORTED.name());
        }
        
        // A server that requires Kerberos fails when the client has disabled it.
        if (KerberosOptions.KERBEROS_DISABLED == m_kerbInfo.getClientRequirement() && 
                KerberosOptions.KERBEROS_REQUIRED == m_kerbInfo.getServerRequirement())
        {
            // The server needs kerberos, but we disabled it in our connection settings.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.KERBEROS_NOT_ENABLED.name());
        }
        // Given the checks above, this only handles a client set to optional while the server is
        // disabled. A warning is posted and no authentication is done.
        if (KerberosOptions.KERBEROS_DISABLED == m_kerbInfo.getClientRequirement() || 
                KerberosOptions.KERBEROS_DISABLED == m_kerbInfo.getServerRequirement())
        {
            getWarningListener().postWarning(new Warning(WarningCode.GENERAL_WARNING, 
                SCMessageKey.KERBEROS_NOT_SUPPORTED.name()));
            return;
        }
        
        // Kerberos enabled, we need to do Authentication.
        Iterator<String> itr = m_kerbInfo.principalNameItr();
        // Each principal-name pattern is tried in order until one authenticates. The last failure
        // leads to FAILED_IS_AUTH.
        while (itr.hasNext())
        {
            try
            {
                ISecurityContext security = m_credentials.getSecurityContext(itr.next());
                // Turn on GSS delegation.
                security.setRequestDelegation(true);
                security.setRequestMutualAuthentication(true);
                if (tryAuthentication(security))
                {
                    // Success.
                    return;
                }
            }
            catch (Exception e)
            {
                // Failures while creating the security context are logged and the next principal
                // is tried.
                m_log.logWarning(PACKAGE, CLASS, "tryAuthentication", 
                        "Kerberos authentication attempt failed.");
            }
        }
        // All authentication attempts failed.
        m_log.logError(PACKAGE, CLASS, "doKerberos", "All Kerberos authentication attempts failed.");
        throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.FAILED_IS_AUTH.name());
    }
    
    /** 
     * Attempts an authentication using the provided Security Context.
     * @param security used to identify ourselves to the server.
     * @return True iff the authentication was successful.
     */
    private boolean tryAuthentication(ISecurityContext security)
    {
        try
        {
            // User info authenticated.
            boolean doneAuth = false;
            // Initial token.
            byte[] token = security.getToken();
            // Tokens are exchanged until updateToken returns null, which signals that the security
            // context needs no more rounds.
            while(!doneAuth)
            {
                // Build the request message.
                ResizableByteBuffer buff = new ResizableByteBuffer();
                m_connection.getProtocolTools().getProtocol().writeKerberosMessage(buff, token);
                buff.flip();
               
                // Send buffer to the server.
                ResponseQueue response = sendRequest(this, buff, OpCode.KERB, 
                        getConnectionTimeout(), true);
                boolean done = false;
                while (!done)
                {
                    // This reads the replies to one KERB request. A KERB reply supplies the next
                    // token, and the default message handling ends the batch.
                    Message m = response.poll(0);
                    if (OpCode.KERB == m.m_opCode)
                    {
                        byte[] respToken = m_connection.getProtocolTools().getProtocol().
                                parseKerbResponse(m);
                        token = security.updateToken(respToken);
                        if (null == token)
                        {
                            doneAuth = true;
                        }
                    }
                    else
                    {
                        // End of batch, warning or error.
                        done = m_connection.getProtocolTools().getProtocol().handleDefaultMessages(m, 
                                getWarningListener(), true);
                        break;
                    }
                }
            }
            // Any exception, including an error message from the server, leads to false instead of
            // propagating, so doKerberos can try the next principal.
            return true;
        }
        catch (Exception e)
        {
            m_log.logWarning(PACKAGE, CLASS, "tryAuthentication", 
                    "Kerberos authentication attempt failed.");
            return false;
        }
    }
    
    /**
     * Performs a login op against the server.
     * @param settings to login with.
     * @throws ErrorException if an error occurs.
     */
    private void doLogin(Map<String,String> settings) throws ErrorException
    {
        // Build the request message.
        ResizableByteBuffer buff = new ResizableByteBuffer();
        m_connection.getProtocolTools().getProtocol().writeLoginMessage(buff, settings);
        buff.flip();
        // The login request uses the login timeout, not the connection timeout.
        ResponseQueue resp = sendRequest(this, buff, OpCode.LOGIN, getLoginTimeout(), true);
        
        new ResponseQueue.DefaultLoop<Void>(){
            protected Void conditionTrue(Message m) throws ErrorException
            {
                Map<String,byte[]> lresp = m_connection.getProtocolTools().getProtocol().
                        parseLoginResponse(m);
                byte[] wId = lresp.get("worker");
                byte[] connId = lresp.get("conn");
                byte[] cloneKey = lresp.get("cloneKey");
                byte[] encryptKey = lresp.get("encryptKey");
                byte[] signKey = lresp.get("signKey");
                
                // All five values are required. Missing any of them is a protocol error, and the
                // login settings are left unset.
                if (null == wId || null == connId || null == cloneKey || 
                        null == encryptKey || null == signKey)
                {
                    throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                            SCMessageKey.COMM_PROTOCOL_ERR.name(),
                            "Received incorrect login values from the server.");
                }
                m_connection.setLoginSettings(wId, connId, cloneKey, encryptKey, signKey);
                return null;
            }
        }.loop(resp, OpCode.LOGIN, m_connection.getProtocolTools().getProtocol(), 
                getWarningListener());
    }
    
    /**
     * Perform Pre Login. Send requests to the server and 
     * receive/handle the responses.
     * @throws ErrorException if a communications or protocol error occurs.
     */
    private void doPreLogin() throws ErrorException
    {
        // Calculate and store values.
        List<String> getValues = new ArrayList<String>();
        // Ordered map so that values are sent in insertion order.
        Map<String,Variant> setValues = new LinkedHashMap<String,Variant>();
        // The PRESET values are in insertion order, and the PREGET list holds only key 20.
        updateGetSetValues(getValues, setValues);

        // Construct pre-get and pre-set request message.
        ResizableByteBuffer setBuff = new ResizableByteBuffer();
        ResizableByteBuffer getBuff = new ResizableByteBuffer();
        
        m_connection.getProtocolTools().getProtocol().writePreSetMessage(setBuff, setValues);
        m_connection.getProtocolTools().getProtocol().writePreGetMessage(getBuff, getValues);
        setBuff.flip();
        getBuff.flip();

        // Send pre-set message to the server.
        ResponseQueue setResponses = sendRequest(this, setBuff, OpCode.PRESET, getLoginTimeout(), true);
        // Send pre-get message to the server.
        ResponseQueue getResponses = sendRequest(this, getBuff, OpCode.PREGET, getLoginTimeout(), true);
 
        boolean protocolUpdated = (new ResponseQueue.DefaultLoop<Boolean>(){
            protected Boolean conditionTrue(Message m) throws ErrorException
            {
                Map<String,Variant> results = m_connection.getProtocolTools().getProtocol().
                        parsePreSetResponse(m);
                boolean result = false;
                for (Map.Entry<String,Variant> entry : results.entrySet())
                {
                    String key = entry.getKey();
                    Variant value = entry.getValue();
                    // A SLICKVERSION key in the reply means the server rejects the client's
                    // version, and the connection attempt fails.
                    if ("SLICKVERSION".equals(key))
                    {
                        getConnectionLog().logError(
                                PACKAGE, CLASS, "doPreLogin", "Server requires slick version: " 
                                        + value.getString());
                        throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                                SCMessageKey.SLICK_VERSION_NOT_SUPPORTED.name(), value.getString());
                    }
                    else if ("RAZORVERSION".equals(key))
                    {

                        // The negotiated protocol version is applied before the PREGET reply is
                        // parsed, so that parse uses the new protocol.
                        m_connection.setProtocolVersion(value.getString());
                        result = true;
                    }
                    else
                    {
                        getConnectionLog().logInfo(
                                PACKAGE, CLASS, "doPreLogin", 
                                String.format("Server sent extra property '%s' with value '%s'", key, value.getString()));
                    }
                }
                return result;
            }
        }).loop(setResponses, OpCode.PRESET, m_connection.getProtocolTools().getProtocol(), 
                getWarningListener());
        // If the server does not return RAZORVERSION, the lowest supported version is used.
        if (!protocolUpdated)
        {
            // Server did not send a new protocol version, assume it speaks the lowest.
            m_connection.setProtocolVersion(ProtocolTools.getLowestVersion().toString());
        }
        
        new ResponseQueue.DefaultLoop<Void>(){
            protected Void conditionTrue(Message m) throws ErrorException
            {
                Map<String,Variant> results = m_connection.getProtocolTools().getProtocol().
                        parsePreGetResponse(m);
                // The reply must hold exactly the requested keys before they are used.
                errorCheckGetResults(getValues, results);
                handlePreLoginGetResponse(results);
                return null;
            }
        }.loop(getResponses, OpCode.PREGET, m_connection.getProtocolTools().getProtocol(), 
                getWarningListener());
    }
    
    /**
     * Adds the error property for the value with the error message. 
     * Also logs the propKey.
     * @param propKey that encountered an error.
     */
    private void setErrorProperty(RazorVariantKey propKey)
    {
        // Server does not support property.
        getConnectionLog().logError(PACKAGE, CLASS, "doPreLogin", 
                String.format("Setting: %s not supported", propKey.m_key));
        
        // A stored error makes later gets of this key throw until a new set clears it.
        m_errorProperties.put(propKey, SCDriver.s_SCExceptionBuilder.
                createGeneralException(SCMessageKey.PROPERTY_NOT_SUPPORTED.name(), 
                        new String[]{String.valueOf(propKey.m_key)}));
    }
    
    /**
     * Updates getValues and setValues.
     * @param getValues to update with values to get.
     * @param setValues to update with values to set.
     * @throws ErrorException if an error occurs.
     */
    private void updateGetSetValues(List<String> getValues, Map<String,Variant> setValues) throws ErrorException
    {
        try
        {
            // Add values that we set.
            setValues.put("APITYPE", getParentEnvironment().getProperty(4));
            setValues.put("APIVERSION", getParentEnvironment().getProperty(7));
            setValues.put("RAZORVERSION", 
                    new Variant(Variant.TYPE_WSTRING, ProtocolTools.getHighestVersion().toString()));
            // The client offers the highest protocol version it supports, and the server answers
            // with the one to use.
            setValues.put("SLICKVERSION", 
                    new Variant(Variant.TYPE_INT32, Integer.valueOf(0)));
            // Add the values that we want.
            getValues.add(String.valueOf(20));
        }
        catch (BadPropertyKeyException e)
        {
            // Should never happen, internal error.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        catch (IncorrectTypeException e)
        {
            // Should never happen, internal error.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        catch (NumericOverflowException e)
        {
            // Should never happen, internal error.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
    }
    
    /**
     * Sets the Kerberos Flags from the given information.
     * @param results the results of a pre-login GET property message.
     * @throws ErrorException if an error occurs.
     */
    private void handlePreLoginGetResponse(Map<String,Variant> results) throws ErrorException
    {
        try
        {
            // A missing key 20 in the reply throws a NullPointerException, which is not caught
            // here. errorCheckGetResults runs first to prevent this.
            long serverKerbSupport = results.get(String.valueOf(20)).
                    getLong();
    
            // Bit 0: supported, bit 31: required, bit 30: fallback allowed.
            boolean kerberosSupported = 1 == (serverKerbSupport & 1L);
            // For example, 0xC0000001 has bits 31, 30 and 0 set. It gives required, with fallback
            // disallowed, because required overrides the fallback bit.
            boolean kerberosRequired = (2147483648L == (serverKerbSupport & 0x80000000L));
            // Fallback counts only when Kerberos is not required. For example, 0x40000001 gives
            // optional with fallback allowed.
            boolean kerberosFallback = !kerberosRequired && (1073741824L == (serverKerbSupport & 0x40000000L));
            m_kerbInfo.setFallbackRule(kerberosFallback ? FallBack.ALLOWED : FallBack.DISALLOWED);
            if (kerberosRequired)
            {
                m_kerbInfo.setServerRequirement(KerberosOptions.KERBEROS_REQUIRED);
            }
            else if (kerberosSupported)
            {
                m_kerbInfo.setServerRequirement(KerberosOptions.KERBEROS_OPTIONAL);
            }
            else
            {
                m_kerbInfo.setServerRequirement(KerberosOptions.KERBEROS_DISABLED);
            }
        }
        catch (IncorrectTypeException e)
        {
            // Should never happen, internal error.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        catch (NumericOverflowException e)
        {
            // Should never happen, internal error.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
    }
    
    /**
     * Error checks to ensure all property get requests were handled.
     * @param getValues the values we were supposed to get.
     * @param results the map of returned values.
     * @throws ErrorException if a protocol error occurs.
     */
    private void errorCheckGetResults(List<String> getValues, Map<String,Variant> results) throws ErrorException
    {
        // A size check and a key check together make sure the reply has exactly the requested
        // keys, with none missing and none extra.
        if (getValues.size() != results.size())
        {
            // protocol error.
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMMUNICATION_ERROR.name());
        }
        for (String value : getValues)
        {
            if (!results.containsKey(value))
            {
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.COMMUNICATION_ERROR.name());
            }
        }
    }
    
    /**
     * Sends the cachedPropertiesMap to the server.
     * @throws ErrorException if a communication error occurs.
     */
    private void doPropertyTransfer() throws ErrorException
    {
        ResponseQueue setResp = null;
        // The newest SET and GET opcodes supported by the negotiated protocol are used.
        OpCode setOp = m_connection.getProtocolTools().getLatest(OpCode.SET);
        // A SET is sent only when properties were queued before connecting.
        if (!m_cachedProperties.isEmpty())
        {
            ResizableByteBuffer setBuff = new ResizableByteBuffer();
            m_connection.getProtocolTools().getProtocol().writeSetMessage(setBuff, 0, 
                    m_cachedProperties);
            setBuff.flip();
            
            setResp = sendRequest(this, setBuff, setOp, getLoginTimeout(), true);
        }

        ResizableByteBuffer getBuff = new ResizableByteBuffer();
        // The GET uses handle 0 for the connection, with a single placeholder key 0.
        List<RazorVariantKey> getList = Collections.singletonList(new RazorVariantKey(0, false));
        m_connection.getProtocolTools().getProtocol().writeGetMessage(getBuff, 0, getList);
        getBuff.flip();
        OpCode getOp = m_connection.getProtocolTools().getLatest(OpCode.GET);
        ResponseQueue getResp = sendRequest(this, getBuff, getOp, getLoginTimeout(), true);

        ResponseQueue stmtResp = null;
        // The default statement properties are fetched with a temporary handle, but only when the
        // protocol supports unknown properties.
        if (m_connection.getProtocolTools().supportsUnknownProperties())
        {
            List<RazorVariantKey> stmtList = Collections.singletonList(
                    new RazorVariantKey(0, false));
            long handle = m_hgen.generateHandle();
            ResizableByteBuffer getStmtBuff = new ResizableByteBuffer();
            m_connection.getProtocolTools().getProtocol().writeGetMessage(getStmtBuff, handle, stmtList);
            getStmtBuff.flip();
            
            stmtResp = sendRequest(this, getStmtBuff, getOp, getLoginTimeout(), true);
            // The handle is freed right after the GET is sent, before its reply is read. Statement
            // handles come from the same generator, so this one can be reused only after the
            // server confirms the free.
            m_hgen.freeHandle(this, handle);
        }
        
        // Replies are handled in send order: SET, then GET, then the statement GET. Each loop
        // reads until the end of its own batch.
        if (setResp != null)
        {
            handleSetRespForCachedProps(setResp, setOp); 
        }
        
        handleGetRespForCachedProps(getResp, getOp);
        if (stmtResp != null)
        {
            handleStmtGetRespForCachedProps(stmtResp, getOp);
        }
    }
    
    /**
     * Handles the setResp values for cached properties.
     * @param setResp the response queue to process.
     * @param setOp the set operation.
     * @throws ErrorException if a protocol or communication error occurs.
     */
    private void handleSetRespForCachedProps(ResponseQueue setResp, OpCode setOp) throws ErrorException
    {
        // Parse responses. Check for errors.
        boolean done = false;
        while (!done)
        {
            Message m = setResp.poll(0);
            if (m.m_opCode == setOp)
            {
                Map<RazorVariantKey,Variant> setMap = m_connection.getProtocolTools().getProtocol().
                        parseSetResponse(m);
                for (Map.Entry<RazorVariantKey,Variant> entry : setMap.entrySet())
                {
                    RazorVariantKey key = entry.getKey();
                    Variant val = entry.getValue();
                    // The queue entry is removed, so the entries left after this loop are the ones
                    // the server did not answer.
                    Variant original = m_cachedProperties.remove(key);
                    // A null reply or a changed type marks the property as an error.
                    if (null == val || original.getType() != val.getType())
                    {
                        setErrorProperty(entry.getKey());
                    }
                    else
                    {
                        if (entry.getKey().m_isCustom)
                        {
                            // Cache the value for faster access next time.
                            m_customProperties.setProperty(entry.getKey().m_key, val);
                        }
                        else
                        {
                            // Cache the value for faster access next time.
                            m_connectionProperties.setProperty(entry.getKey().m_key, val);
                        }
                    }
                }
                // Just saving the properties that server may have ignored.
                for (Map.Entry<RazorVariantKey,Variant> entry : m_cachedProperties.entrySet())
                {
                    int key = entry.getKey().m_key;
                    Variant value = entry.getValue();
                    if (!m_errorProperties.containsKey(entry.getKey()))
                    {
                        if (!entry.getKey().m_isCustom)
                        {
                            m_connectionProperties.setProperty(key, value);
                        }
                        else
                        {
                            m_customProperties.setProperty(key, value);
                        }
                    }
                }
                // The queue is emptied once the SET reply is handled.
                m_cachedProperties.clear();
            }
            else
            {
                // A Response from another IRequestHandler, if this message is an End of Batch or 
                // Error, we are done parsing this batch, and since the SET was the first Request 
                // sent in the batch, then we know there is no further results.
                done = m_connection.getProtocolTools().getProtocol().
                        handleDefaultMessages(m, getWarningListener(), true);
            }
        }
    }
    
    /**
     * Handles the getResp values for cached properties. Records properties the 
     * server does not support as errors.
     * @param getResp the response queue to process.
     * @param getOp the get operation.
     * @throws ErrorException if a protocol or communication error occurs.
     */
    private void handleGetRespForCachedProps(ResponseQueue getResp, OpCode getOp) throws ErrorException
    {
        // Parse response. Add known properties to our cache.
        boolean done = false;
        while (!done)
        {
            Message m = getResp.poll(0);
            if (m.m_opCode == getOp)
            {
                // Cache all results.
                Map<RazorVariantKey,Variant> getMap = m_connection.getProtocolTools().getProtocol()
                        .parseGetResponse(m);
                for (Map.Entry<RazorVariantKey,Variant> entry : getMap.entrySet())
                {
                    int key = entry.getKey().m_key;
                    Variant value = entry.getValue();
                    // Type 8 marks an unknown data type.
                    if (null == value || 8 == value.getType())
                    {
                        setErrorProperty(entry.getKey());
                    }
                    else if (!entry.getKey().m_isCustom)
                    {
                        m_connectionProperties.setProperty(key, value);
                    }
                    else
                    {
                        m_customProperties.setProperty(key, value);
                    }
                }
            }
            else
            {
                // A Response from another IRequestHandler, if this message is an End of Batch or 
                // Error, we are done parsing this batch, and since the GET was the second Request 
                // sent in the batch, then we should expect no further responses.
                done = m_connection.getProtocolTools().getProtocol().
                        handleDefaultMessages(m, getWarningListener(), true);
            }
        }
    }
    
    /**
     * Handles the statement getResp values for cached properties. 
     * Copies the results into the default statement property map.
     * @param stmtGetResp the response queue to process.
     * @param getOp the get operation.
     * @throws ErrorException if a protocol or communication error occurs.
     */
    private void handleStmtGetRespForCachedProps(ResponseQueue stmtGetResp, OpCode getOp) throws ErrorException
    {
        // Parse response, add all property values to the default AttributeDataMap. 
        boolean done = false;
        while (!done)
        {
            Message m = stmtGetResp.poll(0);
            if (m.m_opCode == getOp)
            {
                Map<RazorVariantKey,Variant> getMap = m_connection.getProtocolTools().getProtocol()
                        .parseGetResponse(m);
                for (Map.Entry<RazorVariantKey,Variant> entry : getMap.entrySet())
                {
                    int key = entry.getKey().m_key;
                    Variant value = entry.getValue();
                    // These assertions state what the server is expected to return for the
                    // statement GET. With assertions off, the values are copied without checks.
                    assert(!entry.getKey().m_isCustom);
                    assert(entry.getKey().m_isKnown);
                    assert(null != value && 8 != value.getType());
                    m_defaultStatementProperties.setProperty(key, value);
                }
            }
            else
            {
                // A Response from another IRequestHandler, if this message is an End of Batch or 
                // Error, we are done parsing this batch, and since the GET was the second Request 
                // sent in the batch, then we should expect no further responses.
                done = m_connection.getProtocolTools().getProtocol().
                        handleDefaultMessages(m, getWarningListener(), true);
            }
        }
    }

    /**
     * @see com.brameto.dsi.core.impl.DSIConnection#doReset()
     */
    @Override
    protected void doReset() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);

        // Not implemented.
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * Performs a settings negotiation message against the server.
     * @param requestMap containing the property query for the server.
     * @param responseMap that will contain the response
     * @throws ErrorException if an error occurs.
     */
    private void doSettingsNegotiation(ConnSettingRequestMap requestMap,
            final ConnSettingResponseMap responseMap) throws ErrorException
    {
        // The browse request gets the same client-filtered settings as the login.
        Map<String, String> settings = formatConnectionSettings(requestMap);
        
        // Build the request message.
        ResizableByteBuffer buff = new ResizableByteBuffer();
        m_connection.getProtocolTools().getProtocol().writeBrowseMessage(buff, settings);
        buff.flip();
        ResponseQueue browseResp = sendRequest(
                this, buff, OpCode.BROWSE, getLoginTimeout(), true);
       
        new ResponseQueue.DefaultLoop<Void>() {
            protected Void conditionTrue(Message m) throws ErrorException
            {
                ConnSettingResponseMap bResp = m_connection.getProtocolTools().getProtocol().
                        parseBrowseResponse(m);
                Iterator<String> itr = bResp.getKeysIterator();
                while (itr.hasNext())
                {
                    String key = itr.next();
                    ConnectionSetting value = bResp.getProperty(key);
                    // Keys without a value are skipped and are not copied into the response map.
                    if (null == value) 
                    {
                        // Server did not add the setting to a response.
                        continue;
                    }
                    responseMap.setProperty(key, value);
                }
                return null;
            }
        }.loop(browseResp, OpCode.BROWSE, m_connection.getProtocolTools().getProtocol(), 
                getWarningListener());
    }
    
    /**
     * Removes SimbaClient Specific properties and formats the connection settings.
     * @param requestMap of settings.
     * @return formatted connection settings.
     */
    private Map<String,String> formatConnectionSettings(ConnSettingRequestMap requestMap)
    {
        Map<String,String> result = new HashMap<String,String>();
        
        Iterator<String> itr = requestMap.getKeysIterator();
        while (itr.hasNext())
        {
            String key = itr.next();
            // Client-only keys are removed. Each remaining value is sent as its string form.
            if (!m_clientConnSettings.contains(key))
            {
                result.put(key, requestMap.getProperty(key).getString());
            }
        }
        
        return result;
    }
    
    /**
     * Parse out and return the Server configuration from the given connection settings.
     * @param requestMap the connection settings.
     * @return a List of all servers.
     * @throws ErrorException if an error occurs.
     */
    private List<Pair<String,Integer>> parseServers(ConnSettingRequestMap requestMap) throws ErrorException
    {
        Variant v = requestMap.getProperty("URLServers");
        if (null == v)
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.INVALID_NULL_ARG_ERR.name(), "URLServers");
        }
        // Allows user to give multiple connections if they want to.
        String[] servers = v.getString().split(",");
        List<Pair<String,Integer>> result = new ArrayList<Pair<String,Integer>>(servers.length);
        for (String server : servers)
        {
            result.add(parseServerEntry(server));
        }
        
        return result;
    }
    
    /**
     * Parse out the Server configuration from the given connection settings.
     * @param server to parse into host and port.
     * @return a Pair containing the host and port
     * @throws ErrorException if an error occurs.
     */
    private Pair<String,Integer> parseServerEntry(String server) throws ErrorException
    {
        // positions of open bracket, closing bracket, 
        // first colon, and last colon in specification.
        int startColon = -1;
        int endColon = -1;
        int startBr = -1;
        int endBr = -1;
        // starting and ending position of characters in hostname.
        int startChar = -1;
        int endChar = -1;
        
        int start = 0;
        int end = server.length() - 1;
        
        // Trim leading and trailing whitespace.
        while (start < end && Character.isWhitespace(server.charAt(start)))
        {
            start++;
        }
        while (start < end && Character.isWhitespace(server.charAt(end)))
        {
            end--;
        }
        
        // An entry that is empty or whitespace-only falls through to INVALID_SERVERS.
        if (start < end)
        {
            // An entry starting with '[' marks a bracketed host. The host text starts after the
            // bracket.
            if (server.charAt(start) == '[')
            {
                startBr = ']';
                start++;
            }
            startChar = start;
            endChar = end;
            
            // Find location of first and last ':' and last ']'
            for (; start <= end; start++)
            {
                char nextChar = server.charAt(start);
                
                if (':' == nextChar)
                {
                    if (-1 == startColon)
                    {
                        startColon = start;
                    }
                    endColon = start;
                }
                if (']' == nextChar)
                {
                    endBr = start;
                }
            }
            
            String host = "";
            String port = "";
            
            // For example, "[::1]:9000" gives the host "::1" and the port "9000". A port is taken
            // only when the last ':' directly follows the ']'.
            if (-1 != startBr)
            {
                if (-1 != endBr)
                {
                    host = server.substring(startChar, endBr);
                    if (endColon == endBr + 1)
                    {
                        port = server.substring(endColon + 1, endChar + 1);
                    }
                }
            }
            else
            {
                // Without brackets, the port is split off only when there is exactly one ':'. For
                // example, "h:80" gives "h" and "80", while "a:b:c" is taken whole as the host
                // with no port.
                if (-1 != endColon && endColon == startColon)
                {
                    port = server.substring(endColon + 1, endChar + 1);
                    host = server.substring(startChar, endColon);
                }
                else
                {
                    host = server.substring(startChar, endChar + 1);
                }
            }
            
            // An empty host is rejected, for example "[" with no closing bracket, or ":80".
            if (!host.isEmpty())
            {
                Integer intPort = null;

                // See if the driver supports using a default port.
                if (port.isEmpty())
                {   
                    // A missing port uses the branding default if the branding has one. Otherwise
                    // the entry is rejected.
                    if (!SCDriverBranding.supportsDefaultPort())
                    {
                        
                        throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                                SCMessageKey.INVALID_SERVERS.name(), server);
                    }
                    else
                    {
                        intPort = SCDriverBranding.getDefaultPort();
                    }
                }
                else
                {
                    try
                    {
                        // A non-numeric port rejects the whole entry and keeps the parse error as
                        // the cause.
                        intPort = Integer.valueOf(port);
                    }
                    catch (NumberFormatException e) 
                    {
                        throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                                SCMessageKey.INVALID_SERVERS.name(), server, e);
                    }
                }
                
                return new Pair<String,Integer>(host, intPort);
            }
        }
        // Either both the hostname and the port were empty, or all whitespace.
        throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INVALID_SERVERS.name(), server);
    }
    
    /**
     * Processes a transaction state request.
     * @param type to specify to the server.
     * @throws ErrorException if a communication or protocol error occurs.
     */
    private void processTransaction(TransactionType type) throws ErrorException
    {
        ResizableByteBuffer buff = new ResizableByteBuffer();
        m_connection.getProtocolTools().getProtocol().writeTransMessage(buff, type);
        buff.flip();
        // The TRANS reply is only checked for errors and warnings. The state change reaches the
        // listener through notifyTransactionState.
        ResponseQueue q = sendRequest(this, buff, OpCode.TRANS, getConnectionTimeout(), true);
        ResponseQueue.DefaultLoop.loop(q, m_connection.getProtocolTools().getProtocol(), 
                getWarningListener());
    }
    
    /**
     * throws ErrorException if connection was closed.
     * @throws ErrorException if connection was not open.
     */
    private void throwIfClosed() throws ErrorException
    {
        if (!isOpen())
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.CONNECTION_DEAD.name());
        }
    }
    
    /**
     * Either connection has not had it's connect method called, or it is closed. 
     * @return true iff the connection is open.
     */
    private boolean isOpen()
    {
       // All three conditions must hold: the connection is not closed, a server connection exists,
       // and that server connection is still open.
       return !m_closed && null != m_connection && m_connection.isOpen();
    }
}
