/*
 * Reports column index information for tables as metadata rows, one row per indexed column. The
 * constructor calls initializeData, which picks a table pattern from the restrictions and fetches
 * tables with showTable. It splits each table's attribute_indexes entry on ';' into separate rows
 * and sorts them. The cursor then walks the sorted list: moveToNextRow, hasMoreRows and
 * closeCursor share m_index and m_isFetching. getMetadata maps the current row to each column tag
 * and reports most index details as null.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.gpudb.GPUdbException;
import com.gpudb.protocol.ShowTableResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KiStatisticsMetadataSource implements IMetadataSource
{
    /**
     * Column statistics information for a single column
     */
    private static class StatisticsInfo implements Comparable<StatisticsInfo>
    {
        public String m_tableSchema;
        public String m_tableName;
        public String m_columnName;
        
        /**
         * Sorts by schema, then table, then column name, so a table's index rows appear in
         * alphabetical column order.
         */
        @Override
        public int compareTo(StatisticsInfo o)
        {
            int ret = m_tableSchema.compareTo(o.m_tableSchema);
            if (0 == ret)
                ret = m_tableName.compareTo(o.m_tableName);
            if (0 == ret)
                ret = m_columnName.compareTo(o.m_columnName);
            return ret;
        }
    }
        
    /**
     * Tells moveToNextRow whether to start at row 0 or move on; closeCursor clears it so the list
     * can be walked again.
     */
    private boolean             m_isFetching;
    private int                 m_index;
    /**
     * Filled once by initializeData and never fetched again; it stays empty when the unique-only
     * restriction applies or the request fails.
     */
    private List<StatisticsInfo> m_statisticsData;
    private ILogger             m_logger;
        

    /**
     * Construct a KiStatisticsMetadataSource object.
     * @param logger The logger.
     * @param iConnection The connection.
     * @param restrictions The provided restrictions.
     */
    public KiStatisticsMetadataSource(ILogger logger, IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
    {
        m_isFetching = false;
        m_index = 0;
        m_statisticsData = new ArrayList<>();
        m_logger = logger;
        LogUtilities.logFunctionEntrance(m_logger, logger);
        // All server work happens here, before any cursor call.
        initializeData(iConnection, restrictions);
    }
    
    /**
     * Close the meta data source.
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        
        try
        {
            closeCursor();
        }
        catch (ErrorException e)
        {
            LogUtilities.logError(e, m_logger);
        }
    }

    /**
     * Close the cursor on the meta data source.
     */
    @Override
    public void closeCursor() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        
        m_isFetching = false;
    }

    /**
     * Get a piece of meta data to put into the given buffer.
     *
     * @param columnTag The column tag to get.
     * @param offset The offset to put the data.
     * @param maxSize The size of the data buffer.
     * @param buffer The buffer to put into.
     */
    @Override
    public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper buffer)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnTag, offset, maxSize);
        
        // This is read before the switch for every tag, so the cursor must sit on a valid row even
        // for the constant catalog name.
        String indexColumn = m_statisticsData.get(m_index).m_columnName;
        // An empty name comes from an empty piece of the split list. For example, 'a;;b' gives a
        // middle row with no column, which reports a null column, sort order and non-unique value.
        boolean isIndex = null != indexColumn && !indexColumn.isEmpty();

        switch (columnTag)
        {
            case CATALOG_NAME:
                return DSITypeUtilities.outputVarCharStringData("Talrotix", buffer, offset, maxSize);

            case SCHEMA_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                        m_statisticsData.get(m_index).m_tableSchema, buffer, offset, maxSize);

            case TABLE_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                        m_statisticsData.get(m_index).m_tableName, buffer, offset, maxSize);

            case NON_UNIQUE_INDEX:
                // A row that has an index reports non-unique as 1, and a row without one reports
                // null.
                buffer.setSmallInt(isIndex ? (short)1 : null);
                return false;

            case INDEX_QUALIFIER:
            case INDEX_NAME:
            case INDEX_FILTER_CONDITION:
                buffer.setVarChar(null);
                return false;

            case INDEX_TYPE: // DatabaseMetaData.tableIndexOther : DatabaseMetaData.tableIndexStatistic
                // Indexed rows report 3 and the others report 0.
                buffer.setSmallInt(isIndex ? 3 : 0);
                return false;

            case ORDINAL_POSITION:
                // The column's position within the index is not recorded, so this is null for
                // every row.
                buffer.setSmallInt(null);
                return false;

            case COLUMN_NAME:
                if (!isIndex)
                {
                    buffer.setVarChar(null);
                    return false;
                }
                return DSITypeUtilities.outputVarCharStringData(indexColumn, buffer, offset, maxSize);

            case INDEX_SORT_SEQUENCE:
                // Indexed columns always report ascending order.
                buffer.setChar(isIndex
                        ? "A"
                        : null);
                return false;

            case INDEX_CARDINALITY:
            case INDEX_PAGES:
                // No size figures are available, so both are null.
                buffer.setInteger(null);
                return false;

            default:
                throw KiDriver.s_ULMessages.createGeneralException(
                    KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(), 
                    new String[] {columnTag.toString()});
        }
    }

    /**
     * Check if the meta data source has more rows to iterate through.
     */
    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // True only when a row exists after the current one: with 2 rows it is true at index 0 and
        // false at index 1.
        return (m_index + 1) < m_statisticsData.size();
    }

    /**
     * Move to the next row.
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The first call after construction or closeCursor goes to row 0; an empty list makes it
        // return false at once.
        if (m_isFetching)
            ++m_index;
        else
        {
            m_isFetching = true;
            m_index = 0;
        }
        return m_index < m_statisticsData.size();
    }
    
    /**
     * Initialize the class (retrieve statistics data from the server)
     * @param iConnection The connection.
     * @param restrictions The provided restrictions.
     */
    private void initializeData(IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            // A request for unique indexes only returns no rows
            if (restrictions.containsKey(MetadataSourceColumnTag.UNIQUE_TAG))
            {
                String restriction = restrictions.get(MetadataSourceColumnTag.UNIQUE_TAG);
                // Only the exact value '0' leaves the list empty; null or any other value goes on
                // to fetch every index.
                if (null != restriction && restriction.equals("0"))
                    return;
            }
            String tableRestriction = "*";
            Map<String, String> options = new HashMap<>();
            options.put("no_error_if_not_exists", "true");
            // A table-name restriction is used as the showTable name without show_children.
            // Otherwise a schema restriction, or '*' when there is none, is used with
            // show_children set. A null restriction value keeps '*'.
            if (restrictions.containsKey(MetadataSourceColumnTag.TABLE_NAME))
            {
                String restriction = restrictions.get(MetadataSourceColumnTag.TABLE_NAME);
                if (null != restriction)
                    tableRestriction = restriction;
            }
            else if (restrictions.containsKey(MetadataSourceColumnTag.SCHEMA_NAME))
            {
                String restriction = restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME);
                if (null != restriction)
                    tableRestriction = restriction;
                options.put("show_children", "true");
            }
            else
            {
                options.put("show_children", "true");
            }
            KiConnection connection = (KiConnection)iConnection;
            // When true, dotted table names are cut below to the part after their last dot.
            boolean supportsSchemas = connection.supportsDefaultSchema();

            LogUtilities.logInfo("#### showTable('" + tableRestriction + "', " + KiConnection.MapToString(options) + ")", m_logger);
            ShowTableResponse response = connection.gpudb().showTable(
                    tableRestriction,
                    options);
            LogUtilities.logInfo("     showTable returned " + response.getTableNames().size() + " rows", m_logger);
            for (int t = 0; t < response.getTableNames().size(); ++t)
            {
                // Entries with no type schema, or one starting with '<', describe no table columns
                // and are skipped.
                if ((response.getTypeSchemas().get(t).isEmpty())
                    || response.getTypeSchemas().get(t).startsWith("<"))
                    continue;

                // Tables with no attribute_indexes entry, or an empty one, add no rows.
                String indexColumns = getOrDefault(response.getAdditionalInfo().get(t), "attribute_indexes", "");
                if (!indexColumns.isEmpty())
                {
                    String tableName = response.getTableNames().get(t);
                    if (supportsSchemas)
                    {
                        int f = tableName.lastIndexOf(".");
                        // For example, 'sales.orders' becomes 'orders'; a name without a dot is
                        // kept.
                        if (f >= 0)
                            tableName = tableName.substring(f + 1);
                    }

                    // 'a;b' gives two rows for the same table; split drops trailing empty pieces,
                    // so 'a;' gives only one.
                    String[] indexes = indexColumns.split(";");
                    for (String i : indexes)
                    {
                        StatisticsInfo stat = new StatisticsInfo();
                        // A missing or empty collection_names entry maps to ROOT, as in the other
                        // sources.
                        stat.m_tableSchema = getOrDefault(response.getAdditionalInfo().get(t), "collection_names", "");
                        if (stat.m_tableSchema.isEmpty())
                            stat.m_tableSchema = "ROOT";
                        stat.m_tableName = tableName;
                        stat.m_columnName = i;
                        m_statisticsData.add(stat);
                    }
                }
            }
            // Passing null sorts by StatisticsInfo.compareTo.
            m_statisticsData.sort(null);
        }
        catch (GPUdbException e)
        {
            // The failure is only logged; the constructor completes and any rows added before the
            // failure remain.
            LogUtilities.logError("[GPUdb]showTable: " + e.getLocalizedMessage(), m_logger);
        }
    }
    
    /**
     * Gets value associated with key, returning default value if key not found
     * @param map The map to search.
     * @param key The key to look for.
     * @param def The default value.
     * @return The value or default.
     */
    public static String getOrDefault(Map<String, String> map, String key, String def)
    {
        // Uses containsKey, so a key mapped to null returns null, not def.
        if (map.containsKey(key))
            return map.get(key);
        else
            return def;
    }
}
