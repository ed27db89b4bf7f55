package com.talrotix.jdbc.dataengine.metadata;

import com.gpudb.GPUdb;
import com.gpudb.GPUdbException;
import com.gpudb.protocol.ShowTableResponse;
import com.talrotix.jdbc.core.KiConnection;
import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.filters.StringPatternFilter;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns information about available tables
 *
 */
public class KiTablesMetadataSource implements IMetadataSource {

    private ILogger m_logger;
    /**
     * -1 means the cursor is before the first row.
     */
    private int m_index = -1;
    private GPUdb m_gpudb;
    /**
     * Stays null until the first moveToNextRow, so constructing the source never contacts the
     * server.
     */
    private ShowTableResponse m_response  = null;
    private KiConnection m_connection;
    private Map<MetadataSourceColumnTag, String> m_restrictions;
    private String m_schema_restriction = null;
    private String m_table_restriction = null;
    private String m_table_type_restriction = null;
    private boolean m_all_false = false; // Set to true if any of the metadata restrictions is known to always be false.

    /**
     * Constructor.<br>
     * <br> 
     * Stores the connection and restrictions; the information is retrieved from the server on the first row move.
     * @param logger            [INPUT]: Logger to log function and activities with.
     * @param connection        [INPUT]: Connection object to retrieve data for.
     * @param restrictionMap    [INPUT]: Parameters restricting the metadata result.
     */
    public KiTablesMetadataSource(ILogger logger, 
                                      IConnection connection, 
                                      Map<MetadataSourceColumnTag, String> restrictionMap) {
        LogUtilities.logFunctionEntrance(logger, 
                                         logger);
        m_logger = logger;
        // The connection must be a KiConnection, otherwise the cast throws ClassCastException.
        m_connection = (KiConnection)connection;
        m_gpudb = m_connection.gpudb();
        m_restrictions = restrictionMap;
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
        // Keeps m_response, so the next move rescans the cached result from the start without
        // querying again.
        m_index = -1;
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
        // Assumes the last moveToNextRow returned true, so m_response is set and m_index points at
        // a valid row.
        switch (columnTag) {
        case CATALOG_NAME: {
            return DSITypeUtilities.outputVarCharStringData("Talrotix", 
                                                            data, 
                                                            offset, 
                                                            maxSize);
        }
        case SCHEMA_NAME: {
            // Must give the same schema value that moveToNextRow filtered on, with empty becoming
            // "ROOT".
            String schema = KiColumnsMetadataSource.getOrDefault( m_response.getAdditionalInfo().get(m_index), "collection_names", "");
            if (schema.isEmpty()) {
                schema = "ROOT";
            }
            return DSITypeUtilities.outputVarCharStringData(schema, data, offset, maxSize);
        }
        case TABLE_NAME: {
            // Strips the qualified name exactly as moveToNextRow does, so the reported name is the
            // one that was filtered.
            String tableName = m_response.getTableNames().get(m_index);
            if( m_connection.supportsDefaultSchema() )
            {
                int f = tableName.lastIndexOf(".");
                if( f >= 0 ) {
                    tableName = tableName.substring(f + 1);
                }
            }
            return DSITypeUtilities.outputVarCharStringData(tableName,
                                                            data, 
                                                            offset, 
                                                            maxSize);
        }
        case TABLE_TYPE: {
            String table_type = getTableType(m_index);
            return DSITypeUtilities.outputVarCharStringData(table_type,
                                                            data, 
                                                            offset, 
                                                            maxSize);
        }
        case REMARKS: {
            // We have no descriptions of tables/views so empty
            return DSITypeUtilities.outputVarCharStringData("", 
                                                            data, 
                                                            offset, 
                                                            maxSize);
        }
        default: {
            throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(),new String[]{columnTag.toString()});
        }
        }
    }

    @Override
    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Counts the current row, e.g. with 3 tables and m_index 2 it still returns true.
        return (m_response != null) && (m_index < m_response.getTableNames().size());
    }


    @Override
    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);
        try {
            // Once set, the flag is never cleared, so closeCursor cannot bring rows back.
            if( m_all_false ) {
                return false; // We did not make the query, so we cannot get more rows
            }
            if( null == m_response ) {
                // Every row reports "Talrotix" as catalog and "" as remarks, so a restriction that
                // fails on these values can match no row.
                m_all_false |= !matchString("Talrotix", m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME));
                m_all_false |= !matchString("", m_restrictions.get(MetadataSourceColumnTag.REMARKS));
                if( m_all_false ) {
                    return false;
                }
                m_schema_restriction = m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME);
                m_table_restriction = m_restrictions.get(MetadataSourceColumnTag.TABLE_NAME);
                m_table_type_restriction = m_restrictions.get(MetadataSourceColumnTag.TABLE_TYPE);
                Map<String, String> options = new HashMap<String,String>();
                String tableRestriction = tableAndOptionsFromRestrictions(m_restrictions, options);
                LogUtilities.logInfo("#### showTable('" + tableRestriction + "', " + com.talrotix.jdbc.core.KiConnection.MapToString(options) + ")", m_logger);
                // The only server call for this instance; later passes reuse this response.
                m_response = m_gpudb.showTable(tableRestriction, options);
                LogUtilities.logInfo("     showTable returned " + m_response.getTableNames().size() + " rows", m_logger);
                m_index = -1;
            }
            String schema;
            String table_name;
            // Advances at least once, skipping rows with an empty type schema, a type schema
            // starting with "<", or a failed restriction. An index past the end falls back to ""
            // and "ROOT" so the filters can still be evaluated.
            do {
                m_index++;
                schema = "";
                if( m_index < m_response.getAdditionalInfo().size() ) {
                    schema = KiColumnsMetadataSource.getOrDefault( m_response.getAdditionalInfo().get(m_index), "collection_names", "");
                }
                if (schema.isEmpty()) {
                    schema = "ROOT";
                }
                table_name = "";
                if( m_index < m_response.getTableNames().size() ) {
                    table_name = m_response.getTableNames().get(m_index);
                }
                if( m_connection.supportsDefaultSchema() )
                {
                    int f = table_name.lastIndexOf(".");
                    if( f >= 0 ) {
                        table_name = table_name.substring(f + 1);
                    }
                }
                // Filter out tables without a type and or with a type that we could not retrieve from the server,
                // as well as those that do not match the restrictions.
            } while( ( m_index < m_response.getTypeSchemas().size() ) &&
                     ( m_response.getTypeSchemas().get(m_index).isEmpty() || m_response.getTypeSchemas().get(m_index).startsWith("<") ||
                       !matchString(schema, m_schema_restriction) ||
                       !matchString(table_name, m_table_restriction) ||
                       !matchString(getTableType(m_index), m_table_type_restriction) ) );
            // The loop stops at the end of the type schema list, and reaching the end of the table
            // list means no more rows.
            return m_index < m_response.getTableNames().size();
        } catch( GPUdbException ex ) {
            // A server error ends the result with no rows instead of throwing.
            LogUtilities.logError("[GPUdb]showTable: " + KiDriver.extractMessage(ex), m_logger);
            return false;
        }
    }
    
    /**
     * Any description containing "VIEW" makes the row a VIEW; otherwise, including an out-of-range
     * index, it is a TABLE.
     */
    private String getTableType( int index ) {
        String table_type = "TABLE";
        if( (m_response != null) && (m_response.getTableDescriptions().size() > index) )
        {
            List<String> descriptions = m_response.getTableDescriptions().get(index);
            for( String descript: descriptions ) {
                if( descript.contains("VIEW") ) {
                    table_type  = "VIEW";
                }
            }
        }
        return table_type;
    }

    /**
     * Generates the options and table restrictions that are usable to directly feed to showTable.
     * @param restrictions Set of restrictions coming from the user query
     * @param options [INOUT] The list into which the options are placed and then passed to Talrotix.
     * @return The table restriction to pass to showTable()
     */
    static public String tableAndOptionsFromRestrictions( Map<MetadataSourceColumnTag, String> restrictions, Map<String,String> options )
    {
        // "*" asks for every table when no exact name is given.
        String tableRestriction = "*";
        // Basic options for all commands
        options.put("no_error_if_not_exists", "true");

        String table_name_restriction = restrictions.get(MetadataSourceColumnTag.TABLE_NAME);
        String schema_name_restriction = restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME);
        // An exact table name takes precedence over an exact schema name; the schema is still
        // checked later by the post-filter.
        if( ( table_name_restriction != null ) && !containsWildcards(table_name_restriction) ) // We are not allowed to specify a wildcard tablename with show_children true, but we can do an exact match
        {
            tableRestriction = table_name_restriction;
            options.put("case_insensitive","true"); // Case insensitive since we do the filtering on the JDBC driver side
        }
        else if(( schema_name_restriction != null ) && !containsWildcards(schema_name_restriction) )
        {
            tableRestriction = schema_name_restriction;
            // With show_children, passing the schema name lists the tables inside it.
            options.put("show_children", "true");
            options.put("case_insensitive","true"); // Case insensitive since we do the filtering on the JDBC driver side
        } else {
            // No exact names, so list everything and filter afterwards
            options.put("show_children","true");
        }
        return tableRestriction;
    }

    /**
     * Indicates whether a given pattern has wildcards or not
     * @param pattern
     * @return true if it contains either % or _
     */
    public static boolean containsWildcards(String pattern) {
        // An escaped \_ or \% still counts as a wildcard, so such a name is never sent to the
        // server as an exact match.
        return pattern.contains("%") || pattern.contains("_");
    }

    /**
     * Determines whether the pattern or comma separated set of patterns have a match
     * @param str
     * @param pattern
     * @return true if the pattern is null or "%", or if the pattern or one of the comma separated ones matches with wildcards
     */
    static public boolean matchString(String str, String pattern) {
        // Null or a lone "%" matches without building a filter.
        if( pattern == null || pattern.equals("%") ) {
            return true;
        }
        // The pattern is a SQL LIKE pattern, with \ as the escape character.
        // It can also be a comma separated list of patterns.
        StringPatternFilter filter = new StringPatternFilter(MetadataSourceColumnTag.TABLE_NAME, pattern, "\\", true);
        DataWrapper data = new DataWrapper();
        data.setVarChar(str);
        boolean result = filter.filter(data);
        // The split is tried only when the whole pattern fails, and each part is matched on its
        // own. For example, "a%,b%" matches both "abc" and "bcd".
        if( !result && pattern.contains(",") )
        {
            String[] patterns = pattern.split(",");
            for( String pat: patterns )
            {
                result |= matchString(str, pat);
            }
        }
        return result;
    }



}
