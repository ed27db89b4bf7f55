package com.brameto.dsi.dataengine.interfaces;

import com.brameto.support.exceptions.ErrorException;

/**
 * A result of an execution that is an error.
 */
public interface IErrorResult
{
    /**
     * @return The error.
     */
    ErrorException getError();
}
