/*
 * Gives a forward-only cursor of the future API the state its subclasses share: a row index, an
 * end flag, a fetch size and a warning listener. Each moveToNextRow is passed to doMoveToNextRow
 * until it first returns false. After that the end is remembered and the subclass is no longer
 * asked. closeCursor releases the subclass's rows and rewinds, so iteration can start over; close
 * calls it and drops its error.
 */
package com.brameto.dsi.dataengine.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * Base of a forward-only result set of the future API: keeps the cursor position and the fetch
 * size. A subclass moves through its rows in doMoveToNextRow() and releases them in
 * doCloseCursor(); the cells of the current row are read through ISqlDataSourceVector.
 */
public abstract class DSISimpleResultSet implements IResultSet
{
    /** Zero-based index of the current row; -1 before the first row. */
    private int m_currentRow = -1;

    /** Whether the cursor has moved past the last row. */
    private boolean m_isAfterLast = false;

    /** Number of rows to fetch at a time (0 = the result set chooses). */
    private int m_fetchSize = 0;

    /** The listener of the warnings of this result set, or null. */
    private IWarningListener m_warningListener = null;

    /**
     * {@inheritDoc}
     * Closes the cursor; errors while closing are dropped, as nothing is left to report them to.
     */
    @Override
    public void close()
    {
        try
        {
            closeCursor();
        }
        catch (ErrorException e)
        {
            // Cleanup only.
        }
    }

    /**
     * Closes the cursor; the next moveToNextRow starts again before the first row.
     *
     * @throws ErrorException If the data source fails.
     */
    public void closeCursor() throws ErrorException
    {
        // Subclass release comes before the reset; an exception from it leaves the index and flag
        // as they were.
        doCloseCursor();
        // Clearing the end flag is what allows doMoveToNextRow to be called again after a full
        // pass.
        m_currentRow = -1;
        m_isAfterLast = false;
    }

    @Override
    public boolean moveToNextRow() throws ErrorException
    {
        // Returns at once after the end, so the subclass never sees a call past its last row until
        // closeCursor runs.
        if (m_isAfterLast)
        {
            return false;
        }
        if (doMoveToNextRow())
        {
            // Only a successful move counts: with two rows the index goes -1, 0, 1 and stays at 1
            // once the third move fails, which is what getCurrentRow then reports.
            ++m_currentRow;
            return true;
        }
        m_isAfterLast = true;
        return false;
    }

    /**
     * {@inheritDoc}
     * By default hasMoreRows() is supported.
     */
    @Override
    public boolean supportsHasMoreRows()
    {
        return true;
    }

    @Override
    public int getFetchSize()
    {
        return m_fetchSize;
    }

    @Override
    public void setFetchSize(int fetchSize)
    {
        // Clamped at 0: any negative request, such as -1, is stored as 0.
        m_fetchSize = Math.max(0, fetchSize);
    }

    /**
     * {@inheritDoc}
     * Cells are read on demand, so nothing is prepared here.
     */
    @Override
    public void setDataNeeded(int column, boolean dataNeeded)
    {
    }

    /**
     * {@inheritDoc}
     * The result set is read-only.
     */
    @Override
    public boolean rowDeleted()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     * The result set is read-only.
     */
    @Override
    public boolean rowInserted()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     * The result set is read-only.
     */
    @Override
    public boolean rowUpdated()
    {
        return false;
    }

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        // A later call replaces the listener; getWarningListener gives subclasses the latest one.
        m_warningListener = listener;
    }

    /**
     * @return The listener of the warnings of this result set, or null.
     */
    protected IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * @return The zero-based index of the current row; -1 before the first row.
     */
    protected int getCurrentRow()
    {
        return m_currentRow;
    }

    /**
     * Releases the rows; the next doMoveToNextRow starts again before the first row.
     *
     * @throws ErrorException If the data source fails.
     */
    protected abstract void doCloseCursor() throws ErrorException;

    /**
     * Moves to the next row (the first call moves to the first row).
     *
     * @return Whether the cursor is on a row.
     * @throws ErrorException If the data source fails.
     */
    protected abstract boolean doMoveToNextRow() throws ErrorException;
}
