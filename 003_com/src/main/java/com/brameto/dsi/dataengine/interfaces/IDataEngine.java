package com.brameto.dsi.dataengine.interfaces;

import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.dsi.exceptions.ParsingException;
import com.brameto.support.exceptions.ErrorException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data engine of a statement (classic API): prepares queries and builds catalog results.
 */
public interface IDataEngine extends Closeable
{
    /**
     * Releases the data engine.
     */
    @Override
    void close();

    /**
     * Builds the result of a catalog function, unsorted.
     *
     * @param id The catalog function.
     * @param filterValues Its arguments (restrictions), in JDBC order.
     * @param escapeChar The escape of the search patterns.
     * @param identifierQuoteChar The identifier quote.
     * @param filterAsIdentifier Whether the arguments are identifiers rather than patterns.
     * @return The result set.
     * @throws ErrorException If the result cannot be built.
     */
    IResultSet makeNewMetadataResult(
        MetadataSourceID id,
        ArrayList<String> filterValues,
        String escapeChar,
        String identifierQuoteChar,
        boolean filterAsIdentifier) throws ErrorException;

    /**
     * Builds the result of a catalog function, in the given order.
     *
     * @param id The catalog function.
     * @param filterValues Its arguments (restrictions), in JDBC order.
     * @param escapeChar The escape of the search patterns.
     * @param identifierQuoteChar The identifier quote.
     * @param filterAsIdentifier Whether the arguments are identifiers rather than patterns.
     * @param orderType The JDBC ordering to apply.
     * @return The result set.
     * @throws ErrorException If the result cannot be built.
     */
    IResultSet makeNewMetadataResult(
        MetadataSourceID id,
        ArrayList<String> filterValues,
        String escapeChar,
        String identifierQuoteChar,
        boolean filterAsIdentifier,
        OrderType orderType) throws ErrorException;

    /**
     * Prepares a query.
     *
     * @param query The SQL.
     * @return The prepared query.
     * @throws ParsingException If the SQL cannot be parsed.
     * @throws ErrorException If the query cannot be prepared.
     */
    IQueryExecutor prepare(String query) throws ParsingException, ErrorException;

    /**
     * Prepares a batch of queries, run as one execution.
     *
     * @param queries The SQL statements.
     * @return The prepared batch.
     * @throws ParsingException If a statement cannot be parsed.
     * @throws ErrorException If the batch cannot be prepared.
     */
    IQueryExecutor prepareBatch(List<String> queries) throws ParsingException, ErrorException;

    /**
     * Marks the next prepared queries as executed directly (prepared only to be executed once).
     */
    void setDirectExecute();

    /**
     * Tells whether the next prepared queries must describe their result columns before execution.
     *
     * @param metadataNeeded Whether the columns are needed.
     */
    void setMetadataNeeded(boolean metadataNeeded);
}
