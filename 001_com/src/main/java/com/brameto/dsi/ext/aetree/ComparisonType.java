package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * Enum for Relational Comparison Types.  This includes the operators 
 * needed for comparison leaf operations (=, <>, <, <=, >, >=).
 */
public enum ComparisonType
{
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    
    INVALID;
    
    /**
     * The mapping of identifiers to ComparisonTypes.  This is only really valid
     * as long as values() does not change the order of the underlying enum
     * values.
     */
    private static final ComparisonType[] s_mappingTable = values();
    
    /**
     * For a given Comparison type, convert to an operator for injection into
     * the statement.
     */
    @Override
    public String toString()
    {
        // The operators are padded with spaces so they can be concatenated straight between
        // operands.
        switch (this)
        {
            case GREATER_THAN:              return " > ";
            case GREATER_THAN_OR_EQUAL:     return " >= ";
            case LESS_THAN:                 return " < ";
            case LESS_THAN_OR_EQUAL:        return " <= ";
            case EQUAL:                     return " = ";
            case NOT_EQUAL:                 return " <> ";
            default: 
                // INVALID yields this marker text instead of throwing, so it can end up inside
                // generated text.
                return " [ERROR: Unknown comparison type] ";
        }
    }
    
    /**
     * Convert between an identifier from the native AE Tree API and the 
     * enumerated types that correspond to each identifier.
     * 
     * @param identifier    The AE Tree Id type for which the ComparisonType is
     *                      to be retrieved.
     */
    public static final ComparisonType getType(int identifier)
    {
        // -1 maps to INVALID; ids past LESS_THAN_OR_EQUAL other than INVALID's own ordinal throw.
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
    
    /**
     * A static helper method that will reverse a ComparisonType enumeration
     * for use as an intermediate step in the generation of LV or RV expressions
     * for a binary Boolean expression.
     * 
     * @param type  The original ComparisonType operation.
     * @return      The reverse operation, or the same operation if the 
     *              operation does not need to be reversed.
     *              
     */
    public static final ComparisonType reverse(ComparisonType type)
    {
        // Swaps the direction so that a op b still holds when the operands are swapped, for
        // example a > b becomes b < a. EQUAL and NOT_EQUAL are symmetric and come back unchanged,
        // and so does INVALID.
        switch (type)
        {
            case GREATER_THAN:              return LESS_THAN;
            case GREATER_THAN_OR_EQUAL:     return LESS_THAN_OR_EQUAL;
            case LESS_THAN:                 return GREATER_THAN;
            case LESS_THAN_OR_EQUAL:        return GREATER_THAN_OR_EQUAL;
            default:                        return type;
        }
    }
}
