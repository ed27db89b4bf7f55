// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.protocol;

import java.util.List;
import java.util.Map;

/**
 * Answer of showTable: parallel lists, one entry per schema or table/view.
 */
public class ShowTableResponse {

    private final List<String> m_tableNames;
    private final List<List<String>> m_tableDescriptions;
    private final List<String> m_typeSchemas;
    private final List<String> m_typeLabels;
    private final List<Map<String, List<String>>> m_properties;
    private final List<Map<String, String>> m_additionalInfo;

    public ShowTableResponse(List<String> tableNames, List<List<String>> tableDescriptions, List<String> typeSchemas,
            List<String> typeLabels, List<Map<String, List<String>>> properties, List<Map<String, String>> additionalInfo) {
        m_tableNames = tableNames;
        m_tableDescriptions = tableDescriptions;
        m_typeSchemas = typeSchemas;
        m_typeLabels = typeLabels;
        m_properties = properties;
        m_additionalInfo = additionalInfo;
    }

    /** "schema.table" for a table or view, the schema name for a schema. */
    public List<String> getTableNames() {
        return m_tableNames;
    }

    /** [] for a table, ["VIEW"] for a view, ["SCHEMA"] for a schema. */
    public List<List<String>> getTableDescriptions() {
        return m_tableDescriptions;
    }

    /** Avro record schema of a table or view; "&lt;collection&gt;" for a schema. */
    public List<String> getTypeSchemas() {
        return m_typeSchemas;
    }

    public List<String> getTypeLabels() {
        return m_typeLabels;
    }

    /** Column name to column properties. */
    public List<Map<String, List<String>>> getProperties() {
        return m_properties;
    }

    /** "collection_names" (schema) and "attribute_indexes" ("c1;c2") of a table or view. */
    public List<Map<String, String>> getAdditionalInfo() {
        return m_additionalInfo;
    }
}
