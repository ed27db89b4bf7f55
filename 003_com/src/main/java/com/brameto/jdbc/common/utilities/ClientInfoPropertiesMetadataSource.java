/*
 * Serves the rows of the client info properties metadata result. The constructor copies the
 * connection's properties into a list sorted by property name, and the cursor methods and getData
 * read that list at the current row index kept by the DSISimpleResultSet base. getData picks one
 * field of the current ClientInfoData by column index and writes it into the caller's DataWrapper.
 * Every row is held in memory, so the row count is known up front and closing the cursor frees
 * nothing.
 */
package com.brameto.jdbc.common.utilities;

import com.brameto.dsi.core.utilities.ClientInfoData;
import com.brameto.dsi.dataengine.impl.DSISimpleResultSet;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.utilities.MetaDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rows of DatabaseMetaData.getClientInfoProperties(): one per client info property of the
 * DSI connection (NAME, MAX_LEN, DEFAULT_VALUE, DESCRIPTION), ordered by name. It is a DSI result
 * set, so the object factory wraps it like any other.
 */
public class ClientInfoPropertiesMetadataSource extends DSISimpleResultSet
{
    /**
     * Column index of NAME.
     */
    private static final int NAME = 0;

    /**
     * Column index of MAX_LEN.
     */
    private static final int MAX_LEN = 1;

    /**
     * Column index of DEFAULT_VALUE.
     */
    private static final int DEFAULT_VALUE = 2;

    /**
     * Column index of DESCRIPTION.
     */
    private static final int DESCRIPTION = 3;

    /**
     * The columns.
     */
    private final ArrayList<ColumnMetadata> m_columns =
        new ArrayList<ColumnMetadata>(MetaDataFactory.createClientInfoPropertiesMetadata());

    /**
     * The properties, ordered by name.
     */
    private final List<ClientInfoData> m_rows = new ArrayList<ClientInfoData>();

    /**
     * Constructor.
     *
     * @param clientInfoProperties
     *            The client info properties of the connection, by name; may be null.
     */
    public ClientInfoPropertiesMetadataSource(Map<String, ClientInfoData> clientInfoProperties)
    {
        if (null != clientInfoProperties)
        {
            // Copying into a TreeMap orders the entries by the natural, case-sensitive String
            // order of their keys, so "Zeta" sorts before "alpha". The list holds the same
            // ClientInfoData objects, but later changes to the map itself are not seen. A null map
            // leaves zero rows.
            m_rows.addAll(new TreeMap<String, ClientInfoData>(clientInfoProperties).values());
        }
    }

    @Override
    public long getRowCount()
    {
        return m_rows.size();
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns()
    {
        return m_columns;
    }

    @Override
    public boolean hasMoreRows()
    {
        // True while a row after the current one exists: with three rows and the cursor on index
        // 1, 2 < 3 is true; on index 2, 3 < 3 is false.
        return (getCurrentRow() + 1) < m_rows.size();
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        int row = getCurrentRow();
        // A read before the first move or after the last row fails with SQLSTATE HY109 instead of
        // an index error from the list.
        if ((row < 0) || (row >= m_rows.size()))
        {
            throw new ErrorException("HY109", "The cursor is not on a row.", 0);
        }

        ClientInfoData info = m_rows.get(row);
        switch (column)
        {
            case NAME:
                return DSITypeUtilities.outputVarCharStringData(info.getName(), data, offset, maxSize);

            case MAX_LEN:
                // The integer is stored directly and false is returned, while the string columns
                // pass on whatever outputVarCharStringData returns for the given offset and
                // maxSize.
                data.setInteger(info.getMaxLength());
                return false;

            case DEFAULT_VALUE:
                return DSITypeUtilities.outputVarCharStringData(info.getDefaultValue(), data, offset, maxSize);

            case DESCRIPTION:
                return DSITypeUtilities.outputVarCharStringData(info.getDescription(), data, offset, maxSize);

            default:
                throw new ErrorException("HY002", "Invalid column index " + column + ".", 0);
        }
    }

    @Override
    protected void doCloseCursor()
    {
        // The rows are held in memory; nothing to release.
    }

    @Override
    protected boolean doMoveToNextRow()
    {
        return (getCurrentRow() + 1) < m_rows.size();
    }
}
