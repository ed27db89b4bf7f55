package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.support.exceptions.ErrorException;

import java.io.Closeable;

/**
 * Represents the result of a batch query.
 */
public interface IBatchResult extends Closeable
{
    /**
     * Advances to the next result of the query.
     *
     * @return the type of the next result, or NO_MORE_RESULTS if there are none left.
     */
    ResultType next() throws ErrorException;

    /**
     * Retrieves the row count of the completed query, i.e if the query completed and the result of the 
     * completed query was also a row count. Otherwise, null will be returned.
     *
     * @return a row count of the current result. 
     */
    public Long getRowCount() throws ErrorException;

    
    /**
     * Retrieves the error of the completed query, if the result of the completed query was an error.
     *
     * @return an error of the current result.
     */
    public ErrorException getError() throws ErrorException;

    /**
     * Closes this batch result.
     */
    public void close();

    /**
     * Indicates the kinds of results produced by the batch.
     */
    enum ResultType
    {
        // A row count (DML query).
        ROWCOUNT,
        // An error.
        ERROR,
        // No more results.
        NO_MORE_RESULTS,
    }
}
