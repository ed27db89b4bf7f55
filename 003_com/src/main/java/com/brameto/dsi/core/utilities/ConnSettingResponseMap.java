/*
 * Collects the settings that updateConnectionSettings reports back, each a ConnectionSetting
 * marked required or optional, in the order they were added. getRequiredKeys picks out the
 * required ones, which are the settings still missing before connect can be called.
 */
package com.brameto.dsi.core.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connection settings a connection reports as missing (required) or optional: key to
 * ConnectionSetting.
 */
public class ConnSettingResponseMap
{
    /** The settings, by key, in the order they were added. */
    private final Map<String, ConnectionSetting> m_settings =
        new LinkedHashMap<String, ConnectionSetting>();

    /**
     * Gets a setting.
     *
     * @param key The setting key.
     * @return The setting, or null.
     */
    public ConnectionSetting getProperty(String key)
    {
        return m_settings.get(key);
    }

    /**
     * Adds or replaces a setting.
     *
     * @param key The setting key.
     * @param setting The setting.
     */
    public void setProperty(String key, ConnectionSetting setting)
    {
        // Replacing an existing key keeps its first position, because a LinkedHashMap does not
        // reorder on put.
        m_settings.put(key, setting);
    }

    /**
     * @return An iterator over the keys (over a copy).
     */
    public Iterator<String> getKeysIterator()
    {
        return new ArrayList<String>(m_settings.keySet()).iterator();
    }

    /**
     * @return The number of settings.
     */
    public int size()
    {
        // Counts required and optional settings together; use getRequiredKeys to learn whether any
        // required setting is still missing.
        return m_settings.size();
    }

    /**
     * @return The keys of the required settings, i.e. those still missing.
     */
    public ArrayList<String> getRequiredKeys()
    {
        ArrayList<String> keys = new ArrayList<String>();
        // The keys come out in insertion order, and only entries whose status is REQUIRED are
        // kept. For example, with entries A required, B optional and C required, the result is [A,
        // C].
        for (Map.Entry<String, ConnectionSetting> entry : m_settings.entrySet())
        {
            if (entry.getValue().isRequired())
            {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
