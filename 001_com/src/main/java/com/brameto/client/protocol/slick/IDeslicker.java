package com.brameto.client.protocol.slick;

import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;

/**
 * Reads the rows of a slick block: {@link #load} takes the block, {@link #move} steps to each row
 * and {@link #deslickRow} copies its cells into wrappers.
 */
public interface IDeslicker
{
    /**
     * @return Whether there is a next row (it becomes the current one).
     */
    boolean move();

    /**
     * Copies the current row into the wrappers, one per column.
     *
     * @param data The wrappers.
     * @throws ErrorException If a cell cannot be decoded.
     */
    void deslickRow(List<DataWrapper> data) throws ErrorException;

    /**
     * @return The current row (0-based), -1 before the first.
     */
    int getCurrentRow();

    /**
     * @return The number of rows of the loaded block.
     */
    int getNumRows();

    /**
     * Loads a block: its row count, then the columns' data, from the buffer's position.
     *
     * @param buff The buffer.
     * @throws ErrorException If the block is not valid.
     */
    void load(ResizableByteBuffer buff) throws ErrorException;

    /**
     * Drops the loaded rows.
     */
    void clear();
}
