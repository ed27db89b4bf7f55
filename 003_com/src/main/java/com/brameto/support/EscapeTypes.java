/*
 * Lists the escape kinds that JDBCEscaper passes to its replacer, including PARAM for ? markers.
 * toString returns each constant's keyword text, which differs from the constant name for
 * LIMIT_OFFSET, LIKE_ESCAPE and OUTERJOIN.
 */
package com.brameto.support;

/**
 *  The escape types we support
 *
 */
public enum EscapeTypes
{
    UNKNOWN ("UNKNOWN"),
    PARAM ("PARAM"),
    DATE ("DATE"),
    ESCAPE ("ESCAPE"),
    LIMIT_OFFSET ("LIMIT"),
    TIME ("TIME"),
    TIMESTAMP ("TIMESTAMP"),
    INTERVAL ("INTERVAL"),
    LIKE_ESCAPE ("LIKEESCAPE"),
    GUID ("GUID"),
    OUTERJOIN ("OJ"),
    CALL("CALL"),
    RESULT ("RESULT"),
    FN ("FN");
    private final String name;

    private EscapeTypes(String inName)
    {
        name = inName;
    }

    public String toString()
    {
        return name;
    }
}
