/*
 * Adapts an unsigned 64-bit sink to an ISqlDataSink. Both doSet overloads pass the value, null
 * included, straight to the wrapped sink. Their range asserts run only when assertions are
 * enabled, and IncorrectTypeException or ConversionFailed is turned into a RuntimeException.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigInteger;

/**
 * Wrapper for an existing {@link ISqlDataSink} instance that makes it look like an
 * {@link UnsignedBigIntJDBCDataSink}.
 */
public class UnsignedBigIntJDBCDataSinkAdapter extends UnsignedBigIntJDBCDataSink
{

    /**
     * Upper bound used only by the assertion in doSet(BigInteger).
     */
    static final private BigInteger TWO_TO_64 = BigInteger.valueOf(2).pow(64);

    private final ISqlDataSink m_wrapped;

    public UnsignedBigIntJDBCDataSinkAdapter(final ISqlDataSink toWrap, final IWarningListener warningListener)
    {
        super(warningListener);
        if (toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    final protected ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    @Override
    protected void doSet(Long in_value) throws ErrorException
    {
        // Matches the base contract that the Long overload only receives non-negative values or
        // null.
        assert (in_value == null || in_value >= 0);
        try
        {
            m_wrapped.set(in_value);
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

    @Override
    protected void doSet(BigInteger in_value) throws ErrorException
    {
        // The check allows values up to and including 2 to the 64th. Values that pass through the
        // base class's setBigInteger are already reduced modulo that number, giving 0 to 2^64 - 1.
        assert (in_value == null || in_value.compareTo(TWO_TO_64) <= 0);
        try
        {
            m_wrapped.set(in_value);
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
