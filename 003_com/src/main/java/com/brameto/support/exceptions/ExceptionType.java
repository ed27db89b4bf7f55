package com.brameto.support.exceptions;

/**
 * The family of java.sql.SQLException an error is reported as.
 */
public enum ExceptionType
{
    /** A plain SQLException. */
    DEFAULT,

    /** No particular family: reported as a plain SQLException. */
    NONE,

    /** The operation was canceled (a plain SQLException). */
    CANCELLED,

    /** Setting client info failed (SQLClientInfoException). */
    CLIENT_INFO,

    /** The communication link failed (SQLRecoverableException). */
    COMMLINK,

    /** Invalid data (SQLDataException). */
    DATA,

    /** Optional feature not supported (SQLFeatureNotSupportedException). */
    FEATURE_NOT_IMPLEMENTED,

    /** Retrying does not help (SQLNonTransientException). */
    NON_TRANSIENT,

    /** The connection is no longer usable (SQLNonTransientConnectionException). */
    NON_TRANSIENT_CONNECTION,

    /** A timeout expired (SQLTimeoutException). */
    TIMEOUT,

    /** Retrying may help (SQLTransientException). */
    TRANSIENT;
}
