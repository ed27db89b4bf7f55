package com.brameto.dsi.ext.aetree;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.Nullable;
import com.brameto.dsi.dataengine.utilities.Searchable;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.dataengine.utilities.TypeUtilities;
import com.brameto.dsi.dataengine.utilities.Updatable;
import com.brameto.support.exceptions.ErrorException;

/**
 * An AEValueExpr is an expression that represents a type, value, and optional
 * expression as statements.
 * 
 * This type also represents all of the IColumn information in order to get
 * more details about a value expression without having to use an expression
 * node that implements IColumn.
 */
public abstract class AEValueExpr extends AEExpr implements IColumn
{
    /**
     * The expression parsed into a ColumnWrapper for column attributes.
     */
    private NativeColumnWrapper m_colWrapper = null;
    
    /**
     * Create a new AEValueExpr.
     * 
     * @param objRef        The reference to the underlying native AENode.
     * @param nodeType      The type of AE Node we're creating.
     */
    public AEValueExpr(long objRef, AENodeType nodeType)
    {
        super(objRef, nodeType);
        
        // Every value node builds its own wrapper from the same objRef, so the IColumn metadata
        // reflects this expression. The wrapper is created eagerly, including for nodes such as
        // AENull.
        m_colWrapper = new NativeColumnWrapper(objRef);
    }

    // =========================================================================
    // IColumn implementation for AEValueExpr is all forwarded to the column 
    // wrapper.
    // =========================================================================
    public String getCatalogName()
    {
        return m_colWrapper.getCatalogName();
    }

    public long getColumnLength()
    {
        return m_colWrapper.getColumnLength();
    }

    public long getDisplaySize() throws ErrorException
    {
        // Display size is not forwarded to the wrapper. It is derived from this node's type
        // metadata and column length, so it follows any changes to either getter.
        return TypeUtilities.getDisplaySize(getTypeMetadata(), getColumnLength());
    }

    public String getLabel()
    {
        return m_colWrapper.getLabel();
    }

    public String getName()
    {
        return m_colWrapper.getName();
    }

    public Nullable getNullable()
    {
        return m_colWrapper.getNullable();
    }

    public String getSchemaName()
    {
        return m_colWrapper.getSchemaName();
    }

    public Searchable getSearchable()
    {
        return m_colWrapper.getSearchable();
    }

    public String getTableName()
    {
        return m_colWrapper.getTableName();
    }

    public TypeMetadata getTypeMetadata()
    {
        return m_colWrapper.getTypeMetadata();
    }

    public Updatable getUpdatable()
    {
        return m_colWrapper.getUpdatable();
    }

    public boolean isAutoUnique()
    {
        return m_colWrapper.isAutoUnique();
    }

    public boolean isCaseSensitive()
    {
        return m_colWrapper.isCaseSensitive();
    }

    public boolean isDefinitelyWritable()
    {
        return m_colWrapper.isDefinitelyWritable();
    }

    public boolean isUnnamed()
    {
        return m_colWrapper.isUnnamed();
    }
}
