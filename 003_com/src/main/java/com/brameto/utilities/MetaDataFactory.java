/*
 * Produces the fixed column descriptions of the java.sql.DatabaseMetaData result sets. Each list
 * is declared once as a static array of Col entries holding a name, a java.sql.Types code and a
 * nullability flag. A public factory method hands its array to build, which turns every Col into a
 * new ColumnMetadata through createColumn, so the shared arrays themselves are never exposed. Only
 * getColumns varies by JDBC version: it is built from the same array, with one column renamed and
 * the last one dropped for JDBC4.
 */
package com.brameto.utilities;

import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.Updatable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the fixed column lists of the result sets of java.sql.DatabaseMetaData, with the column
 * names, SQL types and nullability the JDBC specification gives them.
 * <p>
 * Every call returns a new list of new columns, so callers may change them.
 */
public final class MetaDataFactory
{
    /** Column length of the character columns. */
    private static final long CHAR_COLUMN_LENGTH = 128;

    /** One column of a fixed list: name, SQL type, nullability. */
    private static final class Col
    {
        /**
         * Used as both the column name and the label in createColumn.
         */
        final String m_name;

        /**
         * A java.sql.Types code; createColumn passes it to TypeMetadata.createTypeMetadata and
         * gives VARCHAR special treatment.
         */
        final int m_sqlType;

        /**
         * true maps to Nullable.NULLABLE and false to Nullable.NO_NULLS; no column is given an
         * unknown nullability.
         */
        final boolean m_nullable;

        /**
         * Col entries are shared by every call and only ever read inside this class; their fields
         * are final.
         */
        Col(String name, int sqlType, boolean nullable)
        {
            m_name = name;
            m_sqlType = sqlType;
            m_nullable = nullable;
        }
    }

    /** Columns of getAttributes. */
    private static final Col[] s_attribute =
    {
        new Col("TYPE_CAT", Types.VARCHAR, true),
        new Col("TYPE_SCHEM", Types.VARCHAR, true),
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("ATTR_NAME", Types.VARCHAR, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("ATTR_TYPE_NAME", Types.VARCHAR, false),
        new Col("ATTR_SIZE", Types.INTEGER, true),
        new Col("DECIMAL_DIGITS", Types.INTEGER, true),
        new Col("NUM_PREC_RADIX", Types.INTEGER, true),
        new Col("NULLABLE", Types.INTEGER, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("ATTR_DEF", Types.VARCHAR, true),
        new Col("SQL_DATA_TYPE", Types.INTEGER, true),
        new Col("SQL_DATETIME_SUB", Types.INTEGER, true),
        new Col("CHAR_OCTET_LENGTH", Types.INTEGER, true),
        new Col("ORDINAL_POSITION", Types.INTEGER, false),
        new Col("IS_NULLABLE", Types.VARCHAR, false),
        new Col("SCOPE_CATALOG", Types.VARCHAR, true),
        new Col("SCOPE_SCHEMA", Types.VARCHAR, true),
        new Col("SCOPE_TABLE", Types.VARCHAR, true),
        new Col("SOURCE_DATA_TYPE", Types.SMALLINT, true)
    };

    /** Columns of getCatalogs. */
    private static final Col[] s_catalogOnly =
    {
        new Col("TABLE_CAT", Types.VARCHAR, false)
    };

    /** Columns of getClientInfoProperties. */
    private static final Col[] s_clientInfoProperties =
    {
        new Col("NAME", Types.VARCHAR, false),
        new Col("MAX_LEN", Types.INTEGER, false),
        new Col("DEFAULT_VALUE", Types.VARCHAR, true),
        new Col("DESCRIPTION", Types.VARCHAR, true)
    };

    /** Columns of getColumnPrivileges. */
    private static final Col[] s_columnPrivileges =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("COLUMN_NAME", Types.VARCHAR, false),
        new Col("GRANTOR", Types.VARCHAR, true),
        new Col("GRANTEE", Types.VARCHAR, false),
        new Col("PRIVILEGE", Types.VARCHAR, false),
        new Col("IS_GRANTABLE", Types.VARCHAR, true)
    };

    /** Columns of getImportedKeys, getExportedKeys and getCrossReference. */
    private static final Col[] s_foreignKeys =
    {
        new Col("PKTABLE_CAT", Types.VARCHAR, true),
        new Col("PKTABLE_SCHEM", Types.VARCHAR, true),
        new Col("PKTABLE_NAME", Types.VARCHAR, false),
        new Col("PKCOLUMN_NAME", Types.VARCHAR, false),
        new Col("FKTABLE_CAT", Types.VARCHAR, true),
        new Col("FKTABLE_SCHEM", Types.VARCHAR, true),
        new Col("FKTABLE_NAME", Types.VARCHAR, false),
        new Col("FKCOLUMN_NAME", Types.VARCHAR, false),
        new Col("KEY_SEQ", Types.SMALLINT, false),
        new Col("UPDATE_RULE", Types.SMALLINT, false),
        new Col("DELETE_RULE", Types.SMALLINT, false),
        new Col("FK_NAME", Types.VARCHAR, true),
        new Col("PK_NAME", Types.VARCHAR, true),
        new Col("DEFERRABILITY", Types.SMALLINT, false)
    };

    /** Columns of getFunctionColumns. */
    private static final Col[] s_functionColumns =
    {
        new Col("FUNCTION_CAT", Types.VARCHAR, true),
        new Col("FUNCTION_SCHEM", Types.VARCHAR, true),
        new Col("FUNCTION_NAME", Types.VARCHAR, false),
        new Col("COLUMN_NAME", Types.VARCHAR, false),
        new Col("COLUMN_TYPE", Types.SMALLINT, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("PRECISION", Types.INTEGER, true),
        new Col("LENGTH", Types.INTEGER, true),
        new Col("SCALE", Types.SMALLINT, true),
        new Col("RADIX", Types.SMALLINT, true),
        new Col("NULLABLE", Types.SMALLINT, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("CHAR_OCTET_LENGTH", Types.INTEGER, true),
        new Col("ORDINAL_POSITION", Types.INTEGER, false),
        new Col("IS_NULLABLE", Types.VARCHAR, false),
        new Col("SPECIFIC_NAME", Types.VARCHAR, false)
    };

    /** Columns of getFunctions. */
    private static final Col[] s_functions =
    {
        new Col("FUNCTION_CAT", Types.VARCHAR, true),
        new Col("FUNCTION_SCHEM", Types.VARCHAR, true),
        new Col("FUNCTION_NAME", Types.VARCHAR, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("FUNCTION_TYPE", Types.SMALLINT, false),
        new Col("SPECIFIC_NAME", Types.VARCHAR, false)
    };

    /** Columns of getIndexInfo. */
    private static final Col[] s_indexInfo =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("NON_UNIQUE", Types.BOOLEAN, false),
        new Col("INDEX_QUALIFIER", Types.VARCHAR, true),
        new Col("INDEX_NAME", Types.VARCHAR, true),
        new Col("TYPE", Types.SMALLINT, false),
        new Col("ORDINAL_POSITION", Types.SMALLINT, false),
        new Col("COLUMN_NAME", Types.VARCHAR, true),
        new Col("ASC_OR_DESC", Types.VARCHAR, true),
        new Col("CARDINALITY", Types.BIGINT, false),
        new Col("PAGES", Types.BIGINT, false),
        new Col("FILTER_CONDITION", Types.VARCHAR, true)
    };

    /** Columns of getPrimaryKeys. */
    private static final Col[] s_primaryKeys =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("COLUMN_NAME", Types.VARCHAR, false),
        new Col("KEY_SEQ", Types.SMALLINT, false),
        new Col("PK_NAME", Types.VARCHAR, true)
    };

    /** Columns of getPseudoColumns. */
    private static final Col[] s_pseudoColumns =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("COLUMN_NAME", Types.VARCHAR, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("COLUMN_SIZE", Types.INTEGER, true),
        new Col("DECIMAL_DIGITS", Types.INTEGER, true),
        new Col("NUM_PREC_RADIX", Types.INTEGER, true),
        new Col("COLUMN_USAGE", Types.VARCHAR, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("CHAR_OCTET_LENGTH", Types.INTEGER, true),
        new Col("IS_NULLABLE", Types.VARCHAR, false)
    };

    /** Columns of getSchemas. */
    private static final Col[] s_schemasOnly =
    {
        new Col("TABLE_SCHEM", Types.VARCHAR, false),
        new Col("TABLE_CATALOG", Types.VARCHAR, true)
    };

    /** Columns of getBestRowIdentifier. */
    private static final Col[] s_specialColumns =
    {
        new Col("SCOPE", Types.SMALLINT, false),
        new Col("COLUMN_NAME", Types.VARCHAR, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("COLUMN_SIZE", Types.INTEGER, true),
        new Col("BUFFER_LENGTH", Types.INTEGER, true),
        new Col("DECIMAL_DIGITS", Types.SMALLINT, true),
        new Col("PSEUDO_COLUMN", Types.SMALLINT, false)
    };

    /** Columns of getSuperTables. */
    private static final Col[] s_superTables =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("SUPERTABLE_NAME", Types.VARCHAR, false)
    };

    /** Columns of getSuperTypes. */
    private static final Col[] s_superTypes =
    {
        new Col("TYPE_CAT", Types.VARCHAR, true),
        new Col("TYPE_SCHEM", Types.VARCHAR, true),
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("SUPERTYPE_CAT", Types.VARCHAR, true),
        new Col("SUPERTYPE_SCHEM", Types.VARCHAR, true),
        new Col("SUPERTYPE_NAME", Types.VARCHAR, false)
    };

    /** Columns of getTablePrivileges. */
    private static final Col[] s_tablePrivileges =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("GRANTOR", Types.VARCHAR, true),
        new Col("GRANTEE", Types.VARCHAR, false),
        new Col("PRIVILEGE", Types.VARCHAR, false),
        new Col("IS_GRANTABLE", Types.VARCHAR, true)
    };

    /** Columns of getTableTypes. */
    private static final Col[] s_tableTypes =
    {
        new Col("TABLE_TYPE", Types.VARCHAR, false)
    };

    /** Columns of getTables. */
    private static final Col[] s_tables =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("TABLE_TYPE", Types.VARCHAR, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("TYPE_CAT", Types.VARCHAR, true),
        new Col("TYPE_SCHEM", Types.VARCHAR, true),
        new Col("TYPE_NAME", Types.VARCHAR, true),
        new Col("SELF_REFERENCING_COL_NAME", Types.VARCHAR, true),
        new Col("REF_GENERATION", Types.VARCHAR, true)
    };

    /** Columns of getTypeInfo. */
    private static final Col[] s_typeInfo =
    {
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("PRECISION", Types.INTEGER, true),
        new Col("LITERAL_PREFIX", Types.VARCHAR, true),
        new Col("LITERAL_SUFFIX", Types.VARCHAR, true),
        new Col("CREATE_PARAMS", Types.VARCHAR, true),
        new Col("NULLABLE", Types.SMALLINT, false),
        new Col("CASE_SENSITIVE", Types.BOOLEAN, false),
        new Col("SEARCHABLE", Types.SMALLINT, false),
        new Col("UNSIGNED_ATTRIBUTE", Types.BOOLEAN, true),
        new Col("FIXED_PREC_SCALE", Types.BOOLEAN, false),
        new Col("AUTO_INCREMENT", Types.BOOLEAN, true),
        new Col("LOCAL_TYPE_NAME", Types.VARCHAR, true),
        new Col("MINIMUM_SCALE", Types.SMALLINT, true),
        new Col("MAXIMUM_SCALE", Types.SMALLINT, true),
        new Col("SQL_DATA_TYPE", Types.INTEGER, true),
        new Col("SQL_DATETIME_SUB", Types.INTEGER, true),
        new Col("NUM_PREC_RADIX", Types.INTEGER, true)
    };

    /** Columns of getUDTs. */
    private static final Col[] s_udt =
    {
        new Col("TYPE_CAT", Types.VARCHAR, true),
        new Col("TYPE_SCHEM", Types.VARCHAR, true),
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("CLASS_NAME", Types.VARCHAR, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("BASE_TYPE", Types.SMALLINT, true)
    };

    /** Columns of getColumns (JDBC 4.1 and later). */
    private static final Col[] s_columns =
    {
        new Col("TABLE_CAT", Types.VARCHAR, true),
        new Col("TABLE_SCHEM", Types.VARCHAR, true),
        new Col("TABLE_NAME", Types.VARCHAR, false),
        new Col("COLUMN_NAME", Types.VARCHAR, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("COLUMN_SIZE", Types.INTEGER, true),
        new Col("BUFFER_LENGTH", Types.INTEGER, true),
        new Col("DECIMAL_DIGITS", Types.INTEGER, true),
        new Col("NUM_PREC_RADIX", Types.INTEGER, true),
        new Col("NULLABLE", Types.INTEGER, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("COLUMN_DEF", Types.VARCHAR, true),
        new Col("SQL_DATA_TYPE", Types.INTEGER, true),
        new Col("SQL_DATETIME_SUB", Types.INTEGER, true),
        new Col("CHAR_OCTET_LENGTH", Types.INTEGER, true),
        new Col("ORDINAL_POSITION", Types.INTEGER, false),
        new Col("IS_NULLABLE", Types.VARCHAR, false),
        new Col("SCOPE_CATALOG", Types.VARCHAR, true),
        new Col("SCOPE_SCHEMA", Types.VARCHAR, true),
        new Col("SCOPE_TABLE", Types.VARCHAR, true),
        new Col("SOURCE_DATA_TYPE", Types.SMALLINT, true),
        new Col("IS_AUTOINCREMENT", Types.VARCHAR, false),
        new Col("IS_GENERATEDCOLUMN", Types.VARCHAR, false)
    };

    /** Columns of getProcedures. */
    private static final Col[] s_procedures =
    {
        new Col("PROCEDURE_CAT", Types.VARCHAR, true),
        new Col("PROCEDURE_SCHEM", Types.VARCHAR, true),
        new Col("PROCEDURE_NAME", Types.VARCHAR, false),
        new Col("RESERVED_1", Types.VARCHAR, true),
        new Col("RESERVED_2", Types.VARCHAR, true),
        new Col("RESERVED_3", Types.VARCHAR, true),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("PROCEDURE_TYPE", Types.SMALLINT, false),
        new Col("SPECIFIC_NAME", Types.VARCHAR, false)
    };

    /** Columns of getProcedureColumns. */
    private static final Col[] s_procedureColumns =
    {
        new Col("PROCEDURE_CAT", Types.VARCHAR, true),
        new Col("PROCEDURE_SCHEM", Types.VARCHAR, true),
        new Col("PROCEDURE_NAME", Types.VARCHAR, false),
        new Col("COLUMN_NAME", Types.VARCHAR, false),
        new Col("COLUMN_TYPE", Types.SMALLINT, false),
        new Col("DATA_TYPE", Types.INTEGER, false),
        new Col("TYPE_NAME", Types.VARCHAR, false),
        new Col("PRECISION", Types.INTEGER, true),
        new Col("LENGTH", Types.INTEGER, true),
        new Col("SCALE", Types.SMALLINT, true),
        new Col("RADIX", Types.SMALLINT, true),
        new Col("NULLABLE", Types.SMALLINT, false),
        new Col("REMARKS", Types.VARCHAR, true),
        new Col("COLUMN_DEF", Types.VARCHAR, true),
        new Col("SQL_DATA_TYPE", Types.INTEGER, true),
        new Col("SQL_DATETIME_SUB", Types.INTEGER, true),
        new Col("CHAR_OCTET_LENGTH", Types.INTEGER, true),
        new Col("ORDINAL_POSITION", Types.INTEGER, false),
        new Col("IS_NULLABLE", Types.VARCHAR, false),
        new Col("SPECIFIC_NAME", Types.VARCHAR, false)
    };

    /**
     * Private, so the class is used only through its static factory methods.
     */
    private MetaDataFactory()
    {
    }

    /**
     * @return the columns of getAttributes.
     */
    public static List<ColumnMetadata> createAttributeMetaData()
    {
        // 21 columns: 11 VARCHAR, 9 INTEGER and SOURCE_DATA_TYPE as SMALLINT; 7 of them are
        // NO_NULLS, among them TYPE_NAME, ATTR_NAME and ORDINAL_POSITION.
        return build(s_attribute);
    }

    /**
     * @return the columns of getCatalogs.
     */
    public static List<ColumnMetadata> createCatalogOnlyMetaData()
    {
        // A single non-nullable VARCHAR column, TABLE_CAT, which gets the 128 length.
        return build(s_catalogOnly);
    }

    /**
     * @return the columns of getClientInfoProperties.
     */
    public static List<ColumnMetadata> createClientInfoPropertiesMetadata()
    {
        // 4 columns, with NAME and MAX_LEN as NO_NULLS; MAX_LEN is the only INTEGER, so it alone
        // gets no 128 length and is not case sensitive.
        return build(s_clientInfoProperties);
    }

    /**
     * @return the columns of getColumnPrivileges.
     */
    public static List<ColumnMetadata> createColumnPrivilegesMetaData()
    {
        // 8 columns, all VARCHAR and so all case sensitive with length 128; TABLE_NAME,
        // COLUMN_NAME, GRANTEE and PRIVILEGE are NO_NULLS.
        return build(s_columnPrivileges);
    }

    /**
     * @return the columns of getImportedKeys, getExportedKeys and getCrossReference.
     */
    public static List<ColumnMetadata> createForeignKeysMetaData()
    {
        // One list of 14 columns serves all three foreign-key calls: 10 VARCHAR and 4 SMALLINT
        // (KEY_SEQ, UPDATE_RULE, DELETE_RULE, DEFERRABILITY). The SMALLINTs and the table and
        // column names are NO_NULLS, while the catalogs, schemas, FK_NAME and PK_NAME may be null.
        return build(s_foreignKeys);
    }

    /**
     * @return the columns of getFunctionColumns.
     */
    public static List<ColumnMetadata> createFunctionColumnsMetaData()
    {
        // 17 columns: 8 VARCHAR, 5 INTEGER and 4 SMALLINT (COLUMN_TYPE, SCALE, RADIX, NULLABLE),
        // of which 9 are NO_NULLS.
        return build(s_functionColumns);
    }

    /**
     * @return the columns of getFunctions.
     */
    public static List<ColumnMetadata> createFunctionsMetaData()
    {
        // 6 columns; FUNCTION_TYPE is the only non-VARCHAR one, a non-nullable SMALLINT.
        return build(s_functions);
    }

    /**
     * @return the columns of getIndexInfo.
     */
    public static List<ColumnMetadata> createIndexInfoMetaData()
    {
        // 13 columns: 8 VARCHAR, BOOLEAN NON_UNIQUE, SMALLINT TYPE and ORDINAL_POSITION, and
        // BIGINT CARDINALITY and PAGES. Those six non-VARCHAR columns plus TABLE_NAME are
        // NO_NULLS, and only the 8 VARCHARs get the 128 length.
        return build(s_indexInfo);
    }

    /**
     * @return the columns of getPrimaryKeys.
     */
    public static List<ColumnMetadata> createPrimaryKeysMetaData()
    {
        // 6 columns; KEY_SEQ is a non-nullable SMALLINT and the other five are VARCHAR.
        return build(s_primaryKeys);
    }

    /**
     * @return the columns of getPseudoColumns.
     */
    public static List<ColumnMetadata> createPseudoColumnsMetaData()
    {
        // 12 columns: 7 VARCHAR and 5 INTEGER; TABLE_NAME, COLUMN_NAME, DATA_TYPE, COLUMN_USAGE
        // and IS_NULLABLE are NO_NULLS.
        return build(s_pseudoColumns);
    }

    /**
     * @return the columns of getSchemas.
     */
    public static List<ColumnMetadata> createSchemasOnlyMetaData()
    {
        // 2 VARCHAR columns: TABLE_SCHEM, which is non-nullable, first and TABLE_CATALOG, which is
        // nullable, second.
        return build(s_schemasOnly);
    }

    /**
     * @return the columns of getBestRowIdentifier.
     */
    public static List<ColumnMetadata> createSpecialColumnsMetaData()
    {
        // 8 columns: SCOPE, DECIMAL_DIGITS and PSEUDO_COLUMN as SMALLINT; DATA_TYPE, COLUMN_SIZE
        // and BUFFER_LENGTH as INTEGER; and only COLUMN_NAME and TYPE_NAME as VARCHAR. 5 of them
        // are NO_NULLS.
        return build(s_specialColumns);
    }

    /**
     * @return the columns of getSuperTables.
     */
    public static List<ColumnMetadata> createSuperTablesMetaData()
    {
        // 4 VARCHAR columns; TABLE_NAME and SUPERTABLE_NAME are NO_NULLS.
        return build(s_superTables);
    }

    /**
     * @return the columns of getSuperTypes.
     */
    public static List<ColumnMetadata> createSuperTypesMetaData()
    {
        // 6 VARCHAR columns; only TYPE_NAME and SUPERTYPE_NAME are NO_NULLS.
        return build(s_superTypes);
    }

    /**
     * @return the columns of getTablePrivileges.
     */
    public static List<ColumnMetadata> createTablePrivilegesMetaData()
    {
        // 7 VARCHAR columns; TABLE_NAME, GRANTEE and PRIVILEGE are NO_NULLS.
        return build(s_tablePrivileges);
    }

    /**
     * @return the columns of getTableTypes.
     */
    public static List<ColumnMetadata> createTableTypesMetaData()
    {
        // One non-nullable VARCHAR column, TABLE_TYPE.
        return build(s_tableTypes);
    }

    /**
     * @return the columns of getTables.
     */
    public static List<ColumnMetadata> createTablesMetaData()
    {
        // 10 VARCHAR columns; only TABLE_NAME and TABLE_TYPE are NO_NULLS.
        return build(s_tables);
    }

    /**
     * @return the columns of getTypeInfo.
     */
    public static List<ColumnMetadata> createTypeInfoMetaData()
    {
        // 18 columns: 5 VARCHAR, 5 INTEGER, 4 SMALLINT and 4 BOOLEAN (CASE_SENSITIVE,
        // UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_INCREMENT). 6 are NO_NULLS, and only the 5
        // VARCHARs get the 128 length.
        return build(s_typeInfo);
    }

    /**
     * @return the columns of getUDTs.
     */
    public static List<ColumnMetadata> createUDTMetaData()
    {
        // 7 columns: 5 VARCHAR, DATA_TYPE as INTEGER and BASE_TYPE as a nullable SMALLINT;
        // TYPE_NAME, CLASS_NAME and DATA_TYPE are NO_NULLS.
        return build(s_udt);
    }

    /**
     * Returns the columns of getColumns. JDBC 4.0 names the 19th column SCOPE_CATLOG and has no
     * IS_GENERATEDCOLUMN; JDBC 4.1 and later name it SCOPE_CATALOG and add IS_GENERATEDCOLUMN.
     *
     * @param version the JDBC version.
     * @return the columns.
     */
    public static List<ColumnMetadata> createColumnsMetaData(JDBCVersion version)
    {
        // Any version other than JDBC4, including null, gets the full list built straight from
        // s_columns.
        if (JDBCVersion.JDBC4 != version)
        {
            // The full list has 24 columns, with SCOPE_CATALOG as the 19th and IS_GENERATEDCOLUMN
            // as the last.
            return build(s_columns);
        }
        // Allocating one slot fewer cuts the last array entry, IS_GENERATEDCOLUMN, so JDBC4 gets
        // 23 columns; this depends on IS_GENERATEDCOLUMN staying last in s_columns.
        Col[] columns = new Col[s_columns.length - 1];
        // The loop runs over the shorter length, so index 23 of s_columns is never read.
        for (int i = 0; i < columns.length; i++)
        {
            // Entries are reused as they are, except SCOPE_CATALOG (the 19th, index 18). It is
            // replaced by a new Col with the JDBC 4.0 name and the same type and nullability, so
            // the shared static array stays unchanged for later calls.
            Col col = s_columns[i];
            // Matching by name rather than by index keeps the rename on the right column even if
            // columns before it move.
            columns[i] = "SCOPE_CATALOG".equals(col.m_name)
                ? new Col("SCOPE_CATLOG", col.m_sqlType, col.m_nullable)
                : col;
        }
        // Built like every other list, so the renamed column still gets VARCHAR's case sensitivity
        // and the 128 length.
        return build(columns);
    }

    /**
     * Returns the columns of getProcedures (the same for every JDBC 4 version).
     *
     * @param version the JDBC version.
     * @return the columns.
     */
    public static List<ColumnMetadata> createProceduresMetaData(JDBCVersion version)
    {
        // Every JDBC level gets the same 9 columns, including the nullable VARCHARs RESERVED_1 to
        // RESERVED_3, with PROCEDURE_TYPE as the only SMALLINT.
        return build(s_procedures);
    }

    /**
     * Returns the columns of getProcedureColumns (the same for every JDBC 4 version).
     *
     * @param version the JDBC version.
     * @return the columns.
     */
    public static List<ColumnMetadata> createProcedureColumnsMetaData(JDBCVersion version)
    {
        // Every JDBC level gets the same 20 columns: 9 VARCHAR, 7 INTEGER and 4 SMALLINT, with 9
        // NO_NULLS. Compared with getFunctionColumns, it adds COLUMN_DEF, SQL_DATA_TYPE and
        // SQL_DATETIME_SUB.
        return build(s_procedureColumns);
    }

    /**
     * Builds the column metadata of a fixed list.
     */
    private static List<ColumnMetadata> build(Col[] columns)
    {
        // Sized to the array, so filling it never grows the backing store; the result is a plain
        // mutable ArrayList that the caller owns.
        List<ColumnMetadata> list = new ArrayList<ColumnMetadata>(columns.length);
        for (Col col : columns)
        {
            // Declared order is kept, so a column's 1-based position is its array index plus one;
            // for example, TABLE_NAME at index 2 in s_tables becomes column 3.
            list.add(createColumn(col));
        }
        // An empty array would give an empty list, though every declared array has at least one
        // column.
        return list;
    }

    /**
     * Turns one Col into a read-only, unsearchable ColumnMetadata; VARCHAR is the only type given
     * case sensitivity and an explicit length.
     */
    private static ColumnMetadata createColumn(Col col)
    {
        TypeMetadata typeMetadata;
        // Any exception from createTypeMetadata is rethrown as an IllegalStateException naming the
        // column. As a result, build and the factory methods declare no checked exceptions, and
        // one failing entry fails the whole list.
        try
        {
            // The fixed lists use only the VARCHAR, INTEGER, SMALLINT, BIGINT and BOOLEAN codes.
            typeMetadata = TypeMetadata.createTypeMetadata(col.m_sqlType);
        }
        catch (Exception e)
        {
            // Only the fixed JDBC types above are passed, which every TypeMetadata supports.
            throw new IllegalStateException(
                "Cannot create the type metadata of column " + col.m_name,
                e);
        }

        ColumnMetadata column = new ColumnMetadata(typeMetadata);
        column.setName(col.m_name);
        // The label is set to the name, so both report the JDBC column name.
        column.setLabel(col.m_name);
        column.setNullable(col.m_nullable ? Nullable.NULLABLE : Nullable.NO_NULLS);
        // Searchability and updatability are the same for every column, PREDICATE_NONE and
        // READ_ONLY, whatever its type.
        column.setSearchable(Searchable.PREDICATE_NONE);
        column.setUpdatable(Updatable.READ_ONLY);
        // Case sensitivity follows the type alone: every VARCHAR column is case sensitive, and
        // INTEGER, SMALLINT, BIGINT and BOOLEAN columns are not.
        column.setCaseSensitive(Types.VARCHAR == col.m_sqlType);
        column.setAutoUnique(false);
        // Only VARCHAR columns get the explicit 128 length; other types keep whatever length
        // TypeMetadata.createTypeMetadata gave them.
        if (Types.VARCHAR == col.m_sqlType)
        {
            column.setColumnLength(CHAR_COLUMN_LENGTH);
        }
        return column;
    }
}
