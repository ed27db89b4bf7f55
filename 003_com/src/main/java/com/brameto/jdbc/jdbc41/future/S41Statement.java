/*
 * JDBC 4.1 plain statement that records its version and keeps the close-on-completion flag. The
 * flag is set and read while holding the statement's lock, and only while the statement is open.
 */
package com.brameto.jdbc.jdbc41.future;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.future.SStatement;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * JDBC 4.1 Statement.
 *
 */
public class S41Statement extends SStatement
{
    public S41Statement(
        final IStatement dsiStatement,
        final SConnection parentConnection,
        final int resultSetHoldability) throws SQLException
    {
        // Fixes the version at 4.1; subclasses use the protected constructor to supply another.
        this(dsiStatement, parentConnection, resultSetHoldability, JDBCVersion.JDBC41);
    }

    protected S41Statement(
            final IStatement dsiStatement,
            final SConnection parentConnection,
            final int resultSetHoldability,
            final JDBCVersion jdbcVersion) throws SQLException
    {
        super(dsiStatement, parentConnection, resultSetHoldability);

        // Assigned after the base constructor, replacing anything the base set.
        m_jdbcVersion = jdbcVersion;
    }

    @Override
    public synchronized void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // Only the flag changes; calling this again leaves it true.
            m_closeOnCompletion = true;
        }
        catch (Exception exception)
        {
            // Any failure, including the closed check, becomes an SQLException from the shared
            // converter.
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
            // Reads the flag under the same lock the setter uses.
            return m_closeOnCompletion;
        }
        catch (Exception exception)
        {
            throw ExceptionConverter.getInstance().toSQLException(exception, getWarningListener(), getLogger());
        }
    }
}
