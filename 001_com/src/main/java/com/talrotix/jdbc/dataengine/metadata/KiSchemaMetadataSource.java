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

import java.util.LinkedList;
import java.util.List;

/**
 * Metadata source that lists collections as schemas. It always includes an entry for the root,
 * which is reported as "ROOT".
 */
public class KiSchemaMetadataSource implements IMetadataSource
{
    private ILogger             m_logger;
    private int                 m_index;
    private GPUdb               m_gpudb;
    private List<String>        m_list;
    
    
    /**
     * Construct a KiSchemaMetadataSource object.
     * @param logger The logger.
     * @param iConnection The connection.
     */
    public KiSchemaMetadataSource(ILogger logger, IConnection iConnection)
    {
        // m_list stays null until the first moveToNextRow fetches the collections.
        m_index = -1;
        m_logger = logger;
        m_list = null;
        
        LogUtilities.logFunctionEntrance(m_logger, logger);
        m_gpudb = ((KiConnection)iConnection).gpudb();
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
        // Only the index is reset. m_list is kept, so the next moveToNextRow advances from -1 to 0
        // without a new fetch.
        m_index = -1;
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
                return DSITypeUtilities.outputVarCharStringData("Talrotix", buffer, offset, maxSize);

            case SCHEMA_NAME:
            {
                String schema = m_list.get(m_index);
                // The empty name for the root schema is reported as "ROOT".
                if (schema.isEmpty())
                    schema = "ROOT";
                return DSITypeUtilities.outputVarCharStringData(schema, buffer, offset, maxSize);
            }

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
        // m_list must already be set by moveToNextRow, otherwise this call fails.
        return m_index < m_list.size();
    }

    /**
     * Move to the next row.
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        
        if (null != m_list)
        {
            // Later calls only advance the index. The first call returns earlier, after fetching
            // the list and setting m_index to 0.
            ++m_index;
            return m_index < m_list.size();
        }
        
        try
        {
            // Read all tables and keep the collections as schemas
            LogUtilities.logInfo("#### showTable('*', {})", m_logger);
            ShowTableResponse response = m_gpudb.showTable(
                    "*", 
                    null);
            LogUtilities.logInfo("     showTable returned " + response.getTableNames().size() + " rows", m_logger);

            m_list = new LinkedList<>();
            boolean hasEmptySchema = false;
            for (int j = 0; j < response.getTableNames().size(); ++j)
            {
                if (response.getTypeSchemas().get(j).equalsIgnoreCase("<collection>"))
                {
                    // Records whether the server already listed a collection with an empty name,
                    // so that the root is not added twice.
                    hasEmptySchema |= response.getTableNames().get(j).isEmpty();
                    m_list.add(response.getTableNames().get(j));
                }
            }
            m_index = 0;
            
            // Make sure we have a schema listed for the root
            if (!hasEmptySchema)
                m_list.add("");

            // The list is never empty at this point, because the root entry is always present.
            return m_list.size() > 0;
        }
        catch (GPUdbException e)
        {
            LogUtilities.logError("[GPUdb]showTable: " + e.getLocalizedMessage(), m_logger);
            return false;
        }
    }
}
