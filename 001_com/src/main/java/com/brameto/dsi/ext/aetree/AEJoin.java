package com.brameto.dsi.ext.aetree;

/**
 * AEJoin node represents a binary join operation.
 * Its two children are logical operators (AERelationalExpr).
 */
public final class AEJoin extends AEBinaryRelationalExpr
{

    /** Join type. */
    private JoinType m_joinType = JoinType.INVALID;
    /** Join conditions. */
    private AEBooleanExpr m_joinCond = null;

    /**
     * Constructs an AEJoin instance.
     * 
     * @param objRef Address of the corresponding C++ AEJoin instance.
     * @param joinType Join type.
     */
    public AEJoin(long objRef, JoinType joinType)
    {
        super(objRef, AENodeType.RX_JOIN);

        // The join type is taken once at construction; getJoinType below does not call native
        // code.
        m_joinType = joinType;

        // Asserts against the parameter, which equals the field at this point.
        assert !joinType.equals(JoinType.INVALID);
    }

    /**
     * Returns joinType type.
     * 
     * @return joinType type.
     */
    public JoinType getJoinType()
    {
        return m_joinType;
    }

    /**
     * Returns join condition.
     * 
     * @return Join condition.
     */
    public AEBooleanExpr getJoinCond()
    {
        // Null means not yet fetched. The condition is wrapped once and cached, and it is kept
        // apart from children 0 and 1.
        if (null == m_joinCond)
        {
            // The factory picks the concrete boolean subclass, and the cast fails if the native
            // condition is not boolean.
            m_joinCond = (AEBooleanExpr) AENodeFactory.createNode(getJoinCond(getObjRef()));
            assert null != m_joinCond;
        }

        return m_joinCond;
    }

    /**
     * Returns join condition.
     * 
     * @param objRef Reference address of the corresponding C++ AEJoin instance.
     * @return Address of join condition.
     */
    static final native long getJoinCond(long objRef);

    /**
     * Returns joinType type.
     * 
     * @param objRef Reference address of the corresponding C++ AEJoin instance.
     * @return Join type.
     */
    static final native int getJoinType(long objRef);

}
