package com.brameto.dsi.ext.aetree;

/**
 * This class wraps a C++ AEColumn class through JNI.
 */
public final class AEColumn extends AEValueExpr {

    // ---------------------------------------------------------
    // Private member variables
    // ---------------------------------------------------------

    /** This is the column number. */
    private int m_columnNum = -1;

    /** This is the column's relational expression. */
    AENamedRelationalExpr m_namedRelExpr = null;

    /**
     * This method is used as the static initializer.
     */
    public static void init() {
    }

    // ---------------------------------------------------------
    // Public Constructors
    // ---------------------------------------------------------

    /** This is the constructor for AEColumn. */
    public AEColumn(long objRef, int iColumnNum) {
        // Invoke the base class constructor.
        super(objRef, AENodeType.VX_COLUMN);

        // Save the column number
        m_columnNum = iColumnNum;
        // Asserted only after storing, so with assertions off a negative number is kept and
        // returned as is.
        assert (iColumnNum >= 0);
    }

    /** This method returns the column number. */
    public int getColumnNum() {
        return m_columnNum;
    }

    /** This method returns the named relational expression referenced by this column. */
    public AENamedRelationalExpr getNamedRelationalExpr() {
        // The named expression is resolved once through the node factory and then reused for later
        // calls.
        if (null == m_namedRelExpr) {
            // Find the named relation expression for this expression.
            long rx = getNamedRelationalExpr(getObjRef());
            // The cast fails with ClassCastException if the factory builds any other node type for
            // this reference.
            m_namedRelExpr = (AENamedRelationalExpr) AENodeFactory.createNode(rx);
            assert (null != m_namedRelExpr);
        }
        return m_namedRelExpr;
    }

    // ---------------------------------------------
    // Internal JNI methods
    // Method signatures must match JNIBinding.cpp
    // ---------------------------------------------
    static final native int getColumnNum(long jniObjRef);

    private static final native long getNamedRelationalExpr(long jniObjRef);
}
