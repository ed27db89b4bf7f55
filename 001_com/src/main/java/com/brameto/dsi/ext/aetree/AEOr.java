package com.brameto.dsi.ext.aetree;

/**
 * AEOr represents two Boolean values or-ed together.
 */
public final class AEOr extends AEBinaryBooleanExpr
{
    /**
     * Node joining two Boolean operands with or, tagged BX_OR.
     */
    public AEOr(long objRef)
    {
        super(objRef, AENodeType.BX_OR);
    }
}
