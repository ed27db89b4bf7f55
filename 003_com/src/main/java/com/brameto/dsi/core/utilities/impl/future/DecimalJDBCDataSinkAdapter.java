package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigDecimal;

/**
 * Implementation of {@link DecimalJDBCDataSink} backed by an {@link ISqlDataSink}.
 * 
 * 
 */
public class DecimalJDBCDataSinkAdapter extends DecimalJDBCDataSink
{
    /**
     * Receives the value after precision and scale have been applied by the base class.
     */
    private final ISqlDataSink m_wrapped;

    /**
     * Constructor
     * 
     * @param io_toWrap
     *            The sink to wrap.
     * @param in_meta
     *            The underlying column type on the server.
     * @param in_warningListener
     *            The data conversion warning listener.
     */
    public DecimalJDBCDataSinkAdapter(ISqlDataSink io_toWrap, TypeMetadata in_meta, IWarningListener in_warningListener)
    {
        super(in_warningListener, in_meta);

        if (io_toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = io_toWrap;
    }

    protected final ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doSet(BigDecimal in_toSet) throws ErrorException, ConversionFailed
    {
        try
        {
            // The wrapped sink is given only BigDecimal or null, so IncorrectTypeException is not
            // expected and is turned into an unchecked error.
            m_wrapped.set(in_toSet);
        }
        catch (IncorrectTypeException e)
        {
            throw new RuntimeException("Should never happen!", e); //$NON-NLS-1$
        }

    }

}
