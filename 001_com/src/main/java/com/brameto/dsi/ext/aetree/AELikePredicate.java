package com.brameto.dsi.ext.aetree;

/**
 * AELikePredicate represents a Like predicate.
 */
public final class AELikePredicate extends AEBooleanExpr
{

    /**
     * Constructs an AELikePredicate instance.
     * 
     * @param objRef Address of the corresponding C++ AELikePredicate instance.
     */
    public AELikePredicate(long objRef)
    {
        // No typed operand accessors; any operands are reached through the generic
        // AENode.getChild.
        super(objRef, AENodeType.BX_LIKEPREDICATE);

    }

}
