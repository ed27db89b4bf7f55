/*
 * Supplies JDBC 4.2 database metadata on top of the 4.1 class: it reports minor version 2 and the
 * JDBC_42 order type. DSI result sets are wrapped in the 4.2 proxy and forward-only classes. It
 * answers the two 4.2 queries with fixed values, each after first checking the parent connection.
 */
package com.brameto.jdbc.jdbc42.future;

import com.brameto.dsi.dataengine.interfaces.future.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.jdbc41.future.S41DatabaseMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 4.2 meta data
 *
 */
public class S42DatabaseMetaData extends S41DatabaseMetaData
{

    public S42DatabaseMetaData(SConnection conn, ILogger logger) throws SQLException
    {
        super(conn, logger);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        // Combined with the inherited major version, this reports JDBC 4.2.
        return 2;
    }

    @Override
    protected OrderType getJDBCOrderType()
    {
        // The JDBC_42 ordering is reported to the inherited metadata code.
        return OrderType.JDBC_42;
    }

    /**
     * {@inheritDoc}
     */
    protected ResultSet wrapDSIMetadataResultSet(IResultSet dsiRS, MetadataSourceID whichRS) throws SQLException
    {
        // Metadata results go through the 4.2 proxy, which keeps the source ID so it knows which
        // metadata shape it is presenting.
        return new S42MetaDataProxy(this, dsiRS, whichRS, m_logger);
    }

    /**
     * {@inheritDoc}
     */
    protected ResultSet wrapDSIResultSet(IResultSet dsiRS) throws SQLException
    {
        S42ForwardResultSet result = new S42ForwardResultSet(this, dsiRS, m_logger);
        // Columns are initialized before the result set is handed out. The result set uses this
        // metadata object as its parent.
        result.initializeColumnsIfNeeded();
        return result;
    }

    // ==========================================================================
    //
    // JDBC4.2 Methods
    //
    // ==========================================================================

    /**
     * {@inheritDoc}
     */
    public long getMaxLogicalLobSize() throws SQLException 
    {
        try 
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();
            // Zero is returned only after the parent connection check passes. Under JDBC, zero
            // means no limit or an unknown limit.
            return 0L;
        }
        catch (Exception e) 
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean supportsRefCursors() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();
            // The fixed answer is given only for a valid parent connection; otherwise the check's
            // error is converted and thrown.
            return false;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
