/*
 * Maps each catalog function to the list of result columns that its metadata result exposes and
 * leaves the building of each layout to MetaDataFactory. The switch is the only place that ties a
 * MetadataSourceID to a layout. Adding a constant to that enum without a case here makes the call
 * throw IllegalArgumentException. Layouts that differ between JDBC versions are requested at JDBC
 * 4.2.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.utilities.JDBCVersion;
import com.brameto.utilities.MetaDataFactory;

import java.util.List;

/**
 * Gives the columns of the result of each catalog function, in the order and with the names
 * the JDBC (4.2) DatabaseMetaData methods document.
 */
public final class MetadataColumnFactory
{
    /**
     * Private so the class is used only through its static method.
     */
    private MetadataColumnFactory()
    {
    }

    /**
     * @param statement  The statement the catalog result belongs to. The layouts are the same for
     *                   every statement; it is taken so a driver may vary them per connection.
     * @param metadataId The catalog function.
     * @return A new list of the result columns.
     */
    public static List<ColumnMetadata> createMetadataColumns(IStatement statement, MetadataSourceID metadataId)
    {
        // Switching on a null id throws NullPointerException before any case is tried.
        switch (metadataId)
        {
            case TABLES:
                return MetaDataFactory.createTablesMetaData();
            case CATALOG_ONLY:
                return MetaDataFactory.createCatalogOnlyMetaData();
            case SCHEMA_ONLY:
            // Both schema functions return the same columns, so the two ids fall through to one
            // layout.
            case CATALOG_SCHEMA_ONLY:
                return MetaDataFactory.createSchemasOnlyMetaData();
            case TABLETYPE_ONLY:
                return MetaDataFactory.createTableTypesMetaData();
            case TABLE_PRIVILEGES:
                return MetaDataFactory.createTablePrivilegesMetaData();
            case COLUMNS:
                // Columns, procedures and procedure columns are the only layouts here built for a
                // given JDBC version. Each one is passed JDBC42, so changing one call changes only
                // that function's columns.
                return MetaDataFactory.createColumnsMetaData(JDBCVersion.JDBC42);
            case COLUMN_PRIVILEGES:
                return MetaDataFactory.createColumnPrivilegesMetaData();
            case FOREIGN_KEYS:
                return MetaDataFactory.createForeignKeysMetaData();
            case PRIMARY_KEYS:
                return MetaDataFactory.createPrimaryKeysMetaData();
            case SPECIAL_COLUMNS:
                return MetaDataFactory.createSpecialColumnsMetaData();
            case STATISTICS:
                return MetaDataFactory.createIndexInfoMetaData();
            case PROCEDURES:
                return MetaDataFactory.createProceduresMetaData(JDBCVersion.JDBC42);
            case PROCEDURE_COLUMNS:
                return MetaDataFactory.createProcedureColumnsMetaData(JDBCVersion.JDBC42);
            case TYPE_INFO:
                return MetaDataFactory.createTypeInfoMetaData();
            case FUNCTIONS_JDBC4:
                return MetaDataFactory.createFunctionsMetaData();
            case FUNCTION_COLUMNS_JDBC4:
                return MetaDataFactory.createFunctionColumnsMetaData();
            case PSEUDO_COLUMNS_JDBC41:
                return MetaDataFactory.createPseudoColumnsMetaData();
            case ATTRIBUTES:
                return MetaDataFactory.createAttributeMetaData();
            case SUPERTABLES:
                return MetaDataFactory.createSuperTablesMetaData();
            case SUPERTYPES:
                return MetaDataFactory.createSuperTypesMetaData();
            case UDT:
                return MetaDataFactory.createUDTMetaData();
            default:
                // Reached only by an id with no case above; every constant now declared has one.
                throw new IllegalArgumentException("Unknown metadata source " + metadataId);
        }
    }
}
