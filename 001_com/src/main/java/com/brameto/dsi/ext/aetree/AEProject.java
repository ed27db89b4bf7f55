/*
 * Wraps a native projection node: child 0 is the input relation, child 1 the projection list.
 */
package com.brameto.dsi.ext.aetree;

public final class AEProject extends AEUnaryRelationalExpr
{
    public AEProject(long objRef)
    {
        super(objRef, AENodeType.RX_PROJECT);
    }

    public AEValueList getProjectionList()
    {
        return (AEValueList) getChild(1);
    }
}
