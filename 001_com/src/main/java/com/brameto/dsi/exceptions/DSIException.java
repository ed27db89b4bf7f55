package com.brameto.dsi.exceptions;

import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

/**
 * A generic DSI exception that sets its own subcode.
 */
public class DSIException extends ErrorException {

    /**
     * Unlike the fixed-state exceptions, callers choose the state here. Keyed forms always use
     * component 2 for the lookup.
     */
    private static final long serialVersionUID = 5840522976809607230L;

    // Component id used to look up DSI messages.
    private static final int DSI_COMPONENT_ID = 2;

    /**
     * Constructs an DSI exception with a resource key and no formatting
     * parameters.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     */
    public DSIException(final DiagState diagnosticState, final String key) {
        // The key is resolved against DSI messages through the fixed component id. Callers can't
        // choose another component.
        super(diagnosticState, DSI_COMPONENT_ID, key);
    }

    /**
     * Constructs an DSI exception with a user supplied message.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param message
     *            - the exception message.
     * @param nativeErrorCode
     *            - the native error code.
     */
    public DSIException(final DiagState diagnosticState, final String message,
        final int nativeErrorCode) {
        // Passing -1 for both row and column marks the error as not tied to any position.
        super(diagnosticState, message, nativeErrorCode, -1, -1);
    }

    /**
     * Constructs an DSI exception with a resource key.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     */
    public DSIException(final DiagState diagnosticState, final String key, final int rowNumber,
        final int columnNumber) {
        // The row and column are passed through unchanged, with no range check.
        super(diagnosticState, DSI_COMPONENT_ID, key, rowNumber, columnNumber);
    }

    /**
     * Constructs an DSI exception with a user supplied message.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param message
     *            - the exception message.
     * @param nativeErrorCode
     *            - the native error code.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     */
    public DSIException(final DiagState diagnosticState, final String message,
        final int nativeErrorCode, final int rowNumber, final int columnNumber) {
        super(diagnosticState, message, nativeErrorCode, rowNumber, columnNumber);
    }

    /**
     * Constructs an DSI exception with a user supplied message.
     * This constructor is meant to be used when you want to specify an underlying cause,
     * row number, and a column number for an error message.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param message
     *            - the exception message.
     * @param nativeErrorCode
     *            - the native error code.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final DiagState diagnosticState, final String message,
        final int nativeErrorCode, final int rowNumber, final int columnNumber,
        final Throwable cause) {
        super(diagnosticState, message, nativeErrorCode, rowNumber, columnNumber, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and no formatting
     * parameters.
     * This constructor is meant to be used when you want to specify an underlying cause,
     * row number, and a column number for an error message.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final DiagState diagnosticState, final String key, final int rowNumber,
        final int columnNumber, final Throwable cause) {
        super(diagnosticState, DSI_COMPONENT_ID, key, rowNumber, columnNumber, cause);
    }

    /**
     * Constructs an DSI exception with a user supplied message and
     * an underlying cause.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param message
     *            - the exception message.
     * @param errorCode
     *            - the native error code.
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final DiagState diagnosticState, final String message,
        final int errorCode, final Throwable cause) {
        // This form also uses -1 for row and column, so the only added detail is the cause.
        super(diagnosticState, message, errorCode, -1, -1, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     * @param params
     *            - the formatting parameters.
     */
    public DSIException(final DiagState diagnosticState, final String key, final String[] params) {
        // The params fill the substitutions in the message for this key, in order.
        super(diagnosticState, DSI_COMPONENT_ID, key, params);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     * @param params
     *            an array of parameters to be used for formatting the message
     *            which should map to the key
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     */
    public DSIException(final DiagState diagnosticState, final String key, final String[] params,
        final int rowNumber, final int columnNumber) {
        super(diagnosticState, DSI_COMPONENT_ID, key, params, rowNumber,
            columnNumber);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     * @param params
     *            an array of parameters to be used for formatting the message
     *            which should map to the key
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final DiagState diagnosticState, final String key, final String[] params,
        final int rowNumber, final int columnNumber, final Throwable cause) {
        super(diagnosticState, DSI_COMPONENT_ID, key, params, rowNumber,
            columnNumber, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     * @param params
     *            an array of parameters to be used for formatting the message
     *            which should map to the key
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final DiagState diagnosticState, final String key,
        final String[] params, final Throwable cause) {
        super(diagnosticState, DSI_COMPONENT_ID, key, params, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and an
     * underlying cause.
     *
     * @param diagnosticState
     *            - the diagnostic state code.
     * @param key
     *            - the resource key.
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final DiagState diagnosticState, final String key,
        final Throwable cause) {
        // A keyed constructor with a cause gets no row or column from this class.
        super(diagnosticState, DSI_COMPONENT_ID, key, cause);
    }

    /**
     * Constructs a DSI exception with a resource key and no formatting
     * parameters.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     */
    public DSIException(final String customSqlState, final String key) {
        // The String overloads take a custom SQLState in place of a DiagState. Otherwise they
        // mirror the DiagState forms one for one.
        super(customSqlState, DSI_COMPONENT_ID, key);
    }

    /**
     * Constructs a DSI exception with a user supplied message.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param message
     *            - the exception message.
     * @param nativeErrorCode
     *            - the native error code.
     */
    public DSIException(final String customSqlState, final String message, final int nativeErrorCode) {
        // The -1 row and column work the same way as in the DiagState message form.
        super(customSqlState, message, nativeErrorCode, -1, -1);
    }

    /**
     * Constructs a DSI exception with a resource key.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     */
    public DSIException(final String customSqlState, final String key, final int rowNumber,
        final int columnNumber) {
        super(customSqlState, DSI_COMPONENT_ID, key, rowNumber, columnNumber);
    }

    /**
     * Constructs an DSI exception with a user supplied message.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param message
     *            - the exception message.
     * @param nativeErrorCode
     *            - the native error code.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     */
    public DSIException(final String customSqlState, final String message,
        final int nativeErrorCode, final int rowNumber, final int columnNumber) {
        super(customSqlState, message, nativeErrorCode, rowNumber, columnNumber);
    }

    /**
     * Constructs an DSI exception with a user supplied message.
     * This constructor is meant to be used when you want to specify an underlying cause,
     * row number, and a column number for an error message.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param message
     *            - the exception message.
     * @param nativeErrorCode
     *            - the native error code.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final String customSqlState, final String message,
        final int nativeErrorCode, final int rowNumber, final int columnNumber,
        final Throwable cause) {
        super(customSqlState, message, nativeErrorCode, rowNumber, columnNumber, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and no formatting
     * parameters.
     * This constructor is meant to be used when you want to specify an underlying cause,
     * row number, and a column number for an error message.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final String customSqlState, final String key, final int rowNumber,
        final int columnNumber, final Throwable cause) {
        // The key is still looked up with component 2, even though the state is custom.
        super(customSqlState, DSI_COMPONENT_ID, key, rowNumber, columnNumber, cause);
    }

    /**
     * Constructs an DSI exception with a user supplied message and
     * an underlying cause.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param message
     *            - the exception message.
     * @param errorCode
     *            - the native error code.
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final String customSqlState, final String message,
        final int errorCode, final Throwable cause) {
        // There is no position here: row and column are both -1.
        super(customSqlState, message, errorCode, -1, -1, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     * @param params
     *            - the formatting parameters.
     */
    public DSIException(final String customSqlState, final String key,
        final String[] params) {
        // The custom state is paired with DSI component 2 for the message lookup.
        super(customSqlState, DSI_COMPONENT_ID, key, params);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     * @param params
     *            an array of parameters to be used for formatting the message
     *            which should map to the key
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     */
    public DSIException(final String customSqlState, final String key,
        final String[] params, final int rowNumber, final int columnNumber) {
        super(customSqlState, DSI_COMPONENT_ID, key, params, rowNumber, columnNumber);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     * This constructor is meant to be used when you want to specify a row
     * number and a column number for an error message.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     * @param params
     *            an array of parameters to be used for formatting the message
     *            which should map to the key
     * @param rowNumber
     *            The row number the error occurred at
     * @param columnNumber
     *            The column number the error occurred at
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final String customSqlState, final String key,
        final String[] params, final int rowNumber, final int columnNumber, final Throwable cause) {
        super(customSqlState, DSI_COMPONENT_ID, key, params, rowNumber,
            columnNumber, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and
     * formatting parameters.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     * @param params
     *            an array of parameters to be used for formatting the message
     *            which should map to the key
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final String customSqlState, final String key,
        final String[] params, final Throwable cause) {
        super(customSqlState, DSI_COMPONENT_ID, key, params, cause);
    }

    /**
     * Constructs an DSI exception with a resource key and an
     * underlying cause.
     *
     * @param customSqlState
     *            - the custom SQLState code.
     * @param key
     *            - the resource key.
     * @param cause
     *            The cause of the exception. You can retrieve it
     *            later by the {@link Throwable#getCause()} method
     */
    public DSIException(final String customSqlState, final String key,
        final Throwable cause) {
        // The key and cause are passed on, with no row or column.
        super(customSqlState, DSI_COMPONENT_ID, key, cause);
    }

}
