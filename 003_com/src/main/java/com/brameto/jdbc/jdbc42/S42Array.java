package com.brameto.jdbc.jdbc42;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.jdbc.common.SArray;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * S42Array implementation of SArray.
 */
public class S42Array extends SArray
{
    /**
     * Construct a new S42Array object.
     * 
     * @param array The array instance.
     * @param conn The parent connection object.
     * @param logger ILogger to use for logging.
     * @param warningListener The warning listener.
     */
    public S42Array(final IArray array, final IConnection conn, final ILogger logger,
        final IWarningListener warningListener)
    {
        super(array, conn, logger, warningListener);
    }

    @Override
    protected ResultSet createResultSet(final long index, final int count) throws SQLException
    {
        // JDBC array indexes are one-based, so zero or a negative index is rejected before
        // reaching the DSI array.
        if (0L >= index)
        {
            throw new IndexOutOfBoundsException("" + index);
        }

        // Converts the one-based JDBC index to the zero-based DSI index, e.g. index 1 with count 3
        // asks DSI for elements 0 to 2.
        IResultSet rs = getDSIArray().createResultSet(index - 1, count);
        assert null != rs;

        return new S42ArrayResultSet(this, rs, getLogger());
    }

    @Override
    // We need this method to be accessible from S42ArrayResultSet.
    protected IConnection getParentConnection()
    {
        // Overridden only to widen access within the package; behaviour is unchanged.
        return super.getParentConnection();
    }
}
