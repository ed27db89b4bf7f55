package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.interfaces.IConnection;
import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.jdbc.common.SArray;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 41 Implementation of SArray
 */
public class S41Array extends SArray
{
    /**
     * Constructor
     * 
     * @param array The DSI array
     * @param conn The DSI connection
     * @param logger An instance of ILogger to be used for logging
     * @param warningListener Warning listener to be used
     */
    public S41Array(
        IArray array,
        IConnection conn,
        ILogger logger,
        IWarningListener warningListener)
    {
        super(array, conn, logger, warningListener);
    }
    
    /**
     * {@inheritDoc}
     */
    protected ResultSet createResultSet(long index, int count) throws SQLException
    {
        // Zero and negative indexes are rejected before the shift below, so the DSI array never
        // sees a position under 0. The error is the unchecked IndexOutOfBoundsException, not an
        // SQLException.
        if (0 >= index)
        {
            throw new IndexOutOfBoundsException(index + "");
        }
        // JDBC arrays start at 1, DSI ones start at 0, so subtract one.
        IResultSet rs = getDSIArray().createResultSet(index - 1, count);
        assert null != rs;
        return new S41ArrayResultSet(this, rs, getLogger());
    }

    /**
     * Cover method for getParentConnection()
     * 
     * @return The parent connection
     */
    protected IConnection getParentConnection()
    {
        // Overriding here lets S41ArrayResultSet, which shares this package but not SArray's,
        // reach the parent connection.
        return super.getParentConnection();
    }
}
