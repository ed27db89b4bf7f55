package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * Adapts a SQL data source to a signed integer JDBC one
 */
public class SignedIntJDBCDataSourceAdapter
    extends
        SignedIntJDBCDataSource
{
    private final ISqlDataSource m_wrapped;

    /**
     * Adapt the given data source
     * 
     * @param non_null_to_wrap the data source to adapt
     * @param warning_listener nullable warning listener
     * @see SignedIntJDBCDataSource#SignedIntJDBCDataSource(IWarningListener)
     */
    public SignedIntJDBCDataSourceAdapter (ISqlDataSource non_null_to_wrap, IWarningListener warning_listener)
    {
        super(warning_listener);
        if (null == non_null_to_wrap)
        {
            throw null;
        }
        m_wrapped = non_null_to_wrap;
    }

    protected final ISqlDataSource getWrapped ()
    {
        return m_wrapped;
    }

    @Override
    public int getInt () throws ErrorException, SQLException
    {
        // The wrapped source is expected to return null, an Integer or a Long.
        Object val = this.getWrapped().get();
        if (null == val)
        {
            // The flag is set before returning 0 so get and getString can report NULL.
            this.setWasNull(true);
            return 0;
        }
        this.setWasNull(false);
        if (val instanceof Integer)
        {
            return (Integer) val;
        }
        // The cast keeps only the low 32 bits; 2147483648L becomes -2147483648 without any
        // warning.
        return (int) ((Long) val).longValue();
    }
}
