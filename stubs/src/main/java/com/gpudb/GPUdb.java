// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import com.gpudb.protocol.ClearTableResponse;
import com.gpudb.protocol.ExecuteSqlResponse;
import com.gpudb.protocol.ShowSecurityResponse;
import com.gpudb.protocol.ShowSqlProcResponse;
import com.gpudb.protocol.ShowSystemPropertiesResponse;
import com.gpudb.protocol.ShowTableResponse;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connection to a server. Every call runs on the embedded H2 database of the server URL, on a
 * connection opened for that call as the session's user (user name sessions) or as the
 * internal administrator (bearer token sessions, and anonymous ones when the server does not
 * require authentication). Thread-safe; holds no JDBC connection between calls.
 */
public class GPUdb extends GPUdbBase {

    private static final Pattern CREATE_PROC = Pattern.compile(
            "\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?PROCEDURE\\s+((?:\"[^\"]+\"|[\\w$]+)(?:\\.(?:\"[^\"]+\"|[\\w$]+))?)(.*)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DROP_PROC = Pattern.compile(
            "\\s*DROP\\s+PROCEDURE\\s+(IF\\s+EXISTS\\s+)?((?:\"[^\"]+\"|[\\w$]+)(?:\\.(?:\"[^\"]+\"|[\\w$]+))?)\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EXEC_PROC = Pattern.compile(
            "\\s*(?:EXECUTE\\s+PROCEDURE|CALL)\\s+((?:\"[^\"]+\"|[\\w$]+)(?:\\.(?:\"[^\"]+\"|[\\w$]+))?)\\s*(?:\\(\\s*\\))?\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern BODY = Pattern.compile("\\bBEGIN\\b(.*)\\bEND\\b\\s*;?\\s*\\z",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Database m_db;
    /** H2 user of this session; null = internal administrator. */
    private final String m_user;
    private final String m_password;
    /** True for an anonymous session on a server that requires authentication. */
    private final boolean m_unauthorized;

    /**
     * Connects to the server at url; a user name is checked against the database's users
     * (a wrong password fails), a non-empty OAuth token is accepted.
     */
    public GPUdb(String url, GPUdbBase.Options options) throws GPUdbException {
        super(url, options);
        m_db = Database.get(url, m_options);
        if (!m_options.getOauthToken().isEmpty()) {
            m_user = null;
            m_password = null;
        } else if (!m_options.getUsername().isEmpty()) {
            m_user = m_options.getUsername();
            m_password = m_options.getPassword();
            try {
                m_db.connect(m_user, m_password).close(); // H2 checks the credentials
            } catch (SQLException e) {
                throw new GPUdbException(e.getMessage(), e);
            }
        } else {
            m_user = null;
            m_password = null;
        }
        m_unauthorized = null == m_user && m_options.getOauthToken().isEmpty() && m_db.requiresAuthentication();
    }

    public static String getApiVersion() {
        // This stub always returns this fixed string, unlike the real client library, which
        // reports the version of the API build in use.
        return "7.2.0.0-stub";
    }

    // ---- SQL ----

    /**
     * Runs one SQL statement.
     * <ul>
     * <li>options "current_schema": schema to run in; "prepare_mode" = "true": only prepare
     * (a query answers its columns and 0 rows); "paging_table": name under which the whole
     * result is kept, and from which later pages are served without running again.</li>
     * <li>requestSchemaStr + data: parameter sets, each an {@link Avro}-encoded record whose
     * field i binds placeholder i+1; the statement runs once per set (counts add up, rows are
     * concatenated).</li>
     * <li>offset/limit: the page of rows returned (limit &lt; 0: all).</li>
     * </ul>
     */
    public ExecuteSqlResponse executeSql(String sql, long offset, long limit, String requestSchemaStr,
            List<ByteBuffer> data, Map<String, String> options) throws GPUdbException {
        checkAuthorized();
        Map<String, String> opts = (null == options) ? Collections.emptyMap() : options;
        String paging = opts.getOrDefault("paging_table", "");
        boolean prepare = "true".equalsIgnoreCase(opts.get("prepare_mode"));
        if (!prepare && !paging.isEmpty()) {
            Database.Result kept = m_db.getPaging(paging);
            if (null != kept) {
                return page(kept, offset, limit, paging, new LinkedHashMap<>());
            }
        }
        Map<String, String> info = new LinkedHashMap<>();
        try (Connection c = open(opts.get("current_schema"))) {
            Long procedureCount = procedure(c, sql, prepare);
            if (null != procedureCount) {
                return noResult(procedureCount, info);
            }
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                if (prepare) {
                    ResultSetMetaData md = ps.getMetaData();
                    return (null == md) ? noResult(0, info)
                            : new ExecuteSqlResponse(new ArrayList<>(), Database.typeOf(md), 0, 0, false, "", info);
                }
                if (m_options.getTimeout() > 0) {
                    ps.setQueryTimeout((m_options.getTimeout() + 999) / 1000);
                }
                List<GenericRecord> sets = new ArrayList<>();
                if (null != data && !data.isEmpty()) {
                    sets = Avro.decode(new Type("params", requestSchemaStr, null), data);
                } else {
                    sets.add(null);
                }
                Database.Result result = null;
                long count = 0;
                for (GenericRecord set : sets) {
                    if (null != set) {
                        Database.bind(ps, set);
                    }
                    if (ps.execute()) {
                        try (ResultSet rs = ps.getResultSet()) {
                            Database.Result r = Database.read(rs);
                            if (null == result) {
                                result = r;
                            } else {
                                result.m_rows.addAll(r.m_rows);
                            }
                        }
                    } else {
                        count += Math.max(0, ps.getUpdateCount());
                    }
                }
                int n = 0;
                for (SQLWarning w = ps.getWarnings(); null != w; w = w.getNextWarning()) {
                    info.put("warning_" + (++n), w.getMessage());
                }
                if (null == result) {
                    return noResult(count, info);
                }
                if (!paging.isEmpty()) {
                    m_db.putPaging(paging, result);
                }
                return page(result, offset, limit, paging, info);
            }
        } catch (SQLException e) {
            throw new GPUdbException(e.getMessage(), e);
        }
    }

    /**
     * Drops a kept paging result, or else the table or view of that (possibly schema-qualified)
     * name; a missing one is an error unless option "no_error_if_not_exists" is "true".
     */
    public ClearTableResponse clearTable(String table, String authorization, Map<String, String> options)
            throws GPUdbException {
        checkAuthorized();
        if (m_db.removePaging(table)) {
            return new ClearTableResponse(table);
        }
        boolean noError = null != options && "true".equalsIgnoreCase(options.get("no_error_if_not_exists"));
        try (Connection c = open(null)) {
            int dot = table.indexOf('.');
            String schema = (dot < 0) ? c.getSchema() : table.substring(0, dot);
            String name = table.substring(dot + 1);
            String kind = null;
            try (PreparedStatement ps = c.prepareStatement("SELECT table_type FROM information_schema.tables "
                    + "WHERE table_schema = ? AND table_name = ?")) {
                ps.setString(1, schema);
                ps.setString(2, name);
                try (ResultSet rs = ps.executeQuery()) {
                    kind = rs.next() ? rs.getString(1) : null;
                }
            }
            if (null == kind || Database.INTERNAL_SCHEMA.equals(schema)) {
                if (noError) {
                    return new ClearTableResponse(table);
                }
                throw new GPUdbException("Table '" + table + "' does not exist");
            }
            try (PreparedStatement ps = c.prepareStatement(("VIEW".equals(kind) ? "DROP VIEW " : "DROP TABLE ")
                    + Database.quote(schema) + "." + Database.quote(name))) {
                ps.execute();
            }
            return new ClearTableResponse(table);
        } catch (SQLException e) {
            throw new GPUdbException(e.getMessage(), e);
        }
    }

    // ---- catalog ----

    /**
     * Schemas and tables/views from H2's catalog. table: "*" (everything), a schema name (the
     * schema, and its tables with option "show_children" = "true"), "schema.table", or a table
     * name (in any schema). Options: "case_insensitive", "no_error_if_not_exists".
     */
    public ShowTableResponse showTable(String table, Map<String, String> options) throws GPUdbException {
        checkAuthorized();
        Map<String, String> opts = (null == options) ? Collections.emptyMap() : options;
        boolean all = null == table || table.isEmpty() || "*".equals(table);
        boolean ci = "true".equalsIgnoreCase(opts.get("case_insensitive"));
        boolean children = "true".equalsIgnoreCase(opts.get("show_children"));
        List<String> names = new ArrayList<>();
        List<List<String>> descriptions = new ArrayList<>();
        List<String> schemas = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<Map<String, List<String>>> properties = new ArrayList<>();
        List<Map<String, String>> infos = new ArrayList<>();
        try (Connection c = open(null)) {
            Set<String> wantedSchemas = new LinkedHashSet<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT schema_name FROM information_schema.schemata "
                    + "WHERE LOWER(schema_name) <> ? AND schema_name <> ? ORDER BY schema_name")) {
                ps.setString(1, "information_schema");
                ps.setString(2, Database.INTERNAL_SCHEMA);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String s = rs.getString(1);
                        if (all || same(s, table, ci)) {
                            names.add(s);
                            descriptions.add(Collections.singletonList("SCHEMA"));
                            schemas.add("<collection>");
                            labels.add("<collection>");
                            properties.add(new HashMap<>());
                            infos.add(new HashMap<>());
                            wantedSchemas.add(s);
                        }
                    }
                }
            }
            List<String[]> tables = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT table_schema, table_name, table_type "
                    + "FROM information_schema.tables WHERE LOWER(table_schema) <> ? AND table_schema <> ? "
                    + "AND table_type IN ('BASE TABLE', 'VIEW') ORDER BY table_schema, table_name")) {
                ps.setString(1, "information_schema");
                ps.setString(2, Database.INTERNAL_SCHEMA);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String s = rs.getString(1);
                        String t = rs.getString(2);
                        int dot = all ? -1 : table.indexOf('.');
                        boolean match = all || (children && wantedSchemas.contains(s))
                                || (dot < 0 ? same(t, table, ci)
                                        : same(s, table.substring(0, dot), ci) && same(t, table.substring(dot + 1), ci));
                        if (match) {
                            tables.add(new String[] {s, t, rs.getString(3)});
                        }
                    }
                }
            }
            for (String[] t : tables) {
                addTable(c, t[0], t[1], "VIEW".equals(t[2]), names, descriptions, schemas, labels, properties, infos);
            }
        } catch (SQLException e) {
            throw new GPUdbException(e.getMessage(), e);
        }
        if (names.isEmpty() && !all && !"true".equalsIgnoreCase(opts.get("no_error_if_not_exists"))) {
            throw new GPUdbException("Table '" + table + "' does not exist");
        }
        return new ShowTableResponse(names, descriptions, schemas, labels, properties, infos);
    }

    private static void addTable(Connection c, String schema, String table, boolean view, List<String> names,
            List<List<String>> descriptions, List<String> schemas, List<String> labels,
            List<Map<String, List<String>>> properties, List<Map<String, String>> infos) throws SQLException {
        Set<String> keys = strings(c, "SELECT k.column_name FROM information_schema.table_constraints tc "
                + "JOIN information_schema.key_column_usage k ON k.constraint_schema = tc.constraint_schema "
                + "AND k.constraint_name = tc.constraint_name "
                + "WHERE tc.constraint_type = 'PRIMARY KEY' AND tc.table_schema = ? AND tc.table_name = ?", schema, table);
        Set<String> indexed = strings(c, "SELECT ic.column_name FROM information_schema.indexes i "
                + "JOIN information_schema.index_columns ic ON ic.index_schema = i.index_schema "
                + "AND ic.index_name = i.index_name "
                + "WHERE i.index_type_name <> 'PRIMARY KEY' AND i.table_schema = ? AND i.table_name = ?", schema, table);
        List<Type.Column> columns = new ArrayList<>();
        List<String> indexes = new ArrayList<>();
        Map<String, List<String>> props = new LinkedHashMap<>();
        try (PreparedStatement ps = c.prepareStatement("SELECT c.column_name, c.data_type, "
                + "c.character_maximum_length, c.is_nullable, e.data_type FROM information_schema.columns c "
                + "LEFT JOIN information_schema.element_types e ON e.object_schema = c.table_schema "
                + "AND e.object_name = c.table_name AND e.collection_type_identifier = c.dtd_identifier "
                + "WHERE c.table_schema = ? AND c.table_name = ? ORDER BY c.ordinal_position")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String name = rs.getString(1);
                    String h2Type = (null == rs.getString(5)) ? rs.getString(2) : rs.getString(5) + " ARRAY";
                    Type.Column col = Database.column(name, h2Type, rs.getLong(3),
                            "YES".equalsIgnoreCase(rs.getString(4)), keys.contains(name));
                    columns.add(col);
                    props.put(name, col.getProperties());
                    if (indexed.contains(name)) {
                        indexes.add(name);
                    }
                }
            }
        }
        Map<String, String> info = new HashMap<>();
        info.put("collection_names", schema);
        info.put("attribute_indexes", String.join(";", indexes));
        names.add(schema + "." + table);
        descriptions.add(view ? Collections.singletonList("VIEW") : Collections.emptyList());
        schemas.add(Type.schemaText(table, columns));
        labels.add(table);
        properties.add(props);
        infos.add(info);
    }

    /** Procedures kept by this server (see executeSql) and H2's own routines (aliases). */
    public ShowSqlProcResponse showSqlProc(String procedureName, Map<String, String> options) throws GPUdbException {
        checkAuthorized();
        List<String> names = new ArrayList<>();
        List<String> definitions = new ArrayList<>();
        List<Map<String, String>> infos = new ArrayList<>();
        try (Connection admin = m_db.admin(); Connection c = open(null);
                PreparedStatement procs = admin.prepareStatement("SELECT schema_name, proc_name, definition FROM "
                        + Database.quote(Database.INTERNAL_SCHEMA) + ".sql_procs ORDER BY schema_name, proc_name");
                PreparedStatement routines = c.prepareStatement("SELECT routine_schema, routine_name, "
                        + "COALESCE(routine_definition, external_name, '') FROM information_schema.routines "
                        + "WHERE LOWER(routine_schema) <> ? ORDER BY routine_schema, routine_name")) {
            routines.setString(1, "information_schema");
            for (PreparedStatement ps : new PreparedStatement[] {procs, routines}) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String schema = rs.getString(1);
                        String name = rs.getString(2);
                        if (null == procedureName || procedureName.isEmpty() || procedureName.equals(name)
                                || procedureName.equals(schema + "." + name)) {
                            names.add(schema + "." + name);
                            definitions.add(rs.getString(3));
                            Map<String, String> info = new HashMap<>();
                            info.put("collection_names", schema);
                            infos.add(info);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new GPUdbException(e.getMessage(), e);
        }
        return new ShowSqlProcResponse(names, definitions, infos);
    }

    /**
     * "version.gpudb_core_version" (system property gpudb.stub.version, default 7.2.0.0),
     * "conf.require_authentication" and "version.h2"; option "properties" (comma list) selects.
     */
    public ShowSystemPropertiesResponse showSystemProperties(Map<String, String> options) throws GPUdbException {
        // This stub knows only these three properties, unlike a real server, which reports many
        // configuration and version properties. The version.h2 entry is the embedded H2 engine's
        // own version, and the core version comes from a JVM system property rather than from any
        // server.
        Map<String, String> all = new LinkedHashMap<>();
        all.put("version.gpudb_core_version", System.getProperty("gpudb.stub.version", "7.2.0.0"));
        all.put("conf.require_authentication", m_db.requiresAuthentication() ? "TRUE" : "FALSE");
        all.put("version.h2", org.h2.engine.Constants.FULL_VERSION);
        String wanted = (null == options) ? null : options.get("properties");
        if (null == wanted || wanted.trim().isEmpty()) {
            return new ShowSystemPropertiesResponse(all);
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : wanted.split(",")) {
            if (all.containsKey(key.trim())) {
                map.put(key.trim(), all.get(key.trim()));
            }
        }
        return new ShowSystemPropertiesResponse(map);
    }

    /**
     * For every name: {default_schema: the schema a new session starts in}, then one entry
     * {permission, table_name} per H2 right granted to it, and {permission: system_admin} for
     * an H2 administrator.
     */
    public ShowSecurityResponse showSecurity(List<String> names, Map<String, String> options) throws GPUdbException {
        checkAuthorized();
        Map<String, List<Map<String, String>>> permissions = new LinkedHashMap<>();
        try (Connection c = m_db.admin();
                PreparedStatement admin = c.prepareStatement(
                        "SELECT is_admin FROM information_schema.users WHERE LOWER(user_name) = LOWER(?)");
                PreparedStatement rights = c.prepareStatement("SELECT rights, table_schema, table_name "
                        + "FROM information_schema.rights WHERE LOWER(grantee) = LOWER(?) ORDER BY table_schema, table_name")) {
            String defaultSchema;
            try (Connection s = open(null)) {
                defaultSchema = s.getSchema();
            }
            for (String name : names) {
                List<Map<String, String>> list = new ArrayList<>();
                list.add(Collections.singletonMap("default_schema", defaultSchema));
                admin.setString(1, name);
                try (ResultSet rs = admin.executeQuery()) {
                    if (rs.next() && rs.getBoolean(1)) {
                        list.add(Collections.singletonMap("permission", "system_admin"));
                    }
                }
                rights.setString(1, name);
                try (ResultSet rs = rights.executeQuery()) {
                    while (rs.next()) {
                        Map<String, String> m = new LinkedHashMap<>();
                        m.put("permission", rs.getString(1));
                        m.put("table_name", (null == rs.getString(3)) ? "" : rs.getString(2) + "." + rs.getString(3));
                        list.add(m);
                    }
                }
                permissions.put(name, list);
            }
        } catch (SQLException e) {
            throw new GPUdbException(e.getMessage(), e);
        }
        return new ShowSecurityResponse(permissions);
    }

    // ---- helpers ----

    /** A connection for one call, in the given schema (exact name, else lower-cased) if any. */
    Connection open(String schema) throws SQLException, GPUdbException {
        Connection c = (null == m_user) ? m_db.admin() : m_db.connect(m_user, m_password);
        if (null != schema && !schema.isEmpty()) {
            try {
                c.setSchema(schema);
            } catch (SQLException e) {
                try {
                    c.setSchema(schema.toLowerCase(Locale.ROOT));
                } catch (SQLException e2) {
                    c.close();
                    throw new GPUdbException(e.getMessage(), e);
                }
            }
        }
        return c;
    }

    void checkAuthorized() throws GPUdbException {
        if (m_unauthorized) {
            throw new GPUdbException("Unauthorized: this server requires a user name or an OAuth token");
        }
    }

    private static ExecuteSqlResponse noResult(long count, Map<String, String> info) {
        return new ExecuteSqlResponse(new ArrayList<>(), new Type(new ArrayList<>()), -1, count, false, "", info);
    }

    private static ExecuteSqlResponse page(Database.Result result, long offset, long limit, String paging,
            Map<String, String> info) {
        int total = result.m_rows.size();
        int from = (int) Math.min(Math.max(offset, 0), total);
        int to = (limit < 0) ? total : (int) Math.min((long) from + limit, total);
        return new ExecuteSqlResponse(new ArrayList<>(result.m_rows.subList(from, to)), result.m_type, total, 0,
                to < total, paging, info);
    }

    private static boolean same(String name, String wanted, boolean ci) {
        return ci ? name.equalsIgnoreCase(wanted) : name.equals(wanted);
    }

    private static Set<String> strings(Connection c, String sql, String... params) throws SQLException {
        Set<String> result = new LinkedHashSet<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
            }
        }
        return result;
    }

    /**
     * Procedures, which H2 lacks: CREATE [OR REPLACE] PROCEDURE name ... BEGIN stmt; ... END is
     * kept in the internal table, DROP PROCEDURE [IF EXISTS] name removes it, and
     * EXECUTE PROCEDURE name / CALL name() of a kept procedure runs its statements in order.
     * Returns the update count, or null when sql is none of these.
     */
    private Long procedure(Connection c, String sql, boolean prepare) throws SQLException, GPUdbException {
        Matcher create = CREATE_PROC.matcher(sql);
        Matcher drop = DROP_PROC.matcher(sql);
        Matcher exec = EXEC_PROC.matcher(sql);
        String[] name = create.matches() ? name(c, create.group(2)) : drop.matches() ? name(c, drop.group(2))
                : exec.matches() ? name(c, exec.group(1)) : null;
        if (null == name) {
            return null;
        }
        String table = Database.quote(Database.INTERNAL_SCHEMA) + ".sql_procs";
        try (Connection admin = m_db.admin()) {
            String definition = null;
            try (PreparedStatement ps = admin.prepareStatement(
                    "SELECT definition FROM " + table + " WHERE schema_name = ? AND proc_name = ?")) {
                ps.setString(1, name[0]);
                ps.setString(2, name[1]);
                try (ResultSet rs = ps.executeQuery()) {
                    definition = rs.next() ? rs.getString(1) : null;
                }
            }
            if (create.matches()) {
                if (!BODY.matcher(create.group(3)).find()) {
                    throw new GPUdbException("Procedure body must be BEGIN ... END");
                }
                if (null != definition && null == create.group(1)) {
                    throw new GPUdbException("Procedure " + name[0] + "." + name[1] + " already exists");
                }
                if (!prepare) {
                    try (PreparedStatement ps = admin.prepareStatement("MERGE INTO " + table + " KEY(schema_name, proc_name) VALUES (?, ?, ?)")) {
                        ps.setString(1, name[0]);
                        ps.setString(2, name[1]);
                        ps.setString(3, sql.trim());
                        ps.execute();
                    }
                }
                return 0L;
            }
            if (drop.matches()) {
                if (null == definition && null == drop.group(1)) {
                    throw new GPUdbException("Procedure " + name[0] + "." + name[1] + " does not exist");
                }
                if (!prepare) {
                    try (PreparedStatement ps = admin.prepareStatement(
                            "DELETE FROM " + table + " WHERE schema_name = ? AND proc_name = ?")) {
                        ps.setString(1, name[0]);
                        ps.setString(2, name[1]);
                        ps.execute();
                    }
                }
                return 0L;
            }
            if (null == definition) {
                return null; // not a kept procedure: H2 runs the CALL itself
            }
            long count = 0;
            if (!prepare) {
                Matcher body = BODY.matcher(CREATE_PROC.matcher(definition).replaceFirst("$3"));
                body.find();
                for (String statement : splitStatements(body.group(1))) {
                    try (PreparedStatement ps = c.prepareStatement(statement)) {
                        if (!ps.execute()) {
                            count += Math.max(0, ps.getUpdateCount());
                        }
                    }
                }
            }
            return count;
        }
    }

    /** [schema, name] of a possibly qualified, possibly quoted name; unquoted parts lower-cased. */
    private static String[] name(Connection c, String qualified) throws SQLException {
        Matcher m = Pattern.compile("\"([^\"]+)\"|([^.\"]+)").matcher(qualified);
        List<String> parts = new ArrayList<>();
        while (m.find()) {
            parts.add(null != m.group(1) ? m.group(1) : m.group(2).toLowerCase(Locale.ROOT));
        }
        return (parts.size() > 1) ? new String[] {parts.get(0), parts.get(1)} : new String[] {c.getSchema(), parts.get(0)};
    }

    /** Splits on ';' outside quotes; blank pieces are dropped. */
    private static List<String> splitStatements(String text) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char ch : text.toCharArray()) {
            if (0 == quote && ';' == ch) {
                statements.add(current.toString());
                current.setLength(0);
                continue;
            }
            if (0 == quote && ('\'' == ch || '"' == ch)) {
                quote = ch;
            } else if (ch == quote) {
                quote = 0;
            }
            current.append(ch);
        }
        statements.add(current.toString());
        statements.removeIf(s -> s.trim().isEmpty());
        return statements;
    }
}
