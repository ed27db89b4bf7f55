package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * A {@link ArrayJDBCDataSource} that wraps an {@link ISqlDataSource}.
 *
 * Implement get by simply passing through to the wrapped source.
 */
public class ArrayJDBCDataSourceAdapter extends ArrayJDBCDataSource {
    /** The wrapped 'ISqlDataSource'. */
    private final ISqlDataSource m_wrapped;

    /**
     * Constructor.
     *
     * @param toWrap The 'ISqlDataSource' this will wrap.
     * @param warningListener The warning listener to add warnings to.
     */
    public ArrayJDBCDataSourceAdapter(ISqlDataSource toWrap, IWarningListener warningListener) {
        super(warningListener);

        // Fail at construction, so get never has to check for a missing source.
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
    // ArrayJDBCDataSource Implementation. //
    /////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    public IArray get() throws ErrorException {

        // The cast assumes the wrapped source holds an array; any other value fails here with a
        // ClassCastException.
        return (IArray)(m_wrapped.get()) ;

    }
}
