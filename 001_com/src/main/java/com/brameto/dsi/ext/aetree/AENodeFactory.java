package com.brameto.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * Creates the appropriate node object based upon the node type.
 * 
 */
public final class AENodeFactory
{
    /** Node creator interface. */
    private static interface INodeCreator
    {
        /**
         * Creates the node.
         * 
         * @param objRef Object reference of the Nexus AENode.
         * @return Created node object based upon the objRef.
         */
        AENode create(long objRef);
    }
    /**
     * Mapping table from the native node type values to the corresponding node creators.
     * Array indices correspond to the native node type values.
     */
    private static final INodeCreator[] s_mappingTable =
    		 new INodeCreator[AENodeType.values().length -1];
    
    

    // Static block used for initializing mapping table.
	static
    {
    	// Nexus AEAnd.
        s_mappingTable[0] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEAnd(objRef);
            }
        };

        // Null entries keep the later indices lined up with the native type values; createNode
        // throws for them.
        s_mappingTable[1] = null; // Not used
        
        // Nexus AEBooleanTrue.
        s_mappingTable[2] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEBooleanTrue(objRef);
            }
        };
        // Nexus AEComparison.
        s_mappingTable[3] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // The comparison type must be read before construction, because AEComparison
                // asserts it is not INVALID.
                ComparisonType compType = ComparisonType.getType(AEComparison.getComparisonType(objRef));
                return new AEComparison(objRef, compType);
            }
        };

        // Nexus AEExistsPredicate.
        s_mappingTable[4] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEExistsPredicate(objRef);
            }
        };
        // Nexus AEInPredicate.
        s_mappingTable[5] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEInPredicate(objRef);
            }
        };
        // Nexus AELikePredicate.
        s_mappingTable[6] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AELikePredicate(objRef);
            }
        };
        // Nexus AENot.
        s_mappingTable[7] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AENot(objRef);
            }
        };
        // Nexus AENullPredicate.
        s_mappingTable[8] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AENullPredicate(objRef);
            }
        };
        // Nexus AEOr.
        s_mappingTable[9] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEOr(objRef);
            }
        };
        // Nexus AEQuantifiedComparison.
        s_mappingTable[10] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEQuantifiedComparison(objRef);
            }
        };
        // Nexus AEAggregate.
        s_mappingTable[11] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEAggregate(objRef);
            }
        };
        // Nexus AECrossJoin.
        s_mappingTable[12] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AECrossJoin(objRef);
            }
        };
        // Nexus AEDistinct.
        s_mappingTable[13] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEDistinct(objRef);
            }
        };
        // Nexus AEDummyTable.
        s_mappingTable[14] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEDummyTable(objRef);
            }
        };
        
        s_mappingTable[15] = null; // Not used
        s_mappingTable[16] = null; // Not used
        // Nexus AEJoin.
        s_mappingTable[17] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // The join type is read natively first, because the AEJoin constructor rejects
                // INVALID.
                return new AEJoin(objRef, JoinType.getType(AEJoin.getJoinType(objRef)));
            }
        };

        s_mappingTable[18] = null;// Not used.

        // Nexus AEProcedure.
        s_mappingTable[19] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // The arguments and return-value flag are both read from native code before the
                // node is built.
                AEValueList valList = AEProcedure.getArguments(objRef);
                boolean hasRetVal = AEProcedure.hasReturnValue(objRef);
                return new AEProcedure(objRef, valList, hasRetVal);
            }
        };
        
        // Nexus AEProject.
        s_mappingTable[20] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEProject(objRef);
            }
        };
        
        // Nexus AESelect.
        s_mappingTable[21] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AESelect(objRef);
            }
        };
        // Nexus AESubQuery.
        s_mappingTable[22] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // Both flags are read from native code and passed in at construction.
                boolean isCorrelated = AESubQuery.isCorrelated(objRef);
                boolean isInFromClause = AESubQuery.isInFromClause(objRef);
                return new AESubQuery(objRef, isCorrelated, isInFromClause);
            }
        };
        
        // Nexus AETable.
        s_mappingTable[23] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // The DSI table is fetched natively and handed to the constructor.
                return new AETable(objRef, AETable.getDSITable(objRef));
            }
        };
        
        s_mappingTable[24] = null; // Not used

        // Nexus AETop.
        s_mappingTable[25] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AETop(objRef, AETop.isPercent(objRef));
            }
        };

        s_mappingTable[26] = null; // Not used
        s_mappingTable[27] = null; // Not used

        // Nexus AEAdd.
        s_mappingTable[28] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEAdd(objRef);
            }
        };
        
        // Nexus AEAggrFunction.
        s_mappingTable[29] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // The native integer ID is mapped to the enum before construction.
                AggrFunctionID fnID = AggrFunctionID.getID(AEAggrFunction.getFunctionID(objRef));
                boolean isDistinctSet = AEAggrFunction.isDistinctSet(objRef);
                return new AEAggrFunction(objRef, fnID, isDistinctSet);
            }
        };
        
        // Nexus AEColumn.
        s_mappingTable[30] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // The column number is read natively; AEColumn asserts it is zero or more.
                return new AEColumn(objRef, AEColumn.getColumnNum(objRef));
            }
        };
        
        // Nexus AECountStarAggrFunction.
        s_mappingTable[31] = new INodeCreator()
        {

            @Override
            public AENode create(long objRef)
            {
                return new AECountStarAggrFunction(objRef);
            }
        };

        s_mappingTable[32] = null; // Not used

        s_mappingTable[33] = null; // Not used

        s_mappingTable[34] = null; // Not used

        // Nexus AEDivide.
        s_mappingTable[35] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEDivide(objRef);
            }
        };
        
        // Nexus AEIntervalLiteral.
        s_mappingTable[36] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                // The literal type must be a concrete value, because the constructor asserts it is
                // not INVALID.
                return new AEIntervalLiteral(objRef, LiteralType.getType(AEIntervalLiteral.getLiteralType(objRef)));
            }
        };
        
        // Nexus AELiteral.
        s_mappingTable[37] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AELiteral(objRef, LiteralType.getType(AELiteral.getLiteralType(objRef)));
            }
        };
        
        // Nexus AEMultiply.
        s_mappingTable[38] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEMultiply(objRef);
            }
        };
        
        s_mappingTable[39] = null; // Not used
        
        // Nexus AENegate.
        s_mappingTable[40] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AENegate(objRef);
            }
        };

        // Nexus AENull.
        s_mappingTable[41] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AENull(objRef);
            }
        };
        
        // Nexus AEParameter.
        s_mappingTable[42] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEParameter(objRef);
            }
        };
        
        // Nexus AEProxyColumn.
        s_mappingTable[43] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEProxyColumn(objRef, AEProxyColumn.getColumnNum(objRef));
            }
        };

        // Nexus AERename.
        s_mappingTable[44] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AERename(objRef);
            }
        };
        
     // Nexus AEScalarFn.
        s_mappingTable[45] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
            	// The native function ID is mapped to the enum before construction.
            	ScalarFunctionID fnID = ScalarFunctionID.getID(AEScalarFn.getScalarFnID(objRef));
            	
            	return new AEScalarFn(objRef, fnID);

            }
        };
        
        s_mappingTable[46] = null; // Not used
        s_mappingTable[47] = null; // Not used

        // Nexus AESimpleCase.
        s_mappingTable[48] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AESimpleCase(objRef);
            }
        };
        
        s_mappingTable[49] = null; // Not used
        
        // Nexus AEValueSubQuery.
        s_mappingTable[50] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
            	boolean isCorrelated = AEValueSubQuery.isCorrelated(objRef);
                return new AEValueSubQuery(objRef, isCorrelated);
            }
        };
        
        // Nexus AESubtract.
        s_mappingTable[51] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AESubtract(objRef);
            }
        };

     // Nexus AEValueList.
        s_mappingTable[52] = new INodeCreator()
        {
            @Override
            public AENode create(long objRef)
            {
                return new AEValueList(objRef);
            }
        };
        
        // Remaining node types have no Java wrapper.
        s_mappingTable[53] = null;
        // Explicit nulls through the last index make every table slot defined; createNode throws
        // for all of them.
        s_mappingTable[54] = null;
        s_mappingTable[55] = null;
        s_mappingTable[56] = null;
        s_mappingTable[57] = null;
        s_mappingTable[58] = null;
        s_mappingTable[59] = null;
        s_mappingTable[60] = null;
        s_mappingTable[61] = null;
        s_mappingTable[62] = null;
        s_mappingTable[63] = null;
        s_mappingTable[64] = null;
        s_mappingTable[65] = null;
        s_mappingTable[66] = null;
        s_mappingTable[67] = null;
        s_mappingTable[68] = null;
        s_mappingTable[69] = null;
        s_mappingTable[70] = null;
        s_mappingTable[71] = null;
        s_mappingTable[72] = null;
        s_mappingTable[73] = null;
        s_mappingTable[74] = null;
        s_mappingTable[75] = null;
    }

    /**
     * Constructs an understandable instance of AENode from the native C++ instance referenced by objRef. The node type of the native
     * instance is retrieved by calling getNodeType(objRef).
     *
     * @param objRef Address of the native AENode from which to construct a decode instance.
     * @return Decoded instance of AENode corresponding to the object reference.
     * @throws InvalidParameterException When no node can be created for the node type.
     */
    public static final AENode createNode(long objRef)
    {
        // Reads the node type from native code, then uses it as the table index.
        return createNode(objRef, AENode.getNodeType(objRef));
    }

    /**
     * Constructs an understandable instance of AENode from the native C++ instance referenced by objRef. nodeType is the node type of
     * the native instance of AENode.
     *
     * @param objRef Address of the native AENode from which to construct a decode instance.
     * @param nodeType Node type of the instance of AENode referenced by objRef.
     * @return Decoded instance of AENode corresponding to the object reference.
     * @throws InvalidParameterException When no node creator is registered for nodeType.
     */
    public static final AENode createNode(long objRef, int nodeType)
    {
    	// Check validity of the node type.
        if (0 <= nodeType && s_mappingTable.length > nodeType)
        {
            // The table index is the native node type value itself, so table order must match the
            // native numbering.
            INodeCreator nodeCreator = s_mappingTable[nodeType];

            // Null entries are types with no Java wrapper; they fall through to the exception
            // below, as does an out-of-range type.
            if (null != nodeCreator)
            {
                // Some creators make extra native calls, such as the comparison type or join type,
                // before building the node.
                AENode node = nodeCreator.create(objRef);

                // Creators never return null; each one constructs a new node.
                assert null != node;

                // Catches a table entry whose class declares a node type other than the one at its
                // index.
                assert node.getNodeType() == AENodeType.getType(nodeType);

                return node;
            }
        }

        // Thrown for a negative type, a type past the table's end, or a type whose entry is null.
        throw new InvalidParameterException();
    }
}
