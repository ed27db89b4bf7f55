package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.utilities.ParameterGeneratedValues;
import com.brameto.support.exceptions.ErrorException;

import java.io.Closeable;

/**
 * Represents the result of a prepared statement (or query that doesn't allow parameters).
 *
 */
public interface IExecution extends Closeable, ISqlDataSourceVector, ISqlDataSinkVector
{
    /**
     * Store the parameter data in an array for later use.
     *
     * @throws ErrorException
     */
    void addBatch() throws ErrorException;

    /**
     * Clears the stored batch of parameter data.
     *
     * @throws ErrorException
     */
    void clearBatch() throws ErrorException;

    /**
     * Clears all parameter buffers.
     *
     * @throws ErrorException
     */
    void clearParameters() throws ErrorException;

    /**
     * Returns the sink used for setting the data of the given parameter.
     *
     * @param i_parameterIndex the parameter index that represents the data object.
     * @return
     *      an {@link ISqlDataSink} used for setting the parameter data object.
     * @throws ErrorException
     */
    ISqlDataSink getSqlDataSink(int i_parameterIndex) throws ErrorException;

    /**
     * Executes the prepared statement represented by this query.
     *
     * @param i_generatedValues an object containing all of the values of any Default/Auto Increment parameters
     * @param i_outputConsumer the output container to use output streams.
     *
     * @return
     *      the result set object that represents the result of the query.
     */
    IResults execute(
        ParameterGeneratedValues i_generatedValues, IOutputConsumer i_outputConsumer) throws ErrorException;

    /** Cancels an ongoing query. */
    void cancel();

    /**
     * Closes the query.
     */
    void close();
}
