package com.brameto.client.protocol.slick;

import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;

/**
 * Writes a slick block: {@link #enslickRow} adds rows, {@link #extract} writes them out.
 */
public interface IEnslicker
{
    /**
     * @return The number of rows added since the last extract.
     */
    int getNumRows();

    /**
     * Writes the row count and the columns' data at the buffer's position, and starts a new block.
     *
     * @param buff The buffer.
     */
    void extract(ResizableByteBuffer buff);

    /**
     * Adds a row, one wrapper per column (a null wrapper is a NULL cell).
     *
     * @param data The row.
     * @throws ErrorException If a value does not fit its column.
     */
    void enslickRow(List<DataWrapper> data) throws ErrorException;
}
