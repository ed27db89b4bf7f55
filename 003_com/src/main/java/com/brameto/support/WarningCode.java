/*
 * Pairs each kind of warning with the fixed five-character SQLSTATE that Warning copies when it is
 * built from that kind.
 */
package com.brameto.support;

/**
 * Kinds of warnings, each with its SQLSTATE.
 */
public enum WarningCode
{
    /** General warning. */
    GENERAL_WARNING("01000"),

    /** Option value changed. */
    OPTION_VALUE_CHANGED("01S02"),

    /** String data, right truncated. */
    STRING_RIGHT_TRUNCATION("01004"),

    /** Fractional truncation. */
    FRACTIONAL_TRUNCATION("01S07");

    private final String m_sqlState;

    WarningCode(String sqlState)
    {
        m_sqlState = sqlState;
    }

    /**
     * @return the SQLSTATE of the warning.
     */
    public String getSqlState()
    {
        return m_sqlState;
    }
}
