/*
 * Lists stored SQL procedures as a metadata result set. The first moveToNextRow queries all
 * procedures once, splits each name into schema and procedure, keeps those matching the catalog,
 * schema and procedure restrictions, and sorts them. Later calls only advance m_index through that
 * list. getMetadata reads the row at m_index and fills the parameter counts, result-set count and
 * procedure type with fixed values. closeCursor rewinds the index but keeps the list, so a rewound
 * walk does not query again.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KiProceduresMetadataSource implements IMetadataSource
{
    private ILogger m_logger;

    /**
     * One result row, ordered by schema and then by procedure name.
     */
    private static class ProcInfo implements Comparable<ProcInfo>
    {
        public String m_schemaName;
        public String m_procName;

        @Override
        public int compareTo(ProcInfo o)
        {
            int ret = m_schemaName.compareTo(o.m_schemaName);
            if (0 == ret)
                ret = m_procName.compareTo(o.m_procName);
            return ret;
        }
    }

    /**
     * -1 means before the first row; moveToNextRow raises it by one per call and stops at the list
     * size.
     */
    private int m_index = -1;
    private GPUdb m_gpudb;
    /**
     * Null until the first moveToNextRow; that null is how loading is detected and why hasMoreRows
     * reports no rows before it.
     */
    private List<ProcInfo> m_procData = null;
    private Map<MetadataSourceColumnTag, String> m_restrictions;

    public KiProceduresMetadataSource(ILogger logger, IConnection iConnection, Map<MetadataSourceColumnTag, String> restrictions)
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
        // Rewinds to before the first row. m_procData is kept, so the next moveToNextRow steps to
        // row 0 of the same list.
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
            // Needs m_index on a real row, that is, after a moveToNextRow that returned true;
            // otherwise get throws.
            String schema = m_procData.get(m_index).m_schemaName;
            return DSITypeUtilities.outputVarCharStringData(schema, data, offset, maxSize);
        }
        case PROCEDURE_NAME:
        case SPECIFIC_NAME:
        {
            String proc = m_procData.get(m_index).m_procName;
            return DSITypeUtilities.outputVarCharStringData(proc, data, offset, maxSize);
        }
        case NUM_INPUT_PARAMS:
        case NUM_OUTPUT_PARAMS:
        case NUM_RESULT_SETS:
            // Parameters and result sets are not reported, so each count is 0.
            data.setInteger(0L);
            return false;
        case PROCEDURE_TYPE:
            data.setSmallInt(1); // procedureNoResult
            return false;
        case REMARKS:
            // Remarks are an empty string rather than null.
            return DSITypeUtilities.outputVarCharStringData("", data, offset, maxSize);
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
        // True while m_index has not passed the last row. It is also true right after closeCursor,
        // when m_index is -1 and the list is not empty.
        return (null != m_procData) &&
               (m_index < m_procData.size());
    }

    /**
     * Move to the next row to be returned to the client and return true if that row exists.
     */
    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);

        try
        {
            if (null == m_procData)
            {
                // Created before the catalog check, so a mismatch still leaves a non-null empty
                // list. A later call then moves m_index from -1 to 0 and returns false without
                // querying.
                m_procData = new ArrayList<ProcInfo>();
                
                // filter catalog as there is only one
                if ( !KiTablesMetadataSource.matchString("Talrotix", m_restrictions.get(MetadataSourceColumnTag.CATALOG_NAME))  )
                    return false;

                LogUtilities.logInfo("#### showSqlProc('*', {})", m_logger);
                // Queries with an empty name and null options, which the log line above shows as
                // '*'.
                ShowSqlProcResponse response = m_gpudb.showSqlProc("", null);
                LogUtilities.logInfo("     showSqlProc returned " + response.getProcedureNames().size() + " rows", m_logger);

                String schema_name_pattern = m_restrictions.get(MetadataSourceColumnTag.SCHEMA_NAME);
                String proc_name_pattern = m_restrictions.get(MetadataSourceColumnTag.PROCEDURE_NAME);

                for (int t = 0; t < response.getProcedureNames().size(); ++t)
                {
                    String proc = response.getProcedureNames().get(t);
                    // Schema resolution order is the collection_names entry, else the text before
                    // the first dot of the name, else ROOT. Example: 'sales.calc_totals' with no
                    // entry gives schema 'sales' and procedure 'calc_totals'.
                    String schema = KiColumnsMetadataSource.getOrDefault(response.getAdditionalInfo().get(t), "collection_names", "");
                    if (schema.isEmpty() && proc.contains("."))
                        schema = proc.substring(0, proc.indexOf("."));
                    if (schema.isEmpty())
                        schema = "ROOT";
                    // The prefix up to the first dot is removed even when the schema came from
                    // collection_names.
                    if (proc.contains("."))
                        proc = proc.substring(proc.indexOf(".")+1); // remove preceding schema

                    if ( (KiTablesMetadataSource.matchString(schema, schema_name_pattern)) &&
                         (KiTablesMetadataSource.matchString(proc, proc_name_pattern)) )
                    {
                        ProcInfo procInfo = new ProcInfo();
                        procInfo.m_schemaName = schema;
                        procInfo.m_procName = proc;
                        m_procData.add(procInfo);
                    }
                }
                // Sorting with null uses ProcInfo.compareTo, so rows are ordered by schema and
                // then by name.
                m_procData.sort(null); // sort after filtering
            }
            // The cap keeps m_index at the list size once the end is reached, so repeated calls
            // keep returning false.
            if (m_index < m_procData.size())
                ++m_index;
            return m_index < m_procData.size();
        }
        catch (GPUdbException e)
        {
            LogUtilities.logError("[GPUdb]showSqlProc: " + KiDriver.extractMessage(e), m_logger);
            // m_procData is already non-null, so later calls do not retry the query. They step
            // over any entries added before the error, which stay unsorted.
            return false;
        }
    }

}
