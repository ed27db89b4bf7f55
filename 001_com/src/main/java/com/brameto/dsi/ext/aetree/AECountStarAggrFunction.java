package com.brameto.dsi.ext.aetree;

/**
 * AECountStarAggrFunction represents the countstar aggregation function.
 * It has no children.
 */
public final class AECountStarAggrFunction extends AEValueExpr
{

    /**
     * Constructs an AECountStarAggrFunction instance.
     * 
     * @param objRef Address of the corresponding C++ AECountStarAggrFunction instance.
     */
    public AECountStarAggrFunction(long objRef)
    {
        // Takes no function ID or distinct flag, unlike AEAggrFunction; COUNT(*) needs neither.
        super(objRef, AENodeType.VX_COUNTSTAR);
    }

}
