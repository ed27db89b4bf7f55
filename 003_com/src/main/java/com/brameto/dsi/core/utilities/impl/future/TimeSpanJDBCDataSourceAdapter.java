package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.utilities.DSITimeSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * Wrapper for an existing {@link ISqlDataSource} instance that makes it look like a
 * {@link TimeSpanJDBCDataSource}.
 */
public class TimeSpanJDBCDataSourceAdapter extends TimeSpanJDBCDataSource
{

    private final ISqlDataSource m_wrapped;

    /**
     * @param toWrap
     *        Instance to be wrapped.
     * @param meta
     *        metadata describing the data source
     * @param warningListener
     *        warning listener
     */
    public TimeSpanJDBCDataSourceAdapter(final ISqlDataSource toWrap, final TypeMetadata meta,
        final IWarningListener warningListener)
    {
        // The superclass validates the metadata before the null check on toWrap. An unsupported
        // type therefore fails first, even when toWrap is null.
        super(warningListener, meta);
        if (toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    final protected ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    @Override
    public DSITimeSpan get() throws ErrorException
    {
        // A wrapped value that is not a DSITimeSpan fails here with ClassCastException. It is not
        // reported as a conversion error.
        return returnObject(DSITimeSpan.class.cast(m_wrapped.get()));
    }

}
