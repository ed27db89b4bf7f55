/*
 * Prepares a SQL statement for repeated execution with bound parameters, which are collected one
 * row at a time into parameterBatches. The constructor strips comments to detect an INSERT ...
 * VALUES form and counts its ? markers locally; any other statement is run once through the
 * KiQueryExecutor to learn its parameter count and result metadata. The execute methods first move
 * any pending parameters into the batch list through addParameterRecord. They then run the SQL
 * through the same executor, copy its results into this statement, and reset the batch list only
 * after success.
 */
package com.talrotix.jdbc.core;

import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;


/**
 * Prepared statement class.
 */
class KiJdbcPreparedStatement extends BaseJdbcPreparedStatement {
    private static final char POS_PARAM_CHAR = '?';

    private final String sql;

    private List<JdbcParameterRecord> parameterBatches;
    private ResultSetMetaData resultSetMetaData = null;

    private int numParameters = 0;
    private KiQueryExecutor queryExecutor = null;
    private boolean isInsert = false;


    KiJdbcPreparedStatement(
        KiConnection connection,
        String sql) throws SQLException {
        super(connection);
        this.sql = sql;

        // The executor takes the fetch size current at construction; setFetchSize forwards later
        // changes.
        queryExecutor = new KiQueryExecutor(connection, getFetchSize());

        String query = sql;
        try {
            // Comments are removed only to detect the INSERT form; the stored sql keeps them.
            query =  KiIngester.removeComments(sql);
        }
        catch(Exception ex)
        {
            throw new SQLException(ex.getMessage());
        }

        Matcher matcherValues = KiIngester.insertValuesPattern.matcher(query);

        if(matcherValues.find()) {
            isInsert = true;
            numParameters =  countParameters(query);
        }
        
        // Other statements are executed once at prepare time, and numParameters and the result
        // metadata come from that run.
        if (!isInsert) {
            queryExecutor.execute(sql, true);
            
            numParameters = queryExecutor.getNumParams();

            if (queryExecutor.getResults().get(0).unwrap(KiResultSet.class).isQuery()) {
                resultSetMetaData =        queryExecutor.getResults().get(0).getMetaData();
            }
            // results were just for metadata; clear them
            queryExecutor.getResults().clear();
        } 

        parameterBatches = new ArrayList<>();
    }

   
    private long[] executeQueryInternal(String sql, List<JdbcParameterRecord> parameters)
            throws SQLException {
        List<Long> values = new ArrayList<>();

        try {
            // Add the current parameters when no batch has been added
            addParameterRecord();
            discardResults();

            // An INSERT, or a list of no more than one record, goes in one call with every record;
            // other statements run once per record so each gets its own update count.
            if (isInsert || parameters.size() <= 1) {
                // Single execution case (including INSERT)
                queryExecutor.executeStatementWithParams(sql, false, parameters);
                addWarnings(queryExecutor.getWarnings());

                List<ResultSet> queryExecutorResults = queryExecutor.getResults();
                this.results.addAll(queryExecutorResults);
                ResultSet resultSet = this.results.isEmpty() ? null : this.results.get(0);
                // The count comes from the first result, or -1 when there is none or it is not a
                // KiResultSet.
                values.add(resultSet instanceof KiResultSet ? ((KiResultSet)resultSet).getUpdateCount() : -1L);
                queryExecutor.getResults().clear();
            } else {
                // Multiple execution case
                for (JdbcParameterRecord currentBatch : parameters) {
                    List<JdbcParameterRecord> batchParameters = new ArrayList<>();
                    batchParameters.add(currentBatch);

                    // The executor is closed and emptied before each record, so
                    // getResults().get(0) is the result of this record alone.
                    if(queryExecutor != null) {
                        queryExecutor.close();
                        queryExecutor.getResults().clear();
                    }

                    queryExecutor.executeStatementWithParams(sql, false, batchParameters);
                    addWarnings(queryExecutor.getWarnings());
                    ResultSet resultSet = queryExecutor.getResults().get(0);
                    KiResultSet kiResultSet = resultSet.unwrap(KiResultSet.class);

                    long updateCount = kiResultSet.getUpdateCount();
                    values.add(updateCount);
                }
                queryExecutor.close();
                queryExecutor.getResults().clear();
            }
            // Clear parameter batches only after successful execution
            parameterBatches = new ArrayList<>();
        } catch (Exception e) {
            // Any failure, including an SQLException, is rethrown as a new SQLException carrying
            // only the message, and parameterBatches keeps its records.
            throw new SQLException(e.getMessage());
        }

        return values.stream().mapToLong(l -> l).toArray();
    }

    /**
     * Runs the statement once with all records, leaves its results on this statement and returns
     * getResultSet().
     */
    private ResultSet executeQueryInternal2(String sql, List<JdbcParameterRecord> parameters)
            throws SQLException 
            {

        try {
            addParameterRecord();
            discardResults();

            queryExecutor.executeStatementWithParams(sql, false, parameters);
            List<ResultSet> queryExecutorResults = queryExecutor.getResults();
            this.results.addAll(queryExecutorResults);
            queryExecutorResults.clear();

            // clear batches after execution
            parameterBatches = new ArrayList<>();
            return getResultSet();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    private void addParameterRecord() throws SQLException {        
        // if we have parameters then add those to the list
        if(this.parameterBatches.isEmpty() && getParameters().getHighestIndex() > 0)
        {
            // Parameters bound without addBatch become the sole record, and only when no batch
            // exists yet.
            this.parameterBatches.add(getParameters());            
            this.clearParameters();           
        }
    }

    /**
     * Counts ? outside single and double quotes, with each quote character toggling its state;
     * "VALUES (?, '?')" counts 1.
     */
    private static int countParameters(String sql) {
        int count = 0;
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;
        
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            
            if (c == '\'' && !inDoubleQuote) {
                inSingleQuote = !inSingleQuote;
            } else if (c == '"' && !inSingleQuote) {
                inDoubleQuote = !inDoubleQuote;
            } else if (c == POS_PARAM_CHAR && !inSingleQuote && !inDoubleQuote) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int[] executeBatch() throws SQLException {
        return convertUpdateCounts(executeLargeBatch());
    }

    @Override
    public long[] executeLargeBatch() throws SQLException {
        checkClosed();
        // records is read before executeQueryInternal, which may add pending parameters and then
        // resets the list.
        int records = parameterBatches.size();
        long[] counts = executeQueryInternal(sql, parameterBatches);
        // An INSERT sends all records in one call, so no record has a count of its own.
        if (isInsert && records > 1) {
            // Three batched INSERT rows give one count from one call, which is replaced by three
            // SUCCESS_NO_INFO entries.
            counts = new long[records];
            Arrays.fill(counts, Statement.SUCCESS_NO_INFO);
        }
        return counts;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        checkClosed();
        ResultSet rs = executeQueryInternal2(sql, parameterBatches);
        // With no result set, a KiResultSet made from 0 and the connection is returned instead of
        // null.
        return rs != null ? rs : new KiResultSet(0L, getConnection().unwrap(KiConnection.class));
    }

    @Override
    public int executeUpdate() throws SQLException {
        long count = executeLargeUpdate();
        // Counts beyond int range raise an error rather than being truncated; executeLargeUpdate
        // returns them whole.
        if (count > Integer.MAX_VALUE) {
            throw new SQLException("update count too large for executeUpdate: " + count);
        }
        return (int) count;
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        long[] count = executeQueryInternal(sql, parameterBatches);
        return count[0];
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException {
        // Runs the given sql text, but with this statement's pending parameters.
        long[] count = executeQueryInternal(sql, parameterBatches);
        return (count[0]);
    }

    @Override
    public boolean execute() throws SQLException {
        ResultSet resultSet = executeQueryInternal2(sql, parameterBatches);

        if (resultSet != null) {
            // A KiRecordRetriever counts as a query result; otherwise only a KiResultSet that
            // reports isQuery does.
            if (resultSet instanceof KiRecordRetriever) {
                return true;
            }
            return resultSet instanceof KiResultSet && resultSet.unwrap(KiResultSet.class).isQuery();
        }

        return false;
    }

    @Override
    public void addBatch() throws SQLException {
        // The current parameters are added as one record before clearing, so the next row starts
        // unbound.
        this.parameterBatches.add(getParameters());
        this.clearParameters();
    }

    @Override
    public void clearBatch() throws SQLException {
        checkClosed();
        parameterBatches.clear();
    }

    @Override
    public ResultSetMetaData getMetaData()
            throws SQLException {        
        // null for an INSERT, or for a statement whose prepare-time result was not a query.
        return resultSetMetaData;
    }

    @Override
    public ParameterMetaData getParameterMetaData()
            throws SQLException {
        // numParameters comes from the local ? count for an INSERT, or from the executor
        // otherwise.
        return new KiParameterMetadata(numParameters);
    }

    @Override
    public void close() throws SQLException {
        // close the query executor and its result sets
        queryExecutor.close();
        // also call the parent close statement
        super.close();
    }


    @Override
    public void setFetchSize(int rows) throws SQLException {
        super.setFetchSize(rows);
        // Forwarded so the executor's later fetches use the new size.
        queryExecutor.setFetchSize(rows);
    }
}
