package com.brameto.jdbc.jdbc41;

import com.brameto.dsi.core.utilities.ClientInfoData;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.jdbc.common.SConnection;
import com.brameto.jdbc.common.SDatabaseMetaData;
import com.brameto.jdbc.common.SStatement;
import com.brameto.jdbc.common.utilities.ClientInfoPropertiesMetadataSource;
import com.brameto.jdbc.jdbc41.utilities.ClientInfoPropertiesResultSet;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * S41DatabaseMetaData is the JDBC 4.1 version for DatabaseMetaData. It 
 * includes implementations for new methods defined in the JDBC 4.1 or new 
 * metadata in the 4.1 Specification.
 */
public class S41DatabaseMetaData extends SDatabaseMetaData
{
    /**
     * Mapping from the bitmask for string functions to the correct function
     * name to call.
     * <p>
     * Format:
     * <UL>
     * <li>Key: Bitmask value.
     * <li>Value: The function name.
     * </UL>
     */
    protected static final Map<Long, String> STRING_FUNCTION_NAME_MAP = 
        new LinkedHashMap<Long, String>()
    {
        // Each key is a single bit of the string-function bitmask, except 0, which maps to null so
        // that an empty mask yields no name.
        private static final long serialVersionUID = 3820949621627913482L;

        {
            // Entry order sets the order of names in the returned list, since LinkedHashMap keeps
            // insertion order.
            put(0L, null);
            put(8192L, "ASCII");
            put(524288L, "BIT_LENGTH");
            put(16384L, "CHAR");
            put(1048576L, "CHAR_LENGTH");
            put(2097152L, "CHARACTER_LENGTH");
            put(1L, "CONCAT");
            put(32768L, "DIFFERENCE");
            put(2L, "INSERT");
            put(64L, "LCASE");
            put(4L, "LEFT");
            put(16L, "LENGTH");
            put(32L, "LOCATE");
            put(65536L, "LOCATE2");
            put(8L, "LTRIM");
            put(4194304L, "OCTET_LENGTH");
            put(8388608L, "POSITION");
            put(128L, "REPEAT");
            put(256L, "REPLACE");
            put(512L, "RIGHT");
            put(1024L, "RTRIM");
            put(131072L, "SOUNDEX");
            put(262144L, "SPACE");
            put(2048L, "SUBSTRING");
            put(4096L, "UCASE");
        }
    };

    /**
     * Mapping from the bitmask for SQL or ODBC date or time functions 
     * described by SQLConstants.SQL_FN_TD_XXX to the correct function name to 
     * call.
     * <p>
     * Per the ODBC specification, the keys are those bitwise OR of the 
     * following values: SQL_FN_TD_CURRENT_DATE = 0x20000, 
     * SQL_FN_TD_CURRENT_TIME = 0x40000, SQL_FN_TD_CURRENT_TIMESTAMP = 0x80000, 
     * SQL_FN_TD_CURDATE = 0x0002, SQL_FN_TD_CURTIME = 0x0200, 
     * SQL_FN_TD_DAYNAME = 0x8000, SQL_FN_TD_DAYOFMONTH = 0x0004, 
     * SQL_FN_TD_DAYOFWEEK = 0x0008, SQL_FN_TD_DAYOFYEAR = 0x0010, 
     * SQL_FN_TD_EXTRACT = 0x100000, SQL_FN_TD_HOUR = 0x400, 
     * SQL_FN_TD_MINUTE = 0x800, SQL_FN_TD_MONTH = 0x20, 
     * SQL_FN_TD_MONTHNAME = 0x10000, SQL_FN_TD_NOW = 0x01, 
     * SQL_FN_TD_QUARTER = 0x40 SQL_FN_TD_SECOND = 0x1000, 
     * SQL_FN_TD_TIMESTAMPADD = 0x2000, SQL_FN_TD_TIMESTAMPDIFF = 0x4000, 
     * SQL_FN_TD_WEEK = 0x80, SQL_FN_TD_YEAR = 0x100.
     * <p>
     * Format:
     * <UL>
     * <li>Key: Bitmask value.
     * <li>Value: The function name.
     * </UL>
     */
    private static final Map<Long, String> TIME_FUNCTION_NAME_MAP = 
        new LinkedHashMap<Long, String>()
    {
        private static final long serialVersionUID = 579644677990089015L;

        {
            // Each key is one bit of the time/date bitmask; for example a mask of 3 selects NOW
            // (1) and CURDATE (2).
            put(0L, null);     // no function
            put(2L, "CURDATE");
            put(131072L, "CURRENT_DATE");
            put(262144L, "CURRENT_TIME");
            put(524288L, "CURRENT_TIMESTAMP");
            put(512L, "CURTIME");
            put(32768L, "DAYNAME");
            put(4L, "DAYOFMONTH");
            put(8L, "DAYOFWEEK");
            put(16L, "DAYOFYEAR");
            put(1048576L, "EXTRACT");
            put(1024L, "HOUR");
            put(2048L, "MINUTE");
            put(32L, "MONTH");
            put(65536L, "MONTHNAME");
            put(1L, "NOW");
            put(64L, "QUARTER");
            put(4096L, "SECOND");
            put(8192L, "TIMESTAMPADD");
            put(16384L, "TIMESTAMPDIFF");
            put(128L, "WEEK");
            put(256L, "YEAR");
        }
    };

    /**
     * The minor version is used as the minor version of the JDBC (4.1)
     * Specification.
     */
    private static final int JDBC_MINOR_VERSION = 1;
    
    /**
     * S41DatabaseMetaData constructor.
     * 
     * @param conn
     *            SConnection instance.
     * @param logger
     *            The ILogger implementation used to the SDK layer and created
     *            by the parent connection.
     * @throws SQLException
     */
    public S41DatabaseMetaData(SConnection conn, ILogger logger)
        throws SQLException
    {
        super(conn, logger);
    }

    /**
     * Creates a <code>ResultSet</code> to contain data obtained through
     * DatabaseMetaData interface.
     * 
     * @param metadataType
     *            Type of metadata to obtain.
     * @param filterValues
     *            A collection of String arguments used to filter the result
     *            set. Each value in the array is an exact string unless
     *            superseded by the pattern value provided.
     * @return ResultSet instance
     */
    @Override
    protected synchronized ResultSet createMetaDataResult(
        MetadataSourceID metadataType, List<String> filterValues)
        throws SQLException
    {
        try
        {
            // The cast requires callers to pass an ArrayList; another List implementation fails
            // with ClassCastException, which is then converted to SQLException.
            IResultSet iResult = m_dataEngine.makeNewMetadataResult(
                    metadataType, 
                    (ArrayList<String>) filterValues, 
                    getSearchStringEscape(),
                    getIdentifierQuoteString(),
                    false,
                    OrderType.JDBC_41);
            ResultSet result = new S41MetaDataProxy(
                this, 
                iResult, 
                metadataType, 
                m_logger);
            // Each result is tracked in m_resultSets so it can be handled together with this
            // metadata object later.
            m_resultSets.add(result);
            return result;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e, 
                m_warningListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected synchronized ResultSet createNullMetaDataResult(
        MetadataSourceID metadataType) throws SQLException
    {
        try
        {
            // A null internal result set produces a metadata result with the column layout of
            // metadataType but no rows.
            ResultSet result = new S41MetaDataProxy(
                this, 
                null, 
                metadataType,
                m_logger);
            m_resultSets.add(result);
            return result;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e,
                m_warningListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected synchronized ResultSet createUnorderedMetaDataResult(
        MetadataSourceID metadataType, List<String> filterValues)
        throws SQLException
    {
        try
        {
            IResultSet iResult = m_dataEngine.makeNewMetadataResult(
                    metadataType, 
                    (ArrayList<String>) filterValues, 
                    getSearchStringEscape(),
                    getIdentifierQuoteString(),
                    false,
                    OrderType.NONE);
            ResultSet result = new S41MetaDataProxy(
                this, 
                iResult, 
                metadataType, 
                m_logger);
            m_resultSets.add(result);
            return result;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e, 
                m_warningListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();
            
            return JDBC_MINOR_VERSION;
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e, 
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStringFunctions() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();

            // Property 104 is read as the string-function bitmask and decoded through
            // STRING_FUNCTION_NAME_MAP.
            long strFuncBitmask = getConnectionPropertyLong(104);

            return createListFromMap(STRING_FUNCTION_NAME_MAP, strFuncBitmask);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e, 
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTimeDateFunctions() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();

            // Property 135 is read as the time/date bitmask and decoded through
            // TIME_FUNCTION_NAME_MAP.
            long tdFuncBitmask = getConnectionPropertyLong(135);

            return createListFromMap(TIME_FUNCTION_NAME_MAP, tdFuncBitmask);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e, 
                m_warningListener,
                m_logger);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        // Unlike the other methods, this one neither checks the parent connection nor converts
        // exceptions.
        Map<String, ClientInfoData> clientInfoProperties = 
            m_parentConnection.getConnection().getClientInfoProperties();
                
        // A new statement is created on the parent connection to own the returned result set.
        return new ClientInfoPropertiesResultSet 
            ((SStatement) m_parentConnection.createStatement(), 
                new ClientInfoPropertiesMetadataSource(clientInfoProperties),
                m_logger);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet getPseudoColumns(
        String catalog,
        String schemaPattern,
        String tableNamePattern,
        String columnNamePattern) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(
                m_logger, 
                catalog, 
                schemaPattern, 
                tableNamePattern, 
                columnNamePattern);
            checkParentConnection();

            // Filter order must be catalog, schema, table, column, matching the positions expected
            // for PSEUDO_COLUMNS_JDBC41.
            List<String> filters = new ArrayList<String>();
            filters.add(catalog);
            filters.add(schemaPattern);
            filters.add(tableNamePattern);
            filters.add(columnNamePattern);

            return createMetaDataResult(
                MetadataSourceID.PSEUDO_COLUMNS_JDBC41, 
                filters);
        }
        catch(Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                e, 
                m_warningListener,
                m_logger);
        }
    }
    
    /**
     * {@inheritDoc}
     * This implementation will always return false.
     */
    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return false;
    }
}
