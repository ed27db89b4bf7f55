package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.dataengine.impl.DSIEmptyResultSet;
import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.interfaces.IRowCountResult;
import com.brameto.support.exceptions.ErrorException;

/**
 * This class encapsulates the result of an execution, including the actual result and metadata
 * describing the type and shape of the result.
 */
public final class ExecutionResult
{
    /**
     * The result of the statement execution.
     */
    private Object m_result;

    /**
     * The type of result getResult() returns.
     */
    private ExecutionResultType m_type;

    /**
     * The generated keys.
     */
    private IResultSet m_generatedResult = new DSIEmptyResultSet();

    /**
     * Constructs an ExecutionResult with a result set.
     * 
     * @param rs
     *            result set to encapsulate
     */
    public ExecutionResult(
        final IResultSet rs)
    {
        m_type = ExecutionResultType.RESULT_SET;
        m_result = rs;
    }

    /**
     * Constructs an ExecutionResult with a future result set.
     * 
     * @param rs
     *            future result set to encapsulate
     */
    public ExecutionResult(
        final com.brameto.dsi.dataengine.interfaces.future.IResultSet rs)
    {
        // Both IResultSet types share the RESULT_SET tag, so code that reads the type cannot tell
        // them apart; getRowCount reads both through the future IResultSet, which the plain one
        // extends.
        m_type = ExecutionResultType.RESULT_SET;
        m_result = rs;
    }

    /**
     * Constructs an ExecutionResult with a row count result.
     * 
     * @param rowCountResult
     *            row count result to encapsulate
     */
    public ExecutionResult(
        final IRowCountResult rowCountResult)
    {
        m_type = ExecutionResultType.ROW_COUNT;
        m_result = rowCountResult;
    }

    /**
     * Constructs an ExecutionResult with an error result of either result set or row count.
     * 
     * @param errorResult
     *            error result to encapsulate
     * @param isResultSet
     *            whether or not the error result is a result set or row count result type
     */
    public ExecutionResult(
        final IErrorResult errorResult,
        final boolean isResultSet)
    {
        // The flag picks only the type tag; the same error object is stored either way, and its
        // real interface must match the tag for getRowCount.
        if (isResultSet)
        {
            m_type = ExecutionResultType.ERROR_RESULT_SET;
        }
        else
        {
            m_type = ExecutionResultType.ERROR_ROW_COUNT;
        }

        m_result = errorResult;
    }

    /**
     * Get the result.
     * 
     * @return the result
     */
    public Object getResult()
    {
        return m_result;
    }

    /**
     * Get the type of result held in m_result.
     * 
     * @return the type of ExecutionResult m_result contains
     */
    public ExecutionResultType getType()
    {
        return m_type;
    }

    /**
     * Get the row count of the result, or -1 if it is unknown.
     * 
     * @return the row count of the encapsulated result, or -1 for unknown
     * 
     * @throws ErrorException if an error occurs
     */
    public long getRowCount() throws ErrorException
    {
        switch (m_type)
        {
            case RESULT_SET:
            {
                // fall through
            }
            case ERROR_RESULT_SET:
            {
                // assumes the error result set has a row count
                com.brameto.dsi.dataengine.interfaces.future.IResultSet irs =
                    (com.brameto.dsi.dataengine.interfaces.future.IResultSet)m_result;
                return irs.getRowCount();
            }
            case ROW_COUNT:
            {
                // fall through
            }
            case ERROR_ROW_COUNT:
            {
                // assumes the error row count has a row count
                return ((IRowCountResult)m_result).getRowCount();
            }
        }
        // Reached only if a new ExecutionResultType constant is added without a case here; -1 then
        // reports an unknown count.
        return -1;
    }

    /**
     * Get a generated result set.
     * 
     * @return the generated IResultset
     */
    public IResultSet getGeneratedResult()
    {
        return m_generatedResult;
    }

    /**
     * Set a generated result set.
     * 
     * @param rs
     *            the generated IResultSet
     */
    public void setGeneratedResult(
        final IResultSet rs)
    {
        // No null check, so passing null replaces the default empty result set and
        // getGeneratedResult then returns null.
        m_generatedResult = rs;
    }
}
