/*
 * Provides the time-out member of the ErrorException family; it declares no fields or methods
 * beyond its constructors, each of which simply calls a superclass constructor. The overloads
 * combine three choices. The diagnostic state is omitted (DiagState.DIAG_GENERAL_ERROR is used),
 * given as a DiagState, or given as a customDiagState string. The message is built from a
 * componentId and messageKey, with optional messageParameters, or from an errorMessage and
 * nativeNumber. Row, column and an inner cause may be added, and -1 fills both row and column
 * whenever none is given. Since the default state is the general-error value, a caller
 * distinguishes a time-out from other errors only through this class.
 */
package com.brameto.support.exceptions;

/**
 * An {@link ErrorException} for operations that timed out.
 */
public class TimeOutException extends ErrorException {
    /**
     * Version ID.
     */
    private static final long serialVersionUID = -7728184581706048255L;

    /**
     * Default-state key form: DIAG_GENERAL_ERROR is supplied for the state and -1 for both row and
     * column.
     */
    public TimeOutException(int componentId, String messageKey) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1);
    }

    /**
     * Passes the given row and column straight to ErrorException; there is no validation of either
     * value here.
     */
    public TimeOutException(int componentId, String messageKey, int rowNumber, int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, rowNumber,
            columnNumber);
    }

    /**
     * The trailing Throwable is forwarded as the cause to the matching ErrorException constructor.
     */
    public TimeOutException(int componentId, String messageKey, int rowNumber, int columnNumber,
        Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, rowNumber,
            columnNumber, inner);
    }

    /**
     * The parameter array routes to the ErrorException overload that takes messageParameters; this
     * class does not check it for null or length.
     */
    public TimeOutException(int componentId, String messageKey, String[] messageParameters) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters, -1, -1);
    }

    public TimeOutException(int componentId, String messageKey, String[] messageParameters,
        int rowNumber, int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters,
            rowNumber, columnNumber);
    }

    public TimeOutException(int componentId, String messageKey, String[] messageParameters,
        int rowNumber, int columnNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters, rowNumber,
            columnNumber, inner);
    }

    /**
     * Parameters and cause but no position, so -1 stands in both the row and column slots.
     */
    public TimeOutException(int componentId, String messageKey, String[] messageParameters,
        Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters, -1, -1,
            inner);
    }

    public TimeOutException(int componentId, String messageKey, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1, inner);
    }

    /**
     * Message-text form: errorMessage and nativeNumber replace the componentId and messageKey. The
     * String-then-int order is what separates this signature from the key form.
     */
    public TimeOutException(String errorMessage, int nativeNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, -1, -1);
    }

    public TimeOutException(String errorMessage, int nativeNumber, int rowNumber, int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, rowNumber,
            columnNumber);
    }

    public TimeOutException(String errorMessage, int nativeNumber, int rowNumber, int columnNumber,
        Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, rowNumber,
            columnNumber, inner);
    }

    /**
     * Message text with a cause; row and column become -1.
     */
    public TimeOutException(String errorMessage, int nativeNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, -1, -1, inner);
    }

    /**
     * The caller's DiagState replaces the DIAG_GENERAL_ERROR default from here on. Each overload
     * in this group lines up with one in the default group, with the state added in front.
     */
    public TimeOutException(DiagState diagState, int componentId, String messageKey) {
        super(diagState, componentId, messageKey, -1, -1);
    }

    public TimeOutException(DiagState diagState, int componentId, String messageKey, int rowNumber,
        int columnNumber) {
        super(diagState, componentId, messageKey, rowNumber, columnNumber);
    }

    public TimeOutException(DiagState diagState, int componentId, String messageKey, int rowNumber,
        int columnNumber, Throwable inner) {
        super(diagState, componentId, messageKey, rowNumber, columnNumber, inner);
    }

    public TimeOutException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters) {
        super(diagState, componentId, messageKey, messageParameters, -1, -1);
    }

    public TimeOutException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber) {
        super(diagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber);
    }

    public TimeOutException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber, inner);
    }

    public TimeOutException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, Throwable inner) {
        super(diagState, componentId, messageKey, messageParameters, -1, -1, inner);
    }

    public TimeOutException(DiagState diagState, int componentId, String messageKey, Throwable inner) {
        super(diagState, componentId, messageKey, -1, -1, inner);
    }

    /**
     * DiagState with message text and native number and no position, so -1 goes in for row and
     * column.
     */
    public TimeOutException(DiagState diagState, String errorMessage, int nativeNumber) {
        super(diagState, errorMessage, nativeNumber, -1, -1);
    }

    public TimeOutException(DiagState diagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber) {
        super(diagState, errorMessage, nativeNumber, rowNumber, columnNumber);
    }

    public TimeOutException(DiagState diagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, errorMessage, nativeNumber, rowNumber, columnNumber, inner);
    }

    public TimeOutException(DiagState diagState, String errorMessage, int nativeNumber,
        Throwable inner) {
        super(diagState, errorMessage, nativeNumber, -1, -1, inner);
    }

    /**
     * The customDiagState group puts a String where the previous group puts a DiagState. The
     * argument's static type therefore picks the group, and a null literal there, for example
     * (null, 1, "key"), fits both and fails to compile.
     */
    public TimeOutException(String customDiagState, int componentId, String messageKey) {
        super(customDiagState, componentId, messageKey, -1, -1);
    }

    public TimeOutException(String customDiagState, int componentId, String messageKey, int rowNumber,
        int columnNumber) {
        super(customDiagState, componentId, messageKey, rowNumber, columnNumber);
    }

    public TimeOutException(String customDiagState, int componentId, String messageKey, int rowNumber,
        int columnNumber, Throwable inner) {
        super(customDiagState, componentId, messageKey, rowNumber, columnNumber, inner);
    }

    public TimeOutException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters) {
        super(customDiagState, componentId, messageKey, messageParameters, -1, -1);
    }

    public TimeOutException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber) {
        super(customDiagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber);
    }

    public TimeOutException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber, inner);
    }

    /**
     * Custom-state key form with parameters and cause; row and column are fixed at -1.
     */
    public TimeOutException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, Throwable inner) {
        super(customDiagState, componentId, messageKey, messageParameters, -1, -1, inner);
    }

    public TimeOutException(String customDiagState, int componentId, String messageKey,
        Throwable inner) {
        super(customDiagState, componentId, messageKey, -1, -1, inner);
    }

    public TimeOutException(String customDiagState, String errorMessage, int nativeNumber) {
        super(customDiagState, errorMessage, nativeNumber, -1, -1);
    }

    public TimeOutException(String customDiagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber) {
        super(customDiagState, errorMessage, nativeNumber, rowNumber, columnNumber);
    }

    public TimeOutException(String customDiagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, errorMessage, nativeNumber, rowNumber, columnNumber,
            inner);
    }

    /**
     * Final custom-state overload: message text, native number and cause, again with -1 for the
     * missing row and column.
     */
    public TimeOutException(String customDiagState, String errorMessage, int nativeNumber,
        Throwable inner) {
        super(customDiagState, errorMessage, nativeNumber, -1, -1, inner);
    }
}
