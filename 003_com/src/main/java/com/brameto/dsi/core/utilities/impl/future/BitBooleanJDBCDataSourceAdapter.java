package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * A {@link BitBooleanJDBCDataSource} that wraps an {@link ISqlDataSource}.
 *
 * Implement get by simply passing through to the wrapped source.
 */
public class BitBooleanJDBCDataSourceAdapter extends BitBooleanJDBCDataSource {
    /** The wrapped 'ISqlDataSource'. */
    private final ISqlDataSource m_wrapped;

    /**
     * Constructor.
     *
     * @param toWrap The 'ISqlDataSource' this will wrap.
     * @param warningListener The warning listener to add warnings to.
     */
    public BitBooleanJDBCDataSourceAdapter(ISqlDataSource toWrap, IWarningListener warningListener) {
        super(warningListener);

        if (null == toWrap) {
            throw new NullPointerException();
        }

        m_wrapped = toWrap;
    }

    /**
     * @return The wrapped 'ISqlDataSource'.
     */
    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    /////////////////////////////////////
    // BitBooleanJDBCDataSource Implementation.
    /////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    public Boolean get() throws ErrorException {
        // The cast assumes the wrapped source holds a Boolean.
        return returnObject((Boolean)m_wrapped.get());
    }
}
