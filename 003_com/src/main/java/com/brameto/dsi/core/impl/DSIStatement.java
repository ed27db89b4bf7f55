/*
 * Ties a statement to the connection that created it and holds a statement property table that
 * starts with PROP_MAX_ROWS set to an INT64 zero. Logging and warnings go through the connection
 * unless the statement has its own listener. Property access uses DSIDriver's checked helpers, so
 * an unknown key throws INVALID_PROPKEY and a null value throws INVALID_NULL_ARG.
 * m_statementProperties is protected and not final, so subclasses can add keys or replace the
 * table directly.
 */
package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

/**
 * Base of the DSI statement: the parent connection and the statement property table. A concrete
 * statement (KiStatement) creates its data engine.
 */
public abstract class DSIStatement implements IStatement
{
    /** Maximum number of rows of a result set, 0 for no limit. */
    public static final int PROP_MAX_ROWS = 2;

    /** The statement properties, by id. */
    protected AttributeDataMap m_statementProperties = new AttributeDataMap();

    /** The connection that created this statement. */
    private final IConnection m_connection;

    /** The warning listener of the JDBC statement, or null. */
    private IWarningListener m_warningListener = null;

    /**
     * @param connection The connection that creates this statement.
     * @throws ErrorException If the statement cannot be set up.
     */
    protected DSIStatement(IConnection connection) throws ErrorException
    {
        // The connection is checked before anything else, because getParentConnection, getLog and
        // getWarningListener use it without a guard. The error's parameter is the argument name
        // "connection".
        if (null == connection)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_NULL_ARG.name(), "connection", ExceptionType.DEFAULT);
        }
        m_connection = connection;
        try
        {
            // Setting this default means getProperty(PROP_MAX_ROWS) succeeds on a new statement
            // and returns an INT64 zero, while any id that was never set throws.
            m_statementProperties.setProperty(PROP_MAX_ROWS, Variant.TYPE_INT64, 0L);
        }
        catch (Exception e)
        {
            // The value fits its type.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IConnection getParentConnection()
    {
        return m_connection;
    }

    /**
     * {@inheritDoc}
     * The statement logs to the connection log.
     */
    @Override
    public ILogger getLog()
    {
        return m_connection.getConnectionLog();
    }

    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        return DSIDriver.getCheckedProperty(m_statementProperties, key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        DSIDriver.setCheckedProperty(m_statementProperties, key, value);
    }

    @Override
    public IWarningListener getWarningListener()
    {
        // The statement's own listener wins. Until one is registered, or after
        // registerWarningListener(null), warnings go to the connection's listener, which is looked
        // up on every call so a later change on the connection is seen.
        return (null != m_warningListener) ? m_warningListener : m_connection.getWarningListener();
    }

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        // Null is accepted here and brings back the fallback to the connection's listener.
        m_warningListener = listener;
    }
}
