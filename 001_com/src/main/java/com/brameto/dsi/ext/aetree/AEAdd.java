package com.brameto.dsi.ext.aetree;

/**
 * Arithmetic add node.
 */
public final class AEAdd extends AEBinaryValueExpr
{
    /**
     * Constructs a new AEAdd instance.
     * 
     * @param objRef Address of the corresponding C++ AEAdd instance.
     */
    public AEAdd(long objRef)
    {
        // The node type is fixed here, so the factory check that the created node's type matches
        // the native type value holds for this class.
        super(objRef, AENodeType.VX_ADD);
    }
}
