package com.brameto.dsi.core.utilities.impl.future;

import com.brameto.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * Adapter that implements the JDBC data source using the underlying Sql Data Engine data source.
 */
public class SignedTinyIntJDBCDataSourceAdapter extends SignedTinyIntJDBCDataSource
{
    /**
     * SignedTinyIntJDBCDataSourceAdapter constructor.
     * @param toWrap The wrapped data source to pull the data from.
     * @param warningListener The warning listener to receive conversion notices that occurred as a result of pulling the data from the Sql Data Engine data source.
     */
    public SignedTinyIntJDBCDataSourceAdapter(ISqlDataSource toWrap, IWarningListener warningListener)
    {
        super(warningListener);
        if(toWrap == null)
        {
            throw new NullPointerException();
        }
        m_wrapped = toWrap;
    }
    
    /**
     * Reference to the data source we are wrapping.
     */
    private final ISqlDataSource  m_wrapped;

    /**
     * The SqlDataSource being wrapped by this JDBCData source.
     */
    protected final ISqlDataSource getWrapped()
    {
        return m_wrapped;
    }

    @Override
    public byte getByte() throws ErrorException, SQLException
    {
        // The wrapped source may return a Byte or a Short; any other type fails the cast below.
        Object value = m_wrapped.get();
        if(value == null)
        {
            //RECORD WAS NULL
            setWasNull(true);
            // 0 is a placeholder; the wasNull flag set just above marks it as NULL.
            return 0;
        }
        // Reset on every read so a previous NULL does not carry over.
        setWasNull(false);
        if(value instanceof Byte)
        {
            return (Byte)value;
        }
        else
        {
            // The Short is narrowed by cast with no range check; 200 becomes -56.
            return (byte)(short)(Short)value;
        }
    }
}
