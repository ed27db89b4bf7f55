package com.brameto.dsi.ext.aetree;

/**
 * This value expression represents a <VALUE SUBQUERY> within 
 * a query. If the operand makes any references to columns from its 
 * parent then this is a correlated subquery, which implies 
 * that this subquery needs to be re-calculated every time the 
 * correlation parameters change.
 */
final public class AEValueSubQuery extends AEValueExpr
{
    // Variables
    private boolean m_isCorrelated = false;

    public static void init()
    {
    }
    
    /**
     * Constructor.
     * 
     * @param objRef reference to the underlying DSI AE object.    
     */
    public AEValueSubQuery(long objRef, boolean isCorrelated)
    {
        super(objRef, AENodeType.VX_SUBQUERY);
        // The flag is set once at construction from the native value. isCorrelated never
        // re-queries it.
        m_isCorrelated = isCorrelated;
    }

    /**
     * Returns whether this value expression is a correlated
     * subquery. 
     * 
     * @return true if this value expressoin is a correlated value 
     *         subquery.
     */
    public boolean isCorrelated()
    {
        return m_isCorrelated;        
    }

    /**
     * Returns the relational expression that describes the query 
     * expression.  
     * 
     * @return AERelationalExpr relational expression for this query expression.
     */
    public AERelationalExpr getQueryExpr()
    {
        // The query expression is expected at child 0 and must be relational, or the cast throws
        // ClassCastException.
        return (AERelationalExpr) getChild(0);
    }

    /**
     * Returns true if the subquery is correlated.
     * 
     * @param objRef        reference fo the underlying DSI AE object.
     * @return              true if AEValueSubQuery is correlated.
     */
    static final native boolean isCorrelated(long objRef);
}
