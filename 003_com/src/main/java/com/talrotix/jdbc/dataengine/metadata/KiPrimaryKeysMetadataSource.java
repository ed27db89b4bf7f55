/*
 * Builds a primary-key metadata result set. The constructor queries the table list once, keeps
 * each primary-key column that passes the catalog, schema, table and column restrictions, and
 * sorts the rows. moveToNextRow then walks that in-memory list by index, and getMetadata reads
 * fields of the row at that index. closeCursor resets the walk, so the next moveToNextRow starts
 * again at the first row without a new query. A database error during loading is logged, not
 * thrown, so the source yields only the rows gathered before it.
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
     * One result row. The schema and table are already in the form shown to the client, and
     * m_keySequence is the 1-based position of the column among its table's primary-key columns.
     */
    private static class PKInfo implements Comparable<PKInfo>
    {
        public String m_tableSchema;
        public String m_tableName;
        public String m_columnName;
        public int m_keySequence;

        @Override
        public int compareTo(PKInfo o)
        {
            // Orders rows by schema, then table, then key sequence; column names are not compared.
            int ret = m_tableSchema.compareTo(o.m_tableSchema);
            if (0 == ret)
                ret = m_tableName.compareTo(o.m_tableName);
            if (0 == ret)
                ret = m_keySequence - o.m_keySequence;
            return ret;
        }
    }

    /**
     * False until the first moveToNextRow, which is how that call knows to start at index 0
     * instead of advancing.
     */
    private boolean m_isFetching = false;
    private int m_index = 0;
    private List<PKInfo> m_primaryKeys = new ArrayList<PKInfo>();

    private ILogger m_logger;

    public KiPrimaryKeysMetadataSource(ILogger logger, IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
    {
        LogUtilities.logFunctionEntrance(logger, logger);
        m_logger = logger;
        // Loading happens here, so the query runs once per source, at construction.
        initializeData(iConnection,restrictions);
    }
    
    /**
     * Release all resources associated with this object.
     */
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            closeCursor();
        }
        catch (Exception e)
        {
            LogUtilities.logError(e, m_logger);
        }
    }

    /**
     * Close any client resources associated with executing the metadata query.
     */
    public void closeCursor() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Only the flag resets and the loaded rows stay, so a later moveToNextRow restarts at row
        // 0 without querying again.
        m_isFetching = false;
    }

    /**
     * Place the data for the column specified by columnTag into data. If this is a wide type,
     * place only bytes in the range [offset, offset + maxSize).
     */
    @Override
    public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnTag, offset, maxSize);
        switch (columnTag)
        {
        case CATALOG_NAME:
        case PRIMARY_KEY_CATALOG_NAME:
            return DSITypeUtilities.outputVarCharStringData("Talrotix", data, offset, maxSize);
        case SCHEMA_NAME:
        case PRIMARY_KEY_SCHEMA_NAME:
          // Each row field reads the row at m_index, so these cases need a prior moveToNextRow
          // that returned true; on an empty list get(m_index) throws.
          return DSITypeUtilities.outputVarCharStringData(m_primaryKeys.get(m_index).m_tableSchema, data, offset, maxSize);
        case TABLE_NAME:
        case PRIMARY_KEY_TABLE_NAME:
          return DSITypeUtilities.outputVarCharStringData(m_primaryKeys.get(m_index).m_tableName, data, offset, maxSize);
        case COLUMN_NAME:
        case PRIMARY_KEY_COLUMN_NAME:
          return DSITypeUtilities.outputVarCharStringData(m_primaryKeys.get(m_index).m_columnName, data, offset, maxSize);
        case KEY_SEQ:
          // KEY_SEQ and PRIMARY_KEY_NAME are set whole and return false, as no offset or size
          // applies to them.
          data.setSmallInt(m_primaryKeys.get(m_index).m_keySequence);
          return false;
        case PRIMARY_KEY_NAME:
          // No constraint name is available, so the name is reported as null.
          data.setVarChar(null);
          return false;
        default:
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[]{columnTag.toString()});
        }
    }

    /**
     * True if there is more data to return.
     */
    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Checks for a row after the current one, not the current row. Example: with 2 rows, after
        // the first move m_index is 0 and 1 < 2 gives true; after the second move it is 1 and 2 <
        // 2 gives false.
        return m_index + 1 < m_primaryKeys.size();
    }

    /**
     * Move to the next row to be returned to the client and return true if that row exists.
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        if (m_isFetching)
            ++m_index;
        else
        {
            m_isFetching = true;
            m_index = 0;
        }
        // Gives false on the first call when no key matched or loading failed, since size is then
        // 0.
        return m_index < m_primaryKeys.size();
    }

    private void initializeData(IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            // Only one catalog exists, so a catalog restriction that does not match it leaves the
            // list empty and skips the query.
            if ( !KiTablesMetadataSource.matchString("Talrotix", restrictions.get(MetadataSourceColumnTag.PRIMARY_KEY_CATALOG_NAME)) )
                return;

            Map<String, String> options = new HashMap<String, String>();
            // Turns the restrictions into the table argument for showTable and may add entries to
            // options, which is passed on with it.
            String tableRestriction = KiTablesMetadataSource.tableAndOptionsFromRestrictions(restrictions, options);
            KiConnection connection = (KiConnection)iConnection;
            boolean supportsSchemas = connection.supportsDefaultSchema();

            LogUtilities.logInfo("#### showTable('" + tableRestriction + "', " + KiConnection.MapToString(options) + ")", m_logger);
            ShowTableResponse response = connection.gpudb().showTable(tableRestriction, options);
            
            LogUtilities.logInfo("     showTable returned " + response.getTableNames().size() + " rows", m_logger);
            
            String schema_name_pattern = restrictions.get(MetadataSourceColumnTag.PRIMARY_KEY_SCHEMA_NAME);
            String table_name_pattern = restrictions.get(MetadataSourceColumnTag.PRIMARY_KEY_TABLE_NAME);
            String column_name_pattern = restrictions.get(MetadataSourceColumnTag.PRIMARY_KEY_COLUMN_NAME);
            for (int t = 0; t < response.getTableNames().size(); ++t)
            {
                // Rows with an empty type schema or one starting with '<' have no column layout to
                // parse and are skipped.
                if (response.getTypeSchemas().get(t).isEmpty() || response.getTypeSchemas().get(t).startsWith("<"))
                    continue; // not a table

                Type type = new Type(response.getTypeLabels().get(t), response.getTypeSchemas().get(t), response.getProperties().get(t));
                // Restarts at 1 for each table and counts only primary-key columns. It is taken
                // before the pattern filter, so a column keeps its position even when other key
                // columns are filtered out. Example: key columns a, b, c with column pattern 'c'
                // yield one row with sequence 3.
                int sequence = 1;

                for (int c = 0; c < type.getColumnCount(); ++c)
                {
                    Type.Column column = type.getColumn(c);

                    // Only columns flagged as primary keys
                    if ( !column.hasProperty("primary_key"))
                        continue;

                    String tableName = response.getTableNames().get(t);

                    if (supportsSchemas)
                    {
                        // With schema support only the part after the last dot is kept, so
                        // 'sales.orders' becomes 'orders' and 'a.b.c' becomes 'c'.
                        int dotIndex = tableName.lastIndexOf(".");  // Ignore any additional dots in the name
                        if (dotIndex >= 0)
                            tableName = tableName.substring(dotIndex+1);
                    }

                    PKInfo primaryKeyInfo = new PKInfo();
                    // The schema comes from the collection_names entry of this table's additional
                    // info; an empty entry is reported as ROOT.
                    primaryKeyInfo.m_tableSchema = getOrDefault(response.getAdditionalInfo().get(t), "collection_names", "");
                    if (primaryKeyInfo.m_tableSchema.isEmpty())
                        primaryKeyInfo.m_tableSchema = "ROOT";
                    primaryKeyInfo.m_tableName = tableName;
                    primaryKeyInfo.m_columnName = column.getName();
                    primaryKeyInfo.m_keySequence = sequence++;

                    // Filtering happens after the names are normalised, so the patterns match the
                    // client-visible schema and the bare table name.
                    if ( (KiTablesMetadataSource.matchString(primaryKeyInfo.m_tableSchema,schema_name_pattern)) &&
                         (KiTablesMetadataSource.matchString(primaryKeyInfo.m_tableName,table_name_pattern)) &&
                         (KiTablesMetadataSource.matchString(primaryKeyInfo.m_columnName,column_name_pattern)) )
                    {
                        m_primaryKeys.add(primaryKeyInfo);
                    }
                }
            }

            // final sort
            m_primaryKeys.sort(null);
        }
        catch (GPUdbException e)
        {
            // Logged and swallowed, so a query error does not fail construction.
            LogUtilities.logError("[GPUdb]showTable: " + KiDriver.extractMessage(e), m_logger);
        }
    }

    /**
     * Returns the mapped value whenever the key is present, even if it maps to null; def is used
     * only for an absent key.
     */
    public static String getOrDefault(Map<String,String> map, String key, String def)
    {
        if (map.containsKey(key))
            return map.get(key);
        return def;
    }
    
}
