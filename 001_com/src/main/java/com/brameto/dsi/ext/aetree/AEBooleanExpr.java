package com.brameto.dsi.ext.aetree;

/**
 * Abstract class which groups all boolean nodes in the tree.
 */
public abstract class AEBooleanExpr extends AEExpr
{
    /**
     * Constructs an AEBooleanExpr instance.
     * 
     * @param objRef Address of the corresponding C++ AEBooleanExpr instance.
     * @param nodeType Node type identifier.
     */
    public AEBooleanExpr(long objRef, AENodeType nodeType)
    {
        // Only passes the reference and type through; boolean nodes add no state of their own
        // here.
        super(objRef, nodeType);
    }

}
