// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A record type: an ordered list of columns, each with a Java class and a list of properties,
 * and its Avro record schema text ({"type":"record","name":..,"fields":[..]}).
 */
public class Type {

    private static final ObjectMapper s_mapper = new ObjectMapper();

    /** One column of a record type. */
    public static class Column {
        private final String m_name;
        private final Class<?> m_type;
        private final List<String> m_properties;
        /** True when the Avro field is a union with "null", i.e. the value may be null on the wire. */
        private final boolean m_union;

        /**
         * A column of class Integer, Long, Float, Double, String or ByteBuffer. Its Avro field is
         * always written as a union with "null" so that any value may be null.
         */
        public Column(String name, Class<?> type, String... properties) {
            // In the library only a column with the "nullable" property gets a union with "null"
            // in its schema. Here every column built this way gets one, yet isNullable stays false
            // unless "nullable" is passed.
            this(name, type, Arrays.asList(properties), true);
        }

        Column(String name, Class<?> type, List<String> properties, boolean union) {
            if (avroName(type) == null) {
                throw new IllegalArgumentException("Unsupported column class " + type.getName());
            }
            m_name = name;
            m_type = type;
            m_properties = Collections.unmodifiableList(new ArrayList<>(properties));
            m_union = union;
        }

        public String getName() {
            return m_name;
        }

        public Class<?> getType() {
            return m_type;
        }

        public List<String> getProperties() {
            return m_properties;
        }

        public boolean hasProperty(String property) {
            return m_properties.contains(property);
        }

        /** True when the column has the "nullable" property. */
        public boolean isNullable() {
            return m_properties.contains("nullable");
        }

        boolean isUnion() {
            return m_union;
        }

        @Override
        public String toString() {
            return m_name + " " + m_type.getSimpleName() + " " + m_properties;
        }
    }

    private final String m_label;
    private final List<Column> m_columns;
    private final String m_schema;

    /** A type with the given columns, labelled "type". */
    public Type(List<Column> columns) {
        this("type", columns);
    }

    Type(String label, List<Column> columns) {
        m_label = label;
        m_columns = Collections.unmodifiableList(new ArrayList<>(columns));
        m_schema = schemaText(label, m_columns);
    }

    /**
     * Parses an Avro record schema; properties maps column names to property lists (may be
     * null, or miss columns). A field whose type is a union with "null" is nullable.
     */
    public Type(String label, String typeSchema, Map<String, List<String>> properties) throws GPUdbException {
        m_label = label;
        List<Column> columns = new ArrayList<>();
        try {
            JsonNode fields = s_mapper.readTree(typeSchema).get("fields");
            if (null == fields || !fields.isArray()) {
                throw new GPUdbException("Type schema has no fields: " + typeSchema);
            }
            for (JsonNode field : fields) {
                String name = field.get("name").asText();
                JsonNode t = field.get("type");
                boolean union = t.isArray();
                String avroType = null;
                for (JsonNode branch : union ? t : s_mapper.createArrayNode().add(t)) {
                    if (!"null".equals(branch.asText())) {
                        avroType = branch.asText();
                    }
                }
                Class<?> cls = javaClass(avroType);
                if (null == cls) {
                    throw new GPUdbException("Unsupported type of field " + name + ": " + t);
                }
                List<String> props = new ArrayList<>();
                List<String> given = (null == properties) ? null : properties.get(name);
                if (null != given) {
                    props.addAll(given);
                }
                if (union && !props.contains("nullable")) {
                    props.add("nullable");
                }
                columns.add(new Column(name, cls, props, union));
            }
        } catch (GPUdbException e) {
            throw e;
        } catch (Exception e) {
            throw new GPUdbException("Invalid type schema: " + e.getMessage(), e);
        }
        m_columns = Collections.unmodifiableList(columns);
        m_schema = typeSchema;
    }

    public String getLabel() {
        return m_label;
    }

    public int getColumnCount() {
        return m_columns.size();
    }

    public Column getColumn(int index) {
        return m_columns.get(index);
    }

    /** The column of that exact name, else of that name ignoring case. */
    public Column getColumn(String name) {
        for (Column c : m_columns) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        for (Column c : m_columns) {
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Column " + name + " does not exist");
    }

    public List<Column> getColumns() {
        return m_columns;
    }

    /** The Avro record schema text of this type. */
    public String getSchema() {
        return m_schema;
    }

    @Override
    public String toString() {
        return m_schema;
    }

    /** Avro record schema text; a column is a union [T,"null"] when its wire value may be null. */
    static String schemaText(String label, List<Column> columns) {
        ObjectNode root = s_mapper.createObjectNode();
        root.put("type", "record");
        root.put("name", label);
        ArrayNode fields = root.putArray("fields");
        for (Column c : columns) {
            ObjectNode f = fields.addObject();
            f.put("name", c.getName());
            if (c.isUnion()) {
                f.putArray("type").add(avroName(c.getType())).add("null");
            } else {
                f.put("type", avroName(c.getType()));
            }
        }
        return root.toString();
    }

    static String avroName(Class<?> type) {
        if (Integer.class == type) return "int";
        if (Long.class == type) return "long";
        if (Float.class == type) return "float";
        if (Double.class == type) return "double";
        if (String.class == type) return "string";
        if (ByteBuffer.class == type) return "bytes";
        return null;
    }

    private static Class<?> javaClass(String avroType) {
        if (null == avroType) return null;
        switch (avroType) {
            case "int": return Integer.class;
            case "long": return Long.class;
            case "float": return Float.class;
            case "double": return Double.class;
            case "string": return String.class;
            case "bytes": return ByteBuffer.class;
            default: return null;
        }
    }
}
