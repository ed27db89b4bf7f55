/*
 * Holds the fixed description of one client info property: its name, the longest value it accepts,
 * its default and a description. All fields are set once in the constructor and only read after
 * that.
 */
package com.brameto.dsi.core.utilities;

/**
 * Describes one client info property (java.sql.DatabaseMetaData.getClientInfoProperties).
 */
public class ClientInfoData
{
    /**
     * The constructor does not check these values; a null name or a negative length is stored as
     * given.
     */
    private final String m_name;
    private final int m_maxLength;
    private final String m_defaultValue;
    private final String m_description;

    /**
     * @param name The property name.
     * @param maxLength The maximum length of a value.
     * @param defaultValue The default value.
     * @param description The description.
     */
    public ClientInfoData(String name, int maxLength, String defaultValue, String description)
    {
        m_name = name;
        m_maxLength = maxLength;
        m_defaultValue = defaultValue;
        m_description = description;
    }

    /**
     * @return The property name.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @return The maximum length of a value.
     */
    public int getMaxLength()
    {
        return m_maxLength;
    }

    /**
     * @return The default value.
     */
    public String getDefaultValue()
    {
        return m_defaultValue;
    }

    /**
     * @return The description.
     */
    public String getDescription()
    {
        return m_description;
    }
}
