/*
 * Gives access to ISqlDataSink objects, each chosen by int index.
 */
package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.support.exceptions.ErrorException;

public interface ISqlDataSinkVector {

   public ISqlDataSink getSqlDataSink(int i  ) throws ErrorException;

}
