/*
 * Updatable result set for the JDBC 4.1 level. It adds lazily built S41ResultSetMetaData and the
 * typed getObject overloads to SUpdatableForwardResultSet. Public calls log their entry, check
 * that the set is open and convert any exception into an SQLException. The label form of getObject
 * resolves the label with findColumn and then runs the index form, so the type conversion lives in
 * one place.
 */
package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.common.SUpdatableForwardResultSet;
import com.brameto.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * JDBC 4.1 implementation of UpdatableForwardResultSet.
 */
@SuppressWarnings("unused")
public class S41UpdatableForwardResultSet extends SUpdatableForwardResultSet {

    /**
     * Constructor for S41UpdatableForwardResultSet.
     *
     * @param statement The S<Version>Statement this result set was created by.
     * @param resultSet The internal result set.
     * @param logger The logger used to log the entrance of functions.
     * @throws SQLException If an error occurs.
     */
    public S41UpdatableForwardResultSet(SStatement statement, IResultSet resultSet, ILogger logger) throws
        SQLException {
        super(statement, resultSet, logger);

        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SUpdatableForwardResultSet#getMetaData()
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // Metadata is created on the first call and cached, so later calls return the same
            // object. initializeResultSetColumns runs before getResultSetColumns is read, so the
            // metadata is built from the list it prepares.
            if (null == getResultSetMetaData()) {
                initializeResultSetColumns();
                setResultSetMetadata(new S41ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener
                    ()));
            }

            return getResultSetMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SUpdatableForwardResultSet#getObject(int, java.lang.Class<T>)
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);

            checkIfOpen();

            // Conversion to the requested type is delegated to ResultSetUtilities.getObjectByType,
            // which is given this result set and the raw column index.
            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /* (non-Javadoc)
     * @see com.brameto.jdbc.common.SUpdatableForwardResultSet#getObject(String, java.lang.Class<T>)
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, type);

        // There is no try block here, so a failure in findColumn propagates as thrown. Errors from
        // the index form arrive already converted to SQLException.
        return getObject(findColumn(columnLabel), type);
    }
}
