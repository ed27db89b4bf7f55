/*
 * Adapts a timestamp sink to an ISqlDataSink. Each value that reaches doSet is re-expressed with
 * CalendarSetter.getTimestamp for the given calendar and handed to the wrapped sink, and a null
 * stays null.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.utilities.CalendarSetter;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wrapper for an existing {@link ISqlDataSink} instance that makes it look like a
 * {@link TimestampJDBCDataSink}.
 */
public class TimestampJDBCDataSinkAdapter extends TimestampJDBCDataSink
{

    private final ISqlDataSink m_wrapped;

    public TimestampJDBCDataSinkAdapter(final ISqlDataSink toWrap, final TypeMetadata meta,
        final IWarningListener warningListener)
    {
        super(warningListener, meta);
        // A null wrapped sink is rejected at construction, so doSet can call it without checks.
        if (toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    final protected ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    @Override
    protected void doSet(final Timestamp toSet, final Calendar cal) throws ErrorException
    {
        try
        {
            m_wrapped.set((toSet == null ? null : CalendarSetter.getTimestamp(toSet, cal)));
        }
        catch (IncorrectTypeException e)
        {
            // IncorrectTypeException and ConversionFailed from the wrapped sink become unchecked
            // RuntimeExceptions, while ErrorException propagates unchanged.
            throw new RuntimeException("Should never happen!", e);
        }
        catch (ConversionFailed e)
        {
            throw new RuntimeException("Should never happen!", e);
        }
    }

}
