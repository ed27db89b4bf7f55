/*
 * Holds one immutable warning. Every public constructor passes through the private one, which
 * fills unknown parts with defaults: native code 0 and row and column -1. A warning built from a
 * WarningCode takes its SQLSTATE from that code. One built from a plain SQLSTATE string has no
 * WarningCode at all.
 */
package com.brameto.support;

/**
 * One warning: SQLSTATE, message, native error code and, where known, the row and column it
 * applies to (-1 when not known).
 */
public class Warning
{
    private final String m_sqlState;

    private final WarningCode m_warningCode;

    private final String m_message;

    private final int m_nativeErrorCode;

    private final long m_rowNumber;

    private final int m_columnNumber;

    /**
     * Creates a warning with a custom SQLSTATE.
     *
     * @param sqlState the SQLSTATE (e.g. "01000").
     * @param message the warning message.
     */
    public Warning(String sqlState, String message)
    {
        // The WarningCode stays null here, so getWarningCode returns null for such warnings and
        // callers must check before using it.
        this(null, sqlState, message, 0, -1, -1);
    }

    /**
     * Creates a warning of a given kind.
     *
     * @param warningCode the kind of warning.
     * @param message the warning message.
     */
    public Warning(WarningCode warningCode, String message)
    {
        // The code must not be null, since its SQLSTATE is read here. GENERAL_WARNING gives a
        // warning whose getSqlState is "01000".
        this(warningCode, warningCode.getSqlState(), message, 0, -1, -1);
    }

    /**
     * Creates a warning of a given kind, with its native error code and position.
     *
     * @param warningCode the kind of warning.
     * @param message the warning message.
     * @param nativeErrorCode the native error code.
     * @param rowNumber the row the warning applies to, -1 if none.
     * @param columnNumber the column the warning applies to, -1 if none.
     */
    public Warning(
        WarningCode warningCode,
        String message,
        int nativeErrorCode,
        long rowNumber,
        int columnNumber)
    {
        // Like the two-argument form, this reads the SQLSTATE from the code, so a null code fails
        // here.
        this(
            warningCode,
            warningCode.getSqlState(),
            message,
            nativeErrorCode,
            rowNumber,
            columnNumber);
    }

    private Warning(
        WarningCode warningCode,
        String sqlState,
        String message,
        int nativeErrorCode,
        long rowNumber,
        int columnNumber)
    {
        m_warningCode = warningCode;
        m_sqlState = sqlState;
        m_message = message;
        m_nativeErrorCode = nativeErrorCode;
        // The row is a long and the column an int, matching the getters. -1 in either means the
        // warning is not tied to that position.
        m_rowNumber = rowNumber;
        m_columnNumber = columnNumber;
    }

    /**
     * @return the kind of warning; null for a warning created with a custom SQLSTATE.
     */
    public WarningCode getWarningCode()
    {
        return m_warningCode;
    }

    /**
     * @return the SQLSTATE of the warning.
     */
    public String getSqlState()
    {
        return m_sqlState;
    }

    /**
     * @return the warning message.
     */
    public String getMessage()
    {
        return m_message;
    }

    /**
     * @return the native error code (0 if none).
     */
    public int getNativeErrorCode()
    {
        return m_nativeErrorCode;
    }

    /**
     * @return the row the warning applies to, -1 if none.
     */
    public long getRowNumber()
    {
        return m_rowNumber;
    }

    /**
     * @return the column the warning applies to, -1 if none.
     */
    public int getColumnNumber()
    {
        return m_columnNumber;
    }

    @Override
    public String toString()
    {
        // The native code and position are left out, so a general warning with the text "x" prints
        // as "01000: x".
        return m_sqlState + ": " + m_message;
    }
}
