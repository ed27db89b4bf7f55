// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.protocol;

/**
 * Answer of clearTable: the name of the cleared table.
 */
public class ClearTableResponse {

    private final String m_tableName;

    public ClearTableResponse(String tableName) {
        m_tableName = tableName;
    }

    public String getTableName() {
        return m_tableName;
    }
}
