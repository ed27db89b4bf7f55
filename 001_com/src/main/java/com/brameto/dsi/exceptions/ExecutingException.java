package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * Exception for executing queries.
 */
public final class ExecutingException extends ErrorException {

    private static final long serialVersionUID = -1825998272653185878L;

    // Marks an error that is not tied to a specific parameter set or parameter.
    private static final int NON_ROW_COLUMN_SPECIFIC_ERROR = -2;

    /**
     * Constructs an ExecutingException with a resource key and no formatting
     * parameters.
     *
     * @param subCode - the exception sub-code.
     * @param componentId - the component id.
     * @param key - the resource key.
     */
    public ExecutingException(final DiagState subCode, final int componentId, final String key) {
        // Both row and column get the non-specific marker.
        super(subCode, componentId, key, NON_ROW_COLUMN_SPECIFIC_ERROR,
            NON_ROW_COLUMN_SPECIFIC_ERROR);
    }

    /**
     * Constructs an ExecutingException with a user supplied message.
     *
     * @param subCode - the exception sub-code.
     * @param message - the exception message.
     * @param errorCode - the native error code.
     */
    public ExecutingException(final DiagState subCode, final String message, final int errorCode) {
        // The user message form also gets the non-specific marker for row and column.
        super(subCode, message, errorCode, NON_ROW_COLUMN_SPECIFIC_ERROR,
            NON_ROW_COLUMN_SPECIFIC_ERROR);
    }

    /**
     * Constructs an ExecutingException with a resource key and no formatting
     * parameters.
     *
     * @param subCode - the exception sub-code.
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param rowNumber The row number the error occurred at
     * @param columnNumber The column number the error occurred at
     */
    public ExecutingException(final DiagState subCode, final int componentId, final String key,
        final int rowNumber, final int columnNumber) {
        // The caller's row and column replace the non-specific marker.
        super(subCode, componentId, key, rowNumber, columnNumber);
    }

    /**
     * Constructs an ExecutingException with a user supplied message.
     *
     * @param subCode - the exception sub-code.
     * @param message - the exception message.
     * @param errorCode - the native error code.
     * @param rowNumber The row number the error occurred at
     * @param columnNumber The column number the error occurred at
     */
    public ExecutingException(final DiagState subCode, final String message, final int errorCode,
        final int rowNumber, final int columnNumber) {
        super(subCode, message, errorCode, rowNumber, columnNumber);
    }

    /**
     * Constructs an ExecutingException with a resource key and
     * formatting parameters.
     *
     * @param subCode - the exception sub-code.
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters.
     */
    public ExecutingException(final DiagState subCode, final int componentId, final String key,
        final String[] params) {
        // The keyed form with params also defaults to the non-specific marker.
        super(subCode, componentId, key, params, NON_ROW_COLUMN_SPECIFIC_ERROR,
            NON_ROW_COLUMN_SPECIFIC_ERROR);
    }

    /**
     * Constructs an ExecutingException with a resource key and
     * formatting parameters.
     *
     * @param subCode - the exception sub-code.
     * @param componentId - the component id.
     * @param key - the resource key.
     * @param params - the formatting parameters.
     * @param rowNumber The row number the error occurred at
     * @param columnNumber The column number the error occurred at
     */
    public ExecutingException(final DiagState subCode, final int componentId, final String key,
        final String[] params, final int rowNumber, final int columnNumber) {
        super(subCode, componentId, key, params, rowNumber, columnNumber);
    }
}
