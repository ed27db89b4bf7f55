package com.brameto.dsi.dataengine.filters;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.support.exceptions.ErrorException;

/**
 * A restriction on the rows of a metadata result: one column and a test of its value.
 */
public interface IFilter
{
    /**
     * @return The column the filter tests.
     */
    MetadataSourceColumnTag getColumnTag();

    /**
     * @param data The value of the column in the current row.
     * @return Whether the row passes the filter.
     * @throws ErrorException If the value cannot be tested.
     */
    boolean filter(DataWrapper data) throws ErrorException;
}
