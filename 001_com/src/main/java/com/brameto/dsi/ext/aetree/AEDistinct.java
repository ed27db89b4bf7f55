package com.brameto.dsi.ext.aetree;

/**
 * AEDistinct represent a (SELECT DISTINCT ...) predicate in the SQL.
 * It has a single child - the input of the AEDistinct.
 */
public final class AEDistinct extends AEUnaryRelationalExpr
{

    /**
     * Constructs an AEDistinct instance.
     * 
     * @param objRef Address of the corresponding C++ AEDistinct instance.
     */
    public AEDistinct(long objRef)
    {
        // The single input is reached through AEUnaryRelationalExpr; this class adds no state of
        // its own.
        super(objRef, AENodeType.RX_DISTINCT);
    }

}
