/*
 * Lists the JDBC 4 levels; MetaDataFactory shapes getColumns differently only for JDBC4.
 */
package com.brameto.utilities;

/**
 * JDBC specification level a JDBC object implements.
 */
public enum JDBCVersion
{
    JDBC4,
    JDBC41,
    JDBC42;
}
