package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * The declaration order defines the integer codes used by AENodeFactory's table and by getType, so
 * constants must stay aligned with the native numbering. INVALID must remain last.
 */
public enum AENodeType { 
    BX_AND, 
    BX_BETWEENPREDICATE,
    BX_BOOLEANTRUE, 
    BX_COMPARISON, 
    BX_EXISTSPREDICATE,
    BX_INPREDICATE,
    BX_LIKEPREDICATE,
    BX_NOT, 
    BX_NULLPREDICATE,
    BX_OR, 
    BX_QUANTIFIEDCOMPARISON,
    RX_AGGREGATE, 
    RX_CROSSJOIN, 
    RX_DISTINCT,
    RX_DUMMYTABLE,
    RX_EXCEPT,
    RX_INTERSECT,
    RX_JOIN, 
    RX_NATIVEQUERY, 
    RX_PIVOT, 
    RX_PROCEDURE,
    RX_PROJECT, 
    RX_SELECT, 
    RX_SUBQUERY, 
    RX_TABLE,
    RX_TABLECONSTRUCTOR,
    RX_TOP,
    RX_UNION,
    RX_UNPIVOT,
    RX_INSERTIONTABLE,
    VX_ADD,
    VX_AGGR_FN, 
    VX_BOOLEAN, 
    VX_CASTFN,
    VX_COLUMN, 
    VX_COUNTSTAR,
    VX_CUSTOM_AGGR_FN,
    VX_CUSTOM_SCALAR_FN,
    VX_DEFAULT,
    VX_DIVIDE, 
    VX_INTERVAL_LITERAL,
    VX_LITERAL,
    VX_MULTIPLY, 
    VX_NATIVEVALUE,
    VX_NEGATE, 
    VX_NULL, 
    VX_PARAMETER,
    VX_PROXY_COLUMN, 
    VX_RELATIONSHIP_COLUMN,
    VX_RENAME, 
    VX_SCALARFN, 
    VX_SEARCHEDCASE,
    VX_SEARCHEDWHENCLAUSE,
    VX_SIMPLECASE,
    VX_SIMPLEWHENCLAUSE,
    VX_SUBQUERY, 
    VX_SUBTRACT, 
    VALUELIST,
    PIVOTCOLUMN,
    PIVOTCOLUMNLIST,
    SORT,
    SETCLAUSE,
    SETCLAUSELIST,
    TOPNSORT,
    UNPIVOTGROUPDEFINITION,
    UNPIVOTGROUPDEFINITIONLIST,
    STMT_ALTERTABLE, 
    STMT_CREATEINDEX,
    STMT_CREATETABLE,
    STMT_CREATETABLEASSELECT,
    STMT_CREATEVIEW,
    STMT_DROPINDEX,
    STMT_DROPTABLE,
    STMT_DROPVIEW,
    STMT_GRANT,
    STMT_INSERT, 
    STMT_INSERTDEFAULTS,
    STMT_MERGE,
    STMT_MODIFIED_ROWS,
    STMT_PROCEDURECALL,
    STMT_QUERY, 
    STMT_REVOKE,
    STMT_SEARCHEDDELETE, 
    STMT_SEARCHEDUPDATE, 
    STMT_SEARCHEDUPSERT,
    STMT_SETCATALOG,
    STMT_SETSCHEMA,
    /**
     * INVALID is the last constant. AENodeFactory relies on this by sizing its table to exclude
     * it.
     */
    INVALID;

    // The values in the enum list.
    private static final AENodeType[] s_mappingTable = AENodeType.values();

    /**
     * Translates integers to AENodeType enum value.
     * 
     * @return              the AENodeType represented by the input ordinal.
     * @param ordinal       the ordinal of the desired AENodeType.  If ordinal is
     *                      -1 then AENodeType.INVALID is returned, otherwise 
     *                      ordinal must be within the range of 0 <= ordinal < NUM.
     * @exception           InvalidParameterException if ordinal is not within range. 
     */
    public static final AENodeType getType(int ordinal)
    {
        // -1 is the one out-of-range value that maps to INVALID instead of throwing.
        if ( -1 == ordinal ) { 
            return INVALID;
        } else if ( 0 <= ordinal && s_mappingTable.length > ordinal ) {
            // INVALID's own ordinal is in range too, so passing it also returns INVALID.
            return s_mappingTable[ordinal];
        } else { 
            // Any other negative value, or a value at or past the number of constants, throws
            // InvalidParameterException.
            throw new InvalidParameterException();
        }
    }
};
