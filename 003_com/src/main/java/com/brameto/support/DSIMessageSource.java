/*
 * Builds localized messages from resource bundles registered per component id. loadMessage writes
 * an optional "[vendor][component] " prefix, then looks up the key's pattern in the component's
 * bundle, or failing that in any other registered bundle, and formats it with MessageFormat. A key
 * found in no bundle yields the key and its parameters instead. Registrations are kept in
 * concurrent maps and the vendor name in a volatile field, so both may be changed while messages
 * are being loaded.
 */
package com.brameto.support;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Message source backed by java .properties resource bundles.
 * <p>
 * The SDK's own bundles are registered at construction: component {@link #JDBC_COMPONENT_ID}
 * (JDBC layer messages, keys of com.brameto.exceptions.JDBCMessageKey) and
 * {@link #DSI_COMPONENT_ID} (DSI layer messages, keys of com.brameto.dsi.utilities.DSIMessageKey).
 * A driver registers its own bundle with {@link #registerMessages(String, int, String)}.
 * Message texts use java.text.MessageFormat patterns ({0}, {1}, ...).
 */
public class DSIMessageSource implements IMessageSource
{
    /** Component id of the JDBC layer messages. */
    public static final int JDBC_COMPONENT_ID = 1;

    /** Component id of the DSI layer messages. */
    public static final int DSI_COMPONENT_ID = 2;

    /** Bundle of the JDBC layer messages. */
    public static final String JDBC_BUNDLE = "com.brameto.exceptions.messages";

    /** Bundle of the DSI layer messages. */
    public static final String DSI_BUNDLE = "com.brameto.dsi.utilities.messages";

    /** Vendor name used until setVendorName is called. */
    private static final String DEFAULT_VENDOR = "brameto";

    /** Registered bundle names, by component id. */
    private final Map<Integer, String> m_bundleNames = new ConcurrentHashMap<Integer, String>();

    /** Registered component names, by component id. */
    private final Map<Integer, String> m_componentNames = new ConcurrentHashMap<Integer, String>();

    /** The vendor name. */
    private volatile String m_vendorName = DEFAULT_VENDOR;

    /**
     * Creates a message source holding the SDK's JDBC and DSI bundles.
     */
    public DSIMessageSource()
    {
        // Registered here so the SDK's own keys resolve without any setup; a later registration
        // under id 1 or 2 replaces these bundles.
        registerMessages(JDBC_BUNDLE, JDBC_COMPONENT_ID, "JDBC");
        registerMessages(DSI_BUNDLE, DSI_COMPONENT_ID, "DSI");
    }

    @Override
    public String loadMessage(Locale locale, int componentId, String key, Object... params)
    {
        // The varargs form always adds both prefixes; e.g. with the default vendor and component 2
        // the text starts "[brameto][DSI] ".
        return loadMessage(locale, componentId, key, true, true, params);
    }

    @Override
    public String loadMessage(
        Locale locale,
        int componentId,
        String key,
        boolean isConcatVendor,
        boolean isConcatComponent,
        Object[] params)
    {
        StringBuilder message = new StringBuilder();
        if (isConcatVendor)
        {
            message.append('[').append(m_vendorName).append(']');
        }
        if (isConcatComponent)
        {
            String component = m_componentNames.get(componentId);
            // A component id with no registered name still gets a prefix that shows the number,
            // e.g. "[7]".
            message.append('[').append(null == component ? String.valueOf(componentId) : component)
                .append(']');
        }
        // The separating space is added only when a prefix was written, so a message without
        // prefixes starts directly with its text.
        if (0 < message.length())
        {
            message.append(' ');
        }

        // A null locale falls back to the JVM default, both for the bundle lookup and for the
        // MessageFormat below.
        String pattern = findPattern(null == locale ? Locale.getDefault() : locale, componentId, key);
        if (null == pattern)
        {
            // Unknown key: the key is the text, followed by its parameters.
            message.append(key);
            // Parameters are appended as "key: p1 p2" so their values still reach the reader, e.g.
            // key ERR with 3 and x gives "ERR: 3 x"; a null key also lands here and prints as
            // null.
            if ((null != params) && (0 < params.length))
            {
                message.append(':');
                for (Object param : params)
                {
                    message.append(' ').append(param);
                }
            }
            return message.toString();
        }

        MessageFormat format =
            new MessageFormat(pattern, null == locale ? Locale.getDefault() : locale);
        // Placeholders without a parameter are left empty rather than printed as "{n}".
        int count = format.getFormatsByArgumentIndex().length;
        // getFormatsByArgumentIndex has one slot for each index up to the highest placeholder, and
        // missing parameters become empty strings; e.g. "{0} in {2}" with the single parameter a
        // formats as "a in ", which trim reduces to "a in". Parameters beyond the placeholders are
        // passed but unused.
        Object[] args = new Object[Math.max(count, null == params ? 0 : params.length)];
        for (int i = 0; i < args.length; i++)
        {
            args[i] = ((null != params) && (i < params.length)) ? params[i] : "";
        }
        message.append(format.format(args).trim());
        return message.toString();
    }

    @Override
    public void registerMessages(String bundleName, int componentId, String componentName)
    {
        // A second registration for the same id replaces the bundle; a null component name keeps
        // any earlier name, so prefixes still show the old one.
        m_bundleNames.put(componentId, bundleName);
        if (null != componentName)
        {
            m_componentNames.put(componentId, componentName);
        }
    }

    @Override
    public void setVendorName(String vendorName)
    {
        // A null vendor name is ignored, so the vendor prefix is never null.
        if (null != vendorName)
        {
            m_vendorName = vendorName;
        }
    }

    @Override
    public String getVendorName()
    {
        return m_vendorName;
    }

    /**
     * Finds the message pattern of a key: first in the bundle of the component, then in the other
     * registered bundles.
     *
     * @return the pattern, or null when no registered bundle has the key.
     */
    private String findPattern(Locale locale, int componentId, String key)
    {
        if (null == key)
        {
            return null;
        }

        // The component's own bundle wins; an unregistered id gives a null bundle name, which
        // lookup turns into null.
        String pattern = lookup(m_bundleNames.get(componentId), locale, key);
        if (null != pattern)
        {
            return pattern;
        }
        // Fallback over all other bundles; ConcurrentHashMap iteration order is unspecified, so
        // when two of these bundles share a key, which text is used is not defined.
        for (Map.Entry<Integer, String> entry : m_bundleNames.entrySet())
        {
            if (componentId != entry.getKey())
            {
                pattern = lookup(entry.getValue(), locale, key);
                if (null != pattern)
                {
                    return pattern;
                }
            }
        }
        return null;
    }

    private String lookup(String bundleName, Locale locale, String key)
    {
        if (null == bundleName)
        {
            return null;
        }
        try
        {
            // Loaded through this class's class loader, so the bundle files must be visible to it;
            // ResourceBundle caches loaded bundles, so repeated lookups do not reread the files.
            ResourceBundle bundle = ResourceBundle.getBundle(
                bundleName,
                locale,
                DSIMessageSource.class.getClassLoader());
            // containsKey also searches parent bundles, so a key missing from the locale's file
            // falls back to the base file.
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        }
        catch (MissingResourceException e)
        {
            // A bundle that cannot be found counts as lacking the key, so the next bundle or the
            // key-as-text path is used.
            return null;
        }
    }
}
