package com.talrotix.jdbc.dataengine;

import com.gpudb.BulkInserter;
import com.gpudb.GPUdbException;
import com.gpudb.GenericRecord;
import com.gpudb.Type;
import com.gpudb.protocol.ShowTableResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.dataengine.utilities.ExecutionContext;
import com.brameto.dsi.dataengine.utilities.ExecutionContextStatus;
import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client-side bulk insert for statements of the form
 * {@code INSERT INTO [schema.]table [(col, ...)] VALUES (?, ...)}, whose values are all
 * parameters. Each parameter set becomes one record sent through a {@link BulkInserter} of the
 * table. Outside batch mode each {@link #Execute} sends its records at once; in batch mode they
 * are queued (the inserter sends full batches of RowsPerInsertion rows) until {@link #Flush}.
 */
public class KiIngester {

    private static final TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");

    /** A quoted identifier ("a""b") or a plain one. */
    private static final String NAME = "(?:\"(?:[^\"]|\"\")+\"|[\\p{L}_][\\p{L}\\p{N}_$]*)";

    /**
     * Group 1: the table name, optionally schema-qualified; group 2: the column list, if any;
     * group 3: the parameter list. Applied to the query with its comments removed.
     */
    private static final Pattern insertValuesPattern = Pattern.compile(
            "\\A\\s*INSERT\\s+INTO\\s+(" + NAME + "(?:\\s*\\.\\s*" + NAME + ")?)\\s*" +
            "(?:\\(([^()]*)\\)\\s*)?" +
            "VALUES\\s*\\(\\s*(\\?(?:\\s*,\\s*\\?)*)\\s*\\)\\s*;?\\s*\\z",
            Pattern.CASE_INSENSITIVE);

    /** One name of a comma-separated column list, or of a dotted table name. */
    private static final Pattern columnNamePattern = Pattern.compile("\\G\\s*(" + NAME + ")\\s*(?:,(?!\\s*\\z)|\\z)");
    private static final Pattern tableNamePattern = Pattern.compile("\\G\\s*(" + NAME + ")\\s*(?:\\.(?!\\s*\\z)|\\z)");

    /** Where the records of one INSERT statement go. */
    private static final class Target {
        final String m_table;
        final Type m_recordType;
        final BulkInserter<GenericRecord> m_inserter;

        Target(String table, Type recordType, BulkInserter<GenericRecord> inserter) {
            m_table = table;
            m_recordType = recordType;
            m_inserter = inserter;
        }
    }

    private final ILogger m_logger;
    private final KiConnection m_connection;
    private final List<String> m_warnings;
    /** Targets by query text, so that re-executing a statement reuses its inserter. */
    private final Map<String, Target> m_targets = new LinkedHashMap<String, Target>();
    private Target m_current = null;
    private boolean m_batchMode = false;

    // Date and time values are written in the zones KiResultSet reads them in.
    private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat m_timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    private final SimpleDateFormat m_datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * @param logger     the logger of the executor
     * @param connection the connection the rows are inserted through
     * @param warnings   the executor's warning list, which value conversion warnings are added to
     */
    public KiIngester(ILogger logger, KiConnection connection, List<String> warnings) {
        LogUtilities.logFunctionEntrance(logger, connection);
        m_logger = logger;
        m_connection = connection;
        m_warnings = warnings;

        m_timeFormat.setTimeZone(UTC_TZ);
        m_datetimeFormat.setTimeZone(UTC_TZ);
        String tzString = m_connection.getSettingString("TimeZoneOverride");
        if (null != tzString && !tzString.isEmpty()) {
            TimeZone tz = (0 == tzString.compareToIgnoreCase("system")) ? TimeZone.getDefault() : TimeZone.getTimeZone(tzString);
            m_timeFormat.setTimeZone(tz);
            m_datetimeFormat.setTimeZone(tz);
        }
    }

    /**
     * Queues records until {@link #Flush} instead of sending them on every {@link #Execute}.
     */
    public void setBatchMode() {
        m_batchMode = true;
    }

    /**
     * Tells whether the query is an INSERT ... VALUES (?, ...) this class can run, and makes it the
     * query that {@link #Execute} runs. The target table must exist and the number of parameters
     * must match the number of columns; otherwise the query is left to the server.
     *
     * @param query one statement, possibly with comments and a trailing semicolon
     * @return true when the rows of the query are inserted here
     */
    public boolean IsSupportedQuery(String query) {
        LogUtilities.logFunctionEntrance(m_logger, query);
        m_current = null;

        Target target = m_targets.get(query);
        if (null == target) {
            Matcher matcher = insertValuesPattern.matcher(removeComments(query));
            if (!matcher.matches()) {
                return false;
            }

            try {
                target = createTarget(matcher.group(1), matcher.group(2),
                        matcher.group(3).split(",").length);
            } catch (GPUdbException e) {
                LogUtilities.logError("[GPUdb]showTable: " + e.getLocalizedMessage(), m_logger);
                return false;
            }
            if (null == target) {
                return false;
            }
            m_targets.put(query, target);
        }

        m_current = target;
        return true;
    }

    /**
     * Inserts one record per parameter set into the table of the last supported query. Every
     * parameter set is converted before any is queued, so a bad value inserts nothing.
     *
     * @param contexts the parameter sets (null inserts nothing)
     * @return the number of records inserted (queued, in batch mode)
     * @throws ErrorException when no query is supported or a value does not fit its column
     * @throws GPUdbException when the server rejects the records
     */
    public long Execute(ExecutionContexts contexts) throws ErrorException, GPUdbException {
        LogUtilities.logFunctionEntrance(m_logger, contexts);
        if (null == m_current) {
            throw error("No INSERT statement to execute on the client side");
        }
        if (null == contexts) {
            return 0;
        }

        List<GenericRecord> records = new ArrayList<GenericRecord>();
        List<ExecutionContext> done = new ArrayList<ExecutionContext>();
        Iterator<ExecutionContext> contextsIter = contexts.contextIterator();
        while (contextsIter.hasNext()) {
            ExecutionContext context = contextsIter.next();
            try {
                records.add(toRecord(context.getInputs(), records.size() + 1));
            } catch (ErrorException e) {
                context.setStatus(ExecutionContextStatus.ERROR);
                throw e;
            }
            done.add(context);
        }

        m_current.m_inserter.insert(records);
        if (!m_batchMode) {
            m_current.m_inserter.flush();
        }
        for (ExecutionContext context : done) {
            context.setStatus(ExecutionContextStatus.SUCCESS);
        }

        LogUtilities.logInfo((m_batchMode ? "Queued " : "Inserted ") + records.size() + " records into " + m_current.m_table, m_logger);
        return records.size();
    }

    /**
     * Sends every queued record of every table.
     *
     * @throws BulkInserter.InsertException when the server rejects queued records
     */
    public void Flush() throws BulkInserter.InsertException {
        LogUtilities.logFunctionEntrance(m_logger);
        for (Target target : m_targets.values()) {
            target.m_inserter.flush();
        }
    }

    /**
     * Looks the table up on the server and builds its inserter.
     *
     * @return null when the table is not found or a column does not exist in it
     */
    private Target createTarget(String tableName, String columnList, int parameterCount) throws GPUdbException {
        List<String> tableParts = splitNames(tableName, tableNamePattern);
        if (null == tableParts) {
            return null;
        }
        boolean caseInsensitive = false;
        List<String> names = new ArrayList<String>();
        for (String part : tableParts) {
            caseInsensitive |= !part.startsWith("\"");
            names.add(unquote(part));
        }

        // An unqualified table is looked for in the connection's schema
        if (1 == names.size() && m_connection.supportsDefaultSchema()) {
            String schema = m_connection.getDefaultSchema();
            if (null != schema && !schema.isEmpty()) {
                names.add(0, schema);
            }
        }
        String lookup = String.join(".", names);
        String table = names.get(names.size() - 1);

        Map<String, String> options = new HashMap<String, String>();
        options.put("no_error_if_not_exists", "true");
        if (caseInsensitive) {
            options.put("case_insensitive", "true");
        }
        LogUtilities.logInfo("#### showTable('" + lookup + "', " + KiConnection.MapToString(options) + ")", m_logger);
        ShowTableResponse response = m_connection.gpudb().showTable(lookup, options);

        // Take the matching table entry, preferring one whose name has the same case
        int found = -1;
        for (int t = 0; t < response.getTableNames().size(); t++) {
            String schemaText = response.getTypeSchemas().get(t);
            if (schemaText.isEmpty() || schemaText.startsWith("<")) {
                continue; // a schema entry
            }
            String name = response.getTableNames().get(t);
            String shortName = name.substring(name.lastIndexOf('.') + 1);
            if (shortName.equals(table)) {
                found = t;
                break;
            }
            if (-1 == found && caseInsensitive && shortName.equalsIgnoreCase(table)) {
                found = t;
            }
        }
        if (-1 == found) {
            LogUtilities.logInfo("Table " + lookup + " not found; the INSERT is left to the server", m_logger);
            return null;
        }

        Type tableType = new Type(response.getTypeLabels().get(found), response.getTypeSchemas().get(found),
                response.getProperties().get(found));
        Type recordType = tableType;
        if (null != columnList) {
            List<String> columnParts = splitNames(columnList, columnNamePattern);
            if (null == columnParts) {
                return null;
            }
            List<Type.Column> columns = new ArrayList<Type.Column>();
            for (String part : columnParts) {
                Type.Column column = findColumn(tableType, unquote(part), !part.startsWith("\""));
                if (null == column) {
                    return null;
                }
                columns.add(column);
            }
            recordType = new Type(columns);
        }
        if (recordType.getColumnCount() != parameterCount) {
            return null;
        }

        Map<String, String> insertOptions = new HashMap<String, String>();
        if (!m_connection.getSettingString("UpdateOnExistingPk").isEmpty()) {
            insertOptions.put("update_on_existing_pk", m_connection.getSettingBool("UpdateOnExistingPk") ? "true" : "false");
        }
        int batchSize = m_connection.getSettingInt("RowsPerInsertion", 10000);
        if (batchSize < 1) {
            batchSize = 10000;
        }

        String serverTable = response.getTableNames().get(found);
        BulkInserter<GenericRecord> inserter = new BulkInserter<GenericRecord>(m_connection.gpudb(), serverTable,
                recordType, batchSize, insertOptions);
        return new Target(serverTable, recordType, inserter);
    }

    /**
     * Builds the record of one parameter set: parameter i goes to column i of the record type.
     *
     * @param row the 1-based number of the parameter set, for messages
     */
    private GenericRecord toRecord(List<ParameterInputValue> inputs, int row) throws ErrorException {
        Type type = m_current.m_recordType;
        GenericRecord record = new GenericRecord(type);
        for (int i = 0; i < type.getColumnCount(); i++) {
            Type.Column column = type.getColumn(i);
            Object value = null;
            try {
                ParameterInputValue input = (i < inputs.size()) ? inputs.get(i) : null;
                if (null != input && !input.isNull()) {
                    value = input.getData().getObject();
                }
                record.put(i, toColumnValue(value, column));
            } catch (RuntimeException e) {
                LogUtilities.logError(e, m_logger);
                throw error("Row " + row + ", parameter " + (i + 1) + ": cannot store '" + value + "' in column \"" +
                        column.getName() + "\" of " + m_current.m_table + ": " + KiDriver.extractMessage(e));
            }
        }
        return record;
    }

    /**
     * A general driver error with its message already loaded, since the executor reports it by
     * its text.
     */
    private ErrorException error(String detail) {
        ErrorException e = KiDriver.s_ULMessages.createGeneralException(KiMessageKey.GENERAL_ERR.name(), detail);
        e.loadMessage(m_connection.getMessageSource(), m_connection.getLocale());
        return e;
    }

    /**
     * Converts a parameter value to the Java class of the column (Integer, Long, Float, Double,
     * String or ByteBuffer); date, time and datetime strings take the server's formats.
     */
    private Object toColumnValue(Object value, Type.Column column) {
        if (null == value) {
            return null;
        }
        Class<?> type = column.getType();
        if (Integer.class == type) {
            return toWholeNumber(value, column).intValueExact();
        }
        if (Long.class == type) {
            if (value instanceof java.util.Date) {
                return ((java.util.Date) value).getTime();
            }
            return toWholeNumber(value, column).longValueExact();
        }
        if (Float.class == type) {
            return (value instanceof Number) ? ((Number) value).floatValue() : toNumber(value).floatValue();
        }
        if (Double.class == type) {
            return (value instanceof Number) ? ((Number) value).doubleValue() : toNumber(value).doubleValue();
        }
        if (ByteBuffer.class == type) {
            if (value instanceof ByteBuffer) {
                return value;
            }
            if (value instanceof byte[]) {
                return ByteBuffer.wrap((byte[]) value);
            }
            return ByteBuffer.wrap(value.toString().getBytes(StandardCharsets.UTF_8));
        }

        // String columns
        if (value instanceof java.util.Date) {
            if (column.hasProperty("date")) {
                return m_dateFormat.format((java.util.Date) value);
            }
            if (column.hasProperty("time")) {
                return m_timeFormat.format((java.util.Date) value);
            }
            if (column.hasProperty("datetime")) {
                return m_datetimeFormat.format((java.util.Date) value);
            }
        }
        if (column.hasProperty("decimal") && value instanceof Number) {
            return toNumber(value).toPlainString();
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value.toString();
    }

    /**
     * A number rounded to a whole one, with a warning when it had a fraction; booleans (also
     * "true"/"false" text) give 1 or 0.
     */
    private BigInteger toWholeNumber(Object value, Type.Column column) {
        BigDecimal number = toNumber(value);
        BigDecimal whole = number.setScale(0, RoundingMode.HALF_UP);
        if (0 != whole.compareTo(number)) {
            String warning = "Fractional values for column \"" + column.getName() + "\" were rounded";
            if (!m_warnings.contains(warning)) {
                m_warnings.add(warning);
            }
        }
        return whole.toBigIntegerExact();
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        String text = value.toString().trim();
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return text.equalsIgnoreCase("true") ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(text);
    }

    /**
     * Finds a column by name: the exact name first, then, for an unquoted name, ignoring case.
     */
    private static Type.Column findColumn(Type type, String name, boolean ignoreCase) {
        Type.Column match = null;
        for (Type.Column column : type.getColumns()) {
            if (column.getName().equals(name)) {
                return column;
            }
            if (null == match && ignoreCase && column.getName().equalsIgnoreCase(name)) {
                match = column;
            }
        }
        return match;
    }

    /**
     * Splits a list of names, one per match of the given pattern.
     *
     * @return the names as written (quoted ones keep their quotes), or null if the text is not
     *         such a list
     */
    private static List<String> splitNames(String text, Pattern pattern) {
        List<String> names = new ArrayList<String>();
        Matcher matcher = pattern.matcher(text);
        int end = 0;
        while (end < text.length() && matcher.find()) {
            names.add(matcher.group(1));
            end = matcher.end();
        }
        return (names.isEmpty() || end < text.length()) ? null : names;
    }

    /** Removes the quotes of a quoted identifier ("a""b" gives a"b); plain names stay as they are. */
    private static String unquote(String name) {
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1).replace("\"\"", "\"");
        }
        return name;
    }

    /**
     * Replaces every -- and /* *&#47; comment outside quotes with one space. An unended block
     * comment runs to the end of the query.
     */
    private static String removeComments(String query) {
        StringBuilder result = new StringBuilder(query.length());
        int len = query.length();
        int i = 0;
        while (i < len) {
            char c = query.charAt(i);
            if ('\'' == c || '"' == c) {
                // Copy the quoted text; a doubled quote stays inside it
                int end = query.indexOf(c, i + 1);
                while (end >= 0 && end + 1 < len && query.charAt(end + 1) == c) {
                    end = query.indexOf(c, end + 2);
                }
                end = (end < 0) ? len : end + 1;
                result.append(query, i, end);
                i = end;
            } else if (query.startsWith("--", i)) {
                int end = i;
                while (end < len && query.charAt(end) != '\n' && query.charAt(end) != '\r') {
                    ++end;
                }
                result.append(' ');
                i = end;
            } else if (query.startsWith("/*", i)) {
                int end = query.indexOf("*/", i + 2);
                result.append(' ');
                i = (end < 0) ? len : end + 2;
            } else {
                result.append(c);
                ++i;
            }
        }
        return result.toString();
    }
}
