package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * Adapts a SQL data sink to a signed integer JDBC one
 */
public class SignedIntJDBCDataSinkAdapter
    extends
        SignedIntJDBCDataSink
{
    /**
     * Receives every value after conversion; never null.
     */
    private final ISqlDataSink m_wrapped;

    /**
     * Adapt the given data sink
     * 
     * @param non_null_to_wrap the data sink to adapt
     * @param warning_listener nullable warning listener
     * @see SignedIntJDBCDataSink#SignedIntJDBCDataSink(IWarningListener)
     */
    public SignedIntJDBCDataSinkAdapter (ISqlDataSink non_null_to_wrap, IWarningListener warning_listener)
    {
        super(warning_listener);
        if (null == non_null_to_wrap)
        {
            // Throws a NullPointerException when no sink is given.
            throw null;
        }
        m_wrapped = non_null_to_wrap;
    }

    protected final ISqlDataSink getWrapped ()
    {
        return m_wrapped;
    }

    @Override
    protected void doSet (Integer value) throws ErrorException
    {
        try
        {
            // The value is already an Integer, so a type or conversion error from the wrapped sink
            // is treated as impossible and rethrown unchecked.
            this.getWrapped().set(value);
            return;
        }
        catch (IncorrectTypeException e)
        {
            throw new RuntimeException("Should never happen!", e);
        }
        catch (ConversionFailed e)
        {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
