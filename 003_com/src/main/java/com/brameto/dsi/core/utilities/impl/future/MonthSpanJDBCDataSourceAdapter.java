package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.dataengine.utilities.DSIMonthSpan;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * A {@link MonthSpanJDBCDataSource} which adapts an {@link ISqlDataSource}.
 */
public class MonthSpanJDBCDataSourceAdapter extends MonthSpanJDBCDataSource {
    /**
     * The wrapped source.
     */
    private final ISqlDataSource m_wrapped;

    /**
     * Create a new instance.
     *
     * @param toWrap The object to wrap.
     * @param meta The metadata describing the type to obtain.
     *
     * @throws NullPointerException If {@code toWrap} is null.
     */
    public MonthSpanJDBCDataSourceAdapter(ISqlDataSource toWrap,
            TypeMetadata meta, IWarningListener warningListener) {
        super(warningListener, meta);
        // The superclass constructor has already validated meta, so an unsupported type fails
        // before the null check.
        if (null == toWrap) {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    /**
     * Returns the wrapped source.
     *
     * @return The wrapped source.
     */
    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public DSIMonthSpan get()
            throws ErrorException {
        // The cast throws ClassCastException for anything but a DSIMonthSpan or null; a null value
        // is passed on to returnObject.
        return returnObject((DSIMonthSpan) m_wrapped.get());
    }
}
