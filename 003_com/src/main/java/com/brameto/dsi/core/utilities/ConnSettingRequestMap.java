/*
 * Holds the connection settings passed to connect and updateConnectionSettings, keyed by name with
 * case ignored, so "UID" and "uid" are the same entry. Callers fill it with setProperty and read
 * it by key or through a key iterator.
 */
package com.brameto.dsi.core.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection settings given to a connection (URL and Properties entries): key to Variant.
 * Keys are compared without regard to case.
 */
public class ConnSettingRequestMap
{
    /** The settings, by key. */
    private final Map<String, Variant> m_settings =
        new TreeMap<String, Variant>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Gets a setting.
     *
     * @param key The setting key.
     * @return The value, or null if the setting was not given.
     */
    public Variant getProperty(String key)
    {
        return m_settings.get(key);
    }

    /**
     * Sets a setting.
     *
     * @param key The setting key.
     * @param value The value.
     */
    public void setProperty(String key, Variant value)
    {
        // A null value is stored as given, so afterwards isProperty returns true while getProperty
        // returns null. Setting an existing key with a different case replaces the value but keeps
        // the key's first spelling.
        m_settings.put(key, value);
    }

    /**
     * @param key The setting key.
     * @return Whether the setting was given.
     */
    public boolean isProperty(String key)
    {
        return m_settings.containsKey(key);
    }

    /**
     * @return An iterator over the keys (over a copy, so the map may change meanwhile).
     */
    public Iterator<String> getKeysIterator()
    {
        // The copy lets a caller set or add settings while iterating without a
        // ConcurrentModificationException.
        return new ArrayList<String>(m_settings.keySet()).iterator();
    }

    @Override
    public String toString()
    {
        // Only the keys are listed, so setting values never appear in the text.
        return m_settings.keySet().toString();
    }
}
