package com.brameto.dsi.ext.aetree;

/**
 * AEBinaryValueExpr represents a binary value operation.
 * Its two children are value expressions (AEValueExpr).
 */
public abstract class AEBinaryValueExpr extends AEValueExpr
{

    /**
     * Constructs a new AEBinaryValueExpr instance.
     * 
     * @param objRef Address of the corresponding C++ AEBinaryValueExpr instance.
     * @param nodeType Node type identifier.
     */
    public AEBinaryValueExpr(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
    }

    /**
     * Returns the left operand.
     * 
     * @return Left operand.
     */
    public AEValueExpr getLeftOperand()
    {
        // The cast assumes child 0 is a value expression; a different node kind fails with
        // ClassCastException.
        return (AEValueExpr) getChild(0);
    }

    /**
     * Returns the right operand.
     * 
     * @return Right operand.
     */
    public AEValueExpr getRightOperand()
    {
        // Child 1 must also be a value expression; both operands come from the same cached child
        // list.
        return (AEValueExpr) getChild(1);
    }

}
