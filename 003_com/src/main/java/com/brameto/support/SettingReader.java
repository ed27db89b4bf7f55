/*
 * Looks up named settings in a fixed order and keeps a process-wide map of objects that code can
 * set at run time. The map is shared by all threads. It outranks system properties and environment
 * variables, but only for String values.
 */
package com.brameto.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads driver settings (for example "LogLevel", "LogPath", "maxFileSize", "maxFileCount").
 * <p>
 * A setting is looked up, in this order, among the additional settings set in this process
 * ({@link #setAdditionalSetting(String, Object)}), the Java system properties and the
 * environment variables of the process.
 */
public final class SettingReader
{
    /** Settings set in this process, by name. */
    private static final Map<String, Object> s_additionalSettings =
        new ConcurrentHashMap<String, Object>();

    private SettingReader()
    {
    }

    /**
     * Reads a setting.
     *
     * @param key the name of the setting.
     * @return the value of the setting, or null if it is not set.
     */
    public static String readSetting(String key)
    {
        // ConcurrentHashMap throws on a null key, so a null name returns null before the map is
        // touched.
        if (null == key)
        {
            return null;
        }

        Object additional = s_additionalSettings.get(key);
        // A non-String object stored under the key is ignored for this lookup, and the system
        // property and environment are tried instead.
        if (additional instanceof String)
        {
            return (String) additional;
        }

        try
        {
            String value = System.getProperty(key);
            if (null == value)
            {
                // An empty system property is still returned. Only a missing one falls through to
                // the environment variable of the same name.
                value = System.getenv(key);
            }
            return value;
        }
        catch (SecurityException e)
        {
            // If the security manager refuses the read, the setting reads as unset. When the
            // property read is the one refused, the environment is not tried.
            return null;
        }
    }

    /**
     * Reads an additional setting: an object set in this process, such as the PrintWriter the
     * log is written to.
     *
     * @param key the name of the setting.
     * @return the object, or null if it is not set.
     */
    public static Object readAdditionalSetting(String key)
    {
        return (null == key) ? null : s_additionalSettings.get(key);
    }

    /**
     * Sets (or, with a null value, removes) an additional setting.
     *
     * @param key the name of the setting.
     * @param value the value.
     */
    public static void setAdditionalSetting(String key, Object value)
    {
        if (null == key)
        {
            return;
        }
        // ConcurrentHashMap rejects null values, so a null value removes the entry instead of
        // storing it.
        if (null == value)
        {
            s_additionalSettings.remove(key);
        }
        else
        {
            s_additionalSettings.put(key, value);
        }
    }
}
