package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.dataengine.interfaces.IColumn;

/**
 * AEQueryOperation is the abstract base class to all relational query operations.
 */
abstract public class AEQueryOperation extends AENode
{
    // Variables
    private int m_colCount = -1;
    private IColumn[] m_columns = null;
    
    public static void init()
    {
    }
    
    /**
     * Constructor.
     * 
     * @param objRef          reference fo the underlying DSI AE object.
     * @param nodeType        the node type for the query operation.
     */    
    public AEQueryOperation(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
    }

    /**
     * Get the column representation for the give column in the query operation.
     * 
     * @param colNumber Index of the column (0-based) in the schema for the query operation.
     * @return The column for the give column in the query operation.
     */
    public IColumn getColumn(int colNumber)
    {
        // Checking if columns is null then creating a IColumn array.
        if (null == m_columns)
        {
            // The cache is sized by getColumnCount, and each slot is filled the first time that
            // column is requested.
            m_columns = new IColumn[getColumnCount()];
            for (int i=0; i<m_columns.length; i++)
            {
                // Java already null-fills new arrays, so this loop only restates the default.
                m_columns[i] = null;
            }
        }
        
        // Checking if column is null for the requestd colNumber then wrapping it up as native column wrapper.
        if (null == m_columns[colNumber])
        {
            // Each wrapper is created once per column index and returned from the cache
            // afterwards.
            m_columns[colNumber] = new NativeColumnWrapper(getColumn(getObjRef(), colNumber));
        }

        return m_columns[colNumber];
    }

    /**
     * Get the number of columns in the query operation.
     * 
     * @return Number of columns in the query operation.
     */
    public int getColumnCount(){

        // Checking if colCount is -1 then fetching it from the native object otherwise return from cache.
        if (-1 == m_colCount)
        {
            // -1 is the "not fetched" sentinel, so a native result of -1 would trip the assertion
            // and be fetched again on the next call.
            m_colCount = getColumnCount(getObjRef());
            assert -1 != m_colCount;
        }

        return m_colCount;
    }

    // Method to get the column count.
    static final private native int getColumnCount(long objRef);

    // Method to get AE columns.
    static final private native long getColumn(long obj, int colNumber);
}
