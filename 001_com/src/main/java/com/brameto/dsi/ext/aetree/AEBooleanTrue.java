package com.brameto.dsi.ext.aetree;

/**
 * AEBooleanTrue represents the boolean constant True.
 * It does not have operands.
 */
public final class AEBooleanTrue extends AEBooleanExpr
{

    /**
     * Constructs an AEBooleanTrue instance.
     * 
     * @param objRef Address of the corresponding C++ AEBooleanTrue instance.
     */
    public AEBooleanTrue(long objRef)
    {
        // A constant node; because it has no operands, getChild throws for any index.
        super(objRef, AENodeType.BX_BOOLEANTRUE);
    }

}
