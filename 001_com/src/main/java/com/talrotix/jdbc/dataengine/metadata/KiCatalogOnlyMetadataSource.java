/*
 * Serves a one-row metadata result whose only supported column is the catalog name, the fixed
 * string "Talrotix". A single flag drives the cursor: moveToNextRow sets it, hasMoreRows reports
 * its inverse, and closeCursor clears it so the row can be fetched again.
 */
package com.talrotix.jdbc.dataengine.metadata;

import com.talrotix.jdbc.core.KiDriver;
import com.talrotix.jdbc.exceptions.KiMessageKey;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;

public class KiCatalogOnlyMetadataSource implements IMetadataSource
{
	private ILogger m_logger;
	/**
	 * True once the single row has been reached; cleared only by closeCursor.
	 */
	private boolean m_hasStartedFetch = false;
	
	public KiCatalogOnlyMetadataSource(ILogger logger)
	{
		LogUtilities.logFunctionEntrance(logger, logger);
		m_logger = logger;
	}

	@Override
	public void close()
	{
		LogUtilities.logFunctionEntrance(m_logger);
		// Errors from closing the cursor are logged, not rethrown, so close never throws.
		try
		{
			closeCursor();
		}
		catch (ErrorException e)
		{
			LogUtilities.logError(e, m_logger);
		}
	}

	@Override
	public void closeCursor() throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_logger);
		m_hasStartedFetch = false;
	}

	@Override
	public boolean getMetadata(MetadataSourceColumnTag metadataColumn, long offset, long maxSize, DataWrapper data) throws ErrorException 
	{
	    LogUtilities.logFunctionEntrance(m_logger, metadataColumn, offset, maxSize);

	    switch(metadataColumn)
	    {
			case CATALOG_NAME:
				// offset and maxSize let a caller read the name in pieces.
				return DSITypeUtilities.outputVarCharStringData("Talrotix", data, offset, maxSize);
			default:
				// Any other column raises a not-found error naming that column.
				throw KiDriver.s_ULMessages.createGeneralException(KiMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[]{metadataColumn.toString()});
	    }
    }

	@Override
	public boolean hasMoreRows() throws ErrorException
	{
		LogUtilities.logFunctionEntrance(m_logger);
		return !m_hasStartedFetch;
	}

	@Override
	public boolean moveToNextRow()
	{
		LogUtilities.logFunctionEntrance(m_logger);
		// Later calls return false without changing state, so at most one row is visited per
		// cursor.
		if (m_hasStartedFetch) return false;
		m_hasStartedFetch = true;
		return true;
	}
}
