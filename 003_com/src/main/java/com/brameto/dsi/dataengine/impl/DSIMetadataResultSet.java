package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.core.impl.DSIDriver;
import com.brameto.dsi.core.interfaces.IStatement;
import com.brameto.dsi.dataengine.filters.IFilter;
import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.dsi.dataengine.utilities.ColumnMetadata;
import com.brameto.dsi.dataengine.utilities.DSITypeUtilities;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.MetadataColumnFactory;
import com.brameto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.dsi.dataengine.utilities.OrderType;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.ILogger;
import com.brameto.support.LogUtilities;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ErrorException;
import com.brameto.support.exceptions.ExceptionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result set of a catalog function: the JDBC columns of the function, filled from the rows of
 * an IMetadataSource (each column read by its tag), keeping the rows that pass the filters, and
 * sorted in the JDBC order of the function unless the order type is NONE.
 * <p>
 * The rows are read (and sorted) on the first move. A subclass may read its rows from elsewhere by
 * overriding getUnsortedData, moveToNextUnsortedRow and sortData.
 */
public class DSIMetadataResultSet extends DSISimpleResultSet
{
    /** The JDBC sort order of each catalog function. */
    private static final Map<MetadataSourceID, List<MetadataSourceColumnTag>> s_sortOrders =
        new EnumMap<MetadataSourceID, List<MetadataSourceColumnTag>>(MetadataSourceID.class);

    /** Tag of each JDBC column name, for every catalog function. */
    private static final Map<String, MetadataSourceColumnTag> s_columnTags =
        new HashMap<String, MetadataSourceColumnTag>();

    /** Tags that differ for one catalog function (a null tag makes a column always NULL). */
    private static final Map<MetadataSourceID, Map<String, MetadataSourceColumnTag>> s_specialTags =
        new EnumMap<MetadataSourceID, Map<String, MetadataSourceColumnTag>>(MetadataSourceID.class);

    static
    {
        s_sortOrders.put(MetadataSourceID.CATALOG_ONLY, tags(MetadataSourceColumnTag.CATALOG_NAME));
        s_sortOrders.put(MetadataSourceID.SCHEMA_ONLY,
            tags(MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME));
        s_sortOrders.put(MetadataSourceID.CATALOG_SCHEMA_ONLY,
            tags(MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME));
        s_sortOrders.put(MetadataSourceID.TABLETYPE_ONLY, tags(MetadataSourceColumnTag.TABLE_TYPE));
        s_sortOrders.put(MetadataSourceID.TABLES, tags(MetadataSourceColumnTag.TABLE_TYPE,
            MetadataSourceColumnTag.CATALOG_NAME, MetadataSourceColumnTag.SCHEMA_NAME,
            MetadataSourceColumnTag.TABLE_NAME));
        s_sortOrders.put(MetadataSourceID.COLUMNS, tags(MetadataSourceColumnTag.CATALOG_NAME,
            MetadataSourceColumnTag.SCHEMA_NAME, MetadataSourceColumnTag.TABLE_NAME,
            MetadataSourceColumnTag.ORDINAL_POSITION));
        s_sortOrders.put(MetadataSourceID.PRIMARY_KEYS, tags(MetadataSourceColumnTag.COLUMN_NAME));
        s_sortOrders.put(MetadataSourceID.STATISTICS, tags(MetadataSourceColumnTag.NON_UNIQUE_INDEX,
            MetadataSourceColumnTag.INDEX_TYPE, MetadataSourceColumnTag.INDEX_NAME,
            MetadataSourceColumnTag.ORDINAL_POSITION));
        s_sortOrders.put(MetadataSourceID.PROCEDURES, tags(MetadataSourceColumnTag.CATALOG_NAME,
            MetadataSourceColumnTag.SCHEMA_NAME, MetadataSourceColumnTag.PROCEDURE_NAME,
            MetadataSourceColumnTag.SPECIFIC_NAME));
        s_sortOrders.put(MetadataSourceID.PROCEDURE_COLUMNS, tags(MetadataSourceColumnTag.CATALOG_NAME,
            MetadataSourceColumnTag.SCHEMA_NAME, MetadataSourceColumnTag.PROCEDURE_NAME,
            MetadataSourceColumnTag.SPECIFIC_NAME));
        s_sortOrders.put(MetadataSourceID.FUNCTIONS_JDBC4, tags(MetadataSourceColumnTag.CATALOG_NAME,
            MetadataSourceColumnTag.SCHEMA_NAME, MetadataSourceColumnTag.PROCEDURE_NAME,
            MetadataSourceColumnTag.SPECIFIC_NAME));
        s_sortOrders.put(MetadataSourceID.TABLE_PRIVILEGES, tags(MetadataSourceColumnTag.CATALOG_NAME,
            MetadataSourceColumnTag.SCHEMA_NAME, MetadataSourceColumnTag.TABLE_NAME));
        s_sortOrders.put(MetadataSourceID.COLUMN_PRIVILEGES, tags(MetadataSourceColumnTag.COLUMN_NAME));
        s_sortOrders.put(MetadataSourceID.TYPE_INFO, tags(MetadataSourceColumnTag.DATA_TYPE));

        s_columnTags.put("TABLE_CAT", MetadataSourceColumnTag.CATALOG_NAME);
        s_columnTags.put("TABLE_CATALOG", MetadataSourceColumnTag.CATALOG_NAME);
        s_columnTags.put("PROCEDURE_CAT", MetadataSourceColumnTag.CATALOG_NAME);
        s_columnTags.put("FUNCTION_CAT", MetadataSourceColumnTag.CATALOG_NAME);
        s_columnTags.put("TYPE_CAT", MetadataSourceColumnTag.CATALOG_NAME);
        s_columnTags.put("TABLE_SCHEM", MetadataSourceColumnTag.SCHEMA_NAME);
        s_columnTags.put("PROCEDURE_SCHEM", MetadataSourceColumnTag.SCHEMA_NAME);
        s_columnTags.put("FUNCTION_SCHEM", MetadataSourceColumnTag.SCHEMA_NAME);
        s_columnTags.put("TYPE_SCHEM", MetadataSourceColumnTag.SCHEMA_NAME);
        s_columnTags.put("TABLE_NAME", MetadataSourceColumnTag.TABLE_NAME);
        s_columnTags.put("TABLE_TYPE", MetadataSourceColumnTag.TABLE_TYPE);
        s_columnTags.put("REMARKS", MetadataSourceColumnTag.REMARKS);
        s_columnTags.put("COLUMN_NAME", MetadataSourceColumnTag.COLUMN_NAME);
        s_columnTags.put("DATA_TYPE", MetadataSourceColumnTag.DATA_TYPE);
        s_columnTags.put("TYPE_NAME", MetadataSourceColumnTag.DATA_TYPE_NAME);
        s_columnTags.put("COLUMN_SIZE", MetadataSourceColumnTag.COLUMN_SIZE);
        s_columnTags.put("PRECISION", MetadataSourceColumnTag.COLUMN_SIZE);
        s_columnTags.put("BUFFER_LENGTH", MetadataSourceColumnTag.BUFFER_LENGTH);
        s_columnTags.put("DECIMAL_DIGITS", MetadataSourceColumnTag.DECIMAL_DIGITS);
        s_columnTags.put("NUM_PREC_RADIX", MetadataSourceColumnTag.NUM_PREC_RADIX);
        s_columnTags.put("NULLABLE", MetadataSourceColumnTag.NULLABLE);
        s_columnTags.put("COLUMN_DEF", MetadataSourceColumnTag.COLUMN_DEF);
        s_columnTags.put("SQL_DATA_TYPE", MetadataSourceColumnTag.SQL_DATA_TYPE);
        s_columnTags.put("SQL_DATETIME_SUB", MetadataSourceColumnTag.SQL_DATETIME_SUB);
        s_columnTags.put("CHAR_OCTET_LENGTH", MetadataSourceColumnTag.CHAR_OCTET_LENGTH);
        s_columnTags.put("ORDINAL_POSITION", MetadataSourceColumnTag.ORDINAL_POSITION);
        s_columnTags.put("IS_NULLABLE", MetadataSourceColumnTag.IS_NULLABLE);
        s_columnTags.put("IS_AUTOINCREMENT", MetadataSourceColumnTag.IS_AUTOINCREMENT);
        s_columnTags.put("IS_GENERATEDCOLUMN", MetadataSourceColumnTag.IS_GENERATEDCOLUMN);
        s_columnTags.put("KEY_SEQ", MetadataSourceColumnTag.KEY_SEQ);
        s_columnTags.put("PK_NAME", MetadataSourceColumnTag.PRIMARY_KEY_NAME);
        s_columnTags.put("NON_UNIQUE", MetadataSourceColumnTag.NON_UNIQUE_INDEX);
        s_columnTags.put("INDEX_QUALIFIER", MetadataSourceColumnTag.INDEX_QUALIFIER);
        s_columnTags.put("INDEX_NAME", MetadataSourceColumnTag.INDEX_NAME);
        s_columnTags.put("TYPE", MetadataSourceColumnTag.INDEX_TYPE);
        s_columnTags.put("ASC_OR_DESC", MetadataSourceColumnTag.INDEX_SORT_SEQUENCE);
        s_columnTags.put("CARDINALITY", MetadataSourceColumnTag.INDEX_CARDINALITY);
        s_columnTags.put("PAGES", MetadataSourceColumnTag.INDEX_PAGES);
        s_columnTags.put("FILTER_CONDITION", MetadataSourceColumnTag.INDEX_FILTER_CONDITION);
        s_columnTags.put("PROCEDURE_NAME", MetadataSourceColumnTag.PROCEDURE_NAME);
        s_columnTags.put("FUNCTION_NAME", MetadataSourceColumnTag.PROCEDURE_NAME);
        s_columnTags.put("PROCEDURE_TYPE", MetadataSourceColumnTag.PROCEDURE_TYPE);
        s_columnTags.put("FUNCTION_TYPE", MetadataSourceColumnTag.PROCEDURE_TYPE);
        s_columnTags.put("SPECIFIC_NAME", MetadataSourceColumnTag.SPECIFIC_NAME);
        s_columnTags.put("RESERVED_1", MetadataSourceColumnTag.NUM_INPUT_PARAMS);
        s_columnTags.put("RESERVED_2", MetadataSourceColumnTag.NUM_OUTPUT_PARAMS);
        s_columnTags.put("RESERVED_3", MetadataSourceColumnTag.NUM_RESULT_SETS);
        s_columnTags.put("COLUMN_TYPE", MetadataSourceColumnTag.COLUMN_TYPE);
        s_columnTags.put("LENGTH", MetadataSourceColumnTag.BUFFER_LENGTH);
        s_columnTags.put("SCALE", MetadataSourceColumnTag.DECIMAL_DIGITS);
        s_columnTags.put("RADIX", MetadataSourceColumnTag.NUM_PREC_RADIX);
        s_columnTags.put("GRANTOR", MetadataSourceColumnTag.GRANTOR);
        s_columnTags.put("GRANTEE", MetadataSourceColumnTag.GRANTEE);
        s_columnTags.put("PRIVILEGE", MetadataSourceColumnTag.PRIVILEGE);
        s_columnTags.put("IS_GRANTABLE", MetadataSourceColumnTag.IS_GRANTABLE);
        s_columnTags.put("LITERAL_PREFIX", MetadataSourceColumnTag.LITERAL_PREFIX);
        s_columnTags.put("LITERAL_SUFFIX", MetadataSourceColumnTag.LITERAL_SUFFIX);
        s_columnTags.put("CREATE_PARAMS", MetadataSourceColumnTag.CREATE_PARAM);
        s_columnTags.put("CASE_SENSITIVE", MetadataSourceColumnTag.CASE_SENSITIVE);
        s_columnTags.put("SEARCHABLE", MetadataSourceColumnTag.SEARCHABLE);
        s_columnTags.put("UNSIGNED_ATTRIBUTE", MetadataSourceColumnTag.UNSIGNED_ATTRIBUTE);
        s_columnTags.put("FIXED_PREC_SCALE", MetadataSourceColumnTag.FIXED_PREC_SCALE);
        s_columnTags.put("AUTO_INCREMENT", MetadataSourceColumnTag.AUTO_UNIQUE);
        s_columnTags.put("LOCAL_TYPE_NAME", MetadataSourceColumnTag.LOCAL_TYPE_NAME);
        s_columnTags.put("MINIMUM_SCALE", MetadataSourceColumnTag.MINIMUM_SCALE);
        s_columnTags.put("MAXIMUM_SCALE", MetadataSourceColumnTag.MAXIMUM_SCALE);

        // In getTables the TYPE_* columns describe a typed table, not a data type.
        Map<String, MetadataSourceColumnTag> tables = new HashMap<String, MetadataSourceColumnTag>();
        tables.put("TYPE_CAT", null);
        tables.put("TYPE_SCHEM", null);
        tables.put("TYPE_NAME", null);
        s_specialTags.put(MetadataSourceID.TABLES, tables);
    }

    /** The statement that asked for the result. */
    protected final IStatement m_statement;

    /** The catalog function. */
    protected final MetadataSourceID m_metadataId;

    /** The rows to lay out, or null when a subclass reads its rows itself. */
    protected final IMetadataSource m_metadataSource;

    /** The filters a row must pass. */
    protected final List<IFilter> m_filters;

    /** The ordering asked for. */
    protected final OrderType m_orderType;

    /** The log. */
    protected final ILogger m_logger;

    /** The columns of the result, in JDBC order. */
    protected List<MetadataColumn> m_columns;

    /** The column tags to sort by, most significant first. */
    protected List<MetadataSourceColumnTag> m_sortOrder;

    /** The rows, once read; null before the first move. */
    protected List<MetadataRow> m_rows = null;

    /** Index of the current row in m_rows; -1 before the first row. */
    private int m_rowIndex = -1;

    /**
     * Creates the result of a catalog function over a metadata source.
     *
     * @param statement The statement that asks for the result.
     * @param metadataId The catalog function.
     * @param metadataSource The rows.
     * @param filters The filters a row must pass.
     * @param orderType The ordering; NONE keeps the order of the source.
     * @throws ErrorException If the columns of the function cannot be built.
     */
    public DSIMetadataResultSet(
        IStatement statement,
        MetadataSourceID metadataId,
        IMetadataSource metadataSource,
        List<IFilter> filters,
        OrderType orderType) throws ErrorException
    {
        m_statement = statement;
        m_metadataId = metadataId;
        m_metadataSource = metadataSource;
        m_filters = (null == filters) ? new ArrayList<IFilter>() : filters;
        m_orderType = (null == orderType) ? OrderType.NONE : orderType;
        m_logger = (null == statement) ? null : statement.getLog();
        m_columns = createColumns(statement, metadataId);
        List<MetadataSourceColumnTag> sortOrder = s_sortOrders.get(metadataId);
        m_sortOrder = (null == sortOrder) ? new ArrayList<MetadataSourceColumnTag>() : sortOrder;
    }

    /**
     * Creates the result of a catalog function whose rows a subclass reads itself.
     *
     * @param statement The statement that asks for the result.
     * @param metadataId The catalog function.
     * @param filters The filters a row must pass.
     * @param orderType The ordering; NONE keeps the order of the rows.
     * @throws ErrorException If the columns of the function cannot be built.
     */
    protected DSIMetadataResultSet(
        IStatement statement,
        MetadataSourceID metadataId,
        List<IFilter> filters,
        OrderType orderType) throws ErrorException
    {
        this(statement, metadataId, null, filters, orderType);
    }

    @Override
    public void close()
    {
        super.close();
        m_rows = null;
        if (null != m_metadataSource)
        {
            m_metadataSource.close();
        }
    }

    @Override
    public ArrayList<? extends IColumn> getSelectColumns()
    {
        return new ArrayList<MetadataColumn>(m_columns);
    }

    @Override
    public long getRowCount() throws ErrorException
    {
        loadRows();
        return m_rows.size();
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        loadRows();
        return m_rowIndex + 1 < m_rows.size();
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        if ((column < 0) || (column >= m_columns.size()))
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_COLNUM.name(), String.valueOf(column), ExceptionType.DATA);
        }
        if ((null == m_rows) || (m_rowIndex < 0) || (m_rowIndex >= m_rows.size()))
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.INVALID_COLNUM.name(), String.valueOf(column), ExceptionType.DATA);
        }

        DataWrapper value = m_rows.get(m_rowIndex).getData(column);
        Object object = value.getObject();
        if ((object instanceof String) && ((0 < offset) || (0 <= maxSize)))
        {
            return DSITypeUtilities.outputVarCharStringData((String) object, data, offset, maxSize);
        }
        data.copyData(value);
        return false;
    }

    @Override
    protected void doCloseCursor() throws ErrorException
    {
        m_rowIndex = -1;
    }

    @Override
    protected boolean doMoveToNextRow() throws ErrorException
    {
        loadRows();
        if (m_rowIndex < m_rows.size())
        {
            ++m_rowIndex;
        }
        return m_rowIndex < m_rows.size();
    }

    /**
     * Reads a cell of the current unsorted row.
     *
     * @param column The zero-based column index.
     * @param offset The offset into character data.
     * @param maxSize The maximum size to read (-1 for all).
     * @param data Receives the value.
     * @return Whether more character data is left.
     * @throws ErrorException If the cell cannot be read.
     */
    protected boolean getUnsortedData(int column, long offset, long maxSize, DataWrapper data)
        throws ErrorException
    {
        MetadataColumn metadataColumn = m_columns.get(column);
        if (metadataColumn.isNullColumn())
        {
            data.setNull(metadataColumn.getTypeMetadata().getType());
            return false;
        }
        return m_metadataSource.getMetadata(metadataColumn.getColumnTag(), offset, maxSize, data);
    }

    /**
     * Moves to the next unsorted row that passes the filters.
     *
     * @return Whether there is such a row.
     * @throws ErrorException If the rows cannot be read.
     */
    protected boolean moveToNextUnsortedRow() throws ErrorException
    {
        while (m_metadataSource.moveToNextRow())
        {
            if (passesFilters())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads every row into m_rows and sorts them by m_sortOrder (unless the order type is NONE).
     *
     * @throws ErrorException If the rows cannot be read.
     */
    @SuppressWarnings("unchecked")
    protected void sortData() throws ErrorException
    {
        List<Pair<Integer, MetadataSourceColumnTag>> index = new ArrayList<Pair<Integer, MetadataSourceColumnTag>>();
        if (OrderType.NONE != m_orderType)
        {
            for (MetadataSourceColumnTag tag : m_sortOrder)
            {
                for (int i = 0; i < m_columns.size(); ++i)
                {
                    if (tag == m_columns.get(i).getColumnTag())
                    {
                        index.add(new Pair<Integer, MetadataSourceColumnTag>(i, tag));
                        break;
                    }
                }
            }
        }
        Pair<Integer, MetadataSourceColumnTag>[] sortIndex = index.toArray(new Pair[index.size()]);

        List<MetadataRow> rows = new ArrayList<MetadataRow>();
        while (moveToNextUnsortedRow())
        {
            List<DataWrapper> row = new ArrayList<DataWrapper>(m_columns.size());
            for (int i = 0; i < m_columns.size(); ++i)
            {
                DataWrapper data = new DataWrapper();
                getUnsortedData(i, 0, -1, data);
                row.add(data);
            }
            rows.add(new MetadataRow(sortIndex, row, m_orderType));
        }
        if (0 < sortIndex.length)
        {
            // Stable, so rows that compare equal keep the order of the source.
            Collections.sort(rows);
        }
        m_rows = rows;
        LogUtilities.logDebug(m_metadataId + ": " + rows.size() + " rows", m_logger);
    }

    /**
     * Reads the rows on first use.
     */
    private void loadRows() throws ErrorException
    {
        if (null == m_rows)
        {
            sortData();
        }
    }

    /**
     * @return Whether the current source row passes every filter on a column of the result.
     */
    private boolean passesFilters() throws ErrorException
    {
        for (IFilter filter : m_filters)
        {
            for (int i = 0; i < m_columns.size(); ++i)
            {
                if (filter.getColumnTag() == m_columns.get(i).getColumnTag())
                {
                    DataWrapper data = new DataWrapper();
                    getUnsortedData(i, 0, -1, data);
                    if (!filter.filter(data))
                    {
                        return false;
                    }
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Builds the columns of a catalog function, each with the tag the source provides it under.
     */
    private static List<MetadataColumn> createColumns(IStatement statement, MetadataSourceID metadataId)
        throws ErrorException
    {
        Map<String, MetadataSourceColumnTag> special = s_specialTags.get(metadataId);
        List<MetadataColumn> columns = new ArrayList<MetadataColumn>();
        for (ColumnMetadata column : MetadataColumnFactory.createMetadataColumns(statement, metadataId))
        {
            String name = column.getName();
            MetadataSourceColumnTag tag = ((null != special) && special.containsKey(name))
                ? special.get(name)
                : s_columnTags.get(name);
            columns.add(new MetadataColumn(column, tag));
        }
        return columns;
    }

    private static List<MetadataSourceColumnTag> tags(MetadataSourceColumnTag... tags)
    {
        return Collections.unmodifiableList(Arrays.asList(tags));
    }

    /**
     * A column of a catalog result, with the tag it is read under (null: always NULL).
     */
    public static class MetadataColumn extends ColumnMetadata
    {
        private final MetadataSourceColumnTag m_columnTag;

        /**
         * @param column The JDBC column.
         * @param columnTag The tag of the column in the metadata source, or null.
         * @throws ErrorException If the column cannot be copied.
         */
        public MetadataColumn(ColumnMetadata column, MetadataSourceColumnTag columnTag) throws ErrorException
        {
            super(column.getTypeMetadata());
            setName(column.getName());
            setLabel(column.getLabel());
            setCatalogName(column.getCatalogName());
            setSchemaName(column.getSchemaName());
            setTableName(column.getTableName());
            setColumnLength(column.getColumnLength());
            setNullable(column.getNullable());
            setSearchable(column.getSearchable());
            setUpdatable(column.getUpdatable());
            setAutoUnique(column.isAutoUnique());
            setCaseSensitive(column.isCaseSensitive());
            m_columnTag = columnTag;
        }

        /**
         * @return The tag of the column in the metadata source, or null.
         */
        public MetadataSourceColumnTag getColumnTag()
        {
            return m_columnTag;
        }

        /**
         * @return Whether the column has no source and is always NULL.
         */
        public boolean isNullColumn()
        {
            return null == m_columnTag;
        }
    }

    /**
     * One row of a catalog result, comparable in the sort order of its result.
     */
    public static class MetadataRow implements Comparable<MetadataRow>
    {
        /** Column index and tag of each sort key, most significant first. */
        private final Pair<Integer, MetadataSourceColumnTag>[] m_sortIndex;

        /** The cells, by column index. */
        private final List<DataWrapper> m_row;

        /** The ordering asked for. */
        private final OrderType m_orderType;

        /**
         * @param sortIndex Column index and tag of each sort key (entries may be null: skipped).
         * @param row The cells, by column index.
         * @param orderType The ordering asked for.
         */
        public MetadataRow(Pair<Integer, MetadataSourceColumnTag>[] sortIndex, List<DataWrapper> row, OrderType orderType)
        {
            m_sortIndex = sortIndex;
            m_row = row;
            m_orderType = orderType;
        }

        /**
         * @param column The zero-based column index.
         * @return The cell.
         */
        public DataWrapper getData(int column)
        {
            return m_row.get(column);
        }

        /**
         * {@inheritDoc}
         * Compares the sort keys in turn; NULL sorts first, numbers by value, text by character.
         */
        @Override
        public int compareTo(MetadataRow other)
        {
            if (OrderType.NONE == m_orderType)
            {
                return 0;
            }
            for (Pair<Integer, MetadataSourceColumnTag> key : m_sortIndex)
            {
                if (null == key)
                {
                    continue;
                }
                int column = key.key();
                int result = compareValues(m_row.get(column).getObject(), other.m_row.get(column).getObject());
                if (0 != result)
                {
                    return result;
                }
            }
            return 0;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static int compareValues(Object a, Object b)
        {
            if (null == a)
            {
                return (null == b) ? 0 : -1;
            }
            if (null == b)
            {
                return 1;
            }
            if ((a instanceof Number) && (b instanceof Number))
            {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            }
            if ((a instanceof Comparable) && a.getClass().equals(b.getClass()))
            {
                return ((Comparable) a).compareTo(b);
            }
            return a.toString().compareTo(b.toString());
        }
    }
}
