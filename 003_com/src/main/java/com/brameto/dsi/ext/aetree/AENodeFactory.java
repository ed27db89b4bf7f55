/*
 * Turns a long handle to a native AE tree object into the matching Java AENode subclass. A static
 * table indexed by AENodeType ordinal holds one creator per supported type. The one-argument
 * createNode asks the native side for the type code and passes it to the two-argument form, which
 * range-checks the code, picks the creator and runs it. Several creators first call static native
 * getters on the target class, such as comparison type, join type, function ID or correlation
 * flags, and hand the results to the constructor. The static initializer fills the table once and
 * nothing changes it afterwards, so no setup call is needed before createNode.
 */
package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * Factory class for creating AENode objects.
 */
final public class AENodeFactory
{
    /**
     * Interface for creating nodes.
     */
    private static interface INodeCreator 
    {
        /**
         * Builds the Java wrapper for the native object at objRef. Each implementation here always
         * constructs one fixed AENode subclass, so the table slot alone decides the resulting
         * class.
         */
        AENode create(long objRef);
    };

    //Creators indexed by the ordinal of the AENodeType they create
    private static final INodeCreator[] s_mappingTable;
    
    static {
        // Create the mapping table
        s_mappingTable = new INodeCreator[AENodeType.values().length - 1];
        
        // Initialize the creators
        
        s_mappingTable[AENodeType.BX_AND.ordinal()] = new INodeCreator(){
                // Plain creators like this one pass only the handle; the subclass constructor gets
                // no other value from the native side at creation time.
                public AENode create(long objRef) {
                    return new AEAnd(objRef);
                }
        };

        // A null slot marks a type with no Java wrapper. createNode throws
        // InvalidParameterException for it instead of returning null, so callers get an error, not
        // a null node.
        s_mappingTable[AENodeType.BX_BETWEENPREDICATE.ordinal()] = null;
        
        s_mappingTable[AENodeType.BX_BOOLEANTRUE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEBooleanTrue(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_COMPARISON.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // The native integer code is converted to a ComparisonType before construction, so
                // the node holds its comparison kind from the start.
                ComparisonType compType = ComparisonType.getType(AEComparison.getComparisonType(objRef));
                return new AEComparison(objRef, compType);
            }
        };
        
        s_mappingTable[AENodeType.BX_EXISTSPREDICATE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEExistsPredicate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_INPREDICATE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEInPredicate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_LIKEPREDICATE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AELikePredicate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_NOT.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AENot(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_NULLPREDICATE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AENullPredicate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_OR.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEOr(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_QUANTIFIEDCOMPARISON.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEQuantifiedComparison(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_AGGREGATE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEAggregate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_CROSSJOIN.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AECrossJoin(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_DISTINCT.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEDistinct(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_DUMMYTABLE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEDummyTable(objRef);
            }
        };
        
        // Set operations other than the ones with creators fall into the null case, and createNode
        // rejects them.
        s_mappingTable[AENodeType.RX_EXCEPT.ordinal()] = null;
        s_mappingTable[AENodeType.RX_INTERSECT.ordinal()] = null;
        
        s_mappingTable[AENodeType.RX_JOIN.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // The join kind is read natively and converted through JoinType.getType before
                // AEJoin is built, the same pattern as comparisons.
                return new AEJoin(objRef, JoinType.getType(AEJoin.getJoinType(objRef)));
            }
        };
        
        s_mappingTable[AENodeType.RX_NATIVEQUERY.ordinal()] = null;
        
        // Each statement indexes its slot by ordinal, so the order of these assignments does not
        // have to follow the enum. RX_UNPIVOT is declared after RX_UNION in the enum but is set
        // here.
        s_mappingTable[AENodeType.RX_PIVOT.ordinal()] = null;
        s_mappingTable[AENodeType.RX_UNPIVOT.ordinal()] = null;
        
        s_mappingTable[AENodeType.RX_PROCEDURE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // The argument list and the return-value flag are read through static AEProcedure
                // getters before construction and passed to the constructor.
                AEValueList valList = AEProcedure.getArguments(objRef);
                boolean hasRetVal = AEProcedure.hasReturnValue(objRef);
                return new AEProcedure(objRef, valList, hasRetVal);
            }
        };
        
        s_mappingTable[AENodeType.RX_PROJECT.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEProject(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_SELECT.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AESelect(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_SUBQUERY.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // Both flags are read once here and stored in the AESubQuery fields, so its
                // isCorrelated and isInFromClause accessors return them without further native
                // calls.
                boolean isCorrelated = AESubQuery.isCorrelated(objRef);
                boolean isInFromClause = AESubQuery.isInFromClause(objRef);
                return new AESubQuery(objRef, isCorrelated, isInFromClause);
            }
        };
        
        s_mappingTable[AENodeType.RX_TABLE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // The AETable constructor asserts that the DSIExtResultSet is non-null. A null
                // from getDSITable is therefore caught only when assertions are enabled.
                return new AETable(objRef, AETable.getDSITable(objRef));
            }
        };
        
        s_mappingTable[AENodeType.RX_TABLECONSTRUCTOR.ordinal()] = null;
        
        s_mappingTable[AENodeType.RX_TOP.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AETop(objRef, AETop.isPercent(objRef));
            }
        };
        
        s_mappingTable[AENodeType.RX_UNION.ordinal()] = null;
        
        s_mappingTable[AENodeType.RX_INSERTIONTABLE.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_ADD.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEAdd(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_AGGR_FN.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // The aggregate needs two values up front: the native function code, converted
                // through AggrFunctionID.getID, and whether DISTINCT applies.
                AggrFunctionID fnID = AggrFunctionID.getID(AEAggrFunction.getFunctionID(objRef));
                boolean isDistinctSet = AEAggrFunction.isDistinctSet(objRef);
                return new AEAggrFunction(objRef, fnID, isDistinctSet);
            }
        };
        
        s_mappingTable[AENodeType.VX_BOOLEAN.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_CASTFN.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // The cast node reads its ID through the same AEScalarFn.getScalarFnID native
                // getter as VX_SCALARFN and receives it as a ScalarFunctionID.
                ScalarFunctionID fnID = ScalarFunctionID.getID(AEScalarFn.getScalarFnID(objRef));
                return new AECastFn(objRef, fnID);
            }
        };

        s_mappingTable[AENodeType.VX_COLUMN.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // The column number is fetched natively once and stored in the node.
                return new AEColumn(objRef, AEColumn.getColumnNum(objRef));
            }
        };

        s_mappingTable[AENodeType.VX_COUNTSTAR.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AECountStarAggrFunction(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_CUSTOM_AGGR_FN.ordinal()] = null;
        s_mappingTable[AENodeType.VX_CUSTOM_SCALAR_FN.ordinal()] = null;
        s_mappingTable[AENodeType.VX_DEFAULT.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_DIVIDE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEDivide(objRef);
            }
        };

        s_mappingTable[AENodeType.VX_INTERVAL_LITERAL.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // Interval literals and plain literals both convert their native type code through
                // LiteralType.getType, each using its own class's getter.
                return new AEIntervalLiteral(objRef, LiteralType.getType(AEIntervalLiteral.getLiteralType(objRef)));
            }
        };

        s_mappingTable[AENodeType.VX_LITERAL.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AELiteral(objRef, LiteralType.getType(AELiteral.getLiteralType(objRef)));
            }
        };

        s_mappingTable[AENodeType.VX_MULTIPLY.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEMultiply(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_NATIVEVALUE.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_NEGATE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AENegate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_NULL.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AENull(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_PARAMETER.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEParameter(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_PROXY_COLUMN.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // AEProxyColumn stores the column number now. Its getRelationalExpr later calls
                // back into this factory to wrap the related subquery, and it does this on first
                // request only.
                return new AEProxyColumn(objRef, AEProxyColumn.getColumnNum(objRef));
            }
        };
        
        s_mappingTable[AENodeType.VX_RENAME.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AERename(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_RELATIONSHIP_COLUMN.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_SCALARFN.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // AEScalarFn's constructor asserts the ID is not ScalarFunctionID.INVALID, so an
                // unknown native code fails there when assertions are enabled.
                ScalarFunctionID fnID = ScalarFunctionID.getID(AEScalarFn.getScalarFnID(objRef));
                return new AEScalarFn(objRef, fnID);
            }
        };

        s_mappingTable[AENodeType.VX_SEARCHEDCASE.ordinal()] = null;
        s_mappingTable[AENodeType.VX_SEARCHEDWHENCLAUSE.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_SIMPLECASE.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AESimpleCase(objRef);
            }
        };
 
        s_mappingTable[AENodeType.VX_SIMPLEWHENCLAUSE.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_SUBQUERY.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                // Only the correlation flag is read here, unlike RX_SUBQUERY, which also reads the
                // from-clause flag.
                return new AEValueSubQuery(objRef, AEValueSubQuery.isCorrelated(objRef));
            }
        };
        
        s_mappingTable[AENodeType.VX_SUBTRACT.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AESubtract(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VALUELIST.ordinal()] = new INodeCreator(){
            public AENode create(long objRef) {
                return new AEValueList(objRef);
            }
        };
        
        // None of these helper and statement types get a creator. STMT_MODIFIED_ROWS and
        // STMT_SEARCHEDUPSERT are not assigned at all, so their slots keep the array's default
        // null and createNode rejects them the same way.
        s_mappingTable[AENodeType.PIVOTCOLUMN.ordinal()] = null;
        s_mappingTable[AENodeType.PIVOTCOLUMNLIST.ordinal()] = null;
        s_mappingTable[AENodeType.UNPIVOTGROUPDEFINITION.ordinal()] = null;
        s_mappingTable[AENodeType.UNPIVOTGROUPDEFINITIONLIST.ordinal()] = null;
        s_mappingTable[AENodeType.SORT.ordinal()] = null;
        s_mappingTable[AENodeType.SETCLAUSE.ordinal()] = null;
        s_mappingTable[AENodeType.SETCLAUSELIST.ordinal()] = null;
        s_mappingTable[AENodeType.TOPNSORT.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_ALTERTABLE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATEINDEX.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATETABLE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATETABLEASSELECT.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATEVIEW.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_DROPINDEX.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_DROPTABLE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_DROPVIEW.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_GRANT.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_INSERT.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_INSERTDEFAULTS.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_MERGE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_PROCEDURECALL.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_QUERY.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_REVOKE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SEARCHEDDELETE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SEARCHEDUPDATE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SETCATALOG.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SETSCHEMA.ordinal()] = null;
    }
    
    /**
     * Creates a derived object of a AENode based on the input handle.
     * 
     * @param objRef        reference to the underlying DSI AE object.
     */
    public static final AENode createNode(long objRef) {
        // Costs one extra native call to read the type code. Callers that already know the type
        // should use the two-argument form to skip that call.
        return createNode(objRef, AENode.getNodeType(objRef));
    }

    /**
     * Creates a derived object of a AENode based on the input parameters. Use
     * this function if the node type is already known.
     * 
     * @param objRef        reference to the underlying DSI AE object.
     * @param nodeType      AENode type.  Must be 0 <= nodeType < AENodeType.values().length - 1.
     */
    public static final AENode createNode(long objRef, int nodeType) {
        // The table has one slot fewer than AENodeType has values, so INVALID, the last constant,
        // has no slot and its ordinal fails this test. For example, nodeType -1 fails the first
        // check, 0 (BX_AND) passes both, and any code at or past the table length is rejected.
        // Unlike AENodeType.getType, this never maps -1 to INVALID.
        if ( 0 <= nodeType && s_mappingTable.length > nodeType ) 
        {
            // Look up the creator
            INodeCreator nodeCreator = s_mappingTable[nodeType];
            
            // A null creator falls through to the exception below, the same outcome as an
            // out-of-range code.
            if ( null != nodeCreator ) 
            {
                // Create the node
                AENode node = nodeCreator.create(objRef);
                // These checks run only when the JVM has assertions enabled. Otherwise the node is
                // returned unchecked.
                assert null != node;
                // Confirms that the creator stored under this ordinal really builds a node of that
                // type, which catches a creator placed in the wrong slot.
                assert node.getNodeType() == AENodeType.getType(nodeType);
                // Every successful call returns a new wrapper, because nothing is cached per
                // handle. Two calls with the same objRef yield two distinct objects.
                return node;
            }
        }
        
        // If we got here, it failed
        throw new InvalidParameterException();
    }
}
