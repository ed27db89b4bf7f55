package com.brameto.dsi.ext.aetree;

/**
 * AEAggrFunction represents an aggregated function.
 */
public final class AEAggrFunction extends AEValueExpr
{

    /**
     * Constructs a new AEAggrFunction instance.
     * 
     * @param objRef Address of the corresponding C++ AEAggrFunction instance.
     * @param aggrFnID Corresponding aggregation function ID.
     * @param isDistinctSet Denotes whether the distinct is set.
     */
    public AEAggrFunction(long objRef, AggrFunctionID aggrFnID, boolean isDistinctSet)
    {
        // Only the reference and the fixed node type reach the base class; the function ID and
        // distinct flag given here are not stored in this object.
        super(objRef, AENodeType.VX_AGGR_FN);
    }

    /**
     * Returns the aggregate function ID.
     * 
     * @param objRef Address of the AEAggrFunction.
     * @return Aggregate function ID.
     */
    static final native int getFunctionID(long objRef);

    /**
     * Returns boolean flag that indicates whether distinct is set.
     * 
     * @param objRef Address of the AEAggrFunction.
     * @return "true" if distinct is set, "false" otherwise.
     */
    static final native boolean isDistinctSet(long objRef);

}
