/*
 * Wraps a native filter node: child 0 is the input relation, child 1 the Boolean condition.
 */
package com.brameto.dsi.ext.aetree;

public final class AESelect extends AEUnaryRelationalExpr
{
    public AESelect(long objRef)
    {
        super(objRef, AENodeType.RX_SELECT);
    }
    
    public AEBooleanExpr getSelectCond()
    {
        return (AEBooleanExpr) getChild(1);
    }
}
