package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;

/**
 * A forward-only result set: its columns and a row cursor. The data of the current row is read
 * through ISqlDataSourceVector (future API) or IResultSet.getData (classic API).
 */
public interface IResultSet
{
    /**
     * Releases the result set.
     */
    void close();

    /**
     * @return The number of rows, if hasRowCount(); -1 otherwise.
     * @throws ErrorException If the count cannot be obtained.
     */
    long getRowCount() throws ErrorException;

    /**
     * @return Whether getRowCount() gives the number of rows.
     */
    boolean hasRowCount();

    /**
     * @return The columns of the result set.
     * @throws ErrorException If the columns cannot be obtained.
     */
    List<? extends IColumn> getSelectColumns() throws ErrorException;

    /**
     * @return Whether a row follows the current one (only if supportsHasMoreRows()).
     * @throws ErrorException If the data source fails.
     */
    boolean hasMoreRows() throws ErrorException;

    /**
     * @return Whether hasMoreRows() is supported.
     */
    boolean supportsHasMoreRows();

    /**
     * Moves to the next row (the first call moves to the first row).
     *
     * @return Whether the cursor is on a row.
     * @throws ErrorException If the data source fails.
     */
    boolean moveToNextRow() throws ErrorException;

    /**
     * @return The number of rows to fetch at a time (0 = the result set chooses).
     * @throws ErrorException If the data source fails.
     */
    int getFetchSize() throws ErrorException;

    /**
     * @param fetchSize The number of rows to fetch at a time (0 = the result set chooses).
     * @throws ErrorException If the value is rejected.
     */
    void setFetchSize(int fetchSize) throws ErrorException;

    /**
     * Tells whether the data of a column will be read.
     *
     * @param column The zero-based column index.
     * @param dataNeeded Whether the data will be read.
     */
    void setDataNeeded(int column, boolean dataNeeded);

    /**
     * @return Whether the current row was deleted.
     * @throws ErrorException If the data source fails.
     */
    boolean rowDeleted() throws ErrorException;

    /**
     * @return Whether the current row was inserted.
     * @throws ErrorException If the data source fails.
     */
    boolean rowInserted() throws ErrorException;

    /**
     * @return Whether the current row was updated.
     * @throws ErrorException If the data source fails.
     */
    boolean rowUpdated() throws ErrorException;

    /**
     * Registers the listener that receives the warnings of this result set.
     *
     * @param listener The listener.
     */
    void registerWarningListener(IWarningListener listener);
}
