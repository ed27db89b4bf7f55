package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.support.ILogger;

import java.sql.SQLException;

/**
 * Implements a JDBC41 java.sql.ResultSet object that represents the underlying
 * contents of the array.
 *
 */
public class S41ArrayResultSet extends S41ForwardResultSet {

    private S41Array m_parentArray;

    /**
     * Creates a ResultSet that represents the underlying
     * contents of the array.
     *
     * @param array
     *        The array whose contents this result set represents.
     * @param resultSet
     *        The object which contains the logical representation data for this
     *        result set.
     * @param logger
     *        The logger with which to write log messages.
     * @throws SQLException
     */
    public S41ArrayResultSet(S41Array array, IResultSet resultSet,
            ILogger logger) throws SQLException {
        // An array's rows have no owning statement, so null is passed. Connection lookups are
        // redirected to the parent array below.
        super(null, resultSet, logger);

        m_parentArray = array;
        // The column-name map is built once construction is complete, so lookups by column label
        // work on the array's rows.
        initializeColumnNameMap();
    }

    /**
     * With no statement behind this result set, the connection has to come from the array that
     * produced it.
     */
    @Override
    protected IConnection getParentConnection() throws SQLException {
        return m_parentArray.getParentConnection();
    }
}
