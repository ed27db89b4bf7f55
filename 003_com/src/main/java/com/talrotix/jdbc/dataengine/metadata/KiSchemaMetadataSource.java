/*
 * Lists schemas as a metadata result set. The first moveToNextRow runs one table-listing query and
 * keeps rows described as COLLECTION or SCHEMA whose names match the schema restriction. It
 * appends ROOT when no empty-named schema was found and ROOT matches the restriction. Later calls
 * only advance m_index, and getMetadata shows an empty schema name as ROOT. A catalog mismatch
 * latches m_all_false, so every later move returns false.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.gpudb.GPUdb;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KiSchemaMetadataSource implements IMetadataSource
{
    private ILogger m_logger;
    /**
     * -1 before the first row. The loading move sets it to 0 directly, and each later move adds
     * one.
     */
    private int m_index = -1;
    private GPUdb m_gpudb;
    private List<String> m_list = null;
    private Map<MetadataSourceColumnTag, String> m_restrictions;
    private String m_schema_restriction = null;
    /**
     * Set once the catalog restriction rejects the only catalog. It is never cleared, so
     * closeCursor does not bring rows back.
     */
    private boolean m_all_false = false;
    
    public KiSchemaMetadataSource(ILogger logger, IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
    {
        LogUtilities.logFunctionEntrance(logger, logger);
        m_logger = logger;
        m_gpudb = ((KiConnection)iConnection).gpudb();
        m_restrictions = restrictions;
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
        // The list is kept, so the next moveToNextRow moves to index 0 of it without a new query.
        m_index = -1;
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
            return DSITypeUtilities.outputVarCharStringData("Talrotix", data, offset, maxSize);
        case SCHEMA_NAME:
        {
            // Needs a prior moveToNextRow that returned true; otherwise get throws.
            String schema = m_list.get(m_index);
            // An empty name stands for the root schema and is shown as ROOT.
            if (schema.isEmpty())
                schema = "ROOT";
            return DSITypeUtilities.outputVarCharStringData(schema, data, offset, maxSize);
        }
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
        // Reports no rows until moveToNextRow has loaded m_list.
        return  null != m_list && m_index < m_list.size();
    }

    /**
     * Move to the next row to be returned to the client and return true if that row exists.
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        if (m_all_false)
            return false;

        if (null != m_list)
        {
            // Rows follow query order, with any added ROOT last; the list is not sorted.
            m_index++;
            return m_index < m_list.size();
        }

        try
        {
            // filter catalog as there is only one
            m_all_false |= ( !KiTablesMetadataSource.matchString("Talrotix", m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME)) );
            if  (m_all_false)
                return false;

            m_schema_restriction = m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME);

            Map<String, String> options = new HashMap<String, String>();
            String tableRestriction = KiTablesMetadataSource.tableAndOptionsFromRestrictions(m_restrictions, options);

            LogUtilities.logInfo("#### showTable('" + tableRestriction + "', " + KiConnection.MapToString(options) + ")", m_logger);
            ShowTableResponse response = m_gpudb.showTable(tableRestriction, options);

            LogUtilities.logInfo("     showTable returned " + response.getTableNames().size() + " rows", m_logger);

            m_list = new LinkedList<String>();
            boolean hasEmptySchema = false;
            for (int j = 0; j < response.getTableNames().size(); ++j)
            {
                // collect schemas, filter out general tables
                if ( response.getTableDescriptions().get(j).contains("COLLECTION") ||
                     response.getTableDescriptions().get(j).contains("SCHEMA") )
                {
                    // For a schema row, the table name is the schema name itself.
                    String schema_name = response.getTableNames().get(j);

                    if ( KiTablesMetadataSource.matchString(schema_name,m_schema_restriction) )
                    {
                        hasEmptySchema |= schema_name.isEmpty(); // is there any empty schema (=ROOT)?
                        m_list.add(schema_name);
                    }
                }
            }
            // Set to 0 rather than incremented, because this call itself delivers the first row.
            m_index = 0;
            // ROOT is added only when no matched schema has an empty name, since an empty name
            // already shows as ROOT. Example: with a restriction matching all, schemas 'a' and ''
            // give rows 'a' and ROOT, while only 'a' gives 'a' and then an added ROOT.
            if (!hasEmptySchema)
                if ( KiTablesMetadataSource.matchString("ROOT",m_schema_restriction) )
                    m_list.add("ROOT"); // if there is no "" schema, then add it as ROOT
            // False when nothing matched and ROOT was filtered out too.
            return m_list.size() > 0;
        }
        catch (GPUdbException e)
        {
            LogUtilities.logError("[GPUdb]showTable: " + KiDriver.extractMessage(e), m_logger);
            // m_list is still null here, because it is assigned only after showTable returns, so
            // the next call repeats the query.
            return false;
        }
    }

}
