/*
 * Statement for the JDBC 4.1 level, built on SStatement. The constructor tags the statement as
 * JDBC41. createResultSet picks an updatable or a read-only result set class for each internal
 * result and then applies the fetch size. The close-on-completion pair stores and reports a flag;
 * both methods synchronize on the statement, check that it is still open, and turn any failure
 * into an SQLException through ExceptionConverter.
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
 * JDBC 4.1 implementation of SStatement.
 */
@SuppressWarnings("unused")
public class S41Statement extends SStatement {

    /**
     * Constructor for S41Statement.
     *
     * @param statement The internal statement.
     * @param conn The internal connection.
     * @param concurrency The concurrency setting for the statement.
     */
    public S41Statement(IStatement statement, SConnection conn, int concurrency) {
        super(statement, conn, concurrency);

        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SStatement#createResultSet
     */
    @Override
    protected ResultSet createResultSet(IResultSet internalResultSet, boolean updatable, int fetchSize) throws
        SQLException {
        ResultSet resultSet;

        // Both result set classes receive this statement and its logger, so each result stays
        // linked to the statement that created it.
        if (updatable) {
            resultSet = new S41UpdatableForwardResultSet(this, internalResultSet, this.getLogger());
        } else {
            resultSet = new S41ForwardResultSet(this, internalResultSet, this.getLogger());
        }
        // The fetch size is applied after construction, through the chosen class's own
        // setFetchSize.
        resultSet.setFetchSize(fetchSize);

        return resultSet;
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SStatement#closeOnCompletion()
     */
    @Override
    public synchronized void closeOnCompletion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // Only the flag is set here. A closed statement never reaches this line, because
            // checkIfOpen fails first and its exception goes through the converter below.
            m_closeOnCompletion = true;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SStatement#isCloseOnCompletion()
     */
    @Override
    public synchronized boolean isCloseOnCompletion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            return m_closeOnCompletion;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }
}
