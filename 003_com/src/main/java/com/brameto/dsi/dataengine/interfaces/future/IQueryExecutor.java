package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.dataengine.interfaces.IColumn;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.support.exceptions.ErrorException;

import java.io.Closeable;
import java.util.List;

/**
 * The component that executes rendered query. 
 */
public interface IQueryExecutor extends Closeable {

  /**
   * Get the default metadata for parameters. This metadata represents the correct way to bind a parameter
   * to the underlying data source.
   * 
   * @return a list of ParameterMetadata objects or null if metadata does not exist for all parameters.
   * @throws ErrorException
   *           if the metadata cannot be retrieved
   */
  List<? extends ParameterMetadata> getMetadataForParameters() throws ErrorException;

  /**
   * Gets the number of dynamic parameters that exist
   * 
   * @return the number of dynamic parameters
   */
  int getNumParams() throws ErrorException;

  /**
   * Get the metadata for columns.
   * 
   * @return a list of IColumn objects describing the columns.
   */
  List<? extends IColumn> getPrepareMetadata() throws ErrorException;

  /**
   * Start the execution of this query with the parameters passed in.
   * 
   * 
   * @param timeout
   *          the timeout for execution or null if there isn't a timeout
   * @param paramInfo
   *          is the parameter data to be used for execution or null if no parameters are needed.
   * @return an IExecution object representing the execution that has been started
   * @throws ErrorException
   *           if the execution cannot be started
   */
  IExecution startNewExecution(Long timeout, List<? extends ParameterMetadata> paramInfo) throws ErrorException;

  /**
   * Close all resources that are associated with the query executor.
   */
  @Override
  void close();
}
