package com.brameto.dsi.ext.aetree;

/**
 * AERename represents a rename of a Value Expression.
 * Currently, this represents an AS in a query like "select a as b".
 */
public final class AERename extends AEValueExpr
{
    /**
     * Node for an AS rename of a value, tagged VX_RENAME.
     */
    public AERename(long objRef)
    {
        super(objRef, AENodeType.VX_RENAME);
    }
}
