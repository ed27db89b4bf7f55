package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.SQLException;

/**
 * JDBC 41 ResultSet implementation for getArray(). It has no parent statement and takes its connection from the
 * parent array.
 */
public class S41ArrayResultSet extends S41ForwardResultSet
{
    //The parent array
    private S41Array m_parentArray;
    
    /**
     * Constructor
     * 
     * @param array the parent array
     * @param resultSet The DSI resultset
     * @param logger An instance of ILogger
     * @throws SQLException
     */
    public S41ArrayResultSet(S41Array array, IResultSet resultSet, ILogger logger) throws SQLException
    {
        // A null statement is passed because an array result set has no parent statement; the
        // connection comes from the parent array instead.
        super(null, resultSet, logger);
        m_parentArray = array;
        // Built in the constructor, after the parent array is stored, so name lookups work from
        // the first call.
        initializeColumnNameMap();
    }
    
    /**
     * {@inheritDoc}
     */
    protected void checkIfOpen() throws SQLException
    {
        // Only check this result set's own state, since there is no parent object.
        synchronized (this)
        {
            // Only this object's own open flag is consulted, read under the lock on this. No
            // parent statement can close it.
            if (!m_isOpen)
            {
                throw (ExceptionConverter.getInstance().toSQLException
                    (JDBCMessageKey.RESULTSET_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected IConnection getParentConnection() throws SQLException
    {
        // Delegates to the array, which holds the connection it was created with.
        return m_parentArray.getParentConnection();
    }
}
