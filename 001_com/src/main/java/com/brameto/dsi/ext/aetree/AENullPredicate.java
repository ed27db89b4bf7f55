package com.brameto.dsi.ext.aetree;

/**
 * An AENullPredicate is a predicate expression that tests for null or
 * non-null values.
 */
public final class AENullPredicate extends AEBooleanExpr
{
    /**
     * Node for a null or non-null test, tagged BX_NULLPREDICATE.
     */
    public AENullPredicate(long objRef)
    {
        super(objRef, AENodeType.BX_NULLPREDICATE);
    }
}
