// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Avro binary encoding of records, field by field in column order: int/long as zig-zag
 * varints, float/double as little-endian IEEE, string/bytes as length + bytes, and a union
 * field as its branch index (0 = value, 1 = null) followed by the value.
 */
public final class Avro {

    private Avro() {
    }

    /** Encodes one record. A null in a field that is not a union is an error. */
    public static ByteBuffer encode(GenericRecord record) throws GPUdbException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Type type = record.getType();
        for (int i = 0; i < type.getColumnCount(); i++) {
            Type.Column col = type.getColumn(i);
            Object v = record.get(i);
            if (col.isUnion()) {
                writeLong(out, (null == v) ? 1 : 0);
            } else if (null == v) {
                throw new GPUdbException("Field " + col.getName() + " is not nullable");
            }
            if (null == v) {
                continue;
            }
            Class<?> cls = col.getType();
            if (Integer.class == cls) {
                writeLong(out, (Integer) v);
            } else if (Long.class == cls) {
                writeLong(out, (Long) v);
            } else if (Float.class == cls) {
                out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((Float) v).array());
            } else if (Double.class == cls) {
                out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble((Double) v).array());
            } else {
                byte[] b;
                if (String.class == cls) {
                    b = ((String) v).getBytes(StandardCharsets.UTF_8);
                } else {
                    ByteBuffer bb = ((ByteBuffer) v).duplicate();
                    b = new byte[bb.remaining()];
                    bb.get(b);
                }
                writeLong(out, b.length);
                out.writeBytes(b);
            }
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    /** Decodes records encoded by {@link #encode} with the given type. */
    static List<GenericRecord> decode(Type type, List<ByteBuffer> data) throws GPUdbException {
        List<GenericRecord> records = new ArrayList<>();
        try {
            for (ByteBuffer buffer : data) {
                ByteBuffer in = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                GenericRecord record = new GenericRecord(type);
                for (int i = 0; i < type.getColumnCount(); i++) {
                    Type.Column col = type.getColumn(i);
                    if (col.isUnion() && 1 == readLong(in)) {
                        continue;
                    }
                    Class<?> cls = col.getType();
                    Object v;
                    if (Integer.class == cls) {
                        v = (int) readLong(in);
                    } else if (Long.class == cls) {
                        v = readLong(in);
                    } else if (Float.class == cls) {
                        v = in.getFloat();
                    } else if (Double.class == cls) {
                        v = in.getDouble();
                    } else {
                        byte[] b = new byte[(int) readLong(in)];
                        in.get(b);
                        v = (String.class == cls) ? new String(b, StandardCharsets.UTF_8) : ByteBuffer.wrap(b);
                    }
                    record.put(i, v);
                }
                records.add(record);
            }
        } catch (RuntimeException e) {
            throw new GPUdbException("Cannot decode record data: " + e, e);
        }
        return records;
    }

    private static void writeLong(ByteArrayOutputStream out, long n) {
        long z = (n << 1) ^ (n >> 63);
        while ((z & ~0x7FL) != 0) {
            out.write((int) ((z & 0x7F) | 0x80));
            z >>>= 7;
        }
        out.write((int) z);
    }

    private static long readLong(ByteBuffer in) {
        long z = 0;
        int shift = 0;
        int b;
        do {
            b = in.get() & 0xFF;
            z |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return (z >>> 1) ^ -(z & 1);
    }
}
