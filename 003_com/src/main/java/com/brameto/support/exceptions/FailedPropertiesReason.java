/*
 * Pairs each reason a client info property failed with the matching java.sql.ClientInfoStatus, so
 * JDBCExceptionConverter can turn a map of reasons into the status map an SQLClientInfoException
 * needs.
 */
package com.brameto.support.exceptions;

import java.sql.ClientInfoStatus;

/**
 * Why a client info property could not be set; reported per property in a
 * java.sql.SQLClientInfoException.
 */
public enum FailedPropertiesReason
{
    /** The reason is not known. */
    REASON_UNKNOWN(ClientInfoStatus.REASON_UNKNOWN),

    /** The property is not a client info property of the connection. */
    REASON_UNKNOWN_PROPERTY(ClientInfoStatus.REASON_UNKNOWN_PROPERTY),

    /** The value is not valid for the property. */
    REASON_VALUE_INVALID(ClientInfoStatus.REASON_VALUE_INVALID),

    /** The value is too long for the property. */
    REASON_VALUE_TRUNCATED(ClientInfoStatus.REASON_VALUE_TRUNCATED);

    /**
     * Fixed per constant when the enum loads; getClientInfoStatus returns it unchanged.
     */
    private final ClientInfoStatus m_status;

    FailedPropertiesReason(ClientInfoStatus status)
    {
        m_status = status;
    }

    /**
     * @return the JDBC status of this reason.
     */
    public ClientInfoStatus getClientInfoStatus()
    {
        return m_status;
    }
}
