package com.brameto.jdbc.interfaces;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.brameto.jdbc.common.SConnection;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A JDBC statement that exposes somewhat more functionality that the JDBC interface
 * normally provides.
 *
 */
public interface IJDBCStatement extends Statement
{
    /**
     * The connection that passes statements to.
     *
     * @return The connection that passes statements to.
     */
    SConnection getParentConnection();

    /**
     * Get the internal core {@link IStatement}.
     *
     * @return a core statement
     */
    IStatement getStatement();

    /**
     * Set the generated values for this statement and its associated core statements.
     *
     * @param values the new generated values
     */
    void setGeneratedValues(ParameterGeneratedValues values);

    /**
     * Close this statement if it was created via a prepare() call.
     * @throws SQLException thrown if an error occurs
     */
    void closeIfIsPrepared() throws SQLException;

    /**
     * If this statement has multiple results available, advance to each result and close its results.
     *
     * @throws SQLException
     *          Thrown when the results cannot be closed.
     */
    void closeAllResults() throws SQLException;

    /**
     * Check if this statement is closed.
     *
     * @return True if this statement is closed.
     * @throws SQLException
     *          Thrown if closed state could not be checked.
     */
    @Override
    boolean isClosed() throws SQLException;

    /**
     * Create a new result set with the given parameters.
     *
     * @param dsiRs the core result set
     * @param forwardOnly if navigation should only be forward
     * @param resultSetType the result set type to use
     * @return a new JDBC result set
     * @throws SQLException
     *          Thrown if a JDBC result set cannot be created.
     */
    ResultSet newResultSet(IResultSet dsiRs, boolean forwardOnly, int resultSetType) throws SQLException;

    /**
    * Gets the {@link IWarningListener} for this Statement.
    */
    IWarningListener getWarningListener();
}
