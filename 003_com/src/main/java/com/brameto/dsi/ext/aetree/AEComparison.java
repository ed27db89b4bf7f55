package com.brameto.dsi.ext.aetree;

/**
 * This class wraps a C++ AEComparison class through JNI.
 */
public final class AEComparison extends AEBooleanExpr {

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

	/** This is the type of comparison that is performed. */
	private ComparisonType m_compType = ComparisonType.INVALID;

	// ---------------------------------------------------------
	// Public Constructors
	// ---------------------------------------------------------

	/**
	 * This is the constructor for <code>AEComparison</code> The object created by this is destroyed when the object using in
	 * calling C++ destructs.
	 * 
	 * @param objRef
	 *            This is the reference to the corresponding object in the C++ space.
	 * @param cType
	 *            This is the type of comparison performed.
	 */
	public AEComparison(long objRef, ComparisonType cType) {
		// Call super class.
		super(objRef, AENodeType.BX_COMPARISON);

		// A null type would throw NullPointerException in the assertion when assertions are
		// enabled.
		m_compType = cType;
		assert (!m_compType.equals(ComparisonType.INVALID));
	}

	/**
	 * This method returns the type of the comparison.
	 * 
	 * @return type of the comparison defined by this object.
	 */
	public final ComparisonType getComparisonType() {
		return m_compType;
	}

	/**
	 * This method returns the left value list operand.
	 * 
	 * @return This is the left value list operand.
	 */
	public final AEValueList getLeftOperand() {
		// Children are built by the base node in native order, so child 0 is the left and child 1
		// the right operand.
		return (AEValueList) getChild(0);
	}

	/**
	 * This method returns the right value list operand.
	 * 
	 * @return This is the right value list operand.
	 */
	public final AEValueList getRightOperand() {
		// Throws IndexOutOfBoundsException if the native node has fewer than two children, and
		// ClassCastException if the child is not a value list.
		return (AEValueList) getChild(1);
	}

	// ---------------------------------------------
	// Internal JNI methods
	// Method signatures must match JNIBinding.cpp
	// ---------------------------------------------
	static final native int getComparisonType(long jniObjRef);
}
