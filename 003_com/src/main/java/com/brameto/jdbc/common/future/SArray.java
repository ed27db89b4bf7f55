/*
 * Adapts a DSI array to JDBC by building result sets over a slice of its elements, and acts as the
 * parent those result sets report back to. The parent connection supplies both the DSI connection
 * passed to the base class and the object factory used to create each result set.
 */
package com.brameto.jdbc.common.future;

import com.brameto.dsi.dataengine.interfaces.IArray;
import com.brameto.jdbc.common.BaseForwardResultSet;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.interfaces.IJDBCObjectFactory;
import com.brameto.jdbc.interfaces.IResultSetParent;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SArray extends com.brameto.jdbc.common.SArray implements IResultSetParent
{

        /**
         * The connection that this array is for.
         */
        private final SConnection m_parentConnection;

    public SArray (IArray dsiArray, SConnection parentConnection, ILogger logger, IWarningListener warningListener)
    {
        super(dsiArray, parentConnection.getDSIConnection(), logger, warningListener);
        m_parentConnection = parentConnection;
    }

    @Override
    protected ResultSet createResultSet(long index, int count) throws SQLException
    {
        // JDBC array indexes start at 1, so zero or negative values are rejected; the DSI array is
        // zero-based, hence index - 1 below (index 1 reads DSI position 0).
        if (index <= 0) {
            throw new IndexOutOfBoundsException(Long.toString(index));
        }
        ResultSet rs = getObjectFactory().newResultSet(this,
            getDSIArray().createResultSet(index - 1, count), false, getLogger());
        // Only BaseForwardResultSet instances get their columns initialized here; other result set
        // types are returned as created.
        if (rs instanceof BaseForwardResultSet) {

            ((BaseForwardResultSet) rs).initializeColumnsIfNeeded();
        }
        return rs;
    }

    @Override
    public void onResultSetClosed(ResultSet resultSet) throws SQLException
    {
    }

    @Override
    public String getCursorName(ResultSet resultSet) throws SQLException
    {
        // Every result set from this array reports a null cursor name.
        return null;
    }

    @Override
    public SConnection getJDBCConnection()
    {
        return m_parentConnection;
    }

    @Override
    public IJDBCObjectFactory getObjectFactory()
    {
        return m_parentConnection.getJDBCObjectFactory();
    }
}
