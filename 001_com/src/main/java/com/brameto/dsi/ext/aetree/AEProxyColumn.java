package com.brameto.dsi.ext.aetree;

/**
 * Class to represent a proxy column object in the AE tree.  A proxy column is 
 * used to represent a column in the result set of a sub query.
 */
public final class AEProxyColumn extends AEValueExpr
{
    /**
     * The column number of the expression.
     */
    private int m_columnNum = -1;
    
    /**
     * There is a RelationalExpr that is used to get the properties of this 
     * column from a subquery. Like the columnNum, this is also 
     * used to identify this column.  This is an AENamedRelationalExpr, held
     * as the base type.
     */
    AERelationalExpr m_relExpr = null;
    
    /**
     * Create a new AEProxyColumn expression.
     * 
     * @param objRef    The reference to the underlying native AENode.
     * @param columnNum The column number of the expression.
     */
    public AEProxyColumn(long objRef, int columnNum)
    {
        // The column number is fixed at construction and is not refreshed from the native node.
        super(objRef, AENodeType.VX_PROXY_COLUMN);
        m_columnNum = columnNum;
    }
    
    public int getColumnNum()
    {
        return m_columnNum;
    }

    public AERelationalExpr getRelationalExpr()
    {
        // The relational expression is fetched from the native node on first use and cached
        // afterwards.
        if (null == m_relExpr)
        {
            long relExprObjRef = getRelationalExpr(getObjRef());
            // The cast throws ClassCastException if the native node is not an
            // AENamedRelationalExpr.
            m_relExpr = (AENamedRelationalExpr) AENodeFactory.createNode(relExprObjRef);
            assert null != m_relExpr;
        }
        return m_relExpr;
    }

    static final native int getColumnNum(long objRef);
    
    private static final native long getRelationalExpr(long objRef);
}
