package com.brameto.dsi.dataengine.interfaces;

import com.brameto.support.exceptions.ErrorException;

/**
 * A result of an execution that is an update count.
 */
public interface IRowCountResult
{
    /**
     * Releases the result.
     */
    void close();

    /**
     * @return The number of rows affected, or -1 if unknown.
     * @throws ErrorException If the count cannot be obtained.
     */
    long getRowCount() throws ErrorException;

    /**
     * @return Whether the number of rows affected is known.
     */
    boolean hasRowCount();
}
