package com.brameto.dsi.ext.aetree;

/**
 * AEInPredicate node represents an in predicate.
 * Its first child is a list of value expressions (AEValueList)
 * and second child may be arbitrary list of value expressions or subquery expression.
 */
public final class AEInPredicate extends AEBooleanExpr
{

    /**
     * Constructs an AEInPredicate instance.
     * 
     * @param objRef Address of the corresponding C++ AEInPredicate instance.
     */
    public AEInPredicate(long objRef)
    {
        super(objRef, AENodeType.BX_INPREDICATE);

    }

    /**
     * Returns the first operand of AEInPredicate.
     * 
     * @return List of value expressions.
     */
    public AEValueList getFirstOperand()
    {
        // The cast requires child 0 to be an AEValueList.
        return (AEValueList) getChild(0);
    }

    /**
     * Returns the second operand of AEInPredicate.
     * 
     * @return Second operand of AEInPredicate. Can be list of value expressions or subquery.
     */
    public AENode getSecondOperand()
    {
        // Returned untyped because it may be either a value list or a subquery; callers must check
        // getNodeType before casting.
        return getChild(1);
    }

}
