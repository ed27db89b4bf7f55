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

/**
 * Returns information for all columns that have indexes defined.
 * This is the internal implementation that sets up the structures and state and then allows access.
 *
 */
public class KiStatisticsMetadataSource implements IMetadataSource {

    /**
     * Orders rows by schema, then table, then column, which is the order the statistics result is
     * sorted into before rows are served.
     */
    private static class StatisticsInfo implements Comparable<StatisticsInfo>
    {
        public String m_tableSchema;
        public String m_tableName;
        public String m_columnName;

        public int compareTo(StatisticsInfo other)
        {
            int ret = stringCompare(m_tableSchema, other.m_tableSchema); // Same indexes could be in multiple schemas
            if( 0 == ret ) {
                ret = stringCompare(m_tableName, other.m_tableName);
            }
            if( 0 == ret ) {
                ret = stringCompare(m_columnName, other.m_columnName);
            }
            return ret;
        }

        /**
         * Null sorts after any non-null string and two nulls compare equal, so a missing name
         * never throws during the sort.
         */
        private int stringCompare(String left, String right)
        {
            if( (null != left) && (null != right) ) {
                return left.compareTo(right);
            } else if( (null == left) && (null == right) ) {
                return 0;
            } else if( null == left ) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    private ILogger m_logger;
    /**
     * Rows are built once in the constructor and never refetched, so reopening the cursor replays
     * the same list.
     */
    private List<StatisticsInfo>  m_statisticsData; // will be 1 per (table, column) that has an index
    private boolean m_isFetching = false;
    /**
     * Only meaningful once moveToNextRow has set m_isFetching; before that it stays at 0.
     */
    private int m_index = 0; // Index into the data list

    /**
     * Constructor.<br>
     * <br> 
     * Initializes the internal data structures and gets the information from the server.
     * @param logger            [INPUT]: Logger to log function and activities with.
     * @param connection        [INPUT]: Connection object to retrieve data for.
     * @param restrictionMap    [INPUT]: Parameters restricting the metadata result.
     */
    public KiStatisticsMetadataSource(ILogger logger, 
                                      IConnection connection, 
                                      Map<MetadataSourceColumnTag, String> restrictionMap) {
        LogUtilities.logFunctionEntrance(logger, 
                                         logger);
        m_logger = logger;
        m_statisticsData = new ArrayList<StatisticsInfo>();
        initializeData(connection, 
                       restrictionMap);
    }

    /**
     * Closes the metadata source.
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
        try {
            closeCursor();
        } catch (Exception e) {
            LogUtilities.logError(e, 
                                  m_logger);
        }
    }

    @Override
    public void closeCursor() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        m_isFetching = false;
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag columnTag, 
                               long offset, 
                               long maxSize, 
                               DataWrapper data) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, 
                                         columnTag,
                                         offset,
                                         maxSize );
        // Assumes the cursor sits on a row, so moveToNextRow must have returned true before any
        // column is read.
        String indexColumn = m_statisticsData.get(m_index).m_columnName;
        // Rows built by initializeData always carry a non-empty column name, because empty split
        // parts are skipped there.
        boolean isIndex = (( null != indexColumn ) && !indexColumn.isEmpty());
        switch (columnTag) {
        case CATALOG_NAME: {
            return DSITypeUtilities.outputVarCharStringData("Talrotix", 
                                                            data, 
                                                            offset, 
                                                            maxSize);
        }
        case SCHEMA_NAME: {
            return DSITypeUtilities.outputVarCharStringData(m_statisticsData.get(m_index).m_tableSchema, 
                                                            data, 
                                                            offset, 
                                                            maxSize);
        }
        case TABLE_NAME: {
            return DSITypeUtilities.outputVarCharStringData(m_statisticsData.get(m_index).m_tableName, 
                                                            data, 
                                                            offset, 
                                                            maxSize);
        }
        case NON_UNIQUE_INDEX: {
            data.setSmallInt(1); // All indexes are non-unique
            return false;
        }
        case INDEX_QUALIFIER: //  Never used
        case INDEX_NAME: // Not tracked
        case INDEX_FILTER_CONDITION: { //  Never used
            data.setVarChar(null); // This column can be NULL if not applicable.
            return false;
        }
        case INDEX_TYPE: {
            // These values match the JDBC constants tableIndexOther (3) and tableIndexStatistic
            // (0).
            data.setSmallInt(isIndex ? 3 : 0);  // 3 for index columns, otherwise 0
            return false;
        }
        case ORDINAL_POSITION: {
            data.setSmallInt(null);  // Regular indexes do not have an ordinal value within the index, this is only for composite indexes
            return false;
        }
        case COLUMN_NAME:
        {
            if( !isIndex ) {
                data.setVarChar(null); // This column can be NULL if not applicable
                return false;
            } else {
                return DSITypeUtilities.outputVarCharStringData(indexColumn, data, offset, maxSize );
            }
        }
        case INDEX_SORT_SEQUENCE: //  indexes are always ascending
        {
            data.setChar(isIndex? "A" : null); // Only reported for an index
            return false;
        }
        case INDEX_CARDINALITY: //  Not tracked
        case INDEX_PAGES: // Not tracked
        {
            data.setInteger(null); // Not reported
            return false;
        }

        default: {
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(),new String[]{columnTag.toString()});
        }
        }
    }

    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Looks one row ahead of the current index, e.g. with 3 rows and m_index 1, 2 < 3 is true.
        return (m_index + 1) < m_statisticsData.size();
    }


    @Override
    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);
        // The first move after construction or closeCursor restarts at row 0; later moves advance
        // by one.
        if( m_isFetching )
        {
            m_index++;
        }
        else
        {
            m_isFetching = true;
            m_index = 0;
        }
        // An empty list makes even the first move return false.
        return m_index < m_statisticsData.size();
    }

    private void initializeData(IConnection connection, 
                                Map<MetadataSourceColumnTag, String> restrictionMap) {
        LogUtilities.logFunctionEntrance(m_logger);

        try {
            // A catalog restriction that does not match "Talrotix" leaves the list empty, so no
            // rows are ever returned.
            if( !KiTablesMetadataSource.matchString("Talrotix", restrictionMap.get(MetadataSourceColumnTag.CATALOG_NAME)) )
            {
                return; // No match for the catalog, so no results
            }
            {
                // Only the exact value "0" empties the result; null or any other value lists every
                // index.
                String unique_restriction = restrictionMap.get(MetadataSourceColumnTag.UNIQUE_TAG);
                if( (null != unique_restriction) && (unique_restriction.equals("0")) ) {
                    // Since we don't have any unique indexes, it doesn't make sense to return unique only
                    return;
                }
            }
            // Convert the two string restrictions into a single for showtable and look up the details
            Map<String, String> options = new HashMap<String,String>();
            // Exact table or schema names narrow the server query; wildcard patterns are applied
            // in the loop below.
            String tableRestriction = KiTablesMetadataSource.tableAndOptionsFromRestrictions(restrictionMap, options);
            // The connection must be a KiConnection, otherwise the cast throws ClassCastException.
            KiConnection kiConnection = (KiConnection)connection;
            boolean supportsSchemas = kiConnection.supportsDefaultSchema();
            LogUtilities.logInfo("#### showTable('" + tableRestriction + "', " + com.talrotix.jdbc.core.KiConnection.MapToString(options) + ")", m_logger);
            ShowTableResponse response = kiConnection.gpudb().showTable(tableRestriction, options);
            LogUtilities.logInfo("     showTable returned " + response.getTableNames().size() + " rows", m_logger);

            // Post filtering. Additional filtering on the object columns has to happen once the data comes back,
            // because we generate multiple columns from a single object, and the filter will not match the later columns
            String schema_name_pattern = restrictionMap.get(MetadataSourceColumnTag.SCHEMA_NAME);
            String table_name_pattern = restrictionMap.get(MetadataSourceColumnTag.TABLE_NAME);
            String column_name_pattern = restrictionMap.get(MetadataSourceColumnTag.COLUMN_NAME);

            for (int t = 0; t < response.getTableNames().size(); t++) {
                if( response.getTypeSchemas().get(t).isEmpty() || response.getTypeSchemas().get(t).startsWith("<") ) {
                    continue; // Filter out tables without a type and or with a type that we could not retrieve from the server.
                }
                // The value is a semicolon-separated list of indexed columns, e.g. "a;b;" gives
                // one row for a and one for b.
                String indexColumns = getOrDefault( response.getAdditionalInfo().get(t), "attribute_indexes", "");
                if( indexColumns.isEmpty() ) {
                    continue; // If there are no indexes, we just continue on to the next table
                }
                String tableName = response.getTableNames().get(t);
                // Strips a qualified name down to its last part, e.g. "s.t" becomes "t" and
                // "a.b.c" becomes "c".
                if (supportsSchemas) {
                    int f = tableName.lastIndexOf(".");
                    if (f >= 0) {
                        tableName = tableName.substring(f + 1);
                    }
                }
                String[] indexes = indexColumns.split(";");
                for( String i: indexes ) {
                    if( i.isEmpty() ) {
                        continue; // Trailing semicolons generate index values of the empty string
                    }
                    StatisticsInfo stat = new StatisticsInfo();
                    // A table with no collection is reported under "ROOT", the same value tested
                    // against the schema pattern below.
                    stat.m_tableSchema = getOrDefault( response.getAdditionalInfo().get(t), "collection_names", "");
                    if (stat.m_tableSchema.isEmpty()) {
                        stat.m_tableSchema = "ROOT";
                    }
                    stat.m_tableName = tableName;
                    stat.m_columnName = i;
                    // Every pattern may be a comma-separated list, and a null pattern matches
                    // everything.
                    if( KiTablesMetadataSource.matchString(stat.m_tableSchema, schema_name_pattern) &&
                        KiTablesMetadataSource.matchString(stat.m_tableName, table_name_pattern) &&
                        KiTablesMetadataSource.matchString(stat.m_columnName, column_name_pattern) )
                    {
                        m_statisticsData.add(stat);
                    }
                }
            }
            // Sort the items by
            // 1. TABLE_SCHEM (Schema name)
            // 2. TABLE_NAME
            // 3. COLUMN_NAME
            m_statisticsData.sort(null);
        } catch (GPUdbException ex) {
            // A server error is logged and not rethrown, so the caller sees an empty result
            // instead of an exception.
            LogUtilities.logError("[GPUdb]showTable: " + KiDriver.extractMessage(ex), 
                                  m_logger);
        }
    }


    /**
     * Tries to access the map with the key. If the result is not found, the default is returned
     */
    public static String getOrDefault(Map<String, String> map, String key, String def) {
        // A key that is present but mapped to null returns null, not the default.
        if( map.containsKey(key) ) {
            return map.get(key);
        } else {
            return def;
        }
    }



}
