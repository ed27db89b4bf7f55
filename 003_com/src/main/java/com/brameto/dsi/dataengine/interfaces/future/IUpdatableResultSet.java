/*
 * Joins a result set with indexed data sinks, so row values can be written and rows appended or
 * deleted.
 */
package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.support.exceptions.ErrorException;

public interface IUpdatableResultSet extends  IResultSet, ISqlDataSinkVector {
  
  public void appendRow() throws ErrorException;
  /**
   * The only method here that declares no checked exception.
   */
  public void cancelRowUpdate();
  public void deleteRow() throws ErrorException;
  public void onFinishRowUpdate() throws ErrorException;
  public void onStartRowUpdate() throws ErrorException;
  
}
