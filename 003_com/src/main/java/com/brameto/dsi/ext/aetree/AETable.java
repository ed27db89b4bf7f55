package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.ext.DSIExtResultSet;

/**
 * This relational operator represents a leaf node in a query tree 
 * whose content comes from an underlying table.
 */
final public class AETable extends AENamedRelationalExpr
{
    // Variables
    private DSIExtResultSet m_dsiTable = null;
    
    public static void init()
    {
    }
    
    /**
     * Constructor.
     * 
     * @param objRef            reference to the underlying DSI AE object.    
     * @param dsiTable          DSIExtResultSet object associated with this table.
     */
    public AETable(long objRef, DSIExtResultSet dsiTable)
    {
        super(objRef, AENodeType.RX_TABLE);
        // The null check is only an assertion, so with assertions disabled a null table is stored
        // and later returned by getDSITable.
        assert (null != dsiTable);
        m_dsiTable = dsiTable;
    }

    /**
     * Returns the underlying DSIExtResultSet associated with this table.
     * 
     * @return DSIExtResultSet associated with this table.
     */
    public DSIExtResultSet getDSITable() 
    {
        // Returns the instance given at construction. It is not re-fetched from the native object.
        return m_dsiTable;
    }

    /**
     * Gets the DSIExtResultSet represented by the underlying AETable object.
     * 
     * @param objRef reference fo the underlying DSI AE object.
     * @return       the native table object
     */
    static final native DSIExtResultSet getDSITable(long objRef);
}
