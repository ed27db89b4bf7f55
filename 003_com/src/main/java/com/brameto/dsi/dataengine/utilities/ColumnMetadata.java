/*
 * Describes one result or catalog column and exposes it through IColumn. Only the type is fixed at
 * construction; every other attribute starts at a default and is changed through its setter, so a
 * producer builds the object step by step and readers see whatever was set last. No setter checks
 * its argument, so a null name, nullability or table is stored as given. Display size is not
 * stored but derived from the type and the current length on each call.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.dataengine.interfaces.IColumn;

/**
 * A mutable column descriptor, filled by metadata sources and result sets: names, type,
 * nullability, length and the search/update flags.
 */
public class ColumnMetadata implements IColumn
{
    /** The type of the column. */
    private final TypeMetadata m_typeMetadata;

    /**
     * Names start empty rather than null, so isUnnamed is true and toString prints no "null" until
     * setName is called; setName may still store null.
     */
    private String m_name = "";
    private String m_label = "";
    private String m_catalogName = "";
    private String m_schemaName = "";
    private String m_tableName = "";

    /** The length: characters or bytes for the character and binary types. */
    private long m_columnLength = 0;

    /**
     * Defaults are UNKNOWN nullability and updatability, SEARCHABLE, and neither auto-numbered nor
     * case-sensitive; a producer that knows more must overwrite them after construction.
     */
    private Nullable m_nullable = Nullable.UNKNOWN;
    private Searchable m_searchable = Searchable.SEARCHABLE;
    private Updatable m_updatable = Updatable.UNKNOWN;
    private boolean m_isAutoUnique = false;
    private boolean m_isCaseSensitive = false;

    /**
     * Constructs a column of the given type; the other attributes have defaults (empty names,
     * nullability and updatability unknown, searchable, length 0).
     *
     * @param typeMetadata The type of the column.
     * @throws NullPointerException If typeMetadata is null.
     */
    public ColumnMetadata(TypeMetadata typeMetadata) throws NullPointerException
    {
        // Rejecting null here makes the final type non-null for the object's whole life, so
        // getTypeMetadata never returns null.
        if (null == typeMetadata)
        {
            throw new NullPointerException("typeMetadata");
        }
        m_typeMetadata = typeMetadata;
    }

    @Override
    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    /**
     * @param name The name of the column.
     */
    public void setName(String name)
    {
        m_name = name;
    }

    @Override
    public String getLabel()
    {
        return m_label;
    }

    /**
     * @param label The label (display title) of the column.
     */
    public void setLabel(String label)
    {
        m_label = label;
    }

    @Override
    public String getCatalogName()
    {
        return m_catalogName;
    }

    /**
     * @param catalogName The catalog of the column's table.
     */
    public void setCatalogName(String catalogName)
    {
        m_catalogName = catalogName;
    }

    @Override
    public String getSchemaName()
    {
        return m_schemaName;
    }

    /**
     * @param schemaName The schema of the column's table.
     */
    public void setSchemaName(String schemaName)
    {
        m_schemaName = schemaName;
    }

    @Override
    public String getTableName()
    {
        return m_tableName;
    }

    /**
     * @param tableName The table of the column.
     */
    public void setTableName(String tableName)
    {
        m_tableName = tableName;
    }

    @Override
    public long getColumnLength()
    {
        return m_columnLength;
    }

    /**
     * @param columnLength The length: characters or bytes for the character and binary types.
     */
    public void setColumnLength(long columnLength)
    {
        m_columnLength = columnLength;
    }

    @Override
    public long getDisplaySize()
    {
        // Computed on every call from the type and the current length, so it follows any later
        // setColumnLength without being stored twice.
        return TypeUtilities.getDisplaySize(m_typeMetadata, m_columnLength);
    }

    @Override
    public Nullable getNullable()
    {
        return m_nullable;
    }

    /**
     * @param nullable Whether the column can hold NULL.
     */
    public void setNullable(Nullable nullable)
    {
        m_nullable = nullable;
    }

    @Override
    public Searchable getSearchable()
    {
        return m_searchable;
    }

    /**
     * @param searchable How the column can be used in a WHERE clause.
     */
    public void setSearchable(Searchable searchable)
    {
        m_searchable = searchable;
    }

    @Override
    public Updatable getUpdatable()
    {
        return m_updatable;
    }

    /**
     * @param updatable Whether the column can be written.
     */
    public void setUpdatable(Updatable updatable)
    {
        m_updatable = updatable;
    }

    @Override
    public boolean isAutoUnique()
    {
        return m_isAutoUnique;
    }

    /**
     * @param isAutoUnique Whether the column is numbered automatically.
     */
    public void setAutoUnique(boolean isAutoUnique)
    {
        m_isAutoUnique = isAutoUnique;
    }

    @Override
    public boolean isCaseSensitive()
    {
        return m_isCaseSensitive;
    }

    /**
     * @param isCaseSensitive Whether the column's values are compared case-sensitively.
     */
    public void setCaseSensitive(boolean isCaseSensitive)
    {
        m_isCaseSensitive = isCaseSensitive;
    }

    @Override
    public boolean isDefinitelyWritable()
    {
        // Only an explicit WRITE counts; UNKNOWN and every other value give false, so a column
        // left at its default is never reported as definitely writable.
        return Updatable.WRITE == m_updatable;
    }

    @Override
    public boolean isUnnamed()
    {
        // Covers both the empty default and a null passed to setName.
        return (null == m_name) || m_name.isEmpty();
    }

    @Override
    public String toString()
    {
        // The name, a space and the type's own text; an unnamed column therefore starts with the
        // space.
        return m_name + " " + m_typeMetadata;
    }
}
