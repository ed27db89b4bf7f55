package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * An implementation of {@link NumberJDBCDataSink} moving the non-trivial conversion logic of an unsigned tiny int (i.e. 8 bit values with no sign bit)
 * into a place where it can be re-used (i.e. here)
 *
 *
 */
public class UnsignedTinyIntJDBCDataSinkAdapter extends UnsignedTinyIntJDBCDataSink
{
    /**
     * The max allowed value for unsigned tiny int
     */
    private static final short s_maxUnsignedTinyIntValue = 255;

    /**
     * The ISqlDataSink to which data is written
     */
    private final ISqlDataSink m_wrapped;

    /**
     * @param toWrap the wrapped accessor
     * @param warningListener the listener which should be notified when a warning is raised
     */
    public UnsignedTinyIntJDBCDataSinkAdapter(ISqlDataSink toWrap, IWarningListener warningListener)
    {
        super(warningListener);
        // A null sink is refused up front so doSet never dereferences null.
        if (null == toWrap)
        {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }

    /**
     * @return the wrapped ISqlDataSink
     */
    protected final ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    @Override
    protected void doSet(Short in_value)
            throws ErrorException
    {
        // The sink setters only call this with null or a value toUInt8 produced, so anything
        // outside 0..255 means a converter broke that contract.
        assert null == in_value || (in_value >= 0 && in_value <= s_maxUnsignedTinyIntValue);
        try
        {
            m_wrapped.set(in_value);
        }
        catch (IncorrectTypeException e)
        {
            // A Short from 0 to 255 is expected to be accepted by the wrapped sink, so these
            // checked exceptions are rethrown unchecked.
            throw new RuntimeException("Should never happen!", e);
        }
        catch (ConversionFailed e)
        {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
