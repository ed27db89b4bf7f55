package com.brameto.dsi.dataengine.interfaces;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.support.exceptions.ErrorException;

/**
 * The rows of one catalog function (tables, columns...). Cells are addressed by column tag; the
 * metadata result set filters, sorts and lays out the rows.
 */
public interface IMetadataSource
{
    /**
     * Releases the source.
     */
    void close();

    /**
     * Closes the cursor; the next moveToNextRow starts again before the first row.
     *
     * @throws ErrorException If the data source fails.
     */
    void closeCursor() throws ErrorException;

    /**
     * Reads (part of) a cell of the current row.
     *
     * @param columnTag The column.
     * @param offset The offset into character data.
     * @param maxSize The maximum size to read (-1 for all).
     * @param data Receives the value.
     * @return Whether more character data is left after this part.
     * @throws ErrorException If the column is not provided by this source.
     */
    boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data)
        throws ErrorException;

    /**
     * @return Whether a row follows the current one.
     * @throws ErrorException If the data source fails.
     */
    boolean hasMoreRows() throws ErrorException;

    /**
     * Moves to the next row (the first call moves to the first row).
     *
     * @return Whether the cursor is on a row.
     * @throws ErrorException If the data source fails.
     */
    boolean moveToNextRow() throws ErrorException;
}
