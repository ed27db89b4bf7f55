package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * An enum used to hold the Literal Values that MAY be included in the query
 */
public enum LiteralType
{
    APPROXIMATE_NUMERIC,
    BINARY,
    CHARACTER_STRING,
    DATA_TYPE,
    DATE,
    DECIMAL,
    GUID,
    TIME,
    TIMESTAMP,
    UNSIGNED_INTEGER,
    INTERVAL_YEAR,
    INTERVAL_YEAR_MONTH,
    INTERVAL_MONTH,
    INTERVAL_DAY,
    INTERVAL_DAY_HOUR,
    INTERVAL_DAY_MINUTE,
    INTERVAL_DAY_SECOND,
    INTERVAL_HOUR,
    INTERVAL_HOUR_MINUTE,
    INTERVAL_HOUR_SECOND,
    INTERVAL_MINUTE,
    INTERVAL_MINUTE_SECOND,
    INTERVAL_SECOND,
    NULL,

    /**
     * Keep INVALID last; a new literal kind must be inserted where its native id puts it, or every
     * later mapping shifts.
     */
    INVALID;
    
    /**
     * The mapping of identifiers to LiteralTypes.  This is only really valid
     * as long as values() does not change the order of the underlying enum
     * values.
     */
    private static final LiteralType[] s_mappingTable = values();
    
    /**
     * Convert between an identifier from the native AE Tree API and the 
     * enumerated types that correspond to each identifier.
     * 
     * @param identifier    The AE Tree Id type for which the LiteralType is
     *                      to be retrieved.
     */
    public static final LiteralType getType(int identifier)
    {
        // -1 maps to INVALID. Other ids are ordinals: 0 is APPROXIMATE_NUMERIC and 23 is NULL,
        // which is a real literal kind and not the same as INVALID.
        if (-1 == identifier)
        {
            return INVALID;
        }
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
