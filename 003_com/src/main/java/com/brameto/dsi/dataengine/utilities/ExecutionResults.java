/*
 * Keeps the results of one execution in a single list, in the order the executor produced them,
 * wrapping each result set, row count or error in an ExecutionResult. The add methods only append;
 * callers read the results back through getResults or the IResults iterator, and both use the same
 * list.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IResults;
import com.brameto.dsi.dataengine.interfaces.IRowCountResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered results of one execution (result sets, row counts and errors), as a query
 * executor builds them.
 */
public class ExecutionResults implements IResults
{
    /** The results, in the order they were added. */
    private final List<ExecutionResult> m_results = new ArrayList<ExecutionResult>();

    /**
     * Constructs an empty list of results.
     */
    public ExecutionResults()
    {
    }

    /**
     * Adds a result set.
     *
     * @param resultSet The result set.
     */
    public void addResultSet(IResultSet resultSet)
    {
        m_results.add(new ExecutionResult(resultSet));
    }

    /**
     * Adds a row count.
     *
     * @param rowCountResult The row count.
     */
    public void addRowCountResult(IRowCountResult rowCountResult)
    {
        m_results.add(new ExecutionResult(rowCountResult));
    }

    /**
     * Adds an error standing for a result set or for a row count.
     *
     * @param errorResult The error.
     * @param isResultSet Whether the error stands for a result set (else for a row count).
     */
    public void addErrorResult(IErrorResult errorResult, boolean isResultSet)
    {
        // The flag records which kind of result the error replaces, so a reader can tell a failed
        // result set from a failed row count at the same position.
        m_results.add(new ExecutionResult(errorResult, isResultSet));
    }

    /**
     * @return The results, in the order they were added (the live list).
     */
    public List<ExecutionResult> getResults()
    {
        return m_results;
    }

    @Override
    public Iterator<ExecutionResult> getResultItr()
    {
        // Iterates the live list, so results appended during iteration make this iterator fail.
        return m_results.iterator();
    }
}
