package com.brameto.dsi.ext.aetree;

/**
 * This expression represents a call to a runtime scalar function.
 */
public class AEScalarFn extends AEValueExpr
{
    // Variables
    private ScalarFunctionID m_scalarFnID = ScalarFunctionID.INVALID;
    private String m_scalarFnName = null;
    
    public static void init()
    {
    }
        
    /**
     * Constructor for a runtime scalar fucntion.
     * 
     * @param objRef        reference to the underlying DSI AE object.
     * @param scalarFnID    scalar function's ID.
     */
    public AEScalarFn(long objRef, ScalarFunctionID scalarFnID)
    {
        // Public construction always tags the node VX_SCALARFN. Subclasses such as AECastFn use
        // the protected constructor to supply their own type.
        this (objRef, scalarFnID, AENodeType.VX_SCALARFN);
    }

    /**
     * Constructor for a derived class.
     * 
     * @param objRef        reference to the underlying DSI AE object.
     * @param scalarFnID    scalar function's ID.
     */
    protected AEScalarFn(long objRef, ScalarFunctionID scalarFnID, AENodeType nodeType)
    {
        super(objRef, nodeType);
        
        m_scalarFnID = scalarFnID;
        // The ID is stored before the check, and it is only an assertion, so INVALID is accepted
        // when assertions are disabled. A null ID throws NullPointerException on equals.
        assert (! scalarFnID.equals(ScalarFunctionID.INVALID) );
    }

    /**
     * Has Arguments.
     * 
     * @return            true/false. 
     */
     public boolean hasArguments()
    {
     return getChildCount() > 0;
    }
    
    /**
     * Get Arguments.
     * 
     * @return            AEValueList for the Arguments. 
     */
     public AEValueList getArguments()
    {
        // With no children this returns null instead of an empty list. Callers must check for
        // null.
        if ( ! hasArguments() ) {
            return null;
        } 
        // The arguments are expected as a single AEValueList at child 0. A different child type
        // throws ClassCastException.
        return (AEValueList) getChild(0);
    }
    
    /**
     * Scalar Function ID from the AEScalarFn object.
     * 
     * @return            Scalar Function ID. 
     */
     public ScalarFunctionID getScalarFnID()
    {
        return m_scalarFnID;
    }

     /**
      * Scalar Function name from the AEScalarFn object.
      * 
      * @return            Scalar Function name. 
      */
     public String getScalarFnName()
    {
        // The name is fetched natively once and cached. A null native result leaves the cache
        // empty, so the fetch repeats.
        if ( null == m_scalarFnName ) {
            m_scalarFnName = getScalarFnName(getObjRef());
            assert null != m_scalarFnName;
        }
        
        return m_scalarFnName;
    }

    /**
     * Scalar Function ID from the AEScalarFn object.
     * 
     * @param objRef      reference to the underlying DSI AE object
     * @return            Scalar Function ID. 
     */
    static final native int getScalarFnID(long objRef);

    /**
     * Scalar Function Name from the AEScalarFn object.
     * 
     * @param objRef      reference to the underlying DSI AE object
     * @return            Scalar Function Name. 
     */
    private static final native String getScalarFnName(long objRef);
}
