/*
 * Keeps a driver-wide property table keyed by integer id and exposes it through getProperty and
 * setProperty. The constructor fills the table with three unsigned 32-bit defaults. Both accessors
 * go through the package-level static helpers getCheckedProperty and setCheckedProperty, which
 * DSIEnvironment and DSIStatement reuse for their own tables, so a missing key or a null value
 * fails the same way at every level. The static s_DSIMessages builder produces those errors for
 * the whole package.
 */
package com.brameto.dsi.core.impl;

import com.brameto.dsi.core.interfaces.IDriver;
import com.brameto.dsi.core.utilities.AttributeDataMap;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.DSIMessageSource;
import com.brameto.support.IMessageSource;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionBuilder;
import com.brameto.support.exceptions.ExceptionType;

/**
 * Base of the DSI driver: the driver property table and the message source. A concrete driver
 * (KiDriver) registers its own messages and sets its properties, and creates its environments.
 */
public abstract class DSIDriver implements IDriver
{
    /** Escape processing of the JDBC escapes in SQL text: 1 on, 0 off. */
    public static final int PROP_ESCAPE_PROCESSING = 10;

    /** Zero-padding of the leading field of interval text: 1 on, 0 off. */
    public static final int PROP_INTERVAL_LEADING_PADDING = 21;

    /** Mode of the prepared statement state machine (0 = default). */
    public static final int PROP_STATE_MACHINE_MODE = 36;

    /** The messages and exceptions of the DSI component. */
    public static ExceptionBuilder s_DSIMessages = new ExceptionBuilder(DSIMessageSource.DSI_COMPONENT_ID);

    /** The source of the localized messages (SDK bundles plus those the driver registers). */
    protected IMessageSource m_msgSrc = new DSIMessageSource();

    /** The driver properties, by id. */
    private final AttributeDataMap m_driverProperties = new AttributeDataMap();

    /**
     * Creates the driver with the SDK's default driver properties.
     */
    protected DSIDriver()
    {
        // Any exception from filling the table is rethrown unchecked, so the constructor needs no
        // throws clause and a failed default stops construction rather than leaving a partly
        // filled table behind.
        try
        {
            // Escape processing starts on and the other two start off. Reading key 10 on a new
            // driver returns a UINT32 Variant of 1, while an id that was never set, such as 99,
            // makes getProperty throw.
            m_driverProperties.setProperty(PROP_ESCAPE_PROCESSING, Variant.TYPE_UINT32, 1L);
            m_driverProperties.setProperty(PROP_INTERVAL_LEADING_PADDING, Variant.TYPE_UINT32, 0L);
            m_driverProperties.setProperty(PROP_STATE_MACHINE_MODE, Variant.TYPE_UINT32, 0L);
        }
        catch (Exception e)
        {
            // The values fit their types.
            throw new IllegalStateException(e);
        }
    }

    /**
     * {@inheritDoc}
     * The driver keeps no resources of its own; subclasses release theirs.
     */
    @Override
    public void deregister()
    {
    }

    @Override
    public IMessageSource getMessageSource()
    {
        return m_msgSrc;
    }

    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        return getCheckedProperty(m_driverProperties, key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        setCheckedProperty(m_driverProperties, key, value);
    }

    /**
     * Reads a property of a DSI object's property table.
     *
     * @throws ErrorException INVALID_PROPKEY if the property is not set.
     */
    static Variant getCheckedProperty(AttributeDataMap properties, int key) throws ErrorException
    {
        // A missing key is detected only by a null return, so the table must never hold null for a
        // key that was set. For an unset key 99 the error is INVALID_PROPKEY with "99" as its
        // message parameter.
        Variant value = properties.getProperty(key);
        if (null == value)
        {
            throw s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_PROPKEY.name(), String.valueOf(key), ExceptionType.DEFAULT);
        }
        return value;
    }

    /**
     * Sets a property of a DSI object's property table.
     *
     * @throws ErrorException INVALID_NULL_ARG if the value is null.
     */
    static void setCheckedProperty(AttributeDataMap properties, int key, Variant value) throws ErrorException
    {
        // This check keeps that rule: a null stored here would make later reads treat a set key as
        // unknown. The error's parameter is the key, for example "36", not the value.
        if (null == value)
        {
            throw s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_NULL_ARG.name(), String.valueOf(key), ExceptionType.DEFAULT);
        }
        properties.setProperty(key, value);
    }
}
