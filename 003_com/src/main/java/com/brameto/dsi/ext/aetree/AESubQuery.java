package com.brameto.dsi.ext.aetree;

/**
 * This relational operator represents any subquery/derived table in the query.  
 * If the inner query references columns in the parent query then the subquery 
 * is said to be a correlated subquery.
 */
public class AESubQuery extends AENamedRelationalExpr
{
    // Variables
    private boolean m_isCorrelated = false;
    /**
     * Both flags are fixed at construction and never re-read from the native object.
     */
    private boolean m_isInFromClause = false;

    public static void init()
    {
    }
    
    /**
     * Constructor for the RX_SUBQUERY.
     * 
     * @param objRef                reference to the underlying DSI AE object.
     * @param isCorrelated          if this subquery is correlated.
     * @param isInFromClause        if this subquery is in the from clause.
     */
    public AESubQuery(long objRef, boolean isCorrelated, boolean isInFromClause)
    {
        super(objRef, AENodeType.RX_SUBQUERY);
        m_isCorrelated = isCorrelated;
        m_isInFromClause = isInFromClause;
    }
 
    /**
     * Returns the relop subtree under the subquery.
     * 
     * @return              AERelationalExpr that this table represents.
     */
    public AERelationalExpr getOperand()
    {
        // The subquery is expected to have its relational operand at child 0.
        return (AERelationalExpr) getChild(0);
    }
    
    /**
     * Returns true if the query is correlated.
     * 
     * @return true if the subquery is correlated.
     */
    public boolean isCorrelated()
    {
        return m_isCorrelated;
    }
    
    /**
     * Returns true if the query is in the from clause of the parent.
     * 
     * @return true if the subquery is in the from clause of the parent. 
     */
    public boolean isInFromClause()
    {
        return m_isInFromClause;
    }

    /**
     * Native method to determine if the sub query is correlated.
     * 
     * @param objref        reference to the underlying AESubQuery object
     * @return              true/false.
     */
    static final native boolean isCorrelated(long objref);

    /**
     * Native method to determine if the sub query is in the from clause.
     * 
     * @param objref        reference to the underlying AESubQuery object
     * @return              true/false.
     */
    static final native boolean isInFromClause(long objref);
}
