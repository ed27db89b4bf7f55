package com.brameto.dsi.ext.aetree;

/**
 * AEBinaryBooleanExpr represents a binary boolean operation.
 * Its two children are boolean exressions (AEBooleanExpr).
 */
public abstract class AEBinaryBooleanExpr extends AEBooleanExpr
{

    /**
     * Constructs a new AEBinaryBooleanExpr instance.
     * 
     * @param objRef Corresponding object reference.
     * @param nodeType Node type identifier.
     */
    public AEBinaryBooleanExpr(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
    }

    /**
     * Returns the left operand.
     * 
     * @return Left operand.
     */
    public AEBooleanExpr getLeftOperand()
    {
        // The cast assumes the native child 0 is a boolean expression; any other node kind fails
        // with ClassCastException.
        return (AEBooleanExpr) getChild(0);
    }

    /**
     * Returns the right operand.
     * 
     * @return right operand.
     */
    public AEBooleanExpr getRightOperand()
    {
        // Child 1 must also be a boolean expression; the child list is built and cached on the
        // first getChild call.
        return (AEBooleanExpr) getChild(1);
    }

}
