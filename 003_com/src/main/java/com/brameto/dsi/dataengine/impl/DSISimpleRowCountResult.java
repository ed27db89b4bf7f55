package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.support.exceptions.ErrorException;

/**
 * A minimal IRowCountResult used for DSI internal purpose.
 */
public class DSISimpleRowCountResult implements IRowCountResult
{
    /**
     * Null means no row count is stored; every other value, including zero, counts as a stored
     * count.
     */
    private final Long m_rowCount;

    public DSISimpleRowCountResult(Long i_rowCount)
    {
        m_rowCount = i_rowCount;
    }

    public DSISimpleRowCountResult(long rowCount)
    {
        m_rowCount = rowCount;
    }

    /**
     * Builds a result that reports no row count, so getRowCount() returns -1.
     */
    public DSISimpleRowCountResult()
    {
        m_rowCount = null;
    }

    @Override
    public void close()
    {
        // (No-op).
    }

    /**
     * Returns the number of rows affected by the operation or -1 if the number of rows cannot be determined.
     */
    public long getRowCount() throws ErrorException
    {
        // Auto-unboxing happens only when hasRowCount() is true, so a null count gives -1 instead
        // of a NullPointerException.
        return hasRowCount() ? m_rowCount : -1;
    }

    /**
     * Return true if this object stores a row count.
     */
    public boolean hasRowCount()
    {
        return null != m_rowCount;
    }
}
