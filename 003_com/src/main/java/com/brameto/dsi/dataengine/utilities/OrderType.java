package com.brameto.dsi.dataengine.utilities;

/**
 * The sort order that a catalog (metadata) result must follow.
 */
public enum OrderType
{
    /** No particular order: rows are returned as the source gives them. */
    NONE,

    /** The order the ODBC catalog functions document. */
    ODBC,

    /** The order the JDBC 4.1 DatabaseMetaData methods document. */
    JDBC_41,

    /** The order the JDBC 4.2 DatabaseMetaData methods document. */
    JDBC_42
}
