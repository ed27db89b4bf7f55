/*
 * Wraps a native table node together with the result set given at construction, which getDSITable
 * returns as stored.
 */
package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.ext.DSIExtResultSet;

public final class AETable extends AENamedRelationalExpr
{
    private DSIExtResultSet m_dsiTable = null;
    
    public AETable(long objRef, DSIExtResultSet dsiTable)
    {
        super(objRef, AENodeType.RX_TABLE);
        m_dsiTable = dsiTable;
        // A non-null result set is required; with assertions disabled a null is stored without
        // error.
        assert (null != dsiTable);
    }
    
    /**
     * @return  the DSIExtResultSet representing this table.
     */
    public DSIExtResultSet getDSITable()
    {
        return m_dsiTable;
    }
    
    static final native DSIExtResultSet getDSITable(long objRef);
}
