package com.brameto.client.dataengine;

import com.brameto.client.communication.Message;
import com.brameto.client.communication.ResponseQueue;
import com.brameto.client.core.SCDriver;
import com.brameto.client.core.SCStatement;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.IClientProtocol;
import com.brameto.client.protocol.PrepareResult;
import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;
import com.brameto.dsi.core.utilities.PropertyUtilities;
import com.brameto.dsi.core.utilities.Variant;
import com.brameto.dsi.core.utilities.Variants;
import com.brameto.dsi.dataengine.impl.DSIEmptyMetadataSource;
import com.brameto.dsi.dataengine.impl.DSIMetadataOnlyResultSet;
import com.brameto.dsi.dataengine.impl.DSIMetadataResultSet;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.MetadataColumnFactory;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.dsi.exceptions.ParsingException;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.IWarningListener;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SCDataEngine implements IDataEngine
{

    /**
     * Class, package constants for constructing logging messages.
     */
    private static final String PACKAGE = SCDataEngine.class.getPackage().toString();
    private static final String CLASS = "SCDataEngine";

    /**
     * Reference to the statement.
     */
    private final SCStatement m_statement;

    /**
     * Whether or not prepare should use exec direct.
     */
    private boolean m_execDirect;

    /**
     * Reference to the log instance.
     */
    private final ILogger m_log;

    /**
     * Reference to the warning listener instance.
     */
    private final IWarningListener m_warningListener;

    /**
     * Construct an SCDataEngine instance.
     *
     * @param statement
     *        Reference to the statement instance that this will be executing prepare requests on.
     */
    public SCDataEngine(SCStatement statement)
    {
        m_log = statement.getLog();
        LogUtilities.logFunctionEntrance(m_log, statement);
        m_statement = statement;
        m_execDirect = false;
        m_warningListener = m_statement.getWarningListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close()
    {
        // There is currently nothing to close.
        LogUtilities.logFunctionEntrance(m_log);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResultSet makeNewMetadataResult(MetadataSourceID metadataSourceId,
                                            ArrayList<String> filterValues, String escapeChar,
                                            String identifierQuoteChar,
                                            boolean filterAsIdentifier) throws ErrorException
    {
        return makeNewMetadataResult(metadataSourceId, filterValues, escapeChar,
                                     identifierQuoteChar, filterAsIdentifier, OrderType.NONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResultSet makeNewMetadataResult(MetadataSourceID metadataSourceId,
                                            ArrayList<String> filterValues, String escapeChar,
                                            String identifierQuoteChar, boolean filterAsIdentifier,
                                            OrderType orderType) throws ErrorException
    {
        // Do the actual work of sending the metadata request.
        LogUtilities.logFunctionEntrance(m_log, metadataSourceId, filterValues, escapeChar,
                                         identifierQuoteChar, filterAsIdentifier, orderType);

        // First check if we cut out early because it is an MetaData that is for catalog or schema
        // functions, and the connection doesn't support catalog or schema.
        if (MetadataSourceID.CATALOG_ONLY == metadataSourceId
            && !PropertyUtilities.hasCatalogSupport(m_statement.getParentConnection())
            || MetadataSourceID.SCHEMA_ONLY == metadataSourceId
            && !PropertyUtilities.hasSchemaSupport(m_statement.getParentConnection()))
        {
            return new DSIMetadataResultSet(m_statement, metadataSourceId,
                                            new DSIEmptyMetadataSource(m_log), new ArrayList<>(),
                                            orderType);
        }

        // Change the filter back to variant types.
        List<Variant> varFilters = processFilters(metadataSourceId, filterValues);

        ResizableByteBuffer buff = new ResizableByteBuffer();
        IClientProtocol protocol = m_statement.getProtocolTools().getProtocol();
        protocol.writeCatMessage(buff, m_statement.getHandle(), metadataSourceId, varFilters,
                                 escapeChar, identifierQuoteChar, filterAsIdentifier);
        buff.flip();

        ResponseQueue responses = m_statement.sendRequest(buff, Razor.OpCode.CAT, true);

        // Create the new result set.
        long rowCount = 0;
        List<SCColumn> cols = null;
        Message rowsMsg = null;

        // Read the result from the connection.
        boolean done = false;
        // Loops until a ROWS message arrives or handleDefaultMessages reports the exchange
        // finished; any other message is delegated there, which may also raise warnings or errors.
        while (!done)
        {
            Message m = responses.poll(0);
            switch (m.m_opCode)
            {
                case RESULT:
                {
                    Pair<Boolean, Long> r = protocol.parseResultResponse(m);

                    // A false key means the server answered with an update count rather than a
                    // result set, which a catalog request never expects.
                    if (!r.key())
                    {
                        m_log.logError(PACKAGE, CLASS, "getMetadataForParameters",
                                       "makeNewMetadataResult");
                        throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                                SCMessageKey.COMM_PROTOCOL_ERR.name(),
                                "Server returned row count result instead of a resultset for makeNewMetadataResult.");
                    }

                    // The row count is kept for the SCResultSet built later; it stays 0 if no
                    // RESULT message arrives.
                    rowCount = r.value();
                    break;
                }
                case COLS:
                {
                    cols = protocol.parseColsResponse(m);
                    break;
                }
                case ROWS:
                {
                    // ROWS ends the loop at once; the remaining rows stay in the queue and are
                    // read later by the SCResultSet that receives both the queue and this first
                    // message.
                    done = true;
                    rowsMsg = m;
                    break;
                }
                default:
                {
                    done = protocol.handleDefaultMessages(m, m_warningListener, true);
                    break;
                }
            }
        }

        IResultSet result;
        // Create the result set.

        if (null == rowsMsg && null != cols)
        {
            ArrayList<? extends IColumn> toSend = new ArrayList<IColumn>(cols);
            return new DSIMetadataOnlyResultSet(toSend);
        }
        else if (null == rowsMsg)
        {
            m_log.logError(PACKAGE, CLASS, "getMetadataForParameters", "makeNewMetadataResult");
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.COMM_PROTOCOL_ERR.name(), "Unexpected result for catalog request.");
        }
        else
        {
            // Create the new result set.
            result = new SCResultSet(m_statement, cols, responses, rowsMsg, rowCount);
            // Must run before the mapping is built: columns with a default are excluded from the
            // pass-through mapping in createColumnMapping. For COLUMNS this reads cols index 18,
            // so cols must be non-null and hold at least 19 entries.
            Map<Integer, Object> defaultMap = createDefaultValueMap(metadataSourceId, cols);
            List<? extends IColumn> rcols = MetadataColumnFactory.createMetadataColumns(m_statement,
                                                                                        metadataSourceId);

            // Wraps the raw server result so each column is served by a default value, a remapped
            // server column, or NULL, in that order of precedence.
            result = new SCMetadataResultSet(
                    result,
                    rcols,
                    defaultMap,
                    createColumnMapping(createCalculatedValueMap(metadataSourceId),
                                        createSkipValueSet(metadataSourceId),
                                        defaultMap, result));

			// Sorting wraps the remapped result, so it orders rows by the client-side column
			// layout rather than the server's.
			if (needToBeSorted(metadataSourceId, orderType))
			{
				result = new SCSortedMetadataResultSet(m_statement, metadataSourceId, result,
					       new ArrayList<>(), orderType);
			}

        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IQueryExecutor prepare(String query) throws ParsingException, ErrorException
    {
        // Create a prepared statement.
        LogUtilities.logFunctionEntrance(m_log, query);
        ResizableByteBuffer prepReq = new ResizableByteBuffer();
        Map<String, String> prepMap = new HashMap<String, String>();
        // Keys in this map are read by writePrepMessage; execDirect is sent as the string "1" or
        // "0".
        prepMap.put("sql", query);
        prepMap.put("execDirect", m_execDirect ? "1" : "0");

        IClientProtocol protocol = m_statement.getProtocolTools().getProtocol();
        protocol.writePrepMessage(prepReq, m_statement.getHandle(), prepMap);
        prepReq.flip();

        ResponseQueue q = m_statement.sendRequest(prepReq, Razor.OpCode.PREP, true);

        PrepareResult prepRes = null;
        List<SCColumn> cols = new ArrayList<SCColumn>();

        // Handle the queue until we get the values out of it that we need.
        boolean done = false;
        // COLS may never arrive, in which case the executor receives the empty list created above;
        // only a missing PREP response is treated as an error.
        while (!done)
        {
            Message m = q.poll(0);
            switch (m.m_opCode)
            {
                case COLS:
                {
                    cols = protocol.parseColsResponse(m);
                    break;
                }
                case PREP:
                {
                    prepRes = protocol.parsePrepResponse(m);
                    break;
                }
                default:
                {
                    done = protocol.handleDefaultMessages(m, m_warningListener, true);
                    break;
                }
            }
        }

        if (null == prepRes)
        {
            m_log.logError(PACKAGE, CLASS, "prepare", "Unexpected result from prepare.");
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(
                    SCMessageKey.COMM_PROTOCOL_ERR.name(),
                    "prepare did not return the expected results.");
        }

        return new SCQueryExecutor(m_log, prepRes, cols, m_statement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IQueryExecutor prepareBatch(List<String> queries) throws ParsingException, ErrorException
    {
        // We don't support this right now.
        throw SCDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
                                                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDirectExecute()
    {
        // Set once and never reset, so every later prepare on this engine requests direct
        // execution.
        m_execDirect = true;
    }

    /**
     * Intentionally empty; column metadata always arrives with the PREP response.
     */
    @Override
    public void setMetadataNeeded(boolean isNeeded)
    {
        // We dont support this as we get the metadata with the prepare
        // message.
    }

    /**
     * Create the calculated values map. This is for column values that can be calculated. These are
     * columns where the result set has the data, but it would be calculated in some other way.
     *
     * @param metadataId
     *        The ID of the catalog columns that the values are being calculated for. This is a
     *        DSI-defined metadata source type.
     * @return the mapping of columns to calculated values.
     */
    private Map<Integer, Integer> createCalculatedValueMap(MetadataSourceID metadataId)
    {
        // Keys are client column indices and values are server column indices; the map is later
        // filled out by createColumnMapping, so it is not a complete mapping on its own.
        Map<Integer, Integer> columnMap = new HashMap<Integer, Integer>(1);
        switch (metadataId)
        {
            case PROCEDURES:
            {
                // For PROCEDURES, client column 8 reads server column 2.
                columnMap.put(8, 2);
                break;
            }
            case PROCEDURE_COLUMNS:
            {
                // Column 19 takes its value from column 2 of the server results.
                columnMap.put(19, 2);
                break;
            }
            default:
            {
                break;
            }
        }

        return columnMap;
    }

    /**
     * Create the default values map, and the calculated values map. This is for column values that
     * are NULL in the spec. Return a list of values that are not NULL, values that are calculated
     * from other metadata values and values that are to be skipped. This is important for server
     * side null compliance because otherwise the values would come down as NULL and DSI would
     * throw exceptions.
     *
     * @param io_calcValueMap
     *        this map will have all the calculated column values.
     * @param skipValues
     *        the set of columns that are to be skipped
     * @param defaultMap
     *        the map of all the columns that have the given value
     * @param resultSet
     *        the result set to use to fill out the rest of the map.
     * @return the mapping of columns to calculated values.
     * @throws ErrorException
     *        if the columns of the result set cannot be retrieved.
     */
    private Map<Integer, Integer> createColumnMapping(Map<Integer, Integer> io_calcValueMap,
                                                      Set<Integer> skipValues,
                                                      Map<Integer, Object> defaultMap,
                                                      IResultSet resultSet)
                                                                           throws ErrorException
    {
        // Indices come from the wrapped server result set, so any server column not skipped,
        // defaulted or already mapped passes through to the same client index. Example: with skip
        // {19} for COLUMNS, client column 19 gets no mapping and reads as NULL unless a default
        // covers it.
        ArrayList<? extends IColumn> cols = resultSet.getSelectColumns();
        for (int i = 0; i < cols.size(); i++)
        {
            if (!(skipValues.contains(i) || defaultMap.containsKey(i) || io_calcValueMap
                .containsKey(i)))
            {
                // Identity mapping: client column i reads server column i.
                io_calcValueMap.put(i, i);
            }
        }

        return io_calcValueMap;
    }

    /**
     * Create the default values map. This is for column values that is NULL in the spec. These are
     * NULL columns that DSI converts to valid values to put back into the result set.
     *
     * @param metadataId
     *        The ID of the catalog columns that the values are being returned for. This is a
     *        DSI-defined metadata source type.
     * @param metadata
     *        The actual metadata that was sent from the server.
     * @return the mapping of columns to default values.
     */
    private Map<Integer, Object> createDefaultValueMap(MetadataSourceID metadataId,
                                                       List<SCColumn> metadata)
    {
        Map<Integer, Object> columnMap = new HashMap<Integer, Object>();
        if (metadataId == MetadataSourceID.COLUMNS)
        {
            // Index 18 is the 19th column; this throws if the server returned fewer columns.
            IColumn columnMeta = metadata.get(18);
            // Only keep the server's values when it returns IS_AUTOINCREMENT as a string, as
            // called for in the spec.
            if (!(columnMeta.getName().equals("IS_AUTOINCREMENT") && columnMeta.getTypeMetadata()
                .getType() == Types.VARCHAR))
            {
                columnMap.put(18, "");
                columnMap.put(20, "");
            }
        }

        return columnMap;
    }

    /**
     * Create a set that holds the column numbers that need to be removed from the server results
     * returning the columns that the server results will be in.
     *
     * @param metadataId
     *        The ID of the catalog columns that the values are being returned for. This is a
     *        DSI-defined metadata source type.
     * @return the set of columns numbers mapping to the columns that need to be removed from the
     *         query results.
     */
    private Set<Integer> createSkipValueSet(MetadataSourceID metadataId)
    {
        HashSet<Integer> columns = new HashSet<Integer>();
        if (metadataId == MetadataSourceID.COLUMNS)
        {
            // For COLUMNS, server column 19 is not passed through, so client column 19 is NULL
            // unless mapped another way.
            columns.add(19);
        }
        else if (MetadataSourceID.PROCEDURE_COLUMNS == metadataId)
        {
            // For PROCEDURE_COLUMNS, columns 20 and 21 are not passed through; column 19 is
            // instead filled from server column 2 by the calculated map.
            columns.add(20);
            columns.add(21);
        }

        return columns;
    }

    /**
     * Returns whether a given metadata requires special post-fetch processing in order to be sorted
     * properly.
     *
     * @param metadataResult
     *            Type of metadata
     * @param orderType
     *            Reference to OrderType object to indicate if order method
     * @return TRUE if metadata needs special sorting, FALSE otherwise.
     */
    private boolean needToBeSorted(MetadataSourceID metadataResult, OrderType orderType)
    {
        // If we sort the Metadata already, then we do nothing
        return orderType != OrderType.NONE &&
               ((orderType == OrderType.ODBC) ||
                (metadataResult != MetadataSourceID.SPECIAL_COLUMNS &&
                 metadataResult != MetadataSourceID.COLUMNS &&
                 metadataResult != MetadataSourceID.FOREIGN_KEYS &&
                 metadataResult != MetadataSourceID.TABLES &&
                 metadataResult != MetadataSourceID.TABLE_PRIVILEGES));
    }

    private List<Variant> processFilters(MetadataSourceID metadataSourceId,
                                         ArrayList<String> filterValues)
    {
        ArrayList<Variant> result = new ArrayList<Variant>();

        switch (metadataSourceId)
        {
            case TYPE_INFO:
            {
                // The asserts only run when assertions are enabled; otherwise a wrong count fails
                // on get or is silently truncated.
                assert 1 == filterValues.size();

                // Short.valueOf throws NumberFormatException on a non-numeric or out-of-range
                // filter such as "40000".
                result.add(Variants.makeInt16(Short.valueOf(filterValues.get(0))));
                break;
            }

            case STATISTICS:
            {
                assert 5 == filterValues.size();

                for (int offset = 0; offset < 3; ++offset)
                {
                    result.add(Variants.makeWString(filterValues.get(offset)));
                }

                // Only the first character of each remaining filter is sent as a UInt16; an empty
                // string throws StringIndexOutOfBoundsException.
                result.add(Variants.makeUInt16(filterValues.get(3).charAt(0)));
                result.add(Variants.makeUInt16(filterValues.get(4).charAt(0)));
                break;
            }

            case SPECIAL_COLUMNS:
            {
                assert 6 == filterValues.size();
                // The first, fifth and sixth should be int16 values; the others are strings.
                result.add(Variants.makeInt16(Short.valueOf(filterValues.get(0))));
                for (int i = 1; i < 4; i++)
                {
                    result.add(Variants.makeWString(filterValues.get(i)));
                }
                result.add(Variants.makeInt16(Short.valueOf(filterValues.get(4))));
                result.add(Variants.makeInt16(Short.valueOf(filterValues.get(5))));
                break;
            }

            default:
            {
                // Any other source sends every filter as a wide string, in order; an empty list
                // sends no filters.
                for (String filter : filterValues)
                {
                    result.add(Variants.makeWString(filter));
                }
                break;
            }
        }

        return result;
    }

}
