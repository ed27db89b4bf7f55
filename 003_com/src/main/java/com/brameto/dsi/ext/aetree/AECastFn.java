package com.brameto.dsi.ext.aetree;

/**
 * A scalar function node that also exposes the cast's target format, read lazily from the native
 * object.
 */
public final class AECastFn extends AEScalarFn {

    // ---------------------------------------------------------
    // Private member variables
    // ---------------------------------------------------------

    /** This is the target cast format. */
    private String m_castFormat = null;

    // ---------------------------------------------------------
    // Public Constructors
    // ---------------------------------------------------------

    /**
     * This is the constructor for <code>AECastFn</code> The object created by this is destroyed when the object using in calling
     * C++ destructs.
     *
     * @param objRef
     *            This is the reference to the corresponding object in the C++ space.
     * @param scalarFunctionID
     *            This is the scalar function identifier.
     */
    public AECastFn(long objRef, ScalarFunctionID scalarFunctionID) {
        // Call super class.
        super(objRef, scalarFunctionID, AENodeType.VX_CASTFN);
    }

    /**
     * This is the method to get the target format of the cast function expression.
     *
     * @return This returns the target format of cast function expression
     */
    public String getCastFormat() {
        // The format is cached after the first native call; a null native result is fetched again
        // on every call.
        if (null == m_castFormat) {
            m_castFormat = getCastFormat(getObjRef());
        }
        return m_castFormat;
    }

    // ---------------------------------------------
    // Internal JNI methods
    // Method signatures must match JNIBinding.cpp
    // ---------------------------------------------

    private static final native String getCastFormat(long objRef);
}
