package com.brameto.dsi.dataengine.interfaces;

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
     * @return The result set (elements past the end are left out).
     */
    IResultSet createResultSet(long offset, int count);

    /**
     * @return The array as text.
     */
    String getStringRepresentation();
}
