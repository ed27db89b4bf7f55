// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Queues records for one table and inserts them in batches: when the queue reaches the batch
 * size, and on {@link #flush()}. Columns are matched by the names of the record type. With
 * option "update_on_existing_pk" = "true" a row whose primary key exists replaces it.
 */
public class BulkInserter<T extends Record> {

    /** An insert that failed on the server. */
    public static class InsertException extends GPUdbException {

        private static final long serialVersionUID = 1L;

        public InsertException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final GPUdb m_gpudb;
    private final String m_table;
    private final Type m_type;
    private final int m_batchSize;
    private final boolean m_upsert;
    private final List<T> m_queue = new ArrayList<>();
    private long m_countInserted = 0;

    public BulkInserter(GPUdb gpudb, String tableName, Type type) {
        this(gpudb, tableName, type, 10000, null);
    }

    /**
     * @param tableName "schema.table", or a table of the session's default schema.
     * @param batchSize rows per insert batch (at least 1).
     */
    public BulkInserter(GPUdb gpudb, String tableName, Type type, int batchSize, Map<String, String> options) {
        m_gpudb = gpudb;
        m_table = tableName;
        m_type = type;
        m_batchSize = Math.max(1, batchSize);
        m_upsert = null != options && "true".equalsIgnoreCase(options.get("update_on_existing_pk"));
    }

    public void insert(T record) throws InsertException {
        insert(Collections.singletonList(record));
    }

    public void insert(List<T> records) throws InsertException {
        synchronized (m_queue) {
            m_queue.addAll(records);
            if (m_queue.size() >= m_batchSize) {
                flush();
            }
        }
    }

    /** Inserts every queued record; the queue is emptied even when the insert fails. */
    public void flush() throws InsertException {
        List<T> batch;
        synchronized (m_queue) {
            batch = new ArrayList<>(m_queue);
            m_queue.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder(m_upsert ? "MERGE INTO " : "INSERT INTO ");
        int dot = m_table.indexOf('.');
        sql.append(dot < 0 ? "" : Database.quote(m_table.substring(0, dot)) + ".")
                .append(Database.quote(m_table.substring(dot + 1))).append(" (");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < m_type.getColumnCount(); i++) {
            sql.append(i > 0 ? ", " : "").append(Database.quote(m_type.getColumn(i).getName()));
            values.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") VALUES (").append(values).append(')');
        try {
            m_gpudb.checkAuthorized();
            try (Connection c = m_gpudb.open(null); PreparedStatement ps = c.prepareStatement(sql.toString())) {
                for (T record : batch) {
                    Database.bind(ps, record);
                    ps.addBatch();
                }
                for (int n : ps.executeBatch()) {
                    m_countInserted += Math.max(0, n);
                }
            }
        } catch (SQLException | GPUdbException e) {
            throw new InsertException(e.getMessage(), e);
        }
    }

    /** Rows inserted (or, with update_on_existing_pk, inserted or replaced) so far. */
    public long getCountInserted() {
        return m_countInserted;
    }
}
