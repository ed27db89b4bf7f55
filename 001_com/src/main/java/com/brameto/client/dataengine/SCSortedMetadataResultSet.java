package com.brameto.client.dataengine;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.filters.IFilter;
import com.brameto.dsi.dataengine.impl.DSIMetadataResultSet;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Metadata result set that reads every row of a wrapped result set into memory and sorts them when
 * an order is requested.
 */
public class SCSortedMetadataResultSet extends DSIMetadataResultSet
{
    /**
     * The unsorted result set being wrapped.
     */
    private IResultSet m_resultSet = null;

    /**
     * Constructs a sorted result set to be used for pre-ingesting and sorting metadata
     *
     * @param in_statement                   The statement that is executing the metadata query
     * @param in_metadataId                  Id of metadata that was requested
     * @param in_resultSet                   unsorted result set from the metadata query
     * @param in_metadataFilters             Filter object for the metadata query filters
     * @param in_orderType                   order type
     * @throws ErrorException when sorting the data fails.
     */
    public SCSortedMetadataResultSet(
            IStatement in_statement,
            MetadataSourceID in_metadataId,
            IResultSet in_resultSet,
            List<IFilter> in_metadataFilters,
            OrderType in_orderType)
                throws ErrorException
    {
        super(in_statement, in_metadataId, in_metadataFilters, in_orderType);
        m_resultSet = in_resultSet;
        // With OrderType.NONE nothing is ingested here; any exception thrown during sorting is
        // reported as a sorting error.
        if (in_orderType != OrderType.NONE)
        {
            try
            {
                sortData();
            }
            catch (Exception e)
            {
                LogUtilities.logError(e, m_logger);
                throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.SORTING_ERROR.name(), e);
            }
        }
    }

    @Override
    public void close()
    {
        try
        {
            // The wrapped result set is closed first, and its failures are only logged, so the
            // parent's cleanup still runs.
            m_resultSet.close();
        }
        catch (Exception e)
        {
            LogUtilities.logError(e, m_logger);
            // Do not rethrow the exception because this is a cleanup routine
        }
        super.close();
    }

    @Override
    public void closeCursor() throws ErrorException
    {
        try
        {
            m_resultSet.closeCursor();
        }
        catch (Exception e)
        {
            LogUtilities.logError(e, m_logger);
            // Do not rethrow the exception because this is a cleanup routine
        }

        super.closeCursor();
    }

    @Override
    protected boolean getUnsortedData(
            int in_column,
            long in_offset,
            long in_maxSize,
            DataWrapper out_data)
                throws ErrorException
    {
        // Indexes at or past this set's column count are rejected, even though sortData may
        // request up to the wrapped set's column count.
        if (in_column >= m_columns.size())
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_COLNUM.name(), String.valueOf(in_column), ExceptionType.DATA);
        }

        else if (m_columns.get(in_column).isNullColumn())
        {
            // Null columns have no source data; a typed null is returned and the wrapped set is
            // never read.
            out_data.setNull(m_columns.get(in_column).getTypeMetadata().getType());
            return false;
        }
        else
        {
           // get the data from the unsorted result set
           return m_resultSet.getData(in_column, in_offset, in_maxSize, out_data);
        }
    }

    @Override
    protected boolean moveToNextUnsortedRow() throws ErrorException
    {
        return m_resultSet.moveToNextRow();
    }

    @Override
    protected void sortData() throws ErrorException
    {
        //map the columns to the sort order
        @SuppressWarnings("unchecked")
        Pair<Integer, MetadataSourceColumnTag>[] sortIndex = new Pair[m_sortOrder.size()];
        // Finds the column position for each sort tag; a tag that matches no column leaves a null
        // entry in sortIndex.
        for (int i = 0 ; i < m_sortOrder.size() ; i++)
        {
            for (int j = 0 ; j < m_columns.size(); j++)
            {
                MetadataSourceColumnTag currentColTag = m_columns.get(j).getColumnTag();
                if (currentColTag == m_sortOrder.get(i))
                {
                    sortIndex[i] = new Pair<Integer, MetadataSourceColumnTag>(j, currentColTag);
                }
            }
        }

        if (null == m_rows)
        {
            m_rows = new ArrayList<MetadataRow>();
        }

        // take the larger of the two column counts
        int nbCol = Math.max(m_resultSet.getSelectColumns().size(), m_columns.size());
        while (moveToNextUnsortedRow())
        {
            List<DataWrapper> rowData = new ArrayList<DataWrapper>(nbCol) ;
            for (int i = 0 ; i < nbCol ; i++)
            {
                DataWrapper data = new DataWrapper();
                // Offset 0 and maxSize -1 read each whole value, so every cell in a row is fully
                // copied.
                getUnsortedData(i, 0, -1, data);
                rowData.add(data);
            }
            m_rows.add(new MetadataRow(sortIndex, rowData, m_orderType));
        }
        // Orders rows by MetadataRow's own comparison, which uses sortIndex and the order type.
        Collections.sort(m_rows);
    }

}
