/*
 * Sub-codes of a ParsingException that tell which kind of SQL text the parser rejected. Each
 * constant carries an explicit numeric identifier.
 */
package com.brameto.dsi.exceptions;

/**
 * Sub-code of a ParsingException: which kind of SQL text the parser rejected.
 */
public enum ParsingErrorID
{
    /** The kind of parsing error is not known. */
    UNKNOWN(0),

    /** The statement is not valid SQL. */
    SYNTAX_ERROR(1),

    /** The statement is valid SQL that the engine does not support. */
    UNSUPPORTED_SYNTAX(2),

    /** The statement names an object (table, column, ...) that does not exist. */
    OBJECT_NOT_FOUND(3),

    /** The statement is not allowed for the current user or connection. */
    ACCESS_VIOLATION(4);

    /** The numeric identifier reported for this sub-code. */
    private final int m_identifier;

    /**
     * The identifier is stored rather than taken from ordinal(), so reordering or inserting
     * constants does not change the numbers reported for existing ones.
     */
    private ParsingErrorID(int identifier)
    {
        m_identifier = identifier;
    }

    /**
     * @return The numeric identifier of this sub-code.
     */
    public int getIdentifier()
    {
        return m_identifier;
    }
}
