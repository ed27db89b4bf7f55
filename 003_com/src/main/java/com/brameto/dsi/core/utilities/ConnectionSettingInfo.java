/*
 * Describes a connection setting that a connection accepts: a fixed key, the Variant type code of
 * its value, and a required flag that defaults to true and can be cleared with setIsRequired.
 */
package com.brameto.dsi.core.utilities;

/**
 * Describes one connection setting a connection accepts: its key, Variant type and whether it is
 * required.
 */
public class ConnectionSettingInfo
{
    /** The setting key. */
    private final String m_key;

    /** The Variant type code of the value. */
    private final int m_type;

    /** Whether the setting must be given. */
    private boolean m_isRequired = true;

    /**
     * @param key The setting key.
     * @param type The Variant type code of the value.
     */
    public ConnectionSettingInfo(String key, int type)
    {
        m_key = key;
        // The type code is stored as given; nothing here checks it against the Variant type range.
        m_type = type;
    }

    /**
     * @return The setting key.
     */
    public String getKey()
    {
        return m_key;
    }

    /**
     * @return The Variant type code of the value.
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * @return Whether the setting must be given.
     */
    public boolean isRequired()
    {
        return m_isRequired;
    }

    /**
     * @param isRequired Whether the setting must be given.
     */
    public void setIsRequired(boolean isRequired)
    {
        // Every setting starts as required, so this call is needed only to mark one optional.
        m_isRequired = isRequired;
    }
}
