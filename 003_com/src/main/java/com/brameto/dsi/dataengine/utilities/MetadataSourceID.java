package com.brameto.dsi.dataengine.utilities;

/**
 * Identifies the catalog function a metadata source or metadata result answers.
 */
public enum MetadataSourceID
{
    /** DatabaseMetaData.getTables. */
    TABLES,

    /** DatabaseMetaData.getCatalogs. */
    CATALOG_ONLY,

    /** DatabaseMetaData.getSchemas. */
    SCHEMA_ONLY,

    /** DatabaseMetaData.getTableTypes. */
    TABLETYPE_ONLY,

    /** DatabaseMetaData.getTablePrivileges. */
    TABLE_PRIVILEGES,

    /** DatabaseMetaData.getColumns. */
    COLUMNS,

    /** DatabaseMetaData.getColumnPrivileges. */
    COLUMN_PRIVILEGES,

    /** DatabaseMetaData.getImportedKeys/getExportedKeys/getCrossReference. */
    FOREIGN_KEYS,

    /** DatabaseMetaData.getPrimaryKeys. */
    PRIMARY_KEYS,

    /** DatabaseMetaData.getBestRowIdentifier/getVersionColumns. */
    SPECIAL_COLUMNS,

    /** DatabaseMetaData.getIndexInfo. */
    STATISTICS,

    /** DatabaseMetaData.getProcedures. */
    PROCEDURES,

    /** DatabaseMetaData.getProcedureColumns. */
    PROCEDURE_COLUMNS,

    /** DatabaseMetaData.getTypeInfo. */
    TYPE_INFO,

    /** DatabaseMetaData.getSchemas(catalog, schemaPattern). */
    CATALOG_SCHEMA_ONLY,

    /** DatabaseMetaData.getFunctions (JDBC 4). */
    FUNCTIONS_JDBC4,

    /** DatabaseMetaData.getFunctionColumns (JDBC 4). */
    FUNCTION_COLUMNS_JDBC4,

    /** DatabaseMetaData.getPseudoColumns (JDBC 4.1). */
    PSEUDO_COLUMNS_JDBC41,

    /** DatabaseMetaData.getAttributes. */
    ATTRIBUTES,

    /** DatabaseMetaData.getSuperTables. */
    SUPERTABLES,

    /** DatabaseMetaData.getSuperTypes. */
    SUPERTYPES,

    /** DatabaseMetaData.getUDTs. */
    UDT
}
