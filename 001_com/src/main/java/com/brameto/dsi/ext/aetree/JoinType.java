package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

public enum JoinType 
{
    INNER,
    LEFT_OUTER,
    RIGHT_OUTER,
    FULL_OUTER,
    
    /**
     * INVALID must remain last so the join ordinals keep matching the native ids.
     */
    INVALID;

    /**
     * The mapping of identifiers to JoinTypes.  This is only really valid
     * as long as values() does not change the order of the underlying enum
     * values.
     */
    private static final JoinType[] s_mappingTable = values();
    
    /**
     * Convert between an identifier from the native AE Tree API and the 
     * enumerated types that correspond to each identifier.
     * 
     * @param identifier    The AE Tree Id type for which the JoinType is to be
     *                      retrieved.
     */
    public static final JoinType getType(int identifier)
    {
        // -1 maps to INVALID. Ordinals map in order, so 0 is INNER and 3 is FULL_OUTER, and other
        // out-of-range values throw.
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
