package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.dsi.exceptions.ParsingException;
import com.brameto.support.exceptions.ErrorException;

import java.io.Closeable;
import java.util.List;

/**
 * Data engine implementation for an entire batch of queries.
 */
public interface IDataEngine extends Closeable
{
    /**
     * Closes the data engine.
     */
    void close();

    /**
     * Creates a new {@link IResultSet} for metadata.  The query is
     * represented with given parameters.
     *
     * @param i_parameters the metadata parameters to use.
     *
     * @return a new metadata result set.
     */
    IResultSet makeNewMetadataResult(MetadataParameters i_parameters) throws ErrorException;

    /**
     * Prepares a query for future execution.
     *
     * @param i_parameters the parameters related to the query to prepare.
     * @return an executer for the prepared statement.
     */
    IQueryExecutor prepareQuery(PrepareParameters i_parameters) throws ParsingException, ErrorException;

    /**
     * Executes all queries in a batch.
     *
     * @param i_queries a string list of all of the queries in the batch
     * @return an IBatchResult which will contain a sequential result for each query in the batch
     */
    IBatchResult executeBatch(List<String> i_queries) throws ErrorException;

    /**
     * Class that represents the metadata parameters to pass to the engine.  The
     * engine can use these parameters to generate the metadata view.
     */
    static final class MetadataParameters
    {
        /**
         * All fields are fixed at construction and returned as given, so any null passed in
         * reaches the engine unchanged.
         */
        private final MetadataSourceID m_metadataSourceID;
        private final List<String> m_filterValues;
        private final String m_escapeChar;
        private final String m_identifierQuoteChar;
        /**
         * True when the filters were given as quoted identifiers rather than search patterns.
         */
        private final boolean m_filterAsIdentifier;
        private final OrderType m_orderType;

        /**
         * Construct metadata parameters.
         * @param i_ID the metadata ID.
         * @param i_filterValues the filter values.
         * @param i_escapeChar the escape character.
         * @param i_identifierQuoteChar the character used to quote identifiers.
         * @param i_filterAsIdentifier whether filters are provided as quoted identifiers.
         * @param i_orderType the order type.
         */
        public MetadataParameters(
            MetadataSourceID i_ID,
            List<String> i_filterValues,
            String i_escapeChar,
            String i_identifierQuoteChar,
            boolean i_filterAsIdentifier,
            OrderType i_orderType)
        {
            m_metadataSourceID = i_ID;
            // The list is stored by reference, so a caller that changes it afterwards changes what
            // GetFilterValues() and toString() report.
            m_filterValues = i_filterValues;
            m_escapeChar = i_escapeChar;
            m_identifierQuoteChar = i_identifierQuoteChar;
            m_filterAsIdentifier = i_filterAsIdentifier;
            m_orderType = i_orderType;
        }

        /**
         * @return the metadata type of this metadata result set.
         */
        public MetadataSourceID GetID()
        {
            return m_metadataSourceID;
        }

        /**
         * @return the list of filter values of this metadata result set.
         */
        public List<String> GetFilterValues()
        {
            return m_filterValues;
        }

        /**
         * @return the escape character used for this metadata fetch.
         */
        public String getEscapeChar()
        {
            return m_escapeChar;
        }

        /**
         * @return whether the filters are provided as quoted identifiers.
         */
        public boolean getFilterAsIdentifier()
        {
            return m_filterAsIdentifier;
        }

        /**
         * @return quote character used to quote identifiers.
         */
        public String getIdentifierQuoteChar()
        {
            return m_identifierQuoteChar;
        }

        /*
         * @return the order type of this metadata result set.
         */
        public OrderType getOrderType()
        {
            return m_orderType;
        }

        /**
         * Formats every field on one line, for example "Source=... Filters=[a, b] EscapeChar=\
         * ...".
         */
        @Override
        public String toString()
        {
            return String.format(
                "Source=%s Filters=%s EscapeChar=%s IdentifierQuoteChar=%s FilterAsIdentifier=%s OrderType=%s",
                m_metadataSourceID,
                m_filterValues,
                m_escapeChar,
                m_identifierQuoteChar,
                m_filterAsIdentifier,
                m_orderType
                );
        }
    }

    /**
     * Class that contains parameters needed to prepare a statement.
     */
    public static final class PrepareParameters
    {
        private final String m_query;
        /**
         * Defaults to prepare only; setDirectExecute() can turn this on but nothing here turns it
         * off again.
         */
        private boolean m_isExecDirect = false;
        /**
         * Metadata is requested by default and has to be turned off explicitly with
         * setMetadataNeeded(false).
         */
        private boolean m_metadataNeeded = true;

        /** Instantiate the parameters with the query string.  */
        public PrepareParameters(String i_query)
        {
            m_query = i_query;
        }

        /** Requests that the query be executed immediately after preparing. */
        public void setDirectExecute()
        {
            // One-way switch, so a parameters object that has been marked stays marked for
            // execute-direct.
            m_isExecDirect = true;
        }

        /**
         * Specifies whether or not the metadata result is needed.
         * @param i_metadataNeeded true if the metadata result is needed.
         */
        public void setMetadataNeeded(boolean i_metadataNeeded)
        {
            m_metadataNeeded = i_metadataNeeded;
        }

        /** @return the value of the query. */
        public String getQuery()
        {
            return m_query;
        }

        /** @return whether the query should be executed after preparation. */
        public boolean isExecDirect()
        {
            return m_isExecDirect;
        }

        /** @return whether the metadata information is needed. */
        public boolean isMetadataNeeded()
        {
            return m_metadataNeeded;
        }

        @Override
        public String toString()
        {
            // The query is wrapped in double quotes so that leading and trailing spaces show up in
            // the formatted text.
            return String.format("Query=\"%s\" IsExecDirect=%s IsMetadataNeeded=%s", m_query, m_isExecDirect, m_metadataNeeded);
        }
    }
}
