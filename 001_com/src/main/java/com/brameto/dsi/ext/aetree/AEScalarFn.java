package com.brameto.dsi.ext.aetree;

/**
 * AEScalarFn represents a scalar function expression inside of Boolean or
 * value expressions.
 */
public final class AEScalarFn extends AEValueExpr
{
    /**
     * The ID of the scalar function.
     */
    private ScalarFunctionID m_scalarFnID = ScalarFunctionID.INVALID;
    
    /**
     * This function name is richer than the ID, which is a general function
     * ID.
     */
    private String m_scalarFnName = null;
    
    /**
     * Creates an AEScalarFn node.
     * 
     * @param objRef        The reference to the remote AEScalarFn.
     * @param scalarFnID    The ID of the scalar function.
     */
    public AEScalarFn(long objRef, ScalarFunctionID scalarFnID)
    {
        super(objRef, AENodeType.VX_SCALARFN);
        m_scalarFnID = scalarFnID;
        // The ID is stored before it is checked. A null scalarFnID throws NullPointerException
        // even when assertions are disabled.
        assert (!scalarFnID.equals(ScalarFunctionID.INVALID));
    }
    
    /**
     * @return true if this function has arguments
     */
    public boolean hasArguments()
    {
    	// The argument list is child 0 when present, so any child at all means the function has
    	// arguments.
    	return (getChildCount() > 0);
    }
    
    public AEValueList getArguments()
    {
    	if (!hasArguments())
    	{
    		// A function without arguments returns null here rather than an empty list.
    		return null;
    	}
        return (AEValueList) getChild(0);
    }
    
    /**
     * @return the ID for the scalar function
     */
    public ScalarFunctionID getScalarFnID()
    {
        return m_scalarFnID;
    }
    
    /**
     * @return the name of the scalar function.
     */
    public String getScalarFnName()
    {
        // The name is fetched from native code once and cached; it is meant to be non-null.
        if (null == m_scalarFnName)
        {
            m_scalarFnName = getScalarFnName(getObjRef());
            assert (null != m_scalarFnName);
        }
        return m_scalarFnName;
    }

    static final native int getScalarFnID(long objRef);
    
    private static final native String getScalarFnName(long objRef);
}
