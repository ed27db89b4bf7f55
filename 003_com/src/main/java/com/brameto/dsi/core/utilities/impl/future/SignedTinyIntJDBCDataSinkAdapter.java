package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * Adapter that implements the JDBC Data sink using an underlying Sql Data Engine Data sink.
 */
public class SignedTinyIntJDBCDataSinkAdapter extends SignedTinyIntJDBCDataSink
{
    /**
     * SignedTinyIntJDBCDataSinkAdapter constructor.
     * @param toWrap The sql data engine sink to wrap.
     * @param warningListener The warning listener to tell about notices that occur as a result of wrapping the Sql Data Engine sink.
     */
    public SignedTinyIntJDBCDataSinkAdapter(ISqlDataSink toWrap, IWarningListener warningListener)
    {
        super(warningListener);
        if (toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }
    
    private final ISqlDataSink m_wrapped;
    
    /**
     * The SqlDataSink being wrapped by this JDBCData sink.
     */
    protected final ISqlDataSink getWrapped()
    {
        return m_wrapped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doSet(Byte in_value) throws ErrorException 
    {
        try
        {
            // The value is already a Byte or null, which matches the wrapped TINYINT sink.
            m_wrapped.set(in_value);
        }
        catch(IncorrectTypeException e)
        {
            // These checked exceptions are turned into unchecked ones so that doSet declares only
            // ErrorException.
            throw new RuntimeException("Should never happen!", e);
        } 
        catch (ConversionFailed e) 
        {
            throw new RuntimeException("Should never happen!", e);
        }
    }
}
