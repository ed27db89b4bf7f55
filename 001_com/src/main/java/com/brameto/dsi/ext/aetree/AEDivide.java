package com.brameto.dsi.ext.aetree;

/**
 * Arithmetic divide node.
 */
public final class AEDivide extends AEBinaryValueExpr
{

    /**
     * Constructs a new AEDivide instance.
     * 
     * @param objRef Address of the corresponding C++ AEDivide instance.
     */
    public AEDivide(long objRef)
    {
        // The operands come from AEBinaryValueExpr as children 0 and 1, in order: left is the
        // dividend and right is the divisor.
        super(objRef, AENodeType.VX_DIVIDE);
    }

}
