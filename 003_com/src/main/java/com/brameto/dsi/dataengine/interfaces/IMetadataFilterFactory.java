package com.brameto.dsi.dataengine.interfaces;

import com.brameto.dsi.core.interfaces.IEnvironment;
import com.brameto.dsi.dataengine.filters.IFilter;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;

/**
 * Interface for creating metadata filters from driver internals.
 *
 * <p>
 * The user should presume that any instance of this interface shall not be
 * thread safe.
 * </p>
 */
public interface IMetadataFilterFactory
{
    /**
     * Creates a set of filters for a particular sort of metadata.
     *
     * <p>
     * The metadata shall be represented by <code>i_ID</code>.  The caller
     * shall give this method an empty, non-null list for <code>o_filters</code>.
     * </p>
     *
     * @param i_ID the metadata ID.
     * @param i_inputFilters original filters.
     * @param i_escapeChar the escape character.
     * @param i_quoteChar the identifier quote char.
     * @param i_isFilterAnIdentifier true if the original filters have double quotes around them, false otherwise.
     * @param i_environment the environment for type conversion.
     * @param o_filters a list which will be filled with filters.
     * @param o_tags tags containing properties that cannot be represented using normal filters.
     *
     * @throws ErrorException
     */
    public void createFilters(
        MetadataSourceID i_ID,
        List<String> i_inputFilters,
        String i_escapeChar,
        String i_quoteChar,
        boolean i_isFilterAnIdentifier,
        IEnvironment i_environment,
        List<IFilter> o_filters,
        Map<MetadataSourceColumnTag, String> o_tags) throws ErrorException;
}
