package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.dsi.utilities.CalendarSetter;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.Time;
import java.util.Calendar;

/**
 * DataSink that maps JDBC specific methods onto the generic set() method.
 *
 */
public class TimeJDBCDataSinkAdapter extends TimeJDBCDataSink {

    /**
     * The wrapped data sink.
     */
    private final ISqlDataSink m_wrapped;

    /**
     * Creates a new adapter with the given wrapped data source.
     *
     * @param toWrap
     *        The wrapped data sink.
     * @param meta
     *        The destination meta data (e.g. precision for TIME).
     * @param warningListener
     *        Data source for handling warnings.
     */
    public TimeJDBCDataSinkAdapter (ISqlDataSink toWrap , TypeMetadata meta, IWarningListener warningListener) {
        super(warningListener, meta);
        if (toWrap == null) {
            // Deliberately provoke NullPointerException.
            throw (NullPointerException) null;
        }
        m_wrapped = toWrap;
    }

    /**
     * @return The wrapped data sink.
     */
    protected final ISqlDataSink getWrapped () {
        return m_wrapped;
    }

    @Override
    protected void doSet (/* @Nullable */Time toSet, /* @Nullable */Calendar cal)
        throws
            ErrorException {

        try {
            // The calendar is applied only to non-null times; null goes to the wrapped sink
            // unchanged.
            m_wrapped.set(toSet == null ? null : CalendarSetter.getTime(toSet, cal));
        }
        catch (IncorrectTypeException ex) {
            // Should never happen, but must handle.
            throw new RuntimeException("Should never happen!", ex);
        }
        catch (ConversionFailed ex) {
            // Should never happen, but must handle.
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
