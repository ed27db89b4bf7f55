/*
 * Reports a failed client-info update as an ErrorException whose state is always the general error
 * HY000 and whose type is CLIENT_INFO. It also carries a map of reasons by property name. Both
 * constructors copy the given map, so later changes by the caller do not reach the exception.
 */
package com.brameto.support.exceptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Setting one or more client info properties failed; carries the reason for each property that
 * failed, for the java.sql.SQLClientInfoException it is reported as.
 */
public class ClientInfoException extends ErrorException
{
    private static final long serialVersionUID = -3194850264519081652L;

    /** The reason of each property that failed, by property name. */
    private final Map<String, FailedPropertiesReason> m_failedProperties;

    /**
     * Creates an exception with a keyed message.
     *
     * @param componentId the id of the component whose message bundle holds the key.
     * @param msgKey the message key.
     * @param msgParams the message parameters, may be null.
     * @param failedProperties the reason of each property that failed, may be null.
     */
    public ClientInfoException(
        int componentId,
        String msgKey,
        String[] msgParams,
        Map<String, FailedPropertiesReason> failedProperties)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams);
        m_failedProperties = copy(failedProperties);
        // The type is set after super because ErrorException starts every exception at DEFAULT.
        // Without this call the error would be reported as the default family.
        setExceptionType(ExceptionType.CLIENT_INFO);
    }

    /**
     * Creates an exception with a preformatted message.
     *
     * @param message the message.
     * @param nativeErrorCode the native error code.
     * @param failedProperties the reason of each property that failed, may be null.
     */
    public ClientInfoException(
        String message,
        int nativeErrorCode,
        Map<String, FailedPropertiesReason> failedProperties)
    {
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode);
        m_failedProperties = copy(failedProperties);
        setExceptionType(ExceptionType.CLIENT_INFO);
    }

    /**
     * @return the reason of each property that failed, by property name (read-only).
     */
    public Map<String, FailedPropertiesReason> getFailedProperties()
    {
        // The view wraps the private copy: callers can read it, but put or remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(m_failedProperties);
    }

    private static Map<String, FailedPropertiesReason> copy(
        Map<String, FailedPropertiesReason> failedProperties)
    {
        // A null map becomes an empty one, so getFailedProperties never returns null.
        return (null == failedProperties)
            ? new HashMap<String, FailedPropertiesReason>()
            : new HashMap<String, FailedPropertiesReason>(failedProperties);
    }
}
