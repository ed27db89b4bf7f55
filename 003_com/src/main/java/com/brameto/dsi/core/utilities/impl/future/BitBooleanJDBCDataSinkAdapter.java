package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

/**
 * A {@link BitBooleanJDBCDataSink} that wraps an {@link ISqlDataSink}.
 *
 * Implement doSet by simply passing the value through to the wrapped sink.
 */
public class BitBooleanJDBCDataSinkAdapter extends BitBooleanJDBCDataSink {
    /** The wrapped 'ISqlDataSink'. */
    private final ISqlDataSink m_wrapped;

    /**
     * Constructor.
     *
     * @param toWrap The 'ISqlDataSink' this will wrap.
     * @param warningListener The warning listener to add warnings to.
     */
    public BitBooleanJDBCDataSinkAdapter(ISqlDataSink toWrap, IWarningListener warningListener) {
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

    /////////////////////////////////////////
    // BitBooleanJDBCDataSink Implementation.
    /////////////////////////////////////////

    /** {@inheritDoc} */
    @Override
    protected void doSet(Boolean toSet) throws ErrorException {
        try{
            // The value is already a Boolean or null, so a conversion failure is treated as
            // unreachable and rethrown unchecked.
            m_wrapped.set(toSet);
         }
        catch(ConversionFailed ex){
            throw new RuntimeException("Should never happen!", ex);
        }
        catch(IncorrectTypeException ex){
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
