/*
 * Backs DecimalJDBCDataSource with an ISqlDataSource whose get() yields a BigDecimal or null. Each
 * value is passed through returnObject before the inherited getters see it.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;

public class DecimalJDBCDataSourceAdapter extends DecimalJDBCDataSource
{
    private final ISqlDataSource m_wrapped;

    public DecimalJDBCDataSourceAdapter(ISqlDataSource in_toWrap, IWarningListener in_warningListener)
    {
        super(in_warningListener);
        if (in_toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = in_toWrap;
    }

    protected final ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    public BigDecimal get() throws ErrorException
    {
        // The cast throws ClassCastException for any value that is not a BigDecimal. The result of
        // returnObject is what every inherited getter reads.
        return returnObject((BigDecimal)m_wrapped.get());
    }

}
