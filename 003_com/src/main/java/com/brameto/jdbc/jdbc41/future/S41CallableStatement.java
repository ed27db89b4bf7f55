/*
 * JDBC 4.1 callable statement that tags its version, reads output parameters as a requested Java
 * class, and keeps the close-on-completion flag. Named parameters are turned into indexes and then
 * take the index path. The flag accessors are locked on the statement and require it to be open.
 */
package com.brameto.jdbc.jdbc41.future;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.future.SCallableStatement;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * JDBC 4.1 CallableStatement.
 *
 */
public class S41CallableStatement extends SCallableStatement
{
    public S41CallableStatement(
        final String sql,
        final IStatement dsiStatement,
        final SConnection parentConnection,
        final int resultSetHoldability) throws SQLException
    {
        // Public construction always fixes the version at 4.1; subclasses can pass another version
        // through the protected constructor.
        this(sql, dsiStatement, parentConnection, resultSetHoldability, JDBCVersion.JDBC41);
    }

    protected S41CallableStatement(
            final String sql,
            final IStatement dsiStatement,
            final SConnection parentConnection,
            final int resultSetHoldability,
            final JDBCVersion jdbcVersion) throws SQLException
    {
        super(sql, dsiStatement, parentConnection, resultSetHoldability);

        m_jdbcVersion = jdbcVersion;
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, type);
        // The shared getter does the lookup and conversion for the given parameter index and
        // class.
        Object result = s_objectGetterWithClass.get(this, parameterIndex, type);
        // Checked only when assertions are enabled: the result must be null or an instance of
        // type.
        assert result == null || type.isInstance(result);
        return (T) result;
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterName, type);
        // Resolves the name to an index, then relies on the index overload, which logs again. For
        // example, a name mapped to parameter 2 becomes getObject(2, type).
        return getObject(getParameterIndex(parameterName), type);
    }

    @Override
    public synchronized void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            m_closeOnCompletion = true;
        }
        catch (Exception exception)
        {
            // Failures, including a closed statement, are rethrown as an SQLException from the
            // shared converter.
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
