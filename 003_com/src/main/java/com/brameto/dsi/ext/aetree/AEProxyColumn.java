package com.brameto.dsi.ext.aetree;

final public class AEProxyColumn extends AEValueExpr
{
    // Variables
    private int m_columnNum = -1;
    /**
     * Cached on first use by getRelationalExpr. It stays null until then.
     */
    AERelationalExpr m_relExpr = null;

    public static void init()
    {
    }
    
    /**
     * Constructor.
     */
    public AEProxyColumn(long objRef, int columnNum)
    {
        super(objRef, AENodeType.VX_PROXY_COLUMN);
        m_columnNum = columnNum;
    }
    
    /**
     * Returns the 0-based column number of the column (relative to its 
     * corresponding RX_SUBQUERY of the correlated VX_SUBQUERY).
     * 
     * @return column num of the column.
     */
    public int getColumnNum()
    {
        return m_columnNum;
    }
    
    /**
     * Returns the corresponding RX_SUBQUERY of the correlated VX_SUBQUERY.
     * 
     * @return AERelationalExpr for the RX_SUBQUERY.
     */
    public AERelationalExpr getRelationalExpr()
    {
        // The subquery wrapper is built once and reused on later calls.
        if ( null == m_relExpr ) {
            long relExprObjRef = getRelationalExpr(getObjRef());
            // The native result must wrap a named relational expression. Otherwise the cast throws
            // ClassCastException, and createNode throws for unsupported types.
            m_relExpr = (AENamedRelationalExpr) AENodeFactory.createNode(relExprObjRef);
            assert null != m_relExpr;
        }
        
        return m_relExpr;
    }

    // Native method to determine the columnNum no.
    static final native int getColumnNum(long objRef);

    // Native method to return the RX_SUBQUERY of the correlated VX_SUBQUERY.
    private static final native long getRelationalExpr(long objRef);
}
