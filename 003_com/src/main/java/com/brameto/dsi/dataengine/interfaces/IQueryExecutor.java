package com.brameto.dsi.dataengine.interfaces;

import com.brameto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.IWarningListener;
import com.brameto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

/**
 * A prepared query of the classic API: its parameters, pushed parameter data, execution and
 * results.
 */
public interface IQueryExecutor
{
    /**
     * Cancels a running execution (from another thread).
     *
     * @throws ErrorException If the cancel fails.
     */
    void cancelExecute() throws ErrorException;

    /**
     * Clears the cancel state before the next execution.
     */
    void clearCancel();

    /**
     * Releases the query.
     */
    void close();

    /**
     * Executes the query once per parameter set; the results are then read with getResults().
     *
     * @param contexts The parameter sets.
     * @param warningListener Receives the warnings of the execution.
     * @throws ErrorException If the execution fails.
     */
    void execute(ExecutionContexts contexts, IWarningListener warningListener) throws ErrorException;

    /**
     * @return The parameters of the query.
     * @throws ErrorException If they cannot be obtained.
     */
    ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

    /**
     * @return The number of parameters of the query.
     * @throws ErrorException If it cannot be obtained.
     */
    int getNumParams() throws ErrorException;

    /**
     * @return The results: before execution, those that describe the query (e.g. its columns);
     *         after execution, those of the execution.
     * @throws ErrorException If they cannot be obtained.
     */
    IResults getResults() throws ErrorException;

    /**
     * Pushes (part of) the value of a streamed parameter.
     *
     * @param parameterSet The zero-based parameter set.
     * @param value The value.
     * @throws ErrorException If the value is rejected.
     */
    void pushParamData(int parameterSet, ParameterInputValue value) throws ErrorException;

    /**
     * Ends the pushing of parameter data.
     *
     * @throws ErrorException If the data is incomplete.
     */
    void finalizePushedParamData() throws ErrorException;

    /**
     * Drops the pushed parameter data.
     *
     * @throws ErrorException If the data cannot be dropped.
     */
    void clearPushedParamData() throws ErrorException;

    /**
     * Tells the query the types the application set its parameters with.
     *
     * @param parameterTypes The types, by one-based parameter number.
     * @throws ErrorException If a type is rejected.
     */
    void pushMappedParamTypes(Map<Integer, TypeMetadata> parameterTypes) throws ErrorException;
}
