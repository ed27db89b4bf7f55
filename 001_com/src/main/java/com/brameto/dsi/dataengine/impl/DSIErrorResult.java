package com.brameto.dsi.dataengine.impl;

import com.brameto.dsi.dataengine.interfaces.IErrorResult;
import com.brameto.support.exceptions.ErrorException;

/** Represents a query error to return to a client. */
public class DSIErrorResult implements IErrorResult
{

    /** The error represented by this error result. */
    private ErrorException m_error = null;

    //---------------------------------------------------------------------
    /**
     * The constructor used to create a DSIErrorResult object.
     * 
     * @param errorMessage The correctly formatted error message. 
     * @param nativeErrorCode The native error code.
     * @param sqlState The SQL state string.
     */
    public DSIErrorResult(String errorMessage, int nativeErrorCode, String sqlState){
        // Arguments are passed in a different order from this constructor's parameters: the SQL
        // state goes first and the message second.
        m_error = new ErrorException(sqlState, errorMessage, nativeErrorCode);
    }
    
    /**
     * The constructor used to create a DSIErrorResult object.
     * 
     * @param error The error to represent in this error result.
     */
    public DSIErrorResult(ErrorException error){
        // The given exception is stored as is and handed back unchanged by getError, so nothing
        // here checks for null.
        m_error = error;
    }
    
    @Override
    public ErrorException getError()
    {
        return m_error;
    }

}
