package com.brameto.dsi.ext.aetree;

/**
 * AEExistsPredicate represents an exists predicate.
 * Its only child is a subquery from which to check the predicate.
 */
public final class AEExistsPredicate extends AEBooleanExpr
{

    /**
     * Constructs an AEExistsPredicate instance.
     * 
     * @param objRef Address of the corresponding C++ AEExistsPredicate instance.
     */
    public AEExistsPredicate(long objRef)
    {
        // The subquery is child 0 of the generic child list; no typed accessor is given here.
        super(objRef, AENodeType.BX_EXISTSPREDICATE);

    }

}
