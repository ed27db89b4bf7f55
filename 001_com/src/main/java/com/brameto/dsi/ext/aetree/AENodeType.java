package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * Enumeration of different AENode types.  This allows switching on the node
 * type in place of casting and instanceof checks.
 */
public enum AENodeType
{
    BX_AND,                     // AEAnd
    BX_BETWEENPREDICATE,        // AEBetweenPredicate
    BX_BOOLEANTRUE,             // AEBooleanTrue
    BX_COMPARISON,              // AEComparison
    BX_EXISTSPREDICATE,         // AEExistsPredicate
    BX_INPREDICATE,             // AEINPredicate
    BX_LIKEPREDICATE,           // AELikePredicate
    BX_NOT,                     // AENot
    BX_NULLPREDICATE,           // AENullPredicate
    BX_OR,                      // AEOr
    BX_QUANTIFIEDCOMPARISON,    // AEQuantifiedComparison
    
    RX_AGGREGATE,               // AEAggregate
    RX_CROSSJOIN,               // AECrossjoin
    RX_DISTINCT,                // AEDistinct
    RX_DUMMYTABLE,              // AEDummyTable
    RX_EXCEPT,                  // AEExcept
    RX_INTERSECT,               // AEIntersect
    RX_JOIN,                    // AEJoin
    RX_NATIVEQUERY,             // AENativeQuery
    RX_PROCEDURE,               // AEProcedure
    RX_PROJECT,                 // AEProject
    RX_SELECT,                  // AESelect
    RX_SUBQUERY,                // AESubQuery
    RX_TABLE,                   // AETable
    RX_TABLECONSTRUCTOR,        // AETableConstructor
    RX_TOP,                     // AETop
    RX_UNION,                   // AEUnion
    RX_INSERTIONTABLE,          // AEInsertionTable
    
    VX_ADD,                     // AEAdd
    VX_AGGR_FN,                 // AEAggrFn
    VX_COLUMN,                  // AEColumn
    VX_COUNTSTAR,               // AECountStar
    VX_CUSTOM_AGGR_FN,          // AECustomAggrFn
    VX_CUSTOM_SCALAR_FN,        // AECustomScalarFn
    VX_DEFAULT,                 // AEDefault
    VX_DIVIDE,                  // AEDivide
    VX_INTERVAL_LITERAL,        // AEIntervalLiteral
    VX_LITERAL,                 // AELiteral
    VX_MULTIPLY,                // AEMultiply
    VX_NATIVEVALUE,             // AENativeValue
    VX_NEGATE,                  // AENegate
    VX_NULL,                    // AENull
    VX_PARAMETER,               // AEParameter
    VX_PROXY_COLUMN,            // AEProxyColumn
    VX_RENAME,                  // AERename
    VX_SCALARFN,                // AEScalarFn
    VX_SEARCHEDCASE,            // AESearchedCase
    VX_SEARCHEDWHENCLAUSE,      // AESearchedWhenClause
    VX_SIMPLECASE,              // AESimpleCase
    VX_SIMPLEWHENCLAUSE,        // AESimpleWhenClause
    VX_SUBQUERY,                // AEValueSubQuery
    VX_SUBTRACT,                // AESubtract
    
    VALUELIST,                  // AEValueList
    SORT,                       // AESort
    SETCLAUSE,                  // AESetClause
    SETCLAUSELIST,              // AESetClauselist
    TOPNSORT,                   // AETopNSort
    
    STMT_ALTERTABLE,            // AEAlterTableStatement
    STMT_CREATEINDEX,           // AECreateIndexStatement
    STMT_CREATETABLE,           // AECreateTableStatement
    STMT_CREATETABLEASSELECT,   // AECreateTableAsSelectStatement
    STMT_CREATEVIEW,            // AECreateViewStatement
    STMT_DROPINDEX,             // AEDropIndexStatement
    STMT_DROPTABLE,             // AEDropTableStatement
    STMT_DROPVIEW,              // AEDropViewStatement
    STMT_GRANT,                 // AEGrantStatement
    STMT_INSERT,                // AEInsertFromSubQueryStatement
    STMT_INSERTDEFAULTS,        // AEInsertDefaultValuesStatement
    STMT_MERGE,                 // AEMergeStatement
    STMT_MODIFIED_ROWS,         // AEModifiedRowsExpr
    STMT_PROCEDURECALL,         // AEProcedureCallStatement
    STMT_QUERY,                 // AEQueryStatement
    STMT_REVOKE,                // AERevokeStatement
    STMT_SEARCHEDDELETE,        // AESearchedDeleteStatement
    STMT_SEARCHEDUPDATE,        // AESearchedUpdateStatement
    STMT_SETCATALOG,            // AESetCatalogStatement
    STMT_SETSCHEMA,             // AESetSchemaStatement
    
    /**
     * INVALID must stay last so the ordinals of the real node types keep matching the native ids.
     */
    INVALID;
    
    /**
     * The mapping of identifiers to AENodeTypes.  This is only really valid
     * as long as values() does not change the order of the underlying enum
     * values.
     */
    private static final AENodeType[] s_mappingTable = values();
    
    /**
     * Convert between an identifier from the native AE Tree API and the 
     * enumerated types that correspond to each identifier.
     * 
     * @param identifier    The AE Tree Id type for which the AENodeType is to
     *                      be retrieved.
     */
    public static final AENodeType getType(int identifier)
    {
        // -1 is the native "no type" value and maps to INVALID rather than to an index; any other
        // negative value falls through to the exception.
        if (-1 == identifier)
        {
            return INVALID;
        }
        // An identifier is the ordinal of the constant, so inserting, removing or reordering
        // constants above changes what every native id means. For example 0 gives BX_AND and 11
        // gives RX_AGGREGATE.
        if (0 <= identifier && s_mappingTable.length > identifier)
        {
            return s_mappingTable[identifier];
        }
        else
        {
            // Ids at or past values().length, including the ordinal of INVALID plus one, are
            // rejected rather than clamped.
            throw new InvalidParameterException();
        }
    }
}
