// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb.protocol;

import com.gpudb.Record;
import com.gpudb.Type;

import java.util.List;
import java.util.Map;

/**
 * Answer of executeSql: one page of result rows, or (total -1) the count of affected rows.
 */
public class ExecuteSqlResponse {

    private final List<Record> m_data;
    private final Type m_dataType;
    private final long m_totalNumberOfRecords;
    private final long m_countAffected;
    private final boolean m_hasMoreRecords;
    private final String m_pagingTable;
    private final Map<String, String> m_info;

    public ExecuteSqlResponse(List<Record> data, Type dataType, long totalNumberOfRecords, long countAffected,
            boolean hasMoreRecords, String pagingTable, Map<String, String> info) {
        m_data = data;
        m_dataType = dataType;
        m_totalNumberOfRecords = totalNumberOfRecords;
        m_countAffected = countAffected;
        m_hasMoreRecords = hasMoreRecords;
        m_pagingTable = pagingTable;
        m_info = info;
    }

    /** The rows of this page (never null). */
    public List<Record> getData() {
        return m_data;
    }

    /** The type of the rows (no columns for a statement without result set). */
    public Type getDataType() {
        return m_dataType;
    }

    /** Rows of the whole result; -1 when the statement has no result set. */
    public long getTotalNumberOfRecords() {
        return m_totalNumberOfRecords;
    }

    public long getCountAffected() {
        return m_countAffected;
    }

    public boolean getHasMoreRecords() {
        return m_hasMoreRecords;
    }

    /** Name under which the whole result is kept for later pages; "" when none. */
    public String getPagingTable() {
        return m_pagingTable;
    }

    /** Additional information; keys starting with "warn" are warnings. Never null. */
    public Map<String, String> getInfo() {
        return m_info;
    }
}
