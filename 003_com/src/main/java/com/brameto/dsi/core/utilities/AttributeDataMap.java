/*
 * Keeps connection, statement or other property values keyed by numeric property id, in ascending
 * id order. Every public method except the typed setProperty locks the instance, so several
 * threads can share one map. The typed setProperty converts its value through the Variant
 * constructor and then stores it through the locked setProperty.
 */
package com.brameto.dsi.core.utilities;

import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.exceptions.NumericOverflowException;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A property table: numeric property id to Variant value.
 */
public class AttributeDataMap
{
    /** The values, by property id. */
    private final Map<Integer, Variant> m_properties = new TreeMap<Integer, Variant>();

    /**
     * Gets a property.
     *
     * @param key The property id.
     * @return The value, or null if the property is not set.
     */
    public synchronized Variant getProperty(int key)
    {
        // The map never holds a null value, so a null result here always means the id is not set.
        return m_properties.get(key);
    }

    /**
     * @param key The property id.
     * @return Whether the property is set.
     */
    public synchronized boolean isProperty(int key)
    {
        return m_properties.containsKey(key);
    }

    /**
     * Sets a property; a null value removes it.
     *
     * @param key The property id.
     * @param value The value.
     */
    public synchronized void setProperty(int key, Variant value)
    {
        // Because null is removed rather than stored, isProperty and a non-null getProperty always
        // agree.
        if (null == value)
        {
            m_properties.remove(key);
        }
        else
        {
            m_properties.put(key, value);
        }
    }

    /**
     * Sets a property from a type code and a value.
     *
     * @param key The property id.
     * @param type The Variant type code.
     * @param value The value.
     * @throws IncorrectTypeException If the value cannot represent the type.
     * @throws NumericOverflowException If a number is out of the range of the type.
     */
    public void setProperty(int key, int type, Object value)
        throws IncorrectTypeException, NumericOverflowException
    {
        // The Variant is built before any lock is taken; if the conversion throws, the map is left
        // unchanged.
        setProperty(key, new Variant(type, value));
    }

    /**
     * @return The ids of the properties set (a copy).
     */
    public synchronized Set<Integer> keySet()
    {
        // A copy is returned so a caller can loop over the ids without holding the lock, and later
        // set or clear calls do not affect it.
        return new java.util.TreeSet<Integer>(m_properties.keySet());
    }

    /**
     * Removes every property.
     */
    public synchronized void clear()
    {
        m_properties.clear();
    }
}
