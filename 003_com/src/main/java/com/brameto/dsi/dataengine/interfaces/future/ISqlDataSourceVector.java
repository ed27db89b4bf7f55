/*
 * Gives access to ISqlDataSource objects, each chosen by int index.
 */
package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.support.exceptions.ErrorException;

public interface ISqlDataSourceVector {

   public ISqlDataSource getSqlDataSource(int i  ) throws ErrorException;

}
