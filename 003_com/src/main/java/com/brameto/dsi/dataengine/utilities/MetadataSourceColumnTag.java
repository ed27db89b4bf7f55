package com.brameto.dsi.dataengine.utilities;

/**
 * Identifies one column of a catalog (metadata) result. A metadata source is asked for its
 * values by tag, so it does not depend on the column order of the JDBC result set.
 */
public enum MetadataSourceColumnTag
{
    // Table and column identification.
    CATALOG_NAME,
    SCHEMA_NAME,
    TABLE_NAME,
    TABLE_TYPE,
    REMARKS,
    COLUMN_NAME,
    DATA_TYPE,
    DATA_TYPE_NAME,
    COLUMN_SIZE,
    BUFFER_LENGTH,
    DECIMAL_DIGITS,
    NUM_PREC_RADIX,
    NULLABLE,
    COLUMN_DEF,
    SQL_DATA_TYPE,
    SQL_DATETIME_SUB,
    CHAR_OCTET_LENGTH,
    ORDINAL_POSITION,
    IS_NULLABLE,
    USER_DATA_TYPE,
    IS_AUTOINCREMENT,
    IS_GENERATEDCOLUMN,
    // Keys and indexes.
    PRIMARY_KEY_CATALOG_NAME,
    PRIMARY_KEY_SCHEMA_NAME,
    PRIMARY_KEY_TABLE_NAME,
    PRIMARY_KEY_COLUMN_NAME,
    PRIMARY_KEY_NAME,
    KEY_SEQ,
    UNIQUE_TAG,
    NON_UNIQUE_INDEX,
    INDEX_QUALIFIER,
    INDEX_NAME,
    INDEX_TYPE,
    INDEX_SORT_SEQUENCE,
    INDEX_CARDINALITY,
    INDEX_PAGES,
    INDEX_FILTER_CONDITION,
    // Procedures.
    PROCEDURE_NAME,
    PROCEDURE_TYPE,
    NUM_INPUT_PARAMS,
    NUM_OUTPUT_PARAMS,
    NUM_RESULT_SETS,
    SPECIFIC_NAME,
    COLUMN_TYPE,
    // Privileges.
    GRANTOR,
    GRANTEE,
    PRIVILEGE,
    IS_GRANTABLE,
    // Type information.
    LITERAL_PREFIX,
    LITERAL_SUFFIX,
    CREATE_PARAM,
    CASE_SENSITIVE,
    SEARCHABLE,
    UNSIGNED_ATTRIBUTE,
    FIXED_PREC_SCALE,
    AUTO_UNIQUE,
    LOCAL_TYPE_NAME,
    MINIMUM_SCALE,
    MAXIMUM_SCALE,
    INTERVAL_PRECISION
}
