/*
 * Adds to the future cursor a getData accessor and a rewindable cursor, and narrows the column
 * list to an ArrayList. A caller moves with moveToNextRow, then reads each wanted cell with
 * getData, calling again with a larger offset while it returns true; closeCursor lets the rows be
 * read once more.
 */
package com.brameto.dsi.dataengine.interfaces;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * A forward-only result set of the classic API: the cursor of the future API, plus getData to
 * read a cell of the current row into a DataWrapper.
 */
public interface IResultSet extends com.brameto.dsi.dataengine.interfaces.future.IResultSet
{
    /**
     * Reads (part of) a cell of the current row.
     *
     * @param column The zero-based column index.
     * @param offset The offset into character or binary data.
     * @param maxSize The maximum size to read of character or binary data (-1 for all).
     * @param data Receives the value.
     * @return Whether more character or binary data is left after this part.
     * @throws ErrorException If the cell cannot be read.
     */
    boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException;

    /**
     * Overrides the future declaration only to narrow List to ArrayList, so every classic
     * implementation must return an ArrayList.
     */
    @Override
    ArrayList<? extends IColumn> getSelectColumns() throws ErrorException;

    /**
     * Closes the cursor; the next moveToNextRow starts again before the first row.
     *
     * @throws ErrorException If the data source fails.
     */
    void closeCursor() throws ErrorException;
}
