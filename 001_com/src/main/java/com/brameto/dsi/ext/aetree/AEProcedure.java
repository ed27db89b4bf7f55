package com.brameto.dsi.ext.aetree;

/**
 * AEProcedure class that represents the relations that are actually procedure 
 * invocations.
 */
public class AEProcedure extends AERelationalExpr
{
    /**
     * The set of arguments passed into and out of the procedure.
     */
    private AEValueList m_arguments = null;
    /**
     * Whether this procedure has a return value or not.
     */
    private boolean m_hasRetVal = false;
    
    /**
     * Arguments and the return-value flag are supplied by the caller and stored once; the getters
     * never consult the native node again.
     */
    public AEProcedure(long objRef, AEValueList arguments, boolean hasRetVal)
    {
        super(objRef, AENodeType.RX_PROCEDURE);
        
        m_hasRetVal = hasRetVal;
        m_arguments = arguments;
    }

    public AEValueList getArguments()
    {
        return m_arguments;
    }

    public boolean hasReturnValue()
    {
        return m_hasRetVal;
    }

    /**
     * Native lookups the creator can use to obtain the constructor arguments for this node.
     */
    static final native AEValueList getArguments(long objRef);
    static final native boolean hasReturnValue(long objRef);
}
