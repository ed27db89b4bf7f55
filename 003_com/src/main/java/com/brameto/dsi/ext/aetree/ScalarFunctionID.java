/*
 * Lists the scalar functions an AEScalarFn or AECastFn node can name, and maps native integer ids
 * back to constants. A function's native id is its position in this list, so the order of the
 * constants is part of the mapping: inserting or moving a constant shifts the id of every constant
 * after it. The value -1 stands for INVALID.
 */
package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * Identifies the scalar function of an AEScalarFn (or AECastFn) node: the JDBC/ODBC escape
 * functions plus CAST. The native id of a function is its ordinal; -1 is INVALID.
 */
public enum ScalarFunctionID
{
    // String functions.
    ASCII,
    BIT_LENGTH,
    CHAR,
    CHAR_LENGTH,
    CHARACTER_LENGTH,
    CONCAT,
    DIFFERENCE,
    INSERT,
    LCASE,
    LEFT,
    LENGTH,
    LOCATE,
    LOCATE_2,
    LTRIM,
    OCTET_LENGTH,
    POSITION,
    REPEAT,
    REPLACE,
    RIGHT,
    RTRIM,
    SOUNDEX,
    SPACE,
    SUBSTRING,
    UCASE,

    // Numeric functions.
    ABS,
    ACOS,
    ASIN,
    ATAN,
    ATAN2,
    CEILING,
    COS,
    COT,
    DEGREES,
    EXP,
    FLOOR,
    LOG,
    LOG10,
    MOD,
    PI,
    POWER,
    RADIANS,
    RAND,
    ROUND,
    SIGN,
    SIN,
    SQRT,
    TAN,
    TRUNCATE,

    // Time and date functions.
    CURDATE,
    CURRENT_DATE,
    CURRENT_TIME,
    CURRENT_TIMESTAMP,
    CURTIME,
    DAYNAME,
    DAYOFMONTH,
    DAYOFWEEK,
    DAYOFYEAR,
    EXTRACT,
    HOUR,
    MINUTE,
    MONTH,
    MONTHNAME,
    NOW,
    QUARTER,
    SECOND,
    TIMESTAMPADD,
    TIMESTAMPDIFF,
    WEEK,
    YEAR,

    // System functions.
    DATABASE,
    IFNULL,
    USER,

    // Conversion functions.
    CONVERT,
    CAST,

    INVALID;

    /**
     * values() returns a new array on every call, so the table is built once and indexed directly
     * by getID.
     */
    private static final ScalarFunctionID[] s_mappingTable = values();

    /**
     * Maps a native function id to its constant.
     *
     * @param identifier The native id: an ordinal, or -1 for INVALID.
     * @return The matching constant.
     * @throws InvalidParameterException If the id is out of range.
     */
    public static final ScalarFunctionID getID(int identifier)
    {
        // -1 is checked first because it is the only negative id allowed; INVALID's own ordinal is
        // also accepted below and returns INVALID as well.
        if (-1 == identifier)
        {
            return INVALID;
        }
        // Valid ids run from 0 to length - 1; for example 0 gives ASCII, and any id past the last
        // constant, or below -1, throws.
        if (0 <= identifier && s_mappingTable.length > identifier)
        {
            return s_mappingTable[identifier];
        }
        else
        {
            throw new InvalidParameterException();
        }
    }
}
