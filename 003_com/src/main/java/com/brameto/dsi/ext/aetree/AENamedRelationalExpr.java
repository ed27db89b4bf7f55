package com.brameto.dsi.ext.aetree;

/**
 * This class wraps a C++ AENamedRelationalExpr class through JNI.
 * 
 */
public class AENamedRelationalExpr extends AERelationalExpr {
    // ---------------------------------------------------------
    // Static initializer and associated methods.
    // ---------------------------------------------------------

    /**
     * This method is used as the static initializer. It causes the native method IDs to be looked up.
     */
    public static void init() {
    }

    // ---------------------------------------------------------
    // Private member variables
    // ---------------------------------------------------------

    /** This is the name of the catalog. */
    private String m_catalogName = null;

    /** This is the name of the schema. */
    private String m_schemaName = null;

    /** This is the name of table. */
    private String m_tableName = null;

    // ---------------------------------------------------------
    // Public Constructors
    // ---------------------------------------------------------

    /**
     * This is the constructor for <code>AENAmedRelationalExpr</code> The object created by this is destroyed when the object using
     * in calling C++ destructs.
     * 
     * @param objRef
     *            This is the reference to the corresponding object in the C++ space.
     * @param nType
     *            This is the relational expression type of this object.
     */
    public AENamedRelationalExpr(long objRef, AENodeType nType) {
        // Call super class.
        super(objRef, nType);
    }

    /**
     * This indicates that this node is a named relational expression.
     * 
     * @return Always true
     */
    @Override
    public boolean isNamed() {
        // Lets callers test for catalog, schema and table names without using instanceof.
        return true;
    }

    /**
     * This method returns the catalog name.
     * 
     * @return The name of the catalog.
     */
    public String getCatalogName() {
        if (null == m_catalogName) {
            // Fetch the catalog name from the native object on first use.
            m_catalogName = getCatalogName(getObjRef());
            // The cache relies on non-null native results, since a null would be fetched again on
            // every call.
            assert (null != m_catalogName);
        }
        return m_catalogName;
    }

    /**
     * This method returns the schema name.
     * 
     * @return This is the name of the schema.
     */
    public String getSchemaName() {
        if (null == m_schemaName) {
            // Fetch the schema name from the native object on first use.
            m_schemaName = getSchemaName(getObjRef());
            // Same lazy rule as the catalog: one native call when the result is non-null.
            assert (null != m_schemaName);
        }
        return m_schemaName;
    }

    /**
     * This method returns the table name.
     * 
     * @return This is the name of the table.
     */
    public String getTableName() {
        if (null == m_tableName) {
            // Fetch the table name from the native object on first use.
            m_tableName = getTableName(getObjRef());
            // The name is cached for the wrapper's lifetime, so later native changes are not seen.
            assert (null != m_tableName);
        }
        return m_tableName;
    }

    // ---------------------------------------------
    // Internal JNI methods
    // Method signatures must match JNIBinding.cpp
    // ---------------------------------------------
    private static final native String getCatalogName(long objRef);

    private static final native String getSchemaName(long objRef);

    private static final native String getTableName(long objRef);
}
