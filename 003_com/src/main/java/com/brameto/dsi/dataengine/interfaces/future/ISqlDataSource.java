/*
 * Reads one value, either untyped through get() or as a character or byte stream.
 */
package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;

public interface ISqlDataSource {

  /**
   * Unlike the two stream views, declares neither IncorrectTypeException nor ConversionFailed.
   */
  public Object get() throws ErrorException;
  
  public Reader getAsReader() throws IncorrectTypeException, ConversionFailed, ErrorException;
  public InputStream getAsInputStream() throws IncorrectTypeException, ConversionFailed, ErrorException;
}
