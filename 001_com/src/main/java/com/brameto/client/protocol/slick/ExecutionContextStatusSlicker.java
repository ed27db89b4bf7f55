/*
 * Converts a list of execution statuses to and from a slick block that has one signed INTEGER
 * column. Each call gets a new enslicker or deslicker from the factory for the fixed column list.
 * The serializer moves the block between it and the buffer. The one reused wrapper list carries
 * each row's integer in both directions.
 */
package com.brameto.client.protocol.slick;

import com.brameto.client.core.SCDriver;
import com.brameto.client.dataengine.SCColumn;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.ISerializer;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ExecutionContextStatus;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the statuses of executed parameter sets: a slick with one signed INTEGER
 * column holding {@link ExecutionContextStatus#getIntValue()}, one row per parameter set, in order.
 */
public class ExecutionContextStatusSlicker
    implements ISlickParser<ExecutionContextStatus>, ISlickFormatter<ExecutionContextStatus, Void>
{
    /** The one column of the slick. */
    private static final List<SCColumn> STATUS_COLS;

    /** Reused for each row, so an instance must not be used by several threads at once. */
    private final List<DataWrapper> DATA_WRAPPERS = SlickUtils.createDataWrappers(1);
    /**
     * The serializer writes and reads the block framing around the enslicker or deslicker.
     */
    private final ISerializer m_serializer;
    /**
     * The factory decides which slick version creates the enslickers and deslickers.
     */
    private final ISlickFactory m_slickFactory;

    /**
     * The column list is built once per class. Because createSCColumns can throw a checked
     * exception, it is wrapped, and any failure makes class initialization fail.
     */
    static
    {
        try
        {
            // The list is unmodifiable so that no caller can change the shared column layout.
            STATUS_COLS = Collections.unmodifiableList(SlickUtils.createSCColumns(Collections.singletonList(
                    TypeMetadata.createTypeMetadata(java.sql.Types.INTEGER, true))));
        }
        catch (ErrorException e)
        {
            throw new RuntimeException(e);
        }
    }

    public ExecutionContextStatusSlicker(ISerializer serializer, ISlickFactory slickFactory)
    {
        m_serializer = serializer;
        m_slickFactory = slickFactory;
    }

    @Override
    public List<ExecutionContextStatus> deslickObjs(ResizableByteBuffer buff) throws ErrorException
    {
        // A new deslicker is made for each call, so several calls share no read state.
        IDeslicker deslicker = m_slickFactory.createDeslicker(STATUS_COLS);
        // This must come before move and getNumRows, because it loads the rows into the deslicker.
        m_serializer.deserializeDeslick(buff, deslicker);

        // The loaded row count sizes the list, so it is only allocated once.
        List<ExecutionContextStatus> statuses = new ArrayList<ExecutionContextStatus>(deslicker.getNumRows());
        try
        {
            while (deslicker.move())
            {
                // Each row overwrites the same wrapper, so the integer is read out before the next
                // move.
                deslicker.deslickRow(DATA_WRAPPERS);
                ExecutionContextStatus status =
                    ExecutionContextStatus.getEnumByValue(DATA_WRAPPERS.get(0).getInteger());
                // A value that maps to no status makes the whole read fail, and that value is
                // included in the error message.
                if (null == status)
                {
                    throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INVALID_SLICK_DATA.name(),
                            new String[]{"Invalid execution status: " + DATA_WRAPPERS.get(0).getInteger()});
                }
                statuses.add(status);
            }
        }
        catch (IncorrectTypeException e)
        {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INTERNAL_ERROR.name(), e);
        }
        return statuses;
    }

    @Override
    public Void compressObjs(ResizableByteBuffer buff, List<ExecutionContextStatus> objs) throws ErrorException
    {
        // Each call builds its own block. An empty list adds no rows but still reaches the
        // serializer.
        IEnslicker enslicker = m_slickFactory.createEnslicker(STATUS_COLS);
        for (ExecutionContextStatus status : objs)
        {
            // The same wrapper is refilled for each status; enslickRow copies the value into the
            // containers before the next status is set.
            DATA_WRAPPERS.get(0).setInteger(status.getIntValue());
            enslicker.enslickRow(DATA_WRAPPERS);
        }
        m_serializer.serializeEnslick(buff, enslicker);
        // The Void result is always null; the output is what was written to buff.
        return null;
    }
}
