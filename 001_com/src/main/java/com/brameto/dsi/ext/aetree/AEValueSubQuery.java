package com.brameto.dsi.ext.aetree;

/**
 * An AEValueSubQuery represents a subquery in an AETree.
 */
public final class AEValueSubQuery extends AEValueExpr
{
    /**
     * True if the subquery is correlated to its enclosing query
     * False otherwise. Default is false.
     */
    private boolean m_isCorrelated = false;

    /**
     * Creates an AEValueSubQuery.
     *
     * @param objRef The reference to the underlying native AENode.
     * @param isCorrelated true if the subquery is correlated to its enclosing query,
     *          false otherwise.
     */
    public AEValueSubQuery(long objRef, boolean isCorrelated)
    {
        // The correlation flag comes from the caller and is not re-read from native code.
        super(objRef, AENodeType.VX_SUBQUERY);
        
        m_isCorrelated = isCorrelated;
    }

    /**
     * Return if the ValueSubquery is correlated.
     *
     * @return {@code true} if this is a correlated subquery
     *         {@code false} otherwise.
     */
    public boolean isCorrelated()
    {
        return m_isCorrelated;
    }
    
    public AERelationalExpr getQueryExpr()
    {
        // The subquery's relational body is child 0.
        return (AERelationalExpr) getChild(0);     
    }
    
    static final native boolean isCorrelated(long objRef);
    
}
