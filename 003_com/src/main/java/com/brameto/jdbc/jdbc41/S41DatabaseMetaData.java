package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SDatabaseMetaData;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An JDBC 4.1 implementation of SDatabaseMetaData which calls the
 * metadata retrieval objects.
 *
 * @see    SDatabaseMetaData
 */
public class S41DatabaseMetaData extends SDatabaseMetaData {
    /**
     * Minor version of JDBC supported by this driver.
     */
    private static final int JDBC_MINOR_VERSION = 1;

    /**
     * Creates a new S41DatabaseMetaData instance.
     *
     * @param conn
     *        the datasource connection object
     * @param logger
     *        the ILogger used to log messages
     *
     * @throws SQLException
     *         Thrown by parent class
     */
    public S41DatabaseMetaData(SConnection conn, ILogger logger)
            throws SQLException {
        super(conn, logger);
    }

    /**
     * Creates an S41MetaDataProxy ResultSet for the given task.
     *
     * @param metadataType
     *        The type of metadata to be retrieved
     * @param filterValues
     *        The filter values for the metadata
     * @return A JDBC 4.1 ResultSet
     * @throws SQLException
     */
    @Override
    protected synchronized ResultSet createMetaDataResult(
            MetadataSourceID metadataType, List<String> filterValues)
                    throws SQLException {
        try {
            // The cast requires filterValues to be an ArrayList. A list of any other class fails
            // with ClassCastException. JDBC_41 ordering is requested here, while the unordered
            // variant passes NONE.
            IResultSet iResult = m_dataEngine
                    .makeNewMetadataResult(metadataType,
                            (ArrayList<String>) filterValues,
                            getSearchStringEscape(),
                            getIdentifierQuoteString(),
                            false, OrderType.JDBC_41);
            ResultSet result = new S41MetaDataProxy(this, iResult, metadataType,
                    m_logger);
            // A result is added to m_resultSets only after its proxy is built, so a failed
            // construction leaves nothing tracked.
            m_resultSets.add(result);
            return result;
        } catch (Exception e) {
            // The metadata factories convert without the logger, unlike the public methods of this
            // class.
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener);
        }
    }

    /**
     * Creates an S41MetaDataProxy ResultSet with no data for the given task.
     *
     * @param metadataType
     *        The type of metadata to be retrieved
     * @return A JDBC 4.1 ResultSet
     * @throws SQLException
     */
    @Override
    protected synchronized ResultSet createNullMetaDataResult(
            MetadataSourceID metadataType) throws SQLException {
        // A null IResultSet gives a proxy with the column layout of metadataType and no rows.
        try {
            // passing null is okay because it is returning null data.
            ResultSet result = new S41MetaDataProxy(this, null, metadataType,
                    m_logger);
            // Empty results are tracked in m_resultSets just like populated ones.
            m_resultSets.add(result);
            return result;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener);
        }
    }

    /**
     * Creates an S41MetaDataProxy ResultSet that is unordered.
     *
     * @param metadataType
     *        The type of metadata to be retrieved
     * @param filterValues
     *        The filter values for the metadata
     * @return A JDBC 4.1 ResultSet
     * @throws SQLException
     */
    @Override
    protected synchronized ResultSet createUnorderedMetaDataResult(
            MetadataSourceID metadataType, List<String> filterValues)
                    throws SQLException {
        try {
            IResultSet iResult = m_dataEngine
                    .makeNewMetadataResult(metadataType,
                            (ArrayList<String>) filterValues,
                            getSearchStringEscape(),
                            getIdentifierQuoteString(), false, OrderType.NONE);
            ResultSet result = new S41MetaDataProxy(this, iResult, metadataType,
                    m_logger);
            m_resultSets.add(result);
            return result;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getJDBCMinorVersion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // A closed parent connection fails here before any metadata work.
            checkParentConnection();

            // This is the minor part of JDBC 4.1.
            return JDBC_MINOR_VERSION;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
                                      String tableNamePattern, String columnNamePattern)
    throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern,
                    tableNamePattern, columnNamePattern);

            checkParentConnection();

            // The filter order must stay catalog, schema, table, column. Null arguments are kept
            // as null entries. An ArrayList is needed because createMetaDataResult casts to it.
            List<String> filters = new ArrayList<String>();
            filters.add(catalog);
            filters.add(schemaPattern);
            filters.add(tableNamePattern);
            filters.add(columnNamePattern);

            return createMetaDataResult(
                    MetadataSourceID.PSEUDO_COLUMNS_JDBC41, filters);

        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e,
                    m_warningListener, m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        // DSI does not have method for determining this.
        // JDBC spec states the default value for this can be false.
        return false;
    }
}
