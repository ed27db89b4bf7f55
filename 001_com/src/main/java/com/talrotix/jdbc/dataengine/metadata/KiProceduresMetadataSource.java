/*
 * Lists stored procedures as metadata rows. They are fetched lazily with one showSqlProc call on
 * the first moveToNextRow, and that response is kept for the object's life. m_index walks the
 * response's procedure-name list. getMetadata splits each dotted name into schema and procedure
 * parts and fills the other columns with fixed values. closeCursor only rewinds the index, so a
 * later walk reuses the cached response.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.gpudb.GPUdb;
import com.gpudb.GPUdbException;
import com.gpudb.protocol.ShowSqlProcResponse;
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

import java.util.Map;

public class KiProceduresMetadataSource implements IMetadataSource
{
    private ILogger             m_logger;
    /**
     * Starts at -1, before the first row; moveToNextRow raises it and caps it at the list size.
     */
    private int                 m_index;
    private GPUdb               m_gpudb;
    /**
     * Null until the first moveToNextRow; getMetadata and hasMoreRows read it, so that call has to
     * come first.
     */
    private ShowSqlProcResponse m_response;
    
    
    /**
     * Construct a KiProceduresMetadataSource object.
     * @param logger The logger.
     * @param iConnection The connection.
     */
    public KiProceduresMetadataSource(ILogger logger, IConnection iConnection)
    {
        m_index = -1;
        m_logger = logger;
        m_response = null;
        
        LogUtilities.logFunctionEntrance(m_logger, logger);
        // Only the client handle is kept; no request is made here.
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
                String proc = m_response.getProcedureNames().get(m_index);
                String schema = KiColumnsMetadataSource.getOrDefault(
                        m_response.getAdditionalInfo().get(m_index), 
                        "collection_names",
                        "");
                // The name's prefix is used only when collection_names gives nothing:
                // 'reports.daily' with no collection yields schema 'reports', and a plain 'daily'
                // yields ROOT.
                if (schema.isEmpty() && proc.contains("."))
                    schema = proc.substring(0, proc.indexOf("."));
                if (schema.isEmpty())
                    schema = "ROOT";
                return DSITypeUtilities.outputVarCharStringData(schema, buffer, offset, maxSize);
            }

            case PROCEDURE_NAME:
            case SPECIFIC_NAME:
            {
                String proc = m_response.getProcedureNames().get(m_index);
                // Drops everything up to and including the first dot, so 'reports.daily' is
                // reported as 'daily'.
                if (proc.contains("."))
                    proc = proc.substring(proc.indexOf(".") + 1);
                return DSITypeUtilities.outputVarCharStringData(proc, buffer, offset, maxSize);
            }
            
            case NUM_INPUT_PARAMS:
            case NUM_OUTPUT_PARAMS:
            case NUM_RESULT_SETS:
                // Parameter and result-set counts are not taken from the response and are reported
                // as 0.
                buffer.setInteger(0L);
                return false;
                
            case PROCEDURE_TYPE: // DatabaseMetaData.procedureNoResult
                buffer.setSmallInt(1);
                return false;
                
            case REMARKS:
                return DSITypeUtilities.outputVarCharStringData("", buffer, offset, maxSize);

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
        return m_index < m_response.getProcedureNames().size();
    }

    /**
     * Move to the next row.
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        
        try
        {
            if (null == m_response)
            {
                LogUtilities.logInfo("#### showSqlProc('*', {})", m_logger);
                m_response = m_gpudb.showSqlProc(
                        "",
                        null);
                LogUtilities.logInfo("     showSqlProc returned " + m_response.getProcedureNames().size() + " rows", m_logger);
                // Starts the walk before the first row, so the increment below lands on 0.
                m_index = -1;
            }
            
            // The index stops at the list size, so repeated calls past the end keep returning
            // false instead of growing it further.
            if (m_index < m_response.getProcedureNames().size())
                ++m_index;
            return m_index < m_response.getProcedureNames().size();
        }
        catch (GPUdbException e)
        {
            // The failure is logged and reported as no rows; m_response stays null, so the next
            // call tries the request again.
            LogUtilities.logError("[GPUdb]showSqlProc: " + e.getLocalizedMessage(), m_logger);
            return false;
        }
    }
}
