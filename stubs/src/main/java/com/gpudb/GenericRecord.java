// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A record holding one value per column of its type. {@link #put} converts a value to the
 * column's class: numbers and booleans (1/0) to the numeric class, byte[] to ByteBuffer, and
 * anything to text for String columns (BigDecimal as plain text).
 */
public class GenericRecord implements Record {

    private final Type m_type;
    private final Object[] m_values;

    public GenericRecord(Type type) {
        m_type = type;
        m_values = new Object[type.getColumnCount()];
    }

    @Override
    public Type getType() {
        return m_type;
    }

    /**
     * Sets the value of a column, converted to the column's class.
     * @throws IllegalArgumentException when the value cannot be converted.
     */
    public GenericRecord put(int index, Object value) {
        m_values[index] = convert(m_type.getColumn(index).getType(), value);
        return this;
    }

    @Override
    public Object get(int index) {
        return m_values[index];
    }

    @Override
    public String getString(int index) {
        return (String) m_values[index];
    }

    @Override
    public Integer getInt(int index) {
        return (Integer) m_values[index];
    }

    @Override
    public Long getLong(int index) {
        return (Long) m_values[index];
    }

    @Override
    public Float getFloat(int index) {
        return (Float) m_values[index];
    }

    @Override
    public Double getDouble(int index) {
        return (Double) m_values[index];
    }

    @Override
    public ByteBuffer getBytes(int index) {
        return (ByteBuffer) m_values[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(m_values);
    }

    private static Object convert(Class<?> cls, Object v) {
        if (null == v || cls.isInstance(v)) {
            return v;
        }
        if (v instanceof Boolean) {
            v = ((Boolean) v) ? 1 : 0;
        }
        if (String.class == cls) {
            return (v instanceof BigDecimal) ? ((BigDecimal) v).toPlainString()
                    : (v instanceof byte[]) ? new String((byte[]) v, StandardCharsets.UTF_8) : v.toString();
        }
        if (ByteBuffer.class == cls) {
            if (v instanceof byte[]) {
                return ByteBuffer.wrap((byte[]) v);
            }
            throw new IllegalArgumentException("Cannot store " + v.getClass().getName() + " in a bytes column");
        }
        Number n = (v instanceof Number) ? (Number) v : new BigDecimal(v.toString().trim());
        if (Integer.class == cls) return n.intValue();
        if (Long.class == cls) return n.longValue();
        if (Float.class == cls) return n.floatValue();
        return n.doubleValue();
    }
}
