/*
 * Holds static helpers that copy a metadata or result value into a caller's DataWrapper in the
 * piecewise form getData callers ask for, so sources need not repeat the offset and size handling.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.utilities.DataRetrievalUtilities;

import java.sql.Types;

/**
 * Static helpers that put metadata and result values into a DataWrapper.
 */
public final class DSITypeUtilities
{
    private DSITypeUtilities()
    {
    }

    /**
     * Puts (a part of) a string into the wrapper as a VARCHAR. Offsets and sizes count bytes,
     * 2 per character, as getData callers give them; a null string gives a VARCHAR NULL.
     *
     * @param value   The whole string, or null.
     * @param data    The wrapper to fill.
     * @param offset  The first byte of the string to deliver.
     * @param maxSize The most bytes to deliver, or -1 for all.
     * @return Whether more of the string is left after the part delivered.
     */
    public static boolean outputVarCharStringData(String value, DataWrapper data, long offset, long maxSize)
    {
        // A null string ends the value at once: the wrapper holds a VARCHAR NULL and false tells
        // the caller nothing is left to read.
        if (null == value)
        {
            data.setNull(Types.VARCHAR);
            return false;
        }

        // The status object is filled by the retrieval call; its hasMoreData flag becomes the
        // return value, telling the caller to ask again with a larger offset.
        DataRetrievalUtilities.DataRetrievalStatus status = new DataRetrievalUtilities.DataRetrievalStatus();
        data.setVarChar(DataRetrievalUtilities.retrieveCharData(value, offset, maxSize, Integer.MAX_VALUE, status));
        return status.hasMoreData;
    }
}
