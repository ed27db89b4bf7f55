/*
 * Forwards unsigned SMALLINT values from the sink superclass to a wrapped ISqlDataSink as boxed
 * Integers, passing null through for SQL NULL.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * Adapts an ISqlDataSink to an unsigned SMALLINT data sink.
 */
public class UnsignedSmallIntJDBCDataSinkAdapter extends UnsignedSmallIntJDBCDataSink
{
    /**
     * This is 2^16 - 1, the largest unsigned 16-bit value.
     */
    private static final int s_maxUnsignedSmallIntValue = 65535;

    private final ISqlDataSink m_wrapped;

    /**
     * ctor; see superclass.
     * @param toWrap The recipient of this adapter's data.
     * @param warningListener
     */
    public UnsignedSmallIntJDBCDataSinkAdapter(ISqlDataSink toWrap, IWarningListener warningListener)
    {
        super(warningListener);
        // throw null raises a NullPointerException, so a missing sink fails at construction.
        if(toWrap == null) {throw null;}
        m_wrapped = toWrap;
    }

    protected final ISqlDataSink getWrapped() {return m_wrapped;}
   
    @Override
    protected void doSet(Integer in_value) throws ErrorException
    {
        // This is evaluated only when assertions are enabled; the superclass setters narrow the
        // value before calling doSet.
        assert in_value == null || (in_value >= 0 && in_value <= s_maxUnsignedSmallIntValue);
        try
        {
            m_wrapped.set(in_value);
        }
        catch(IncorrectTypeException e)
        {
            // doSet declares only ErrorException, so the wrapped sink's checked conversion
            // exceptions are rethrown as unchecked ones.
            throw new RuntimeException("Should never happen!", e);
        }
        catch(ConversionFailed e)
        {
            throw new RuntimeException("Should never happen!", e);
        }
    }

}
