/*
 * Defines the syntax-error member of the ErrorException family; it holds no state of its own, and
 * each constructor only forwards to a superclass constructor. Overloads are grouped by diagnostic
 * state and by message source. The state is either absent, meaning DiagState.DIAG_GENERAL_ERROR, a
 * DiagState value or a customDiagState string. The message comes from a componentId plus
 * messageKey with optional messageParameters, or from an errorMessage plus nativeNumber. Row,
 * column and an inner cause are optional, with -1 passed for row and column whenever they are left
 * out. Because the default state is the general-error value, handlers tell a syntax error apart by
 * its class rather than by that state.
 */
package com.brameto.support.exceptions;

/**
 * An {@link ErrorException} for syntax errors.
 */
public class SyntaxErrorException extends ErrorException {
    /**
     * Version ID.
     */
    private static final long serialVersionUID = 5350330678399928101L;

    /**
     * Key form with the default state and no position; both row and column are sent to
     * ErrorException as -1.
     */
    public SyntaxErrorException(int componentId, String messageKey) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1);
    }

    /**
     * Same as the two-argument key form, but the caller's row and column go through untouched.
     * Nothing here rejects negative or out-of-range values.
     */
    public SyntaxErrorException(int componentId, String messageKey, int rowNumber, int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, rowNumber,
            columnNumber);
    }

    /**
     * The added Throwable is passed last, reaching the ErrorException constructor that records a
     * cause.
     */
    public SyntaxErrorException(int componentId, String messageKey, int rowNumber, int columnNumber,
        Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, rowNumber,
            columnNumber, inner);
    }

    /**
     * Supplying messageParameters switches to the superclass overload that accepts a parameter
     * array. The array is forwarded with no null or emptiness check in this class.
     */
    public SyntaxErrorException(int componentId, String messageKey, String[] messageParameters) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey,
            messageParameters, -1, -1);
    }

    public SyntaxErrorException(int componentId, String messageKey, String[] messageParameters,
        int rowNumber, int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey,
            messageParameters, rowNumber, columnNumber);
    }

    /**
     * Fullest default-state key form: parameters, position and cause all reach ErrorException in
     * this same order.
     */
    public SyntaxErrorException(int componentId, String messageKey, String[] messageParameters,
        int rowNumber, int columnNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey,
            messageParameters, rowNumber, columnNumber, inner);
    }

    public SyntaxErrorException(int componentId, String messageKey, String[] messageParameters,
        Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey,
            messageParameters, -1, -1, inner);
    }

    /**
     * Cause without parameters or position; row and column are again -1.
     */
    public SyntaxErrorException(int componentId, String messageKey, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1, inner);
    }

    /**
     * Uses a ready errorMessage and a nativeNumber instead of a componentId and messageKey. The
     * swapped String-then-int order keeps this overload distinct from the two-argument key form.
     */
    public SyntaxErrorException(String errorMessage, int nativeNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, -1, -1);
    }

    public SyntaxErrorException(String errorMessage, int nativeNumber, int rowNumber,
        int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, rowNumber,
            columnNumber);
    }

    public SyntaxErrorException(String errorMessage, int nativeNumber, int rowNumber,
        int columnNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, rowNumber,
            columnNumber, inner);
    }

    /**
     * Message text plus cause, with row and column left at -1.
     */
    public SyntaxErrorException(String errorMessage, int nativeNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, -1, -1,
            inner);
    }

    /**
     * Start of the group that takes an explicit DiagState, which replaces the DIAG_GENERAL_ERROR
     * default. The remaining parameters match the corresponding default-state overload one for
     * one.
     */
    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey) {
        super(diagState, componentId, messageKey, -1, -1);
    }

    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey,
        int rowNumber, int columnNumber) {
        super(diagState, componentId, messageKey, rowNumber, columnNumber);
    }

    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey,
        int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, componentId, messageKey, rowNumber, columnNumber, inner);
    }

    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters) {
        super(diagState, componentId, messageKey, messageParameters, -1, -1);
    }

    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber) {
        super(diagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber);
    }

    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber, inner);
    }

    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, Throwable inner) {
        super(diagState, componentId, messageKey, messageParameters, -1, -1, inner);
    }

    public SyntaxErrorException(DiagState diagState, int componentId, String messageKey,
        Throwable inner) {
        super(diagState, componentId, messageKey, -1, -1, inner);
    }

    /**
     * DiagState plus message text and native number; with no position given, -1 is passed for row
     * and column.
     */
    public SyntaxErrorException(DiagState diagState, String errorMessage, int nativeNumber) {
        super(diagState, errorMessage, nativeNumber, -1, -1);
    }

    public SyntaxErrorException(DiagState diagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber) {
        super(diagState, errorMessage, nativeNumber, rowNumber, columnNumber);
    }

    public SyntaxErrorException(DiagState diagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, errorMessage, nativeNumber, rowNumber, columnNumber,
            inner);
    }

    public SyntaxErrorException(DiagState diagState, String errorMessage, int nativeNumber,
        Throwable inner) {
        super(diagState, errorMessage, nativeNumber, -1, -1, inner);
    }

    /**
     * Start of the group that takes the state as a customDiagState String in the first position.
     * The static type of that argument decides between this group and the DiagState group, so a
     * bare null there, as in (null, 1, "key"), is ambiguous and will not compile.
     */
    public SyntaxErrorException(String customDiagState, int componentId, String messageKey) {
        super(customDiagState, componentId, messageKey, -1, -1);
    }

    public SyntaxErrorException(String customDiagState, int componentId, String messageKey,
        int rowNumber, int columnNumber) {
        super(customDiagState, componentId, messageKey, rowNumber, columnNumber);
    }

    public SyntaxErrorException(String customDiagState, int componentId, String messageKey,
        int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, componentId, messageKey, rowNumber, columnNumber,
            inner);
    }

    /**
     * Custom-state key form with parameters but no position; row and column default to -1.
     */
    public SyntaxErrorException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters) {
        super(customDiagState, componentId, messageKey, messageParameters, -1, -1);
    }

    public SyntaxErrorException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber) {
        super(customDiagState, componentId, messageKey, messageParameters,
            rowNumber, columnNumber);
    }

    public SyntaxErrorException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, componentId, messageKey, messageParameters,
            rowNumber, columnNumber, inner);
    }

    public SyntaxErrorException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, Throwable inner) {
        super(customDiagState, componentId, messageKey, messageParameters, -1, -1,
            inner);
    }

    public SyntaxErrorException(String customDiagState, int componentId, String messageKey,
        Throwable inner) {
        super(customDiagState, componentId, messageKey, -1, -1, inner);
    }

    public SyntaxErrorException(String customDiagState, String errorMessage, int nativeNumber) {
        super(customDiagState, errorMessage, nativeNumber, -1, -1);
    }

    public SyntaxErrorException(String customDiagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber) {
        super(customDiagState, errorMessage, nativeNumber, rowNumber, columnNumber);
    }

    public SyntaxErrorException(String customDiagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, errorMessage, nativeNumber, rowNumber, columnNumber,
            inner);
    }

    /**
     * Final custom-state overload: message text, native number and inner cause, with -1 for both
     * row and column.
     */
    public SyntaxErrorException(String customDiagState, String errorMessage, int nativeNumber,
        Throwable inner) {
        super(customDiagState, errorMessage, nativeNumber, -1, -1, inner);
    }
}
