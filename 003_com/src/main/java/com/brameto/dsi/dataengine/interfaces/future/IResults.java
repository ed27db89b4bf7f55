package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.support.exceptions.ErrorException;

import java.io.Closeable;

/**
 * Encapsulates a collection of results from a query executor.
 * <p>
 * The {@link #next(IOutputConsumer)} method iterates over these results. To determine if the end
 * has been reached query the {@link #hasNext()} method before it is called, and once
 * {@link #hasNext()} returns <code>FALSE</code> {@link #next(IOutputConsumer)} must not be called again.
 */
public interface IResults extends Closeable {

  /**
   * @return Returns whether there is another result to retrieve. 
   *
   * @throws ErrorException
   *           if any errors occur while checking for the next result.
   */
  Boolean hasNext() throws ErrorException;
  
  /**
   * @return Returns the next output from an Execution
   * 
   * @param consumer
   *          an IOutputConsumer that is used to check during the execution if a parameter set has
   *          failed during the previous execution
   * @throws ErrorException
   *           if any errors occur while retrieving the next result.
   */
  ExecutionResult next(IOutputConsumer consumer) throws ErrorException;

  /**
   * Close resources associated with these results.
   */
  @Override
  void close();
}
