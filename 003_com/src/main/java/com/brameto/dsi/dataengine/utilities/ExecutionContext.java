/*
 * Holds one parameter set for an execute call: the caller's input values, one wrapper per output
 * parameter for the executor to fill, and a status that starts as NOT_EXECUTED. ExecutionContexts
 * builds these and sizes the output list from the parameter metadata.
 */
package com.brameto.dsi.dataengine.utilities;

import java.util.ArrayList;

/**
 * One parameter set of an execution: the input values, the wrappers that receive the output
 * values, and the status the query executor reports for the set.
 */
public class ExecutionContext
{
    /** The input values, in parameter order. */
    private final ArrayList<ParameterInputValue> m_inputs;

    /** The wrappers for the output parameters, in parameter order. */
    private final ArrayList<DataWrapper> m_outputs;

    /** The outcome of executing this parameter set. */
    private ExecutionContextStatus m_status = ExecutionContextStatus.NOT_EXECUTED;

    /**
     * Constructor.
     *
     * @param inputs  The input values, in parameter order.
     * @param outputs The wrappers for the output parameters, in parameter order.
     */
    public ExecutionContext(ArrayList<ParameterInputValue> inputs, ArrayList<DataWrapper> outputs)
    {
        // Both lists are kept by reference and not copied, so changes the caller makes to them
        // later are seen here.
        m_inputs = inputs;
        m_outputs = outputs;
    }

    /**
     * @return The input values, in parameter order.
     */
    public ArrayList<ParameterInputValue> getInputs()
    {
        return m_inputs;
    }

    /**
     * @return The wrappers for the output parameters, in parameter order.
     */
    public ArrayList<DataWrapper> getOutputs()
    {
        // Returns the held list itself, so the executor writes results straight into the wrappers
        // that the caller reads.
        return m_outputs;
    }

    /**
     * @return The outcome of executing this parameter set (NOT_EXECUTED until set).
     */
    public ExecutionContextStatus getStatus()
    {
        return m_status;
    }

    /**
     * @param status The outcome of executing this parameter set.
     */
    public void setStatus(ExecutionContextStatus status)
    {
        m_status = status;
    }
}
