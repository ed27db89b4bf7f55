/*
 * Builds a list of primary-key columns when the object is constructed, using one showTable call,
 * and then serves it row by row through the IMetadataSource cursor. initializeData turns the
 * caller's restrictions into a table pattern and options. It then walks each returned table's
 * column types, records every column carrying the primary_key property, and sorts the list.
 * moveToNextRow and hasMoreRows move a shared index over that list, and getMetadata reads the
 * current entry for the requested column tag. closeCursor rewinds the cursor, so the list can be
 * walked again without another server call.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.gpudb.GPUdbException;
import com.gpudb.Type;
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

public class KiPrimaryKeysMetadataSource implements IMetadataSource
{
    /**
     * Primary key information for a single column
     */
    private static class PKInfo implements Comparable<PKInfo>
    {
        public String m_tableSchema;
        public String m_tableName;
        public String m_columnName;
        public int    m_keySequence;
        
        /**
         * Orders by schema, then table, then key position, so after sorting each table's key
         * columns sit together in key order; the column name plays no part.
         */
        @Override
        public int compareTo(PKInfo o)
        {
            int ret = m_tableSchema.compareTo(o.m_tableSchema);
            if (0 == ret)
                ret = m_tableName.compareTo(o.m_tableName);
            if (0 == ret)
                ret = m_keySequence - o.m_keySequence;
            return ret;
        }
    }
        
    /**
     * False until the first moveToNextRow, and reset by closeCursor; it tells that call whether to
     * start at row 0 or advance.
     */
    private boolean             m_isFetching;
    /**
     * Position of the current row in m_primaryKeys; getMetadata reads this entry, so it only
     * points at a real row after moveToNextRow has returned true.
     */
    private int                 m_index;
    private List<PKInfo>        m_primaryKeys;
    private ILogger             m_logger;
        

    /**
     * Construct a KiPrimaryKeysMetadataSource object.
     * @param logger The logger.
     * @param iConnection The connection.
     * @param restrictions The provided restrictions.
     */
    public KiPrimaryKeysMetadataSource(ILogger logger, IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
    {
        m_isFetching = false;
        m_index = 0;
        m_primaryKeys = new ArrayList<>();
        m_logger = logger;
        LogUtilities.logFunctionEntrance(m_logger, logger);
        // The server request happens here, so the constructor does the network call and the cursor
        // methods only read the list.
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
        
        // Only the fetching flag is cleared and the list is kept, so the next moveToNextRow starts
        // again at row 0 without a new request.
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
        
        switch(columnTag)
        {
            case CATALOG_NAME:
            case PRIMARY_KEY_CATALOG_NAME:
                // Every row reports the same fixed catalog name, whatever the restrictions were.
                return DSITypeUtilities.outputVarCharStringData("Talrotix", buffer, offset, maxSize);

            case SCHEMA_NAME:
            case PRIMARY_KEY_SCHEMA_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                        m_primaryKeys.get(m_index).m_tableSchema, buffer, offset, maxSize);

            case TABLE_NAME:
            case PRIMARY_KEY_TABLE_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                        m_primaryKeys.get(m_index).m_tableName, buffer, offset, maxSize);

            case COLUMN_NAME:
            case PRIMARY_KEY_COLUMN_NAME:
                return DSITypeUtilities.outputVarCharStringData(
                        m_primaryKeys.get(m_index).m_columnName, buffer, offset, maxSize);

            // The sequence was numbered per table in initializeData, starting at 1; it is written
            // straight to the buffer, so offset and maxSize are unused and false is returned.
            case KEY_SEQ:
                buffer.setSmallInt(m_primaryKeys.get(m_index).m_keySequence);
                return false;

            case PRIMARY_KEY_NAME:
                // No key name is recorded, so null is written.
                buffer.setVarChar(null);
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
        // True only when a row exists after the current one: with 3 keys, m_index 1 gives 2 < 3,
        // true, and m_index 2 gives false.
        return (m_index + 1) < m_primaryKeys.size();
    }

    /**
     * Move to the next row.
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The first call after construction or closeCursor lands on row 0 and later calls advance;
        // false means the index has passed the end, and an empty list gives false at once.
        if (m_isFetching)
            ++m_index;
        else
        {
            m_isFetching = true;
            m_index = 0;
        }
        return m_index < m_primaryKeys.size();
    }
    
    /**
     * Initialize the class (retrieve tables and primary keys from the server)
     * @param iConnection The connection.
     * @param restrictions The provided restrictions.
     */
    private void initializeData(IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            String tableRestriction = "*";
            Map<String, String> options = new HashMap<>();
            // Asks the server not to fail when the named table does not exist.
            options.put("no_error_if_not_exists", "true");
            // A table-name restriction wins and is sent as the showTable name without
            // show_children. Otherwise a schema restriction is sent as that name with
            // show_children set, and with neither, '*' is used with show_children. A null
            // restriction value keeps '*'.
            if (restrictions.containsKey(MetadataSourceColumnTag.PRIMARY_KEY_TABLE_NAME))
            {
                String restriction = restrictions.get(MetadataSourceColumnTag.PRIMARY_KEY_TABLE_NAME);
                if (null != restriction)
                    tableRestriction = restriction;
            }
            else if (restrictions.containsKey(MetadataSourceColumnTag.PRIMARY_KEY_SCHEMA_NAME))
            {
                String restriction = restrictions.get(MetadataSourceColumnTag.PRIMARY_KEY_SCHEMA_NAME);
                if (null != restriction)
                    tableRestriction = restriction;
                options.put("show_children", "true");
            }
            else
            {
                options.put("show_children", "true");
            }
            KiConnection connection = (KiConnection)iConnection;
            // Decides below whether a returned table name with a dotted prefix is cut to the part
            // after its last dot.
            boolean supportsSchemas = connection.supportsDefaultSchema();

            LogUtilities.logInfo("#### showTable('" + tableRestriction + "', " + KiConnection.MapToString(options) + ")", m_logger);
            ShowTableResponse response = connection.gpudb().showTable(
                    tableRestriction,
                    options);
            LogUtilities.logInfo("     showTable returned " + response.getTableNames().size() + " rows", m_logger);
            for (int t = 0; t < response.getTableNames().size(); ++t)
            {
                // Entries with an empty type schema, or one starting with '<' such as the
                // '<collection>' marker, have no column types to inspect and are skipped.
                if ((response.getTypeSchemas().get(t).isEmpty())
                    || response.getTypeSchemas().get(t).startsWith("<"))
                    continue;

                Type type = new Type(response.getTypeLabels().get(t), 
                                    response.getTypeSchemas().get(t), 
                                    response.getProperties().get(t));
                // Restarts at 1 for each table and counts only primary-key columns, so a table
                // whose type has key columns at positions 0 and 3 gets sequences 1 and 2, in type
                // column order.
                int sequence = 1;
                for (int c = 0; c < type.getColumnCount(); ++c)
                {
                    Type.Column column = type.getColumn(c);
                    if (column.hasProperty("primary_key"))
                    {
                        String tableName = response.getTableNames().get(t);
                        if (supportsSchemas)
                        {
                            // For example, 'sales.orders' has its last dot at index 5 and becomes
                            // 'orders'; a name without a dot is kept as is.
                            int f = tableName.lastIndexOf(".");
                            if (f >= 0)
                                tableName = tableName.substring(f + 1);
                        }

                        PKInfo primaryKeyInfo = new PKInfo();
                        // A missing or empty collection_names entry falls back to ROOT.
                        primaryKeyInfo.m_tableSchema = getOrDefault(response.getAdditionalInfo().get(t), "collection_names", "");
                        if (primaryKeyInfo.m_tableSchema.isEmpty())
                            primaryKeyInfo.m_tableSchema = "ROOT";
                        primaryKeyInfo.m_tableName = tableName;
                        primaryKeyInfo.m_columnName = column.getName();
                        primaryKeyInfo.m_keySequence = sequence++;
                        m_primaryKeys.add(primaryKeyInfo);
                    }
                }
            }
            // Passing null sorts by PKInfo.compareTo.
            m_primaryKeys.sort(null);
        }
        catch (GPUdbException e)
        {
            // The failure is only logged, so the constructor still returns and the cursor yields
            // the entries added before it, which is none if showTable itself failed.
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
        // Uses containsKey, so a key mapped to null returns null rather than def.
        if (map.containsKey(key))
            return map.get(key);
        else
            return def;
    }
}
