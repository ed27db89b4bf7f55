package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.dataengine.interfaces.IColumn;

/**
 * If it isn't a bool expr, value expr or relational expr, then it is going to 
 * be a query op.
 */
public abstract class AEQueryOperation extends AENode
{
    /**
     * The columns that this query operates on.
     */
    private IColumn[] m_columns = null;
    
    /**
     * Create a new AEQueryOperation.
     * 
     * @param objRef        The reference to the underlying native AENode.
     * @param nodeType      The type of AE Node we're creating.
     */
    public AEQueryOperation(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
    }
    
    /**
     * Return a column at the specified index.  The QueryOperation here may 
     * have several columns that need to be described, so they will be lazily
     * accessed and expanded.
     * 
     * @param colNumber The index in the list of columns 
     */
    public IColumn getColumn(int colNumber)
    {
        // The array is sized from getColumnCount on the first call, and each slot is filled only
        // when it is first requested.
        if (null == m_columns)
        {
            m_columns = new IColumn[getColumnCount()];
            for (int i = 0; i < m_columns.length; i++)
            {
                m_columns[i] = null;
            }
        }
        // A colNumber outside 0 to count minus one throws ArrayIndexOutOfBoundsException here
        // before any native call is made.
        if (null == m_columns[colNumber])
        {
            // The wrapper is built once per column and the same instance is returned on later
            // calls.
            m_columns[colNumber] = new NativeColumnWrapper(
                getColumn(getObjRef(), colNumber));
        }
        return m_columns[colNumber];
    }
    
    /**
     * The number of columns that this query operation returns.
     */
    private int m_colCount = -1;
    
    /**
     * Return the number of columns in the result set of this operation.
     */
    public int getColumnCount()
    {
        // -1 marks the count as not yet fetched, so a native result of -1 would be fetched again
        // on every call.
        if (-1 == m_colCount)
        {
            m_colCount = getColumnCount(getObjRef());
            assert (-1 != m_colCount);
        }
        return m_colCount;
    }
    
    /**
     * Get the number of columns from the native IAETree.
     * 
     * @param objRef    The reference to the native IAETree.
     */
    private static final native int getColumnCount(long objRef);
    
    /**
     * Get the column represented at the specified index in the column list.
     *  
     * @param objRef        The reference to the native IAETree.
     * @param colNumber     The index to get from the list of columns in this
     *                      QueryOperation.
     */
    private static final native long getColumn(long objRef, int colNumber);
}
