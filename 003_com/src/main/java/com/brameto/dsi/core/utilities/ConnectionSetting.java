/*
 * Describes one setting in a ConnSettingResponseMap: a fixed status, a display label and the list
 * of values it may take. The status is set once in the constructor, while the label and values can
 * be changed afterwards.
 */
package com.brameto.dsi.core.utilities;

import java.util.ArrayList;

/**
 * A connection setting reported back to the caller: whether it is required or optional, its label
 * and its possible values.
 */
public class ConnectionSetting
{
    /** Status of a setting that may be left out. */
    public static final short OPTIONAL = 0;

    /** Status of a setting that must be given. */
    public static final short REQUIRED = 1;

    /** OPTIONAL or REQUIRED. */
    private final short m_status;

    /** Display label. */
    private String m_label = "";

    /** Possible values (empty when any value is accepted). */
    private ArrayList<Variant> m_values = new ArrayList<Variant>();

    /**
     * @param status OPTIONAL or REQUIRED.
     */
    public ConnectionSetting(short status)
    {
        // The status is not checked, so any value other than REQUIRED is treated as not required
        // by isRequired.
        m_status = status;
    }

    /**
     * @return OPTIONAL or REQUIRED.
     */
    public short getStatus()
    {
        return m_status;
    }

    /**
     * @return Whether the setting must be given.
     */
    public boolean isRequired()
    {
        return REQUIRED == m_status;
    }

    /**
     * @return The display label.
     */
    public String getLabel()
    {
        return m_label;
    }

    /**
     * @param label The display label.
     */
    public void setLabel(String label)
    {
        m_label = label;
    }

    /**
     * @return The possible values.
     */
    public ArrayList<Variant> getValues()
    {
        // Returns the list itself, not a copy, so a change made by the caller shows in this
        // setting.
        return m_values;
    }

    /**
     * @param values The possible values.
     */
    public void setValues(ArrayList<Variant> values)
    {
        // A null argument becomes an empty list, so getValues never returns null.
        m_values = (null == values) ? new ArrayList<Variant>() : values;
    }
}
