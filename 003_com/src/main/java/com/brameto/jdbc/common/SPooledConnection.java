/*
 * Turns one SConnection into a pooled connection. getConnection hands out logical handles, at most
 * one open at a time, and each handle reports back through the onHandle callbacks. Those callbacks
 * forward connection and statement events to the registered listeners. getConnection and close are
 * synchronized on this object. The m_isReplacingHandle flag stops the close of a displaced handle
 * from being reported as a release of the physical connection. The listener lists are
 * copy-on-write, so firing an event iterates a snapshot and needs no lock.
 */
package com.brameto.jdbc.common;

import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.jdbc.interfaces.IConnectionHandle;
import com.brameto.jdbc.interfaces.IPooledConnection;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * A pooled (physical) connection holding one SConnection. getConnection() hands out a logical
 * connection handle on it; the events of the handles and of their prepared statements are passed
 * on to the registered listeners (normally a connection pool).
 */
public class SPooledConnection implements IPooledConnection
{
    /**
     * The physical connection.
     */
    protected final SConnection m_connection;

    /**
     * The handle given out last, null before the first getConnection().
     */
    private IConnectionHandle m_currentHandle = null;

    /**
     * True while getConnection() closes the previous handle, so that no close event is sent.
     */
    private boolean m_isReplacingHandle = false;

    /**
     * Whether close() has been called.
     */
    private boolean m_isClosed = false;

    /**
     * The connection event listeners.
     */
    private final List<ConnectionEventListener> m_connectionListeners =
        new CopyOnWriteArrayList<ConnectionEventListener>();

    /**
     * The statement event listeners.
     */
    private final List<StatementEventListener> m_statementListeners =
        new CopyOnWriteArrayList<StatementEventListener>();

    /**
     * Constructor.
     *
     * @param connection
     *            The physical connection.
     * @throws NullPointerException
     *             If the connection is null.
     */
    public SPooledConnection(SConnection connection)
    {
        // The check fails at construction, because every other method uses m_connection without
        // testing it.
        if (null == connection)
        {
            throw new NullPointerException("connection");
        }
        m_connection = connection;
    }

    /**
     * Returns a new logical connection on the physical connection. A handle given out before and
     * still open is closed first, as the JDBC specification asks.
     */
    @Override
    public synchronized Connection getConnection() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_connection.m_logger);

        // Either kind of close blocks new handles: close() on this object, or the physical
        // connection being closed directly.
        if (m_isClosed || m_connection.isClosed())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED,
                m_connection.getWarningListener(),
                ExceptionType.NON_TRANSIENT_CONNECTION);
        }

        if ((null != m_currentHandle) && !m_currentHandle.isClosed())
        {
            // While this flag is set, onHandleClose returns early, so listeners do not see a close
            // event and treat the physical connection as free while a new handle is being given
            // out on it.
            m_isReplacingHandle = true;
            try
            {
                m_currentHandle.close();
            }
            finally
            {
                // This is reset even when close throws. Otherwise every later handle close would
                // be silently dropped.
                m_isReplacingHandle = false;
            }
        }

        // The handle is given this object so that its close and error paths can call the onHandle
        // methods here.
        IConnectionHandle handle =
            m_connection.getJDBCObjectFactory().newConnectionHandle(m_connection, this);
        // The handle is opened before it is stored. If open throws, m_currentHandle still refers
        // to the old, already closed handle.
        handle.open();
        m_currentHandle = handle;
        return handle;
    }

    /**
     * Closes the physical connection.
     */
    @Override
    public synchronized void close() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_connection.m_logger);

        // Repeated calls do nothing, so the physical connection is closed at most once through
        // this object.
        if (m_isClosed)
        {
            return;
        }
        m_isClosed = true;
        // This only drops the reference. The handle is not closed here, and its later use depends
        // on the closed physical connection.
        m_currentHandle = null;
        m_connection.close();
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        // Null listeners are ignored, so the event loops never meet a null entry.
        if (null != listener)
        {
            m_connectionListeners.add(listener);
        }
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        // Removing a listener that was never added changes nothing.
        m_connectionListeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener)
    {
        if (null != listener)
        {
            m_statementListeners.add(listener);
        }
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener)
    {
        m_statementListeners.remove(listener);
    }

    /**
     * Tells the listeners that the physical connection can no longer be used.
     */
    @Override
    public void onHandleError(SQLException sqlException)
    {
        // The event carries the exception, so listeners can tell that the connection is unusable,
        // not merely released.
        ConnectionEvent event = new ConnectionEvent(this, sqlException);
        for (ConnectionEventListener listener : m_connectionListeners)
        {
            listener.connectionErrorOccurred(event);
        }
    }

    /**
     * Tells the listeners that the logical connection was closed, so the physical one is free.
     */
    @Override
    public void onHandleClose()
    {
        // This is true only inside getConnection's replacement step. A close the user makes on the
        // handle always reaches the listeners.
        if (m_isReplacingHandle)
        {
            return;
        }

        ConnectionEvent event = new ConnectionEvent(this);
        for (ConnectionEventListener listener : m_connectionListeners)
        {
            listener.connectionClosed(event);
        }
    }

    @Override
    public void onHandleStatementClose(PreparedStatement preparedStatement)
    {
        // Statement events name this pooled connection as the source and the logical statement as
        // the statement.
        StatementEvent event = new StatementEvent(this, preparedStatement);
        for (StatementEventListener listener : m_statementListeners)
        {
            listener.statementClosed(event);
        }
    }

    @Override
    public void onHandleStatementError(PreparedStatement preparedStatement, SQLException sqlException)
    {
        StatementEvent event = new StatementEvent(this, preparedStatement, sqlException);
        for (StatementEventListener listener : m_statementListeners)
        {
            listener.statementErrorOccurred(event);
        }
    }

    /**
     * @return The physical connection.
     */
    public SConnection getSConnection()
    {
        // This is the physical connection itself, not a handle, so closing it bypasses this
        // object's closed flag and handle tracking.
        return m_connection;
    }
}
