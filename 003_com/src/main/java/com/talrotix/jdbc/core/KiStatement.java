package com.talrotix.jdbc.core;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Talrotix JDBC Statement implementation.
 */
public class KiStatement extends BaseJdbcStatement
{
    /** Execution results - list of result sets. */
    protected List<ResultSet> results;

    /** Current result set index. */
    protected int curRes = 0;

    /** Current fetch size. */
    private int fetchSize;

    /** Batch. */
    private final List<String> batch = new ArrayList<>();

    /**
     * Constructor
     * @param connection JDBC connection
     * @throws SQLException
     */
    KiStatement(KiConnection connection) throws SQLException
    {
        super(connection);

        // Starts as an empty list, so the getters called before any execution see no results
        // rather than a null list.
        results = new ArrayList<>();

        // The default comes from the connection properties; getFetchSize passes it to each new
        // executor, so a change affects only later executions.
        fetchSize = connection.getConnectionProperties().getFetchSize();
    }

    /**
     * Sets the list to null after closing each entry, so isQueryResult then returns false and
     * getLargeUpdateCount returns -1. The null check makes a second call, such as close after
     * discardResults, do nothing.
     */
    private void closeResults() throws SQLException
    {
        if (results != null)
        {
            for (ResultSet rs : results)
                rs.close();

            results = null;
            curRes = 0;
        }
    }

    /**
     * Unlike closeResults, this leaves an empty list in place, because executeQueryInternal adds
     * the new results straight into it.
     */
    protected void discardResults() throws SQLException
    {
        closeResults();
        results = new ArrayList<>();
        curRes = 0;
    }

    /**
     * A null list or an out-of-range index gives false rather than an exception. This lets
     * getMoreResults move curRes past the last entry: with two results, the second call leaves
     * curRes at 2 and returns false.
     */
    private boolean isQueryResult(int index) throws SQLException
    {
        if (this.results == null || index < 0 || index >= this.results.size())
            return false;

        ResultSet resultSet = this.results.get(index);

        if (resultSet instanceof KiRecordRetriever)
            return true;

        return resultSet instanceof KiResultSet && ((KiResultSet)resultSet).isQuery();
    }

    /**
     * Executes SQL query.
     * @param sql SQL query
     * @return true if the first result is a ResultSet
     * @throws SQLException on error
     */
    private boolean executeQueryInternal(String sql) throws SQLException
    {
        discardResults();
        KiConnection kiConnection = (KiConnection)getConnection();

        KiQueryExecutor queryExecutor = new KiQueryExecutor(kiConnection, getFetchSize());

        queryExecutor.execute(sql, false);
        // The results are copied into this statement's list before the executor is closed below.
        results.addAll(queryExecutor.getResults());
        addWarnings(queryExecutor.getWarnings());
        queryExecutor.close();

        // curRes was reset to 0 by discardResults, so this reports whether the first result is a
        // query.
        return isQueryResult(curRes);
    }

    @Override
    public void close() throws SQLException
    {
        closeResults();
        super.close();
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException
    {
        checkClosed();
        executeQueryInternal(sql);
        ResultSet rs = getResultSet();
        // If the first result is not a query, a new KiResultSet built from 0L and the connection
        // is returned instead of null.
        return rs != null ? rs : new KiResultSet(0L, getConnection().unwrap(KiConnection.class));
    }

    @Override
    public int executeUpdate(String sql) throws SQLException
    {
        executeQueryInternal(sql);
        return getUpdateCount();
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException
    {
        executeQueryInternal(sql);
        return getLargeUpdateCount();
    }

    @Override
    public boolean execute(String sql) throws SQLException
    {
        return executeQueryInternal(sql);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        checkClosed();

        // requireNonNull turns a null list entry into a NullPointerException instead of returning
        // null for a query result.
        if (isQueryResult(curRes))
            return Objects.requireNonNull(results.get(curRes));

        // When the current result is not a query, this returns null.
        return null;
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        // The long count is narrowed by checkedCast; the -1 for no count passes through as -1.
        return checkedCast(getLargeUpdateCount());
    }

    @Override
    public long getLargeUpdateCount() throws SQLException
    {
        checkClosed();

        // A null list, a cursor past the end or a query result all fall through to -1.
        if (results != null && results.size() > curRes && !isQueryResult(curRes))
        {
            ResultSet resultSet = results.get(curRes);

            // A non-query entry that is not a KiResultSet also yields -1.
            if (resultSet instanceof KiResultSet)
                return ((KiResultSet)resultSet).getUpdateCount();
        }

        return -1L;
    }

    /**
     * Returns the info map of the current entry when it wraps a KiResultSet, whether or not that
     * entry is a query. In every other case it returns an empty map.
     */
    public Map<String, String> getCurrentInfo() throws SQLException
    {
        checkClosed();

        if (results != null && results.size() > curRes)
        {
            ResultSet rs = results.get(curRes);

            if (rs != null && rs.isWrapperFor(KiResultSet.class))
                return rs.unwrap(KiResultSet.class).getInfo();
        }

        return Collections.emptyMap();
    }

    @Override
    public boolean getMoreResults() throws SQLException
    {
        checkClosed();
        return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException
    {
        checkClosed();

        if (results != null)
        {
            assert curRes <= results.size() : "Invalid results state: [resultsCount="
                    + results.size() + ", curRes=" + curRes + "]";

            switch (current)
            {
                case Statement.CLOSE_CURRENT_RESULT:
                    // When curRes equals the list size, the cursor is already past the last result
                    // and there is nothing to close.
                    if (curRes < results.size())
                        results.get(curRes).close();

                    break;

                case Statement.KEEP_CURRENT_RESULT:
                    break;

                case Statement.CLOSE_ALL_RESULTS:
                    // Closes every entry from index 0 through the current one, including any
                    // closed earlier. Example: with curRes 2 and three results, entries 0, 1 and 2
                    // are closed.
                    for (int i = 0; i <= curRes && i < results.size(); i++)
                        results.get(i).close();

                    break;

                default:
                    // An unknown flag is rejected before the cursor moves.
                    throw new SQLException("Invalid 'current' parameter.");
            }
        }

        // The cursor advances under every accepted flag. The return value then reports whether the
        // new current entry is a query.
        ++curRes;

        return isQueryResult(curRes);
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        checkClosed();
        return fetchSize;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        checkClosed();
        // The value is not checked; it takes effect from the next execution.
        fetchSize = rows;
    }

    @Override
    public void addBatch(String sql) throws SQLException
    {
        checkClosed();

        // A null or empty string is rejected, but a string of spaces is accepted.
        if (sql != null && !sql.isEmpty())
            batch.add(sql);
        else
            throw new SQLException("SQL query is empty");
    }

    @Override
    public void clearBatch() throws SQLException
    {
        checkClosed();
        batch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        return convertUpdateCounts(executeBatch(false));
    }

    @Override
    public long[] executeLargeBatch() throws SQLException
    {
        return executeBatch(true);
    }

    /**
     * Each entry goes through executeQueryInternal, which discards the previous entry's results.
     * After the batch, only the last statement's results can be read. Query entries record -1.
     * Example: two updates affecting 3 and 1 rows give [3, 1].
     */
    private long[] executeBatch(boolean large) throws SQLException
    {
        checkClosed();

        try
        {
            long[] res = new long[batch.size()];
            int i = 0;

            for (String sql : batch)
            {
                executeQueryInternal(sql);
                res[i] = getLargeUpdateCount();
                i++;
            }

            return res;
        }
        finally
        {
            // The batch is cleared even when a statement fails, so a failed batch must be added
            // again before a retry.
            batch.clear();
        }
    }

    /**
     * Each count is narrowed by checkedCast; if one fails, the whole conversion throws.
     */
    int [] convertUpdateCounts(long [] updateCounts) throws SQLException
    {
        int [] res = new int[updateCounts.length];

        for (int index = 0; index < updateCounts.length; index++)
            res[index] = checkedCast(updateCounts[index]);

        return res;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        checkClosed();
        // checkClosed runs before the unsupported-feature exception is thrown.
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        // The overloads that take a key flag or column list throw whatever their arguments, and
        // without calling checkClosed.
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public int executeUpdate(String sql, int [] columnIndexes) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public int executeUpdate(String sql, String [] columnNames) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Auto generated keys are not supported.");
    }
}
