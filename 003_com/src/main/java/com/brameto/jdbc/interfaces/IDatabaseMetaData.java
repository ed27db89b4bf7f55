package com.brameto.jdbc.interfaces;

import java.io.Closeable;
import java.sql.DatabaseMetaData;

/**
 * A DatabaseMetaData interface which has a close() operation.
 *
 */
public interface IDatabaseMetaData extends DatabaseMetaData, Closeable
{
    /**
     * Override the default closeable's close() operation to prevent a checked exception from being thrown.
     */
    @Override
    void close();
}
