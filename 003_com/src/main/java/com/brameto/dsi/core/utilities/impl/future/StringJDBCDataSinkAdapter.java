package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSink;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.Reader;

/**
 * DataSink adapter that maps JDBC-specific methods onto the generic set() method.
 *
 */
public class StringJDBCDataSinkAdapter extends StringJDBCDataSink {

    /**
     * The wrapped data sink.
     */
    private final ISqlDataSink m_wrapped;

    /**
     * Creates a new adapter with the given wrapped data sink.
     *
     * @param toWrap
     *         The wrapped data sink.
     * @param warningListener
     *         A listener for conversion warnings.
     */
    public StringJDBCDataSinkAdapter (ISqlDataSink toWrap, IWarningListener warningListener) {
        // The superclass is built before the null check, so a null wrapped sink still fails only
        // after the listener has been handed to it.
        super(warningListener);
        // A null wrapped sink fails here rather than on the first write.
        if (toWrap == null) {
            // Deliberately provoke NullPointerException.
            throw (NullPointerException) null;
        }
        m_wrapped = toWrap;
    }

    /**
     * @return The wrapped data sink.
     */
    protected final ISqlDataSink getWrapped () {
        return m_wrapped;
    }

    @Override
    protected void doSetString (String toSet)
        throws
            ErrorException {

        try {
            // The wrapped sink receives the String unchanged; this adapter does no conversion of
            // its own.
            m_wrapped.set(toSet);
        }
        catch (IncorrectTypeException ex) {
            // Should never happen, but must handle.
            throw new RuntimeException("Should never happen!", ex);
        }
        catch (ConversionFailed ex) {
            // TODO: rework to feed into a listener. Should never happen though.
            throw new RuntimeException("Should never happen!", ex);
        }
    }

    /*
     * @see StringJDBCDataSink#doSetReader(Reader)
     */
    @Override
    protected void doSetReader (Reader toSet)
        throws
            ErrorException {

        try {
            // The Reader is passed through as is, so the wrapped sink decides how far it is read.
            m_wrapped.set(toSet);
        }
        catch (IncorrectTypeException ex) {
            // Should never happen, but must handle.
            throw new RuntimeException("Should never happen!", ex);
        }
        catch (ConversionFailed ex) {
            // TODO: rework to feed into a listener.
            throw new RuntimeException("Should never happen!", ex);
        }
    }
}
