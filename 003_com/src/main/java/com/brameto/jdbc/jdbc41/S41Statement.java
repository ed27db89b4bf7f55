/*
 * Plain JDBC 4.1 statement that picks which forward-only result set class wraps each engine
 * result, and keeps the close-on-completion flag. The flag is set and read under the statement's
 * lock, and both accessors refuse to work on a closed statement.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SStatement;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 4.1 Statement.
 *
 */
public class S41Statement extends SStatement
{
    public S41Statement(
        IStatement dsiStatement,
        SConnection parentConnection,
        int resultSetHoldability
    ) throws SQLException
    {
        super(dsiStatement, parentConnection, resultSetHoldability);

        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    protected ResultSet createResultSet(
        IResultSet dsiResultSet,
        boolean resultSetConcurrencyUpdatable,
        int fetchSize
    ) throws SQLException
    {
        ResultSet resultSet = null;
        // Updatable concurrency gets the updatable wrapper; any other request gets the read-only
        // one.
        if (resultSetConcurrencyUpdatable)
        {
            resultSet = new S41UpdatableForwardResultSet(this, dsiResultSet, getLogger());
        }
        else
        {
            resultSet = new S41ForwardResultSet(this, dsiResultSet, getLogger());
        }
        // Fetch size is applied after construction, so both classes receive the same hint.
        resultSet.setFetchSize(fetchSize);
        return resultSet;
    }

    @Override
    public synchronized void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // Only the flag is recorded; this method closes nothing itself.
            m_closeOnCompletion = true;
        }
        catch (Exception exception)
        {
            // Any failure, including the open check, is rethrown as an SQLException built by the
            // shared converter with this statement's warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(exception, getWarningListener(), getLogger());
        }
    }

    @Override
    public synchronized boolean isCloseOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            return m_closeOnCompletion;
        }
        catch (Exception exception)
        {
            throw ExceptionConverter.getInstance().toSQLException(exception, getWarningListener(), getLogger());
        }
    }
}
