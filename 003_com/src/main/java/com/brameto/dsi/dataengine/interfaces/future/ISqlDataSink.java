/*
 * Writes one value, either as an object, as the destination's default, or from a character or byte
 * stream.
 */
package com.brameto.dsi.dataengine.interfaces.future;

import com.brameto.dsi.exceptions.ConversionFailed;
import com.brameto.dsi.exceptions.IncorrectTypeException;
import com.brameto.support.exceptions.ErrorException;

import java.io.InputStream;
import java.io.Reader;

public interface ISqlDataSink {

  public void set(Object object) throws IncorrectTypeException, ErrorException, ConversionFailed;
  /**
   * Takes no value, and declares neither IncorrectTypeException nor ConversionFailed.
   */
  public void setDefault() throws ErrorException;
  public void setReader(Reader reader) throws IncorrectTypeException, ConversionFailed, ErrorException;
  public void setInputStream(InputStream inputStream) throws IncorrectTypeException, ConversionFailed, ErrorException;
}
