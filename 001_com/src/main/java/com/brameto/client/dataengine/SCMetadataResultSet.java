package com.brameto.client.dataengine;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.dsi.dataengine.impl.DSISimpleResultSet;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presents a server metadata result set in the client column layout, taking each cell from a fixed
 * value, a remapped column of the wrapped set, or NULL.
 */
public class SCMetadataResultSet extends DSISimpleResultSet
{
    /**
     * The result set that is wrapped by this metadata result set and provides its data.
     */
    private final IResultSet m_wrapped;

    /**
     * Map from columns to values to place in the cell.
     */
    private final Map<Integer, Object> m_genValMap;

    /**
     * Map from columns to the column number in the wrapped result set to read the data from.
     */
    private final Map<Integer, Integer> m_colNumMap;

    /**
     * The reordered metadata for this result set.
     */
    private final List<? extends IColumn> m_metadata;

    /**
     * Create and populate the metadata result set object.
     *
     * @param toWrap
     *        the ResultSet to wrap (be empty if it can be safely switched out)
     * @param metadata
     *        the updated metadata for this resultset - this should be shorter and do any type
     *        changes that DSI doesn't expect
     * @param generatedValueMap
     *        this map is filled with values that should replace what would be in for the given
     *        column
     * @param columnNumberMap
     *        this map contains column numbers for columns that get their data from any getData call
     */
    public SCMetadataResultSet(IResultSet toWrap, List<? extends IColumn> metadata,
                               Map<Integer, Object> generatedValueMap,
                               Map<Integer, Integer> columnNumberMap)
    {
        super();

        m_wrapped = toWrap;

        m_metadata = metadata;

        m_genValMap = generatedValueMap;

        m_colNumMap = columnNumberMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper retrievedData)
                                                                                            throws ErrorException
    {
        // The type comes from the client metadata, not the wrapped set, so generated values and
        // NULLs take the client column type; column must be a valid index into m_metadata.
        int type = m_metadata.get(column).getTypeMetadata().getType();
        // Generated values take precedence over column mappings when both maps hold the same
        // column.
        if (m_genValMap.containsKey(column))
        {
            try
            {
                retrievedData.setData(type, m_genValMap.get(column));
            }
            catch (IncorrectTypeException e)
            {
                throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                        SCMessageKey.INTERNAL_ERROR.name(), "Incorrect type for data wrapper.", e);
            }
            // False signals that the whole value was delivered, so generated values are never
            // returned in parts.
            return false;
        }
        else if (m_colNumMap.containsKey(column))
        {
            // Offset and maxSize are passed through unchanged, so chunked reads of long values
            // work as on the wrapped set.
            return m_wrapped.getData(m_colNumMap.get(column), offset, maxSize, retrievedData);
        }
        else
        {
            // Columns in neither map read as NULL.
            retrievedData.setNull(type);
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getRowCount() throws ErrorException
    {
        return m_wrapped.getRowCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<IColumn> getSelectColumns() throws ErrorException
    {
        // A new list is returned on each call, so callers cannot change the stored metadata
        // through it.
        return new ArrayList<IColumn>(m_metadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        return m_wrapped.hasMoreRows();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasRowCount()
    {
        return m_wrapped.hasRowCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsHasMoreRows()
    {
        return m_wrapped.supportsHasMoreRows();
    }

    @Override
    protected void doCloseCursor() throws ErrorException
    {
        // Cursor state and row movement are delegated to the wrapped set; this class holds no row
        // position of its own.
        m_wrapped.closeCursor();
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException
    {
        return m_wrapped.moveToNextRow();
    }

}
