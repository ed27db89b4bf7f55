/*
 * Wraps a native list of value expressions, one per child.
 */
package com.brameto.dsi.ext.aetree;

public final class AEValueList extends AENode
{
    public AEValueList(long objRef)
    {
        super(objRef, AENodeType.VALUELIST);
    }
    
    @Override
    public AEValueExpr getChild(int index)
    {
        // Throws ClassCastException if the child is not a value expression.
        return (AEValueExpr)super.getChild(index);
    }
}
