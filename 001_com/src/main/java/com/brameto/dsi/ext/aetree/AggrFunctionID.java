/*
 * Maps native aggregate-function identifiers to enum constants by position.
 */
package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

public enum AggrFunctionID
{
    AVG,
    COUNT,
    COUNT_STAR,
    MAX,
    MIN,
    STDDEV,
    STDDEV_POP,
    SUM,
    VAR,
    VAR_POP,
    
    INVALID;
    
    /**
     * Indexed by native identifier, so constant order must match the native numbering.
     */
    private static final AggrFunctionID[] s_mappingTable = values();
    
    public static final AggrFunctionID getID(int identifier)
    {
        // -1 gives INVALID; values outside 0..length-1 throw, so 10 yields INVALID by position and
        // 11 throws.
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
