package com.brameto.dsi.ext.aetree;

/**
 * Arithmetic multiply node.
 */
public final class AEMultiply extends AEBinaryValueExpr
{

    /**
     * Constructs a new AEMultiply instance.
     * 
     * @param objRef Address of the corresponding C++ AEMultiply instance.
     */
    public AEMultiply(long objRef)
    {
        // Operands are left and right in the order of children 0 and 1.
        super(objRef, AENodeType.VX_MULTIPLY);
    }

}
