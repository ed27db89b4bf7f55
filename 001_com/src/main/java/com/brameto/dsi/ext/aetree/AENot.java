package com.brameto.dsi.ext.aetree;

/**
 * AENot represents a "not" expression in a query.
 * 
 * Returns Boolean.
 */
public final class AENot extends AEBooleanExpr
{
    /**
     * Node for a Boolean negation, tagged BX_NOT.
     */
    public AENot(long objRef)
    {
        super(objRef, AENodeType.BX_NOT);
    }
}
