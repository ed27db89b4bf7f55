/*
 * Lists the database's tables as metadata rows, one row per table, from a single showTable("*")
 * call made on the first moveToNextRow and then kept. The response holds parallel lists (table
 * names, type schemas, additional info), and m_index points at the current position in all of
 * them. moveToNextRow skips entries whose type schema is empty or starts with "<", and getMetadata
 * reads the catalog, schema, table name, type and remarks for the current index. closeCursor
 * resets only the index, so a later pass walks the cached response again without another server
 * call.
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

import java.util.Map;

/**
 * Implementation of the IMetadataSource interface to retrieve Talrotix
 * tables metadata.
 */
public class KiTablesMetadataSource implements IMetadataSource {

	/**
	 * Starts at -1, meaning before the first row; moveToNextRow increments before testing, so the
	 * first accepted row can be index 0.
	 */
	private int m_index = -1;
	private GPUdb m_gpudb;
	/**
	 * Stays null until the first moveToNextRow; after that it is reused for the life of this
	 * object, because closeCursor does not clear it.
	 */
	private ShowTableResponse m_response = null;
	private ILogger m_logger;
	private KiConnection m_connection;

	/**
	 * Constructor.
	 * @param logger
	 * @param connection 
	 */
	public KiTablesMetadataSource(ILogger logger, IConnection connection) {
		LogUtilities.logFunctionEntrance(logger, logger);
		this.m_logger = logger;
		this.m_connection = (KiConnection) connection;
		// The GPUdb handle is taken once from the connection here, so the connection passed in
		// must be a KiConnection or the cast above throws.
		m_gpudb = m_connection.gpudb();
	}

	@Override
	public void close() {
		LogUtilities.logFunctionEntrance(m_logger);
		try {
			closeCursor();
		} catch (ErrorException e) {
			LogUtilities.logError(e, m_logger);
		}
	}

	@Override
	public void closeCursor() throws ErrorException {
		LogUtilities.logFunctionEntrance(m_logger);
		m_index = -1;
	}

	@Override
	public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data)
			throws ErrorException {
		LogUtilities.logFunctionEntrance(this.m_logger, columnTag, offset, maxSize);
		
		switch (columnTag) {
            case CATALOG_NAME:
            {
            	return DSITypeUtilities.outputVarCharStringData("Talrotix", data, offset, maxSize);
            }
            	
            case SCHEMA_NAME:
            {	
				// The schema comes from the "collection_names" entry in this table's
				// additional-info map; an empty or missing value is reported as "ROOT".
				String schema = KiColumnsMetadataSource.getOrDefault(
						(Map) m_response.getAdditionalInfo().get(m_index), "collection_names", "");
				if (schema.isEmpty())
					schema = "ROOT";
            	return DSITypeUtilities.outputVarCharStringData(schema, data, offset, maxSize);
            }
            
            case TABLE_NAME:
            {	
				String tableName = m_response.getTableNames().get(m_index);
				// Truncate schema name if default schema is supported by connection
				if (m_connection.supportsDefaultSchema())
				{
					// lastIndexOf keeps only the part after the final dot, so "s1.t1" becomes "t1"
					// and "a.b.c" becomes "c"; a name without a dot is left unchanged.
					int dotIndex = tableName.lastIndexOf(".");
					if (dotIndex >= 0)
						tableName = tableName.substring(dotIndex + 1);
                }
            	return DSITypeUtilities.outputVarCharStringData(tableName, data, offset, maxSize);
            }
            
            case TABLE_TYPE:
            	return DSITypeUtilities.outputVarCharStringData("TABLE", data, offset, maxSize);
            	
            case REMARKS:
            {
            	return DSITypeUtilities.outputVarCharStringData("", data, offset, maxSize);
            }
            	
            default:
                throw KiDriver.s_ULMessages.createGeneralException(
                		KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] {columnTag.toString()});
        }
		
	}

	@Override
	public boolean hasMoreRows() throws ErrorException {
		LogUtilities.logFunctionEntrance(this.m_logger);
		
        // Compares against the table-name list, not the type-schema list that moveToNextRow uses
        // for skipping.
        return m_index < m_response.getTableNames().size();
	}

	@Override
	public boolean moveToNextRow() {
		LogUtilities.logFunctionEntrance(this.m_logger);
		
		try {
			if (null == m_response) {
				LogUtilities.logInfo("#### showTable('*', {})", m_logger);
				// "*" asks for every table; options are passed as null.
				m_response = m_gpudb.showTable("*", null);
				LogUtilities.logInfo("     showTable returned " + m_response.getTableNames().size() + " rows", m_logger);
				m_index = -1;
			}
			
			// Skip entries whose type schema is empty or starts with "<"
			do {
				// Pre-increment, then keep advancing past unwanted entries; the loop stops at the
				// end of the type-schema list, and the return below bounds the index by the
				// table-name list.
				++m_index;
		    } while((m_index < m_response.getTypeSchemas().size()) && 
		    	(m_response.getTypeSchemas().get(m_index).isEmpty() || m_response.getTypeSchemas().get(m_index).startsWith("<")));
			
	        return m_index < m_response.getTableNames().size();
		} catch (GPUdbException e) {
			// A server error is logged and not rethrown, so the caller sees false and the listing
			// simply ends.
			LogUtilities.logError("[GPUdb]showTable: " + e.getLocalizedMessage(), m_logger);
		}

		return false;
	}
}
