package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;

/**
 * A {@link BinaryJDBCDataSink} that wraps an {@link ISqlDataSink}.
 *
 * Implement doSet by simply passing the value through to the wrapped sink.
 */
public class BinaryJDBCDataSinkAdapter extends BinaryJDBCDataSink {
    /** The wrapped 'ISqlDataSink'. */
    private final ISqlDataSink m_wrapped;

    /**
     * Constructor.
     *
     * @param toWrap The 'ISqlDataSink' this will wrap.
     * @param warningListener The warning listener to add warnings to.
     */
    public BinaryJDBCDataSinkAdapter(ISqlDataSink toWrap, IWarningListener warningListener) {
        super(warningListener);
        
        // Fail at construction, so neither doSet overload has to check for a missing sink.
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

    ///////////////////////////////////
    // BinaryJDBCDataSink Implementation.
    ///////////////////////////////////
    /** {@inheritDoc} */
    @Override
    protected void doSet(final byte[] toSet) throws ErrorException {
        // Bytes pass through unconverted, so conversion errors from the wrapped sink are treated
        // as unreachable and rethrown unchecked.
        try{
            m_wrapped.set(toSet);
         }
        catch(ConversionFailed ex){
            throw new RuntimeException("Should never happen!", ex);
        }
        catch(IncorrectTypeException ex){
            throw new RuntimeException("Should never happen!", ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void doSet(final InputStream toSet) throws ErrorException {
        try{
            // Streams go to the sink's stream setter, not the generic set, so the data is not read
            // here.
            m_wrapped.setInputStream(toSet);
         }
        catch(ConversionFailed ex){
            throw new RuntimeException("Should never happen!", ex);
        }
        catch(IncorrectTypeException ex){
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
