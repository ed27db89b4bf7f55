// Stand-in for the database server's client API (the real API and server can't be had here):
// answers are computed by an embedded H2 database.
package com.gpudb;

import java.nio.ByteBuffer;

/**
 * One row: values by column index, typed by the record's {@link Type}.
 */
public interface Record {

    Type getType();

    Object get(int index);

    String getString(int index);

    Integer getInt(int index);

    Long getLong(int index);

    Float getFloat(int index);

    Double getDouble(int index);

    ByteBuffer getBytes(int index);
}
