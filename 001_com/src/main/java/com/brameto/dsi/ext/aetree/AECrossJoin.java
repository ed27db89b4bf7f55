package com.brameto.dsi.ext.aetree;

/**
 * AECrossJoin node represents a cross product operation.
 * Its two children are logical operators (AERelationalExpr).
 */
public final class AECrossJoin extends AEBinaryRelationalExpr
{
    /**
     * Constructs an AECrossJoin instance.
     * 
     * @param objRef Address of the corresponding C++ AERelationalExpr instance.
     */
    public AECrossJoin(long objRef)
    {
        // Only the node type sets this apart from AEJoin; there is no join condition or join type.
        super(objRef, AENodeType.RX_CROSSJOIN);
    }

}
