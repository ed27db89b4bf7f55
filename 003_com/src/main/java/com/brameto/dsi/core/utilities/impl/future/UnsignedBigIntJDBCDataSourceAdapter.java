/*
 * Reads a value from a wrapped ISqlDataSource and turns it into the signed long that the unsigned
 * BIGINT superclass expects, recording nulls through setWasNull. BigInteger values above
 * Long.MAX_VALUE are folded into the negative range, which the superclass maps back by adding
 * 2^64.
 */
package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.math.BigInteger;

/**
 * Adapts an ISqlDataSource to an unsigned BIGINT data source.
 */
public class UnsignedBigIntJDBCDataSourceAdapter extends UnsignedBigIntJDBCDataSource
{
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger TWO_TO_64 = BigInteger.valueOf(2).pow(64);

    private final ISqlDataSource m_wrapped;

    /**
     * ctor; see superclass.
     * @param toWrap The source of this adapter's data.
     * @param warningListener
     */
    public UnsignedBigIntJDBCDataSourceAdapter(ISqlDataSource toWrap, IWarningListener warningListener)
    {
        super(warningListener);
        // throw null raises a NullPointerException, so a missing source fails at construction
        // rather than on the first read.
        if(toWrap == null) {throw null;}
        m_wrapped = toWrap;
    }

    protected final ISqlDataSource getWrapped() {return m_wrapped;}

    @Override
    protected long doGet() throws ErrorException
    {
        Object value = m_wrapped.get();
        final long result;
        if(value == null)
        {
            setWasNull(true);
            // A NULL is returned as 0 with wasNull set, and the superclass checks wasNull only
            // when the result is 0.
            result = 0;
        }
        else
        {
            if(value instanceof BigInteger)
            {
                BigInteger asBigInt = (BigInteger) value;
                // Values above Long.MAX_VALUE are stored as their negative two's complement form.
                if(asBigInt.compareTo(LONG_MAX) > 0)
                {
                    // Example: 18446744073709551615 minus 2^64 gives -1, which longValue keeps
                    // exactly, and the superclass turns -1 back into 18446744073709551615.
                    asBigInt = asBigInt.subtract(TWO_TO_64);
                }
                result = asBigInt.longValue();
            }
            else
            {
                // Any other non-null type fails this cast with a ClassCastException.
                result = (Long) value;
            }
            // This flag is cleared on every non-null read so that a NULL from an earlier read is
            // not reported for this value.
            setWasNull(false);
        }
        return result;
    }

}
