/*
 * Implements DoubleJDBCDataSink by forwarding each value, null included, to a wrapped
 * ISqlDataSink. For Double input, type and conversion errors from the wrapped sink are turned into
 * unchecked RuntimeExceptions, so doSet declares only ErrorException.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

public class DoubleJDBCDataSinkAdapter extends DoubleJDBCDataSink
{

    private final ISqlDataSink m_wrapped;

    public DoubleJDBCDataSinkAdapter(ISqlDataSink in_toWrap, IWarningListener in_warningListener)
    {
        super(in_warningListener);
        if (in_toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = in_toWrap;
    }

    protected final ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    /**
     * {@inheritDoc}
     */
    protected void doSet(Double in_value) throws ErrorException
    {
        try
        {
            // The Double is passed on unchanged, so a null reaches the wrapped sink as null.
            m_wrapped.set(in_value);
        }
        catch (IncorrectTypeException e)
        {
            throw new RuntimeException("Should never happen!", e); //$NON-NLS-1$
        }
        catch (ConversionFailed e)
        {
            throw new RuntimeException("Should never happen!", e); //$NON-NLS-1$
        }
    }

}
