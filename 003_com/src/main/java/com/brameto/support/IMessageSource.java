package com.brameto.support;

import java.util.Locale;

/**
 * Source of localized messages.
 * <p>
 * Messages are grouped by component: each component id has one message bundle, registered with
 * {@link #registerMessages(String, int, String)}. A loaded message is formatted with its
 * parameters and, by default, prefixed with the vendor and component names:
 * "[vendor][component] text".
 */
public interface IMessageSource
{
    /**
     * Loads the message of a key, formatted with the given parameters, with the vendor and
     * component prefix.
     *
     * @param locale the locale of the message; null for the default locale.
     * @param componentId the id of the component that registered the message bundle.
     * @param key the message key.
     * @param params the message parameters ({0}, {1}, ... in the message text).
     * @return the formatted message; the key itself (with its parameters) when it is not found.
     */
    String loadMessage(Locale locale, int componentId, String key, Object... params);

    /**
     * Loads the message of a key, formatted with the given parameters.
     *
     * @param locale the locale of the message; null for the default locale.
     * @param componentId the id of the component that registered the message bundle.
     * @param key the message key.
     * @param isConcatVendor true to prefix the message with "[vendor]".
     * @param isConcatComponent true to prefix the message with "[component]".
     * @param params the message parameters; may be null. (An array rather than varargs,
     *            which keeps calls of the varargs overload unambiguous.)
     * @return the formatted message.
     */
    String loadMessage(
        Locale locale,
        int componentId,
        String key,
        boolean isConcatVendor,
        boolean isConcatComponent,
        Object[] params);

    /**
     * Registers the message bundle of a component.
     *
     * @param bundleName the base name of the bundle ("com.example.messages" for
     *            com/example/messages.properties).
     * @param componentId the id of the component.
     * @param componentName the name of the component, used in message prefixes.
     */
    void registerMessages(String bundleName, int componentId, String componentName);

    /**
     * Sets the vendor name used in message prefixes.
     *
     * @param vendorName the vendor name.
     */
    void setVendorName(String vendorName);

    /**
     * @return the vendor name used in message prefixes.
     */
    String getVendorName();
}
