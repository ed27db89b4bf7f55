/*
 * Represents a single statement handle on the server. It sends requests and property changes
 * through its parent connection, passing itself as the requester. The constructor copies the
 * server's default properties into the local property map. A property change goes to the server
 * only when the key is known to the server's protocol tools; otherwise it stays local. Cancel and
 * close are passed to the connection, which tracks the statement's requests and handle.
 */
package com.brameto.client.core;

import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.dataengine.SCDataEngine;
import com.brameto.client.protocol.PropertyUtils;
import com.brameto.client.protocol.ProtocolTools;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.RazorVariantKey;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.core.impl.DSIStatement;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Map;

/**
 * The DSI statement of the client: a statement handle on the server. Its requests are sent with
 * the statement as the requester, which is how a cancel finds them.
 */
public class SCStatement extends DSIStatement
{
    /** The connection that created this statement. */
    private final SCConnection m_connection;

    /** The statement's handle on the server. */
    private final long m_handle;

    /**
     * @param connection The connection that creates this statement.
     * @param handle     The statement's handle on the server.
     * @param defaults   The default statement properties the server reported.
     * @throws ErrorException If the statement cannot be set up.
     */
    SCStatement(SCConnection connection, long handle, AttributeDataMap defaults) throws ErrorException
    {
        // The parent constructor sets up m_statementProperties, which the loop below fills.
        super(connection);
        m_connection = connection;
        m_handle = handle;
        // Every default the server reported is copied once, so reading a property before any set
        // returns the server's value.
        for (Integer key : defaults.keySet())
        {
            m_statementProperties.setProperty(key, defaults.getProperty(key));
        }
        LogUtilities.logFunctionEntrance(getLog(), connection, handle);
    }

    /**
     * Cancels the requests of this statement that are running on the server.
     */
    public void cancel()
    {
        // The connection finds the running requests by this object, the same requester that
        // sendRequest passes.
        m_connection.cancel(this);
    }

    /**
     * Frees the statement's handle on the server.
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(getLog());
        // The connection frees the handle on the server; this object keeps no open or closed state
        // of its own.
        m_connection.releaseStatement(this);
    }

    @Override
    public IDataEngine createDataEngine() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog());
        // A new data engine is built on every call, bound to this statement.
        return new SCDataEngine(this);
    }

    /**
     * @return The statement's handle on the server.
     */
    public long getHandle()
    {
        return m_handle;
    }

    @Override
    public SCConnection getParentConnection()
    {
        return m_connection;
    }

    /**
     * @return The protocol tools of the connection's server.
     */
    public ProtocolTools getProtocolTools()
    {
        // This reads through the connection each time, so the statement always uses the
        // connection's current tools.
        return m_connection.getProtocolTools();
    }

    /**
     * Sends a request of this statement to the server, with no time limit of its own (the JDBC
     * layer's query timeout cancels the statement).
     *
     * @param body        The request body.
     * @param code        The request's opcode.
     * @param batchCancel Whether a failure cancels the rest of the batch.
     * @return The queue the replies arrive in.
     * @throws ErrorException If the request cannot be sent.
     */
    public ResponseQueue sendRequest(ResizableByteBuffer body, Razor.OpCode code, boolean batchCancel)
        throws ErrorException
    {
        // This is the only send path for the statement. It passes this statement as the requester
        // and 0 as the timeout argument.
        return m_connection.sendRequest(this, body, code, 0, batchCancel);
    }

    /**
     * {@inheritDoc}
     * A property the server knows is set on the server with the statement's handle; any other
     * one is kept here. A value the server refuses is not kept, and its error is thrown.
     */
    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        // A null value, or a key the server does not know, always takes the local path below.
        if ((null != value) && getProtocolTools().isKnownStmtProp(key))
        {
            RazorVariantKey propKey = new RazorVariantKey(key, false);
            // A fresh map is made for each call, so errors from earlier calls cannot leak into
            // this one.
            Map<RazorVariantKey, ErrorException> errors = new HashMap<>();
            // The statement handle and the local property map are passed in, so the helper can
            // apply the value on the server and then record it locally.
            PropertyUtils.setPropertyOnServer(propKey, value, this,
                m_connection.getServerConnection(), m_connection.getConnectionTimeout(), errors, getLog(),
                getWarningListener(), m_statementProperties, m_handle);
            // Only the error recorded for this key is thrown; if there is none, the call returns
            // normally.
            if (errors.containsKey(propKey))
            {
                throw errors.get(propKey);
            }
        }
        else
        {
            // The value is kept only in this statement's local properties; nothing is sent.
            super.setProperty(key, value);
        }
    }
}
