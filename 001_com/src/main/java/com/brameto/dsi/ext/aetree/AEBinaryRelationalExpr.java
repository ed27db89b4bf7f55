package com.brameto.dsi.ext.aetree;

/**
 * AEBinaryRelationalExpr represents a binary relational operation.
 * Its two children are relational expressions (AERelationalExpr).
 */
public abstract class AEBinaryRelationalExpr extends AERelationalExpr
{
    /**
     * Constructs an AEBinaryRelationalExpr instance.
     * 
     * @param objRef Address of the corresponding C++ AERelationalExpr instance.
     * @param nodeType Node type identifier.
     */
    public AEBinaryRelationalExpr(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
    }

    /**
     * Returns the left operand.

     * @return Left operand.
     */
    public AERelationalExpr getLeftOperand()
    {
        // The cast assumes the native child 0 wraps a relational expression; otherwise it throws
        // ClassCastException.
        return (AERelationalExpr)getChild(0);
    }

    /**
     * Returns the right operand.
     * 
     * @return Right operand.
     */
    public AERelationalExpr getRightOperand()
    {
        // Child 1 must be relational as well, since both operands share the cached child list in
        // AENode.
        return (AERelationalExpr)getChild(1);
    }

}
