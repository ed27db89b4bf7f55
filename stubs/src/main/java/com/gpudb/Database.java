// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import com.gpudb.util.json.JsonUtils;

import java.net.URI;
import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The "server" behind one URL: an in-memory H2 database (kept for the JVM's life), its paging
 * cache, and the mapping between H2 types and record columns.
 * <p>
 * The database is created by the first connection to its URL: with an internal administrator,
 * an internal schema for procedures, and, when that connection names a user, that user as an
 * H2 administrator with the given password. Later connections are checked against H2's users.
 */
final class Database {

    /** Internal schema (procedures); hidden from the catalog calls. */
    static final String INTERNAL_SCHEMA = "__gpudb";

    private static final Map<String, Database> s_databases = new HashMap<>();
    private static final String SYSTEM_USER = "gpudb_sys";
    private static final List<Integer> CHAR_SIZES = Arrays.asList(1, 2, 4, 8, 16, 32, 64, 128, 256);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSS");

    /** A materialized query result kept for paging. */
    static final class Result {
        final Type m_type;
        final List<Record> m_rows;

        Result(Type type, List<Record> rows) {
            m_type = type;
            m_rows = rows;
        }
    }

    private final String m_url;
    private final String m_systemPassword = UUID.randomUUID().toString();
    private final boolean m_requireAuthentication;
    private final Map<String, Result> m_paging = new ConcurrentHashMap<>();

    private Database(String url, GPUdbBase.Options options) throws SQLException {
        m_url = url;
        String user = options.getUsername();
        m_requireAuthentication = !user.isEmpty() && !options.getPassword().isEmpty();
        try (Connection c = open(url + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE", SYSTEM_USER, m_systemPassword);
                Statement s = c.createStatement()) {
            s.execute("CREATE SCHEMA " + quote(INTERNAL_SCHEMA));
            s.execute("CREATE TABLE " + quote(INTERNAL_SCHEMA) + ".sql_procs(schema_name VARCHAR, proc_name VARCHAR, "
                    + "definition VARCHAR, PRIMARY KEY(schema_name, proc_name))");
            if (!user.isEmpty()) {
                try (PreparedStatement p = c.prepareStatement("CREATE USER " + quote(user) + " PASSWORD ? ADMIN")) {
                    p.setString(1, options.getPassword());
                    p.execute();
                } catch (SQLException e) {
                    s.execute("SHUTDOWN"); // discard the half-made database
                    throw e;
                }
            }
        }
    }

    /**
     * The database of a server URL ("http[s]://host[:port][/path]", or a comma-separated list
     * of which the first is used), created on first use.
     */
    static Database get(String url, GPUdbBase.Options options) throws GPUdbException {
        String key;
        try {
            String first = (null == url) ? "" : url.split(",")[0].trim();
            URI uri = new URI(first);
            String scheme = (null == uri.getScheme()) ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            if (!scheme.equals("http") && !scheme.equals("https") || null == uri.getHost()) {
                throw new GPUdbException("Invalid server URL: " + url);
            }
            String path = (null == uri.getPath()) ? "" : uri.getPath().replaceAll("/+$", "");
            key = (uri.getHost() + "_" + (uri.getPort() < 0 ? "default" : uri.getPort()) + path)
                    .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
        } catch (java.net.URISyntaxException e) {
            throw new GPUdbException("Invalid server URL: " + url, e);
        }
        synchronized (s_databases) {
            Database db = s_databases.get(key);
            if (null == db) {
                try {
                    db = new Database("jdbc:h2:mem:gpudb_" + key, options);
                } catch (SQLException e) {
                    throw new GPUdbException(e.getMessage(), e);
                }
                s_databases.put(key, db);
            }
            return db;
        }
    }

    boolean requiresAuthentication() {
        return m_requireAuthentication;
    }

    /** A connection as that H2 user; H2 rejects a wrong user name or password. */
    Connection connect(String user, String password) throws SQLException {
        return open(m_url, user, password);
    }

    /** A connection as the internal administrator. */
    Connection admin() throws SQLException {
        return open(m_url, SYSTEM_USER, m_systemPassword);
    }

    Result getPaging(String name) {
        return m_paging.get(name);
    }

    void putPaging(String name, Result result) {
        m_paging.put(name, result);
    }

    boolean removePaging(String name) {
        return null != m_paging.remove(name);
    }

    private static Connection open(String url, String user, String password) throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", null == password ? "" : password);
        return new org.h2.Driver().connect(url, p);
    }

    /** An SQL identifier in double quotes. */
    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    // ---- H2 types <-> record columns ----

    /**
     * The record column for an H2 data type name ("INTEGER", "CHARACTER VARYING",
     * "TIMESTAMP WITH TIME ZONE", "INTEGER ARRAY", ...) and its character length.
     */
    static Type.Column column(String name, String h2Type, long length, boolean nullable, boolean primaryKey) {
        String t = h2Type.toUpperCase(Locale.ROOT);
        List<String> props = new ArrayList<>();
        Class<?> cls = String.class;
        switch (t) {
            case "BOOLEAN": cls = Integer.class; props.add("boolean"); break;
            case "TINYINT": cls = Integer.class; props.add("int8"); break;
            case "SMALLINT": cls = Integer.class; props.add("int16"); break;
            case "INTEGER": cls = Integer.class; break;
            case "BIGINT": cls = Long.class; break;
            case "REAL": cls = Float.class; break;
            case "DOUBLE PRECISION": case "FLOAT": cls = Double.class; break;
            case "NUMERIC": case "DECIMAL": case "DECFLOAT": props.add("decimal"); break;
            case "CHARACTER": case "CHARACTER VARYING": case "VARCHAR_IGNORECASE":
                if (CHAR_SIZES.contains((int) length)) {
                    props.add("char" + length);
                }
                break;
            case "DATE": props.add("date"); break;
            case "TIME": case "TIME WITH TIME ZONE": props.add("time"); break;
            case "TIMESTAMP": case "TIMESTAMP WITH TIME ZONE": props.add("datetime"); break;
            case "BINARY": case "BINARY VARYING": case "BINARY LARGE OBJECT": cls = ByteBuffer.class; break;
            case "UUID": props.add("uuid"); break;
            case "JSON": props.add("json"); break;
            case "GEOMETRY": props.add("wkt"); break;
            default:
                if (t.endsWith(" ARRAY")) {
                    props.add("array(" + t.substring(0, t.length() - 6).toLowerCase(Locale.ROOT) + ")");
                }
        }
        if (primaryKey) {
            props.add("primary_key");
        }
        if (nullable) {
            props.add("nullable");
        }
        return new Type.Column(name, cls, props, nullable);
    }

    /** Reads all rows of a result set as records. */
    static Result read(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Type type = typeOf(md);
        String[] h2Types = new String[md.getColumnCount()];
        for (int i = 0; i < h2Types.length; i++) {
            h2Types[i] = md.getColumnTypeName(i + 1).toUpperCase(Locale.ROOT);
        }
        List<Record> rows = new ArrayList<>();
        while (rs.next()) {
            GenericRecord r = new GenericRecord(type);
            for (int i = 0; i < h2Types.length; i++) {
                r.put(i, value(rs, i + 1, h2Types[i], type.getColumn(i)));
            }
            rows.add(r);
        }
        return new Result(type, rows);
    }

    /** The record type of result set metadata (also of a prepared, unexecuted query). */
    static Type typeOf(ResultSetMetaData md) throws SQLException {
        List<Type.Column> columns = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            columns.add(column(md.getColumnLabel(i), md.getColumnTypeName(i), md.getPrecision(i),
                    md.isNullable(i) != ResultSetMetaData.columnNoNulls, false));
        }
        return new Type("result", columns);
    }

    private static Object value(ResultSet rs, int i, String h2Type, Type.Column col) throws SQLException {
        Object v;
        switch (h2Type) {
            case "BOOLEAN": v = rs.getBoolean(i) ? 1 : 0; break;
            case "TINYINT": case "SMALLINT": case "INTEGER": v = rs.getInt(i); break;
            case "BIGINT": v = rs.getLong(i); break;
            case "REAL": v = rs.getFloat(i); break;
            case "DOUBLE PRECISION": case "FLOAT": v = rs.getDouble(i); break;
            case "NUMERIC": case "DECIMAL": case "DECFLOAT":
                v = (null == rs.getBigDecimal(i)) ? null : rs.getBigDecimal(i).toPlainString();
                break;
            case "DATE": v = format(rs.getObject(i, LocalDate.class), DATE); break;
            case "TIME": v = format(rs.getObject(i, LocalTime.class), TIME); break;
            case "TIME WITH TIME ZONE": {
                OffsetTime t = rs.getObject(i, OffsetTime.class);
                v = (null == t) ? null : t.withOffsetSameInstant(ZoneOffset.UTC).toLocalTime().format(TIME);
                break;
            }
            case "TIMESTAMP": v = format(rs.getObject(i, LocalDateTime.class), DATETIME); break;
            case "TIMESTAMP WITH TIME ZONE": {
                OffsetDateTime t = rs.getObject(i, OffsetDateTime.class);
                v = (null == t) ? null : t.withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime().format(DATETIME);
                break;
            }
            default:
                if (ByteBuffer.class == col.getType()) {
                    byte[] b = rs.getBytes(i);
                    v = (null == b) ? null : ByteBuffer.wrap(b);
                } else if (h2Type.endsWith(" ARRAY")) {
                    Array a = rs.getArray(i);
                    v = (null == a) ? null : JsonUtils.toJsonString(a.getArray());
                } else {
                    v = rs.getString(i);
                }
        }
        return rs.wasNull() ? null : v;
    }

    private static String format(java.time.temporal.TemporalAccessor t, DateTimeFormatter f) {
        return (null == t) ? null : f.format(t);
    }

    /** Binds record values to parameters 1..n, by the value's class. */
    static void bind(PreparedStatement ps, Record record) throws SQLException {
        for (int i = 0; i < record.getType().getColumnCount(); i++) {
            Object v = record.get(i);
            if (null == v) {
                ps.setNull(i + 1, Types.NULL);
            } else if (v instanceof ByteBuffer) {
                ByteBuffer b = ((ByteBuffer) v).duplicate();
                byte[] bytes = new byte[b.remaining()];
                b.get(bytes);
                ps.setBytes(i + 1, bytes);
            } else {
                ps.setObject(i + 1, v);
            }
        }
    }
}
