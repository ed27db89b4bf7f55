package com.brameto.dsi.dataengine.interfaces;

import com.brameto.support.exceptions.ErrorException;

/**
 * An SQL array value (java.sql.Array): its elements as a result set, and its text form.
 */
public interface IArray
{
    /**
     * Returns elements of the array as a result set of two columns (index, value).
     *
     * @param offset The zero-based index of the first element.
     * @param count The number of elements.
     * @return The result set.
     * @throws ErrorException If the range is invalid.
     */
    IResultSet createResultSet(long offset, int count) throws ErrorException;

    /**
     * @return The array as text.
     */
    String getStringRepresentation();
}
