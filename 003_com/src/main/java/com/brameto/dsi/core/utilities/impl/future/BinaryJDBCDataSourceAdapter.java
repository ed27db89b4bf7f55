package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;

/**
 * A {@link BinaryJDBCDataSource} that wraps an {@link ISqlDataSource}.
 *
 * Implement get by simply passing through to the wrapped source.
 */
public class BinaryJDBCDataSourceAdapter extends BinaryJDBCDataSource {
    /** The wrapped 'ISqlDataSource'. */
    private final ISqlDataSource m_wrapped;

    /**
     * Constructor.
     *
     * @param toWrap The 'ISqlDataSource' this will wrap.
     * @param warningListener The warning listener to add warnings to.
     */
    public BinaryJDBCDataSourceAdapter(ISqlDataSource toWrap, IWarningListener warningListener) {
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

    ///////////////////////////////////
    // BinaryJDBCDataSource Implementation.
    ///////////////////////////////////

    /** {@inheritDoc} */
    @Override
    public byte[] get() throws ErrorException {
        // The cast assumes the wrapped source holds a byte array; returnObject handles the value
        // before it is returned.
        return returnObject((byte[])m_wrapped.get());
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getAsInputStream() throws ErrorException {
        try {
            // Prefer the wrapped source's own stream; if it cannot supply one, fall back to
            // wrapping the result of get.
            return returnObject(m_wrapped.getAsInputStream());
        } catch (IncorrectTypeException e) {
            return super.getAsInputStream();
        } catch (ConversionFailed e) {
            return super.getAsInputStream();
        }

    }
}
