package com.brameto.dsi.dataengine.interfaces;

import com.brameto.dsi.dataengine.utilities.ExecutionResult;

import java.util.Iterator;

/**
 * The results of an execution, in order (result sets, row counts, errors).
 */
public interface IResults
{
    /**
     * @return An iterator over the results.
     */
    Iterator<ExecutionResult> getResultItr();
}
