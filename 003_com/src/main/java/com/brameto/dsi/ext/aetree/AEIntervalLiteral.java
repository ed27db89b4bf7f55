package com.brameto.dsi.ext.aetree;

/**
 * This class wraps a C++ AEIntervalLiteral class through JNI.
 */
public class AEIntervalLiteral extends AEValueExpr {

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

    /** This is the type of literal. */
    private LiteralType m_literalType = LiteralType.INVALID;

    // ---------------------------------------------------------
    // Public Constructors
    // ---------------------------------------------------------

    /**
     * This is the constructor for <code>AEIntervalLiteral</code> The object created by this is destroyed when the object using in
     * calling C++ destructs.
     * 
     * @param objRef
     *            This is the reference to the corresponding object in the C++ space.
     * @param literalType
     *            This is the type of the literal for which this class contain arguments.
     */
    public AEIntervalLiteral(long objRef, LiteralType literalType) {
        // Call super class.
        super(objRef, AENodeType.VX_INTERVAL_LITERAL);

        // The literal type is fixed at construction and never refreshed from the native object.
        m_literalType = literalType;
        assert (!m_literalType.equals(LiteralType.INVALID));
    }

    /**
     * This method returns the type of the literal.
     * 
     * @return type of the literal defined by this object.
     */
    public final LiteralType getLiteralType() {
        return m_literalType;
    }

    /**
     * This method returns the literal string.
     * 
     * @return This is the literal string.
     */
    public final String getLiteralString() {
        // Not cached, so every call crosses into native code and may return a new string.
        return getLiteralValue(getObjRef());
    }

    // ---------------------------------------------
    // Internal JNI methods
    // Method signatures must match JNIBinding.cpp
    // ---------------------------------------------
    static final native int getLiteralType(long jniObjRef);

    private static final native String getLiteralValue(long objRef);
}
