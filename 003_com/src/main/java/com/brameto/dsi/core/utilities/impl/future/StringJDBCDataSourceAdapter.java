package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.io.Reader;

/**
 * DataSource adapter that maps JDBC specific methods onto the generic {@link ISqlDataSource}
 * methods.
 *
 */
public class StringJDBCDataSourceAdapter extends StringJDBCDataSource {

    /**
     * The wrapped data source.
     */
    private final ISqlDataSource m_wrapped;

    /**
     * Creates a new adapter with the given wrapped data source.
     *
     * @param toWrap
     *        The wrapped data source.
     * @param warningListener
     *        Warning listener for conversion warnings.
     */
    public StringJDBCDataSourceAdapter (ISqlDataSource toWrap, IWarningListener warningListener) {
        super(warningListener);
        // The null check comes after super(), so the superclass constructor has already run with
        // the listener.
        if (toWrap == null) {
            // Deliberately provoke NullPointerException.
            throw (NullPointerException) null;
        }
        m_wrapped = toWrap;
    }

    /**
     * @return The wrapped data source.
     */
    protected final ISqlDataSource getWrapped () {
        return m_wrapped;
    }

    /**
     * {@inheritDoc}
     *
     * @see JDBCDataSource#get()
     */
    @Override
    public String get ()
        throws
            ErrorException {

        // The cast assumes the wrapped source yields a String; returnObject passes the value
        // through the base class before it is returned.
        return returnObject((String) m_wrapped.get());
    }

    /**
     * {@inheritDoc}
     *
     * @see com.brameto.dsi.core.utilities.impl.future.StringJDBCDataSource#getAsReader()
     */
    @Override
    public Reader getAsReader ()
        throws
            ErrorException {

        try {
            // The wrapped source's own reader is preferred; the inherited path is used only if it
            // refuses.
            return returnObject(m_wrapped.getAsReader());
        }
        catch (IncorrectTypeException ex) {
            // Could do something more intelligent if data engine reports it supports streaming for
            // this data source type, in terms of wrapping the Stream wrapper inside the reader
            // wrapper, but is it worth it?
            return super.getAsReader();
        }
        catch (ConversionFailed ex) {
            // A failed conversion falls back to wrapping get() in a StringReader.
            return super.getAsReader();
        }
    }
}
