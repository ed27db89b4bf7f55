package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Adapts a SQL data source to a signed big int JDBC one
 */
public class SignedBigIntJDBCDataSourceAdapter
    extends
        SignedBigIntJDBCDataSource
{
    private final ISqlDataSource m_wrapped;

    /**
     * Adapt the given data source
     * 
     * @param non_null_to_wrap the data source to adapt
     * @param warning_listener nullable warning listener
     * @see SignedBigIntJDBCDataSource#SignedBigIntJDBCDataSource(IWarningListener)
     */
    public SignedBigIntJDBCDataSourceAdapter (ISqlDataSource non_null_to_wrap, IWarningListener warning_listener)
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
    public long getLong () throws ErrorException, SQLException
    {
        // The wrapped source is expected to return null, a Long or a BigInteger.
        Object val = this.getWrapped().get();
        if (null == val)
        {
            // wasNull is set before returning 0 so callers can tell NULL from a real zero.
            this.setWasNull(true);
            return 0;
        }
        this.setWasNull(false);

        if (val instanceof Long)
        {
            return (Long) val;
        }
        // longValue keeps only the low 64 bits, so a BigInteger outside the long range wraps
        // without any warning.
        return ((BigInteger) val).longValue();
    }
}
