/*
 * Exposes a fixed list of column descriptions as a result set that never holds rows, for callers
 * that need only the shape of a result. Row movement always reports no further row, the row count
 * is reported as known and equal to zero, and each valid column index maps to one shared null data
 * source.
 */
package com.brameto.dsi.dataengine.impl.future;

import com.brameto.dsi.core.utilities.impl.future.NullJDBCDataSource;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSourceVector;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;

/**
 * A result set with metadata only and no rows.
 */
public class DSIMetadataOnlyResultSet extends DSISimpleResultSet implements ISqlDataSourceVector
{
    private final List<? extends IColumn> m_columns;

    /**
     * Construct a DSIMetadataOnlyResultSet.
     *
     * @param i_columns the list of columns in this metadata result set.
     */
    public DSIMetadataOnlyResultSet(List<? extends IColumn> i_columns)
    {
        // A null list is rejected here so that getSelectColumns and the index check in
        // getSqlDataSource can rely on a list being present.
        if (i_columns == null)
        {
            throw new NullPointerException();
        }
        m_columns = i_columns;
    }

    @Override
    public long getRowCount() throws ErrorException
    {
        return 0;
    }

    @Override
    public List<? extends IColumn> getSelectColumns() throws ErrorException
    {
        return m_columns;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        return false; 
    }

    @Override
    protected void doCloseCursor() throws ErrorException
    {
        //no-op
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException
    {
        return false;
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    public ISqlDataSource getSqlDataSource(int i_zeroBasedColumnIndex) throws ErrorException
    {
        // Only indices inside the column list are valid: with three columns, 0 to 2 return the
        // shared null source and 3 throws.
        if (i_zeroBasedColumnIndex < 0 || i_zeroBasedColumnIndex >= m_columns.size())
        {
            throw new ArrayIndexOutOfBoundsException(i_zeroBasedColumnIndex);
        }
        return NullJDBCDataSource.INSTANCE;
    }
}
