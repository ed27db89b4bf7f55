package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * DataSink adapter that maps JDBC specific methods onto the generic set() method.
 *
 */
public class TimeSpanJDBCDataSinkAdapter extends TimeSpanJDBCDataSink {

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
     *        The meta data object for the destination.
     * @param warningListener
     *        The listener for warnings/errors.
     */
    public TimeSpanJDBCDataSinkAdapter (ISqlDataSink toWrap, TypeMetadata meta, IWarningListener warningListener) {
        super(warningListener, meta);
        // The null check comes after super(), so invalid metadata fails in the superclass first.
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
    protected void doSet (/* @Nullable */DSITimeSpan toSet)
        throws
            ErrorException,
            ConversionFailed {

        try {
            // The value reaching here has already been normalized to the destination type, and
            // ConversionFailed from the wrapped sink passes to the caller.
            m_wrapped.set(toSet);
        }
        catch (IncorrectTypeException ex) {
            // Should never happen, but must handle.
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
