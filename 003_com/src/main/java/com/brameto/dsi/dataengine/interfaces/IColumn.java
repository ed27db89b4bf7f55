package com.brameto.dsi.dataengine.interfaces;

import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.Updatable;
import com.brameto.support.exceptions.ErrorException;

/**
 * Describes a column of a result set (java.sql.ResultSetMetaData).
 */
public interface IColumn
{
    /** @return The catalog of the column's table. */
    String getCatalogName();

    /** @return The schema of the column's table. */
    String getSchemaName();

    /** @return The column's table. */
    String getTableName();

    /** @return The column name. */
    String getName();

    /** @return The column label (title). */
    String getLabel();

    /** @return The length of the column in bytes or characters. */
    long getColumnLength();

    /**
     * @return The maximum display width of a value.
     * @throws ErrorException If the type has no display size.
     */
    long getDisplaySize() throws ErrorException;

    /** @return Whether the column may hold NULL. */
    Nullable getNullable();

    /** @return How the column may be used in a WHERE clause. */
    Searchable getSearchable();

    /** @return Whether the column may be written. */
    Updatable getUpdatable();

    /** @return The SQL type of the column. */
    TypeMetadata getTypeMetadata();

    /** @return Whether the values are numbered automatically. */
    boolean isAutoUnique();

    /** @return Whether the values are compared with case. */
    boolean isCaseSensitive();

    /** @return Whether a write to the column definitely succeeds. */
    boolean isDefinitelyWritable();

    /** @return Whether the column has no name. */
    boolean isUnnamed();
}
