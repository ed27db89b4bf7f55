/*
 * Column metadata for a JDBC 4.1 result set. The column list, logger and warning listener pass
 * unchanged to SResultSetMetaData. This class adds only the JDBC Wrapper methods, and both of them
 * hand this instance to WrapperUtilities.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.jdbc.common.SResultSetMetaData;
import com.brameto.jdbc.common.utilities.WrapperUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;

import java.sql.SQLException;
import java.util.List;

/**
 * JDBC 4.1 implementation of SResultSetMetaData.
 */
@SuppressWarnings("unused")
public class S41ResultSetMetaData extends SResultSetMetaData {

    /**
     * Constructor for S41ResultSetMetaData.
     *
     * @param metadata The result-set metadata.
     * @param logger The logger used to log the entrance of functions.
     * @param warningListener The warning listener used to notify of warnings.
     */
    public S41ResultSetMetaData(
        List<? extends IColumn> metadata,
        ILogger logger,
        IWarningListener warningListener) {
        super(metadata, logger, warningListener);
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SResultSetMetaData#isWrapperFor(java.lang.Class)
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // The check here and the unwrap below use the same helper with the same target object, so
        // they agree on which interfaces this metadata can be unwrapped to.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SResultSetMetaData#unwrap(java.lang.Class)
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperUtilities.unwrap(iface, this);
    }
}
