package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * A {@link ArrayJDBCDataSink} that wraps an {@link ISqlDataSink}.
 *
 * Implement doSet by simply passing the value through to the wrapped sink.
 */
public class ArrayJDBCDataSinkAdapter extends ArrayJDBCDataSink {
    /** The wrapped 'ISqlDataSink'. */
    private final ISqlDataSink m_wrapped;

    /**
     * Constructor.
     *
     * @param toWrap The 'ISqlDataSink' this will wrap.
     * @param warningListener The warning listener to add warnings to.
     */
    public ArrayJDBCDataSinkAdapter(ISqlDataSink toWrap, IWarningListener warningListener) {
        super(warningListener);

        // Fail at construction, so doSet never has to check for a missing sink.
        if (null == toWrap) {
            throw new NullPointerException();
        }

        m_wrapped = toWrap;
    }

    /**
     * @return The wrapped 'ISqlDataSink'.
     */
    protected final ISqlDataSink getWrapped() {
        return m_wrapped;
    }

    /////////////////////////////////////
    // ArrayJDBCDataSink Implementation. //
    /////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    protected void doSet(IArray in_value) throws ErrorException{

        // Checked conversion errors are rethrown unchecked: an array value is passed straight
        // through, so the wrapped sink is not expected to convert or reject it.
        try{
            // A null array is forwarded unchanged.
            m_wrapped.set(in_value);
        } catch(IncorrectTypeException ex){
            throw new RuntimeException("Should never happen!", ex);
        } catch(ConversionFailed ex){
            throw new RuntimeException("Should never happen!", ex);    
        }  
        
    }

}
