package com.brameto.dsi.ext.aetree;

/**
 * AENull represents a null in a query.
 */
public final class AENull extends AEValueExpr
{
    /**
     * Node for a null value, tagged VX_NULL.
     */
    public AENull(long objRef)
    {
        super(objRef, AENodeType.VX_NULL);
    }
}
