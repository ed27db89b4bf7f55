package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.support.ILogger;

import java.sql.SQLException;

/**
 * Implementation of JDBC Array interface's getResultSet.
 */
public class S42ArrayResultSet extends S42ForwardResultSet
{
    // Parent S42Array which created this object.
    private S42Array m_parentArray;

    /**
     * Create a new S42ArrayResultSet.
     * 
     * Note: We do not provide a parent statement since it is unknown to S42Array.
     * ResultSet.Statement will return null in this case.
     * 
     * @param array The parent array.
     * @param resultSet The result set.
     * @param logger ILogger to use for logging activity.
     * @throws SQLException if failed to initialize.
     */
    public S42ArrayResultSet(final S42Array array, final IResultSet resultSet, final ILogger logger) throws
        SQLException
    {
        // No statement is passed, so getStatement on an array result set returns null.
        super(null, resultSet, logger);
        m_parentArray = array;
        // Builds the label to index map so elements can be fetched by column name.
        initializeColumnNameMap();
    }

    // We needed to overwrite getParentConnection since we have a parent S42Array, not
    // a parent S42Connection. So get the parent connection via the parent array object.
    @Override
    protected IConnection getParentConnection() throws SQLException
    {
        // Routes through the parent array because this result set has no statement to find a
        // connection from.
        return m_parentArray.getParentConnection();
    }
}
