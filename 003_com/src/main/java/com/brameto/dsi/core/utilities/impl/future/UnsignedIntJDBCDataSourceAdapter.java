/*
 * Supplies getLong for the unsigned INTEGER source by unboxing the wrapped ISqlDataSource's value,
 * which must be a Long or null, and records nulls through setWasNull.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * Adapts an ISqlDataSource to an unsigned INTEGER data source.
 */
public class UnsignedIntJDBCDataSourceAdapter extends UnsignedIntJDBCDataSource
{
    private static final long TWO_TO_32 = 4294967296L;

    private final ISqlDataSource m_wrapped;

    /**
     * ctor; see superclass.
     * @param toWrap The source of this adapter's data.
     * @param warningListener
     */
    public UnsignedIntJDBCDataSourceAdapter(ISqlDataSource toWrap, IWarningListener warningListener)
    {
        super(warningListener);
        if(toWrap == null) {throw null;}
        m_wrapped = toWrap;
    }

    protected final ISqlDataSource getWrapped() {return m_wrapped;}
    
    @Override
    public long getLong() throws ErrorException, SQLException
    {
        final long result;
        // A non-Long value fails this cast with a ClassCastException.
        Long boxedResult = (Long) m_wrapped.get();
        if(boxedResult == null)
        {
            setWasNull(true);
            // A NULL is returned as 0 with wasNull set, which is the pair the superclass getters
            // test for.
            result = 0;
        }
        else
        {
            result = boxedResult;
            assert result >= 0;
            assert result <= TWO_TO_32;
            // This is reset on each non-null read so that an earlier NULL does not mark this value
            // as null.
            setWasNull(false); 
        }
        return result;
    }
}
