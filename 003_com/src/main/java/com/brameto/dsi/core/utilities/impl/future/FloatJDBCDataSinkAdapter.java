package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/** A {@link FloatJDBCDataSink} which adapts an {@link ISqlDataSink}. */
public class FloatJDBCDataSinkAdapter extends FloatJDBCDataSink {
    /** The wrapped sink. */
    private final ISqlDataSink m_wrapped;

    /**
     * Create a new instance.
     *
     * @throws NullPointerException if {@code toWrap} is null.
     */
    public FloatJDBCDataSinkAdapter(ISqlDataSink toWrap,
            IWarningListener warningListener) {
        super(warningListener);
        // The check runs after super, so a null wrap target is rejected before the field is set
        // and the object is never usable.
        if (null == toWrap) {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    /** @return The wrapped sink. */
    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    /**
     * Exceptions from the wrapped sink that this method cannot declare are rethrown as unchecked
     * exceptions.
     */
    @Override
    protected void doSet(Float in_value) throws ErrorException {
        try {
            // A null value is passed on unchanged to the wrapped sink.
            m_wrapped.set(in_value);
        } catch (IncorrectTypeException e) {
            throw new RuntimeException("Should never happen!", e);
        } catch (ConversionFailed e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
