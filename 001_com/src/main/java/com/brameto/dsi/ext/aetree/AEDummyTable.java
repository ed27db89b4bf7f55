package com.brameto.dsi.ext.aetree;

/**
 * Placeholder table used when there is no FROM clause, as in a SELECT <literal> statement.
 * Like AETable, it does not have children, but does not map to a DSI-defined schema or table.
 */
public final class AEDummyTable extends AENamedRelationalExpr
{

    /**
     * Constructs a new AEDummyTable instance.
     * 
     * @param objRef Address of the corresponding C++ AEDummyTable instance.
     */
    public AEDummyTable(long objRef)
    {
        // The names are still read through the AENamedRelationalExpr accessors, because this class
        // inherits them.
        super(objRef, AENodeType.RX_DUMMYTABLE);
    }

}
