package com.brameto.exceptions;

import com.brameto.support.IWarningListener;

/**
 * JDBC specific exception message assembly for translatable messages.
 */
public class JDBCMessageBuilder {
    /**
     * Returns a translated message formatted with the given arguments.
     * @param messageKey The key of the message to lookup.
     * @param warningListener listener supplying the message source and locale
     * @param isConcatVendor True if the translated message will be concatenated with a vendor message.
     * @param isConcatComponent True if the translated message will be concatenated with a component message.
     * @param arguments The arguments to insert into the formatted message.
     * @return The translated formatted message.
     */
    public static String getMessage(JDBCMessageKey messageKey,
                                    IWarningListener warningListener,
                                    boolean isConcatVendor,
                                    boolean isConcatComponent,
                                    Object ... arguments) {
        // The component id 1 and the lookup by enum name must match what ExceptionConverter uses,
        // so that both return the same text for a given key.
        return warningListener.getMessageSource().loadMessage(warningListener.getLocale(),
            1, messageKey.name(), isConcatVendor, isConcatComponent, arguments);
    }

    /**
     * Returns a translated message formatted with the given arguments.
     * @param messageKey The key of the message to lookup.
     * @param warningListener listener supplying the message source and locale
     * @param arguments The arguments to insert into the formatted message.
     * @return The translated formatted message.
     */
    public static String getMessage(JDBCMessageKey messageKey,
                                    IWarningListener warningListener,
                                    Object ... arguments) {
        // This overload leaves out the concatenation flags, and it is the same lookup call that
        // ExceptionConverter makes before it searches the text for an error code.
        return warningListener.getMessageSource().loadMessage(warningListener.getLocale(),
            1, messageKey.name(), arguments);
    }
}
