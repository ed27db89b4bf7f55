package com.brameto.dsi.ext.aetree;

/**
 * Represents the logical AND boolean operator.
 */
public final class AEAnd extends AEBinaryBooleanExpr
{
    /**
     * Constructs an AEAnd instance.
     * 
     * @param objRef Address of the corresponding C++ AEAnd instance.
     */
    public AEAnd(long objRef)
    {
        // The node type passed here must be the one the factory maps this class to, or the
        // factory's type-check assertion fails.
        super(objRef, AENodeType.BX_AND);
    }

}
