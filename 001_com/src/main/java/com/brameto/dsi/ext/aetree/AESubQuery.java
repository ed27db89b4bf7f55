package com.brameto.dsi.ext.aetree;

/**
 * An AESubQuery represents a sub query found in an AETree.
 */
public class AESubQuery extends AENamedRelationalExpr
{
    /**
     * True if the subquery is correlated to its enclosing query.
     * Default is false.
     */
    private boolean m_isCorrelated = false;

    /**
     * True if the subquery is in the FROM clause.
     * Default is false.
     */
    private boolean m_isInFromClause = false;


    /**
     * Both flags are set from caller arguments, not from the native queries below.
     */
    public AESubQuery(long objRef, boolean isCorrelated, boolean isInFromClause)
    {
        super(objRef, AENodeType.RX_SUBQUERY);

        m_isCorrelated = isCorrelated;
        m_isInFromClause = isInFromClause;
    }

    /**
     * Get the underlying operand of the subquery as an AERelationalExpr.
     *
     * @return The child node as an AERelationalExpr.
     */
    public AERelationalExpr getOperand()
    {
        // The only operand is child 0; it throws ClassCastException if that child is not
        // relational.
        return (AERelationalExpr) getChild(0);
    }

    public boolean isCorrelated()
    {
        return m_isCorrelated;
    }

    public boolean isInFromClause()
    {
        return m_isInFromClause;
    }

    /**
     * Native lookups for the flags, for use by whoever constructs this node.
     */
    static final native boolean isCorrelated(long objRef);
    static final native boolean isInFromClause(long objRef);

}
