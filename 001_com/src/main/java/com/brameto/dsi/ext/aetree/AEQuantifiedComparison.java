package com.brameto.dsi.ext.aetree;

/**
 * AEQuantifiedComparison is a comparison expression that has a subquery and the
 * value to evaluate of the subquery's value.
 */
public final class AEQuantifiedComparison extends AEBooleanExpr
{
    /**
     * Node for a comparison against a subquery, tagged BX_QUANTIFIEDCOMPARISON.
     */
    public AEQuantifiedComparison(long objRef)
    {
        super(objRef, AENodeType.BX_QUANTIFIEDCOMPARISON);
    }
}
