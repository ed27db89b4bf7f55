package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.util.UUID;

/** A {@link GuidJDBCDataSink} which adapts an {@link ISqlDataSink}. */
public class GuidJDBCDataSinkAdapter extends GuidJDBCDataSink {
    /** The wrapped sink. */
    private final ISqlDataSink m_wrapped;

    /**
     * Create a new instance.
     *
     * @throws NullPointerException if {@code toWrap} is null
     */
    public GuidJDBCDataSinkAdapter(ISqlDataSink toWrap,
            IWarningListener warningListener) {
        super(warningListener);
        if (null == toWrap) {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    /** @return The wrapped sink. */
    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    @Override
    protected void doSet(UUID toSet) throws ErrorException {
        // Checked exceptions from the wrapped sink that doSet cannot declare are turned into
        // unchecked exceptions.
        try {
            // A null value is passed through to the wrapped sink.
            m_wrapped.set(toSet);
        } catch (IncorrectTypeException e) {
            throw new RuntimeException("Should never happen!", e);
        } catch (ConversionFailed e) {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
