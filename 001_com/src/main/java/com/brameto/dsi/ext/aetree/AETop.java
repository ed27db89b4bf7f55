package com.brameto.dsi.ext.aetree;

/**
 * AETop represents a TOP clause applied to a query operation.
 */
public final class AETop extends AERelationalExpr
{
    private final boolean m_isPercent;

    /**
     * Whether TOP is a percentage is fixed at construction.
     */
    public AETop(final long objRef, final boolean isPercent)
    {
        super(objRef, AENodeType.RX_TOP);
        m_isPercent = isPercent;
    }

    public AEQueryOperation getOperand()
    {
        // Child 0 is the limited operation and child 1 is the count expression.
        return (AEQueryOperation)getChild(0);
    }

    /**
     * @return expression that evaluates to "count" of top
     */
    public AEValueExpr getValueExpr()
    {
        return (AEValueExpr)getChild(1);
    }

    public boolean isPercent()
    {
        return m_isPercent;
    }
    static final native boolean isPercent(long objRef);
}
