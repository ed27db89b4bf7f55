package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * A {@link MonthSpanJDBCDataSink} which adapts an {@link ISqlDataSink}.
 */
public class MonthSpanJDBCDataSinkAdapter extends MonthSpanJDBCDataSink {
    /**
     * The wrapped sink.
     */
    private final ISqlDataSink m_wrapped;

    /**
     * Create a new instance.
     *
     * @param toWrap The object to wrap.
     * @param meta The metadata describing the type to which data will be set.
     *
     * @throws NullPointerException If {@code toWrap} is null.
     */
    public MonthSpanJDBCDataSinkAdapter(ISqlDataSink toWrap, TypeMetadata meta,
            IWarningListener warningListener) {
        // The superclass validates meta before toWrap is checked, so an unsupported interval type
        // is reported first even when toWrap is null.
        super(warningListener, meta);
        if (null == toWrap) {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    /**
     * Returns the wrapped sink.
     *
     * @return The wrapped sink.
     */
    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    @Override
    protected void doSet(DSIMonthSpan toSet)
            throws ErrorException, ConversionFailed {
        // ConversionFailed from the wrapped sink is passed on as declared; only
        // IncorrectTypeException is wrapped unchecked.
        try {
            m_wrapped.set(toSet);
        } catch (IncorrectTypeException e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
