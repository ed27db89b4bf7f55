/*
 * Stands in for a catalog function the data source cannot answer: it reports no rows, and
 * getMetadata always throws because there is never a current row to read. Placed under a
 * DSIMetadataResultSet, it yields an empty result that still has the function's full set of
 * columns, since the row loop ends before any cell is read.
 */
package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

/**
 * A metadata source with no rows (catalog functions the data source does not support).
 */
public class DSIEmptyMetadataSource implements IMetadataSource
{
    private final ILogger m_logger;

    /**
     * @param logger The log.
     */
    public DSIEmptyMetadataSource(ILogger logger)
    {
        m_logger = logger;
        LogUtilities.logFunctionEntrance(m_logger, logger);
    }

    @Override
    public void close()
    {
    }

    @Override
    public void closeCursor()
    {
    }

    /**
     * {@inheritDoc}
     * There is never a current row.
     */
    @Override
    public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data)
        throws ErrorException
    {
        // The error carries the column tag as its text, whatever the tag is.
        throw DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.INVALID_COLNUM.name(), String.valueOf(columnTag), ExceptionType.DATA);
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    @Override
    public boolean moveToNextRow()
    {
        return false;
    }
}
