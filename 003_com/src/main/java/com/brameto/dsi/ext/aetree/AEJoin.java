package com.brameto.dsi.ext.aetree;

/**
 * This class wraps a C++ AEJoin class through JNI.
 */
public final class AEJoin extends AEBinaryRelationalExpr {

	// ---------------------------------------------
	// Static initializer and associated methods.
	// ---------------------------------------------

	/**
	 * This method is used as the static initializer. It causes the native method IDs to be looked up.
	 */
	public static void init() {
	}

	// ---------------------------------------------------------
	// Private member variables
	// ---------------------------------------------------------

	/** This is join type. */
	private JoinType m_joinType = JoinType.INVALID;

	/** This is join condition. */
	private AEBooleanExpr m_joinCond = null;

	// ---------------------------------------------------------
	// Public Constructors
	// ---------------------------------------------------------

	/**
	 * This is the constructor for <code>AEJoin</code>
	 * 
	 * @param objRef
	 *            This is the reference to the AEJoin's corresponding object in the C++ space.
	 * @param joinType
	 *            The join type.
	 */
	public AEJoin(long objRef, JoinType joinType) {
		// Call super class.
		super(objRef, AENodeType.RX_JOIN);

		// The join type is given by the creator rather than read through the native getJoinType.
		m_joinType = joinType;
		assert (!joinType.equals(JoinType.INVALID));
	}

	/** This method returns the join type. */
	public JoinType getJoinType() {
		return m_joinType;
	}

	/** This method returns the join condition. */
	public AEBooleanExpr getJoinCond() {
		if (null == m_joinCond) {
			// The condition node is built once from the native reference and cached for later
			// calls.
			m_joinCond = (AEBooleanExpr) AENodeFactory.createNode(getJoinCond(getObjRef()));
			assert (null != m_joinCond);
		}
		return m_joinCond;
	}

	// ---------------------------------------------
	// Internal JNI methods
	// Method signatures must match JNIBinding.cpp
	// ---------------------------------------------
	static final native long getJoinCond(long jniObjRef);

	static final native int getJoinType(long jniObjRef);
}
