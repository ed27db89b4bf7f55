package com.brameto.dsi.ext.aetree;

/**
 * This class wraps around a C++ AEAggrFunction class through JNI.
 */
public final class AEAggrFunction extends AEValueExpr {

    // ---------------------------------------------------------
    // Public Constructors
    // ---------------------------------------------------------

    /**
     * This is the constructor for <code>AEAggrFunction</code> The object created by this is destroyed when the object using in
     * calling C++ destructs.
     * 
     * @param objRef
     *            This is the reference to the corresponding object in the C++ space.
     * @param aggrFunctionID
     *            This is the aggregate function identifier.
     * @param isDistinctSet
     *            Whether the aggregate is applied to a distinct set.
     */
    public AEAggrFunction(long objRef, final AggrFunctionID aggrFunctionID, final boolean isDistinctSet) {
        // Call super class.
        super(objRef, AENodeType.VX_AGGR_FN);
    }

    // ---------------------------------------------
    // Internal JNI methods
    // Method signatures must match JNIBinding.cpp
    // ---------------------------------------------

    public static void init() {

    }

    /**
     * Native accessors take the C++ object reference and must keep signatures matching the native
     * binding.
     */
    static final native int getFunctionID(long objRef);

    static final native boolean isDistinctSet(long objRef);
}
