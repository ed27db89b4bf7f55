/*
 * Backs DoubleJDBCDataSource with an ISqlDataSource whose get() yields a Double or null. The value
 * is unboxed, and the wasNull flag that the base class getters consult is set.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

public class DoubleJDBCDataSourceAdapter extends DoubleJDBCDataSource
{
    private final ISqlDataSource m_wrapped;

    public DoubleJDBCDataSourceAdapter(ISqlDataSource in_toWrap,
        IWarningListener in_warningListener)
    {
        super(in_warningListener);
        if (in_toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = in_toWrap;
    }

    protected final ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    /**
     * {@inheritDoc}
     */
    public double getDouble() throws ErrorException, SQLException
    {
        // The cast throws ClassCastException for values that are not a Double. NULL is returned as
        // 0 with wasNull set, and each non-null read clears the flag so that an earlier NULL does
        // not carry over.
        Double result = (Double)m_wrapped.get();
        if (result == null)
        {
            setWasNull(true);
            return 0;
        }

        setWasNull(false);
        return result;

    }

}
