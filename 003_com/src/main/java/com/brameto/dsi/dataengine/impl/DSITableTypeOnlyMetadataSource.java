/*
 * Serves a table-types catalog result of exactly one row, the value TABLE, by walking an index
 * over a constant list. moveToNextRow advances the index, and getMetadata reads the row it points
 * at. closeCursor, which close also uses, sets the index back before the first row so the result
 * can be read again.
 */
package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The table types of the data source (getTableTypes): the one type its tables have, "TABLE".
 */
public class DSITableTypeOnlyMetadataSource implements IMetadataSource
{
    /** The table types, one per row. */
    private static final List<String> TABLE_TYPES = Collections.unmodifiableList(Arrays.asList("TABLE"));

    private final ILogger m_logger;

    /** Index of the current row; -1 before the first row. */
    private int m_index = -1;

    /**
     * @param logger The log.
     */
    public DSITableTypeOnlyMetadataSource(ILogger logger)
    {
        m_logger = logger;
        LogUtilities.logFunctionEntrance(m_logger, logger);
    }

    @Override
    public void close()
    {
        closeCursor();
    }

    @Override
    public void closeCursor()
    {
        // Rewinds; the next moveToNextRow lands on row 0 once more.
        m_index = -1;
    }

    @Override
    public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data)
        throws ErrorException
    {
        // Only the TABLE_TYPE column exists, and only while on a row: at index -1, or at 1 past
        // the single row, the call fails.
        if ((MetadataSourceColumnTag.TABLE_TYPE != columnTag) || (m_index < 0) || (m_index >= TABLE_TYPES.size()))
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_COLNUM.name(), String.valueOf(columnTag), ExceptionType.DATA);
        }
        return DSITypeUtilities.outputVarCharStringData(TABLE_TYPES.get(m_index), data, offset, maxSize);
    }

    @Override
    public boolean hasMoreRows()
    {
        // Before the first row, 0 < 1 gives true; on row 0, 1 < 1 gives false.
        return m_index + 1 < TABLE_TYPES.size();
    }

    @Override
    public boolean moveToNextRow()
    {
        // The index stops at the list size, so calls after the end keep returning false without
        // growing it.
        if (m_index < TABLE_TYPES.size())
        {
            ++m_index;
        }
        return m_index < TABLE_TYPES.size();
    }
}
