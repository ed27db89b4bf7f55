package com.brameto.dsi.ext.aetree;

/**
 * Represents a column in the output row of a relational expression.
 */
public final class AEColumn extends AEValueExpr
{

    /** Column number. */
    private int m_columnNum = -1;
    /** Named relational expression the column belongs to, created on first use. */
    AENamedRelationalExpr m_namedRelExpr = null;

    /**
     * Constructs an AEColumn instance.
     * 
     * @param objRef Address of the corresponding C++ AEColumn instance.
     * @param columnNum
     *            Column number.
     */
    public AEColumn(long objRef, int columnNum)
    {
        super(objRef, AENodeType.VX_COLUMN);

        // The column number comes from the native node and is stored once, so later reads make no
        // native call.
        m_columnNum = columnNum;

        // A valid column number is zero or more; the field's starting value of -1 marks "unset"
        // and must never survive construction.
        assert columnNum >= 0;
    }

    /**
     * Retrieves the column number.
     * 
     * @return Column number.
     */
    public int getColumnNum()
    {
        return m_columnNum;
    }

    /**
     * Retrieves the named relational expression referenced by this column.
     * 
     * @return Named relational expression referenced by this column.
     */
    public AENamedRelationalExpr getNamedRelationalExpr()
    {
        // Null means not fetched yet. The owning expression is wrapped on first use and then
        // cached for later calls.
        if (null == m_namedRelExpr)
        {
            long namedRelExprObjRef = getNamedRelationalExpr(getObjRef());
            // The factory picks the subclass from the native node type; the cast fails if the
            // referenced node is not a named relational expression.
            m_namedRelExpr = (AENamedRelationalExpr) AENodeFactory.createNode(namedRelExprObjRef);

            assert null != m_namedRelExpr;
        }

        return m_namedRelExpr;
    }

    /**
     * Returns the column number.
     * 
     * @param objRef Address of the AEColumn.
     * @return Column number.
     */
    static final native int getColumnNum(long objRef);

    /**
     * Returns named relational expression.
     * 
     * @param objRef Address of the AEColumn.
     * @return Reference address to the named relational expression.
     */
    private static final native long getNamedRelationalExpr(long objRef);

}
