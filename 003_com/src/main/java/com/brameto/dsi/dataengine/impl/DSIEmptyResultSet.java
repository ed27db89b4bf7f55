/*
 * Result set with no columns and no rows: the row count is known to be zero, moving never finds a
 * row, and every getData call throws because no column index is valid.
 */
package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.util.ArrayList;

/**
 * A result set with no columns and no rows.
 */
public class DSIEmptyResultSet extends DSISimpleResultSet
{
    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        // Any index fails, 0 included, as the column list is empty.
        throw DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.INVALID_COLNUM.name(), String.valueOf(column), ExceptionType.DATA);
    }

    @Override
    public long getRowCount()
    {
        return 0;
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    public ArrayList<? extends IColumn> getSelectColumns()
    {
        // Returns a new empty list on each call, so a caller that adds to it changes nothing here.
        return new ArrayList<IColumn>();
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    @Override
    protected void doCloseCursor()
    {
        // No rows.
    }

    @Override
    protected boolean doMoveToNextRow()
    {
        return false;
    }
}
