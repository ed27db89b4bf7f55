package com.brameto.dsi.ext.aetree;

/**
 * AENamedRelationalExpr is a named relational expression. It has no children.
 */
public class AENamedRelationalExpr extends AERelationalExpr
{
    /** Catalog name. */
    private String m_catalogName = null;
    /** Schema name. */
    private String m_schemaName = null;
    /** Table name. */
    private String m_tableName = null;

    /**
     * Not final, so subclasses such as AEDummyTable pass their own node type.
     */
    public AENamedRelationalExpr(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNamed()
    {
        // Always true for this class and every subclass.
        return true;
    }

    /**
     * Returns the catalog name.
     * 
     * @return Catalog name.
     */
    public String getCatalogName()
    {
        // Null means not fetched yet; once a non-null string is stored, later calls return it
        // without a native call.
        if (null == m_catalogName)
        {
            m_catalogName = getCatalogName(getObjRef());
            assert null != m_catalogName;
        }

        return m_catalogName;
    }

    /**
     * Returns the schema name.
     * 
     * @return Schema name.
     */
    public String getSchemaName()
    {
        // Same lazy pattern: the first native result is cached for the life of this wrapper.
        if (null == m_schemaName)
        {
            m_schemaName = getSchemaName(getObjRef());
            assert null != m_schemaName;
        }

        return m_schemaName;
    }

    /**
     * Returns the table name.
     * 
     * @return Table name.
     */
    public String getTableName()
    {
        // Same lazy pattern. A null native result is not cached, so it would be fetched again on
        // the next call.
        if (null == m_tableName)
        {
            m_tableName = getTableName(getObjRef());
            assert null != m_tableName;
        }

        return m_tableName;
    }

    /**
     * Native name accessor.
     * 
     * @param objRef Address of the AENamedRelationalExpr.
     * @return Name string.
     */
    private static final native String getCatalogName(long objRef);

    /**
     * Native name accessor.
     * 
     * @param objRef Address of the AENamedRelationalExpr.
     * @return Name string.
     */
    private static final native String getSchemaName(long objRef);

    /**
     * Native name accessor.
     * 
     * @param objRef Address of the AENamedRelationalExpr.
     * @return Name string.
     */
    private static final native String getTableName(long objRef);
}
