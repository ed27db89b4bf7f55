/*
 * Maps the diagnostic states the SDK raises to their SQLSTATE strings and back. The reverse lookup
 * is how a custom SQLSTATE given to ErrorException gets a matching state.
 */
package com.brameto.support.exceptions;

/**
 * Diagnostic state of an {@link ErrorException}: the SQLSTATE it is reported with.
 */
public enum DiagState
{
    /** General error. */
    DIAG_GENERAL_ERROR("HY000"),

    /** Invalid attribute or option identifier. */
    DIAG_INVALID_ATTR_OPT_IDENT("HY092"),

    /** Invalid attribute value. */
    DIAG_INVALID_ATTR_VAL("HY024"),

    /** Invalid authorization specification. */
    DIAG_INVALID_AUTH_SPEC("28000"),

    /** Invalid use of a default parameter. */
    DIAG_INVALID_DFLT_PARAM("07S01"),

    /** Operation canceled. */
    DIAG_OPER_CANCELED("HY008"),

    /** Optional feature not implemented. */
    DIAG_OPTL_FEAT_NOT_IMPLD("HYC00"),

    /** Syntax error or access violation. */
    DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION("42000");

    private final String m_sqlState;

    DiagState(String sqlState)
    {
        m_sqlState = sqlState;
    }

    /**
     * @return the SQLSTATE of this state.
     */
    public String getSqlState()
    {
        return m_sqlState;
    }

    /**
     * Finds the state of a SQLSTATE.
     *
     * @param sqlState the SQLSTATE.
     * @return the matching state; DIAG_GENERAL_ERROR when none matches.
     */
    public static DiagState getDiagStateFromString(String sqlState)
    {
        if (null != sqlState)
        {
            for (DiagState state : values())
            {
                // The input is trimmed and compared without regard to case, so " hy092 " finds
                // DIAG_INVALID_ATTR_OPT_IDENT. The scan runs in order through the eight states.
                if (state.m_sqlState.equalsIgnoreCase(sqlState.trim()))
                {
                    return state;
                }
            }
        }
        // A null or unlisted code, such as "01S02", falls back to the general error instead of
        // failing.
        return DIAG_GENERAL_ERROR;
    }
}
