package com.brameto.dsi.ext.aetree;

/**
 * Arithmetic negation node.
 */
public final class AENegate extends AEValueExpr
{

    /**
     * Constructs a new AENegate instance.
     * 
     * @param objRef Address of the corresponding C++ AENegate instance.
     */
    public AENegate(long objRef)
    {
        // Unary arithmetic node; its single operand is reached through the generic child list.
        super(objRef, AENodeType.VX_NEGATE);
    }

}
