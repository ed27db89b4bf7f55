package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.util.UUID;

/** A {@link GuidJDBCDataSource} which adapts an {@link ISqlDataSource}. */
public class GuidJDBCDataSourceAdapter extends GuidJDBCDataSource {
    /** The wrapped source. */
    private final ISqlDataSource m_wrapped;

    /**
     * Create a new instance.
     *
     * @param toWrap The object to wrap.
     *
     * @throws NullPointerException If {@code toWrap} is null.
     */
    public GuidJDBCDataSourceAdapter(ISqlDataSource toWrap,
            IWarningListener warningListener) {
        super(warningListener);
        if (null == toWrap) {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    /** @return The wrapped source. */
    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public UUID get()
            throws ErrorException {
        // The cast fails with ClassCastException for anything but a UUID or null; returnObject
        // takes the possibly null value.
        return returnObject((UUID) m_wrapped.get());
    }
}
