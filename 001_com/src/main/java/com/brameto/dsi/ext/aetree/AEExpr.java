package com.brameto.dsi.ext.aetree;

/**
 * Abstract class which groups all boolean and value nodes.
 */
public abstract class AEExpr extends AENode
{
    /**
     * Constructs a new AEExpr instance.
     * 
     * @param objRef Address of the corresponding C++ AEExpr instance.
     * @param nodeType Node type identifier.
     */
    public AEExpr(long objRef, AENodeType nodeType)
    {
        // Only passes the reference and type through; all child handling lives in AENode.
        super(objRef, nodeType);
    }
}
