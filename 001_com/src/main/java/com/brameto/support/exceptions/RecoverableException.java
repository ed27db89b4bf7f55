/*
 * Gives the ErrorException hierarchy a recoverable-error type with no fields or behaviour of its
 * own: every constructor hands its arguments unchanged to an ErrorException constructor. The
 * overloads fall into three groups by how the diagnostic state is chosen. With none given it is
 * fixed at DiagState.DIAG_GENERAL_ERROR; otherwise the caller passes a DiagState value or a
 * customDiagState string. Within each group the message comes either from a componentId with a
 * messageKey and optional messageParameters, or from a ready errorMessage with a nativeNumber, and
 * row, column and an inner Throwable are optional. The default state is the same one the
 * syntax-error and time-out types use, so a catch block can single out recoverable errors only by
 * this class.
 */
package com.brameto.support.exceptions;

/**
 * An {@link ErrorException} for recoverable errors.
 */
public class RecoverableException extends ErrorException {
    /**
     * Version ID.
     */
    private static final long serialVersionUID = -3164135409653226801L;

    /**
     * Default-state key form without a position: the state is fixed at DIAG_GENERAL_ERROR and -1
     * goes in for both row and column, the value every overload here passes when no position is
     * supplied.
     */
    public RecoverableException(int componentId, String messageKey) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1);
    }

    /**
     * Carries the caller's row and column through unchanged. No range check is done here, so any
     * int, including -1, reaches ErrorException as given.
     */
    public RecoverableException(int componentId, String messageKey, int rowNumber, int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, rowNumber,
            columnNumber);
    }

    /**
     * Adds an inner Throwable, which selects the ErrorException constructor that takes a cause.
     * The other arguments keep the same order as in the form without it.
     */
    public RecoverableException(int componentId, String messageKey, int rowNumber, int columnNumber,
        Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, rowNumber,
            columnNumber, inner);
    }

    /**
     * messageParameters selects the ErrorException overload that takes a parameter array. The
     * array goes straight to the superclass with no null or length check here.
     */
    public RecoverableException(int componentId, String messageKey, String[] messageParameters) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters,
            -1, -1);
    }

    /**
     * Parameterised key form with an explicit position; the row and column follow the parameter
     * array in both this signature and the superclass call.
     */
    public RecoverableException(int componentId, String messageKey, String[] messageParameters,
        int rowNumber, int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters,
            rowNumber, columnNumber);
    }

    public RecoverableException(int componentId, String messageKey, String[] messageParameters,
        int rowNumber, int columnNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters,
            rowNumber, columnNumber, inner);
    }

    /**
     * Parameterised key form with a cause but no position, so row and column become -1 while the
     * inner Throwable is still forwarded.
     */
    public RecoverableException(int componentId, String messageKey, String[] messageParameters,
        Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageParameters,
            -1, -1, inner);
    }

    public RecoverableException(int componentId, String messageKey, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1, inner);
    }

    /**
     * Message-text form: errorMessage is passed instead of a componentId and messageKey. Its
     * String-then-int order is what separates it from the key form's int-then-String, both here
     * and in the ErrorException call.
     */
    public RecoverableException(String errorMessage, int nativeNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, -1, -1);
    }

    public RecoverableException(String errorMessage, int nativeNumber, int rowNumber,
        int columnNumber) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, rowNumber,
            columnNumber);
    }

    public RecoverableException(String errorMessage, int nativeNumber, int rowNumber,
        int columnNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, rowNumber,
            columnNumber, inner);
    }

    /**
     * Message text with a cause and no position; -1 fills row and column.
     */
    public RecoverableException(String errorMessage, int nativeNumber, Throwable inner) {
        super(DiagState.DIAG_GENERAL_ERROR, errorMessage, nativeNumber, -1, -1, inner);
    }

    /**
     * From here on the caller supplies the DiagState instead of the DIAG_GENERAL_ERROR default.
     * Each overload in this group matches one in the default group, with diagState passed first.
     */
    public RecoverableException(DiagState diagState, int componentId, String messageKey) {
        super(diagState, componentId, messageKey, -1, -1);
    }

    public RecoverableException(DiagState diagState, int componentId, String messageKey,
        int rowNumber, int columnNumber) {
        super(diagState, componentId, messageKey, rowNumber, columnNumber);
    }

    public RecoverableException(DiagState diagState, int componentId, String messageKey,
        int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, componentId, messageKey, rowNumber, columnNumber, inner);
    }

    public RecoverableException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters) {
        super(diagState, componentId, messageKey, messageParameters, -1, -1);
    }

    public RecoverableException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber) {
        super(diagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber);
    }

    public RecoverableException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber, inner);
    }

    public RecoverableException(DiagState diagState, int componentId, String messageKey,
        String[] messageParameters, Throwable inner) {
        super(diagState, componentId, messageKey, messageParameters, -1, -1, inner);
    }

    public RecoverableException(DiagState diagState, int componentId, String messageKey,
        Throwable inner) {
        super(diagState, componentId, messageKey, -1, -1, inner);
    }

    /**
     * DiagState with message text and native number; row and column default to -1, as in every
     * overload that omits them.
     */
    public RecoverableException(DiagState diagState, String errorMessage, int nativeNumber) {
        super(diagState, errorMessage, nativeNumber, -1, -1);
    }

    public RecoverableException(DiagState diagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber) {
        super(diagState, errorMessage, nativeNumber, rowNumber, columnNumber);
    }

    public RecoverableException(DiagState diagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber, Throwable inner) {
        super(diagState, errorMessage, nativeNumber, rowNumber, columnNumber, inner);
    }

    public RecoverableException(DiagState diagState, String errorMessage, int nativeNumber,
        Throwable inner) {
        super(diagState, errorMessage, nativeNumber, -1, -1, inner);
    }

    /**
     * The customDiagState group takes the state as a String in the same first position where the
     * previous group takes a DiagState. Overload resolution therefore picks the group by that
     * argument's static type, and a bare null literal there, as in (null, 1, "key"), matches both
     * groups and does not compile.
     */
    public RecoverableException(String customDiagState, int componentId, String messageKey) {
        super(customDiagState, componentId, messageKey, -1, -1);
    }

    public RecoverableException(String customDiagState, int componentId, String messageKey,
        int rowNumber, int columnNumber) {
        super(customDiagState, componentId, messageKey, rowNumber, columnNumber);
    }

    public RecoverableException(String customDiagState, int componentId, String messageKey,
        int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, componentId, messageKey, rowNumber, columnNumber, inner);
    }

    public RecoverableException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters) {
        super(customDiagState, componentId, messageKey, messageParameters, -1, -1);
    }

    public RecoverableException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber) {
        super(customDiagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber);
    }

    public RecoverableException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, componentId, messageKey, messageParameters, rowNumber,
            columnNumber, inner);
    }

    public RecoverableException(String customDiagState, int componentId, String messageKey,
        String[] messageParameters, Throwable inner) {
        super(customDiagState, componentId, messageKey, messageParameters, -1, -1,
            inner);
    }

    public RecoverableException(String customDiagState, int componentId, String messageKey,
        Throwable inner) {
        super(customDiagState, componentId, messageKey, -1, -1, inner);
    }

    public RecoverableException(String customDiagState, String errorMessage, int nativeNumber) {
        super(customDiagState, errorMessage, nativeNumber, -1, -1);
    }

    public RecoverableException(String customDiagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber) {
        super(customDiagState, errorMessage, nativeNumber, rowNumber, columnNumber);
    }

    public RecoverableException(String customDiagState, String errorMessage, int nativeNumber,
        int rowNumber, int columnNumber, Throwable inner) {
        super(customDiagState, errorMessage, nativeNumber, rowNumber, columnNumber,
            inner);
    }

    /**
     * Last of the custom-state forms: message text, native number and cause, with row and column
     * fixed at -1.
     */
    public RecoverableException(String customDiagState, String errorMessage, int nativeNumber,
        Throwable inner) {
        super(customDiagState, errorMessage, nativeNumber, -1, -1, inner);
    }
}
