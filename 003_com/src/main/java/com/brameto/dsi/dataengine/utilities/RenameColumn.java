/*
 * Wraps another column and shows one given name in place of both its name and its label. Every
 * other attribute is read from the wrapped column on each call, so later changes there show
 * through. Nothing is copied or cached, and the ErrorException of getDisplaySize passes straight
 * out from the wrapped column.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.support.exceptions.ErrorException;

/**
 * A column that shows another column under a new name (and label); every other attribute comes
 * from the wrapped column.
 */
public class RenameColumn implements IColumn
{
    /** The wrapped column. */
    private final IColumn m_column;

    /** The name shown instead of the wrapped column's name and label. */
    private final String m_name;

    /**
     * Constructor.
     *
     * @param column The column to show.
     * @param name   The name to show it under.
     */
    public RenameColumn(IColumn column, String name)
    {
        m_column = column;
        m_name = name;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public String getLabel()
    {
        // The wrapped column's label is dropped too, so the name and the label always agree.
        return m_name;
    }

    @Override
    public boolean isUnnamed()
    {
        // Depends only on the new name: a null or empty name makes the column unnamed even when
        // the wrapped column has a name, and any other name makes it named.
        return (null == m_name) || m_name.isEmpty();
    }

    @Override
    public TypeMetadata getTypeMetadata()
    {
        return m_column.getTypeMetadata();
    }

    @Override
    public String getCatalogName()
    {
        return m_column.getCatalogName();
    }

    @Override
    public String getSchemaName()
    {
        return m_column.getSchemaName();
    }

    @Override
    public String getTableName()
    {
        return m_column.getTableName();
    }

    @Override
    public long getColumnLength()
    {
        // The length and display size still come from the wrapped column, so they describe its
        // type and not the new name.
        return m_column.getColumnLength();
    }

    @Override
    public long getDisplaySize() throws ErrorException
    {
        return m_column.getDisplaySize();
    }

    @Override
    public Nullable getNullable()
    {
        return m_column.getNullable();
    }

    @Override
    public Searchable getSearchable()
    {
        return m_column.getSearchable();
    }

    @Override
    public Updatable getUpdatable()
    {
        return m_column.getUpdatable();
    }

    @Override
    public boolean isAutoUnique()
    {
        return m_column.isAutoUnique();
    }

    @Override
    public boolean isCaseSensitive()
    {
        return m_column.isCaseSensitive();
    }

    @Override
    public boolean isDefinitelyWritable()
    {
        return m_column.isDefinitelyWritable();
    }
}
