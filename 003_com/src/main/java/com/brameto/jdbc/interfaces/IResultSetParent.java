package com.brameto.jdbc.interfaces;

import com.brameto.jdbc.common.SConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Callback interface for when a result set's state changes.
 *
 */
public interface IResultSetParent
{
    /**
     * Get the connection this resultset is allowed to use.
     *
     * @return a jdbc connection this resultset is allowed to use
     */
    SConnection getJDBCConnection();

    /**
     * Update any state needed in this object's parent.
     *
     * @param rs the result set which is being closed.
     * @throws SQLException
     *          Thrown when the parent cannot update its state.
     */
    void onResultSetClosed(ResultSet rs) throws SQLException;

    /**
     * Get the cursor name, as the result set does not have the correct executor.
     * @param rs resultset that is making this request.
     * @return the name of the cursor
     * @throws SQLException
     *          Thrown when the cursor name cannot be determined.
     */
    String getCursorName(ResultSet rs) throws SQLException;

    /**
     * Get the {@link IJDBCObjectFactory} for this parent.
     * @return the {@link IJDBCObjectFactory} for this parent.
     */
    IJDBCObjectFactory getObjectFactory();
}
