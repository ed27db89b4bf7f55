/*
 * Pairs a parameter's metadata with the value to bind to it, in a holder that cannot change after
 * construction; isNull treats a missing wrapper and a wrapper that reports NULL as the same SQL
 * NULL.
 */
package com.brameto.dsi.dataengine.utilities;

/**
 * One input parameter value pushed to a query executor: the parameter's metadata and its value.
 */
public class ParameterInputValue
{
    /** The parameter the value is for. */
    private final ParameterMetadata m_metadata;

    /** The value. */
    private final DataWrapper m_data;

    /**
     * Constructor.
     *
     * @param metadata The parameter the value is for.
     * @param data     The value; null stands for an SQL NULL.
     */
    public ParameterInputValue(ParameterMetadata metadata, DataWrapper data)
    {
        m_metadata = metadata;
        m_data = data;
    }

    /**
     * @return The parameter the value is for.
     */
    public ParameterMetadata getMetadata()
    {
        return m_metadata;
    }

    /**
     * @return The value.
     */
    public DataWrapper getData()
    {
        return m_data;
    }

    /**
     * @return Whether the value is an SQL NULL.
     */
    public boolean isNull()
    {
        // The null wrapper is tested first, so isNull never dereferences it; a missing wrapper and
        // an empty one both count as SQL NULL.
        return (null == m_data) || m_data.isNull();
    }
}
