/*
 * Base for relational nodes with one input relation, read from child 0 of the native node.
 */
package com.brameto.dsi.ext.aetree;

public abstract class AEUnaryRelationalExpr extends AERelationalExpr
{
    public AEUnaryRelationalExpr(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
    }

    public AERelationalExpr getOperand()
    {
        return (AERelationalExpr)getChild(0);
    }
}
