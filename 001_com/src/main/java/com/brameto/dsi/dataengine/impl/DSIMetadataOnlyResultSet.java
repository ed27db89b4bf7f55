package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Result set which returns a cursor with no data, but the correct select columns.
 */
public final class DSIMetadataOnlyResultSet extends DSISimpleResultSet
{
    /** Contains the columns to be returned as the select columns for this result set. */
    private final ArrayList<? extends IColumn> m_columns;
    
    /**
     * Create a DSIMetadataOnlyResultSet.
     * @param columns To be returned as the select columns.
     */
    public DSIMetadataOnlyResultSet(ArrayList<? extends IColumn> columns)
    {
        // The list is kept by reference, not copied, so later changes made by the caller show up
        // in getSelectColumns.
        m_columns = columns;
    }
    
    /** {@inheritDoc} */
    protected void doCloseCursor() throws ErrorException
    {
        //Starts empty, so no need to do anything here.
    }
    
    /** {@inheritDoc} */
    protected boolean doMoveToNextRow() throws ErrorException
    {
        // There are never any rows, so the first move leaves the cursor past the end.
        return false;
    }

    /** {@inheritDoc} */
    public boolean getData(int column, long offset, long maxSize,
            DataWrapper retrievedData) throws ErrorException
    {
        // No row is ever current, so no data is written into retrievedData.
        return false;
    }

    /** {@inheritDoc} */
    public long getRowCount() throws ErrorException
    {
        return 0;
    }

    /** {@inheritDoc} */
    public ArrayList<? extends IColumn> getSelectColumns() throws ErrorException
    {
        return m_columns;
    }

    /** {@inheritDoc} */
    public boolean hasMoreRows() throws ErrorException
    {
        // This agrees with supportsHasMoreRows returning false.
        return false;
    }

    /** {@inheritDoc} */
    public boolean hasRowCount()
    {
        // A count of 0 is still returned from getRowCount, but callers are told it is not
        // meaningful.
        return false;
    }
    
    /** {@inheritDoc}. Returns false since we don't support hasMoreRows */
    public final boolean supportsHasMoreRows()
    {
        return false;
    }

}
