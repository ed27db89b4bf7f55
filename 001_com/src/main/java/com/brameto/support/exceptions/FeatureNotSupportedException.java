/*
 * Turns a failure into an ErrorException subtype by sending each constructor's arguments straight
 * to a superclass constructor, adding no field except serialVersionUID. The constructors form
 * three groups of twelve: the first fixes the state to DiagState.DIAG_GENERAL_ERROR, the second
 * takes a DiagState and the third a String customState. In each group, eight take a componentId
 * and messageKey, with or without parameters, and four take a finished message with a
 * nativeErrorCode. Each of these may add a row and column, a cause, or both, and -1 is passed
 * wherever row and column are not taken.
 */
package com.brameto.support.exceptions;

/**
 * Indicates that the requested operation could not be performed because of a lack of features in the data source.
 */
public class FeatureNotSupportedException extends ErrorException
{
    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * instances written under the old value fail with an InvalidClassException.
     */
    private static final long serialVersionUID = 5982471908035502250L;

    public FeatureNotSupportedException(int componentId, String messageKey)
    {
        // Neither a state nor a position is given, so new FeatureNotSupportedException(7, "key")
        // reaches ErrorException as (DIAG_GENERAL_ERROR, 7, "key", -1, -1).
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1);
    }

    public FeatureNotSupportedException(int componentId, String messageKey, int row, int column)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, row, column);
    }

    public FeatureNotSupportedException(
        int componentId,
        String messageKey,
        int row,
        int column,
        Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, row, column, th);
    }

    public FeatureNotSupportedException(int componentId, String messageKey, String[] parameters)
    {
        // No argument is checked in this class: a null messageKey, parameters array or cause, or a
        // negative row or column, reaches ErrorException exactly as given.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, -1, -1);
    }

    public FeatureNotSupportedException(
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, row, column);
    }

    public FeatureNotSupportedException(
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column,
        Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, row, column, th);
    }

    public FeatureNotSupportedException(
        int componentId,
        String messageKey,
        String[] parameters,
        Throwable th)
    {
        // Here -1, -1 sit between the parameters and the cause, the same slots that row and column
        // fill in the constructor above.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, -1, -1, th);
    }

    public FeatureNotSupportedException(int componentId, String messageKey, Throwable th)
    {
        // new FeatureNotSupportedException(7, "key", null) does not compile, because a bare null
        // fits both this Throwable form and the String[] form above; cast the null to pick one.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1, th);
    }

    public FeatureNotSupportedException(String message, int nativeErrorCode)
    {
        // The message forms take finished text and a nativeErrorCode in place of a componentId and
        // messageKey, so ("text", 42) is forwarded as (DIAG_GENERAL_ERROR, "text", 42, -1, -1).
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1);
    }

    public FeatureNotSupportedException(String message, int nativeErrorCode, int row, int column)
    {
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, row, column);
    }

    public FeatureNotSupportedException(
        String message,
        int nativeErrorCode,
        int row,
        int column,
        Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, row, column, th);
    }

    public FeatureNotSupportedException(String message, int nativeErrorCode, Throwable th)
    {
        // A bare null cause, as in ("text", 5, null), is ambiguous with the customState
        // constructor taking (String, int, String), so the null needs a Throwable cast.
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1, th);
    }

    public FeatureNotSupportedException(DiagState diagState, int componentId, String messageKey)
    {
        // From here the caller picks the state, so passing (DIAG_GENERAL_ERROR, 7, "key") forwards
        // exactly what new FeatureNotSupportedException(7, "key") does.
        super(diagState, componentId, messageKey, -1, -1);
    }

    public FeatureNotSupportedException(
        DiagState diagState,
        int componentId,
        String messageKey,
        int row,
        int column)
    {
        super(diagState, componentId, messageKey, row, column);
    }

    public FeatureNotSupportedException(
        DiagState diagState,
        int componentId,
        String messageKey,
        int row,
        int column,
        Throwable th)
    {
        super(diagState, componentId, messageKey, row, column, th);
    }

    public FeatureNotSupportedException(DiagState diagState, int componentId, String messageKey, String[] parameters)
    {
        super(diagState, componentId, messageKey, parameters, -1, -1);
    }

    public FeatureNotSupportedException(
        DiagState diagState,
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column)
    {
        super(diagState, componentId, messageKey, parameters, row, column);
    }

    public FeatureNotSupportedException(
        DiagState diagState,
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column,
        Throwable th)
    {
        super(diagState, componentId, messageKey, parameters, row, column, th);
    }

    public FeatureNotSupportedException(
        DiagState diagState,
        int componentId,
        String messageKey,
        String[] parameters,
        Throwable th)
    {
        super(diagState, componentId, messageKey, parameters, -1, -1, th);
    }

    public FeatureNotSupportedException(DiagState diagState, int componentId, String messageKey, Throwable th)
    {
        super(diagState, componentId, messageKey, -1, -1, th);
    }

    public FeatureNotSupportedException(DiagState diagState, String message, int nativeErrorCode)
    {
        super(diagState, message, nativeErrorCode, -1, -1);
    }

    public FeatureNotSupportedException(
        DiagState diagState,
        String message,
        int nativeErrorCode,
        int row,
        int column)
    {
        super(diagState, message, nativeErrorCode, row, column);
    }

    public FeatureNotSupportedException(
        DiagState diagState,
        String message,
        int nativeErrorCode,
        int row,
        int column,
        Throwable th)
    {
        super(diagState, message, nativeErrorCode, row, column, th);
    }

    public FeatureNotSupportedException(DiagState diagState, String message, int nativeErrorCode, Throwable th)
    {
        super(diagState, message, nativeErrorCode, -1, -1, th);
    }

    public FeatureNotSupportedException(String customState, int componentId, String messageKey)
    {
        // This group matches the DiagState group one for one, with the state as a String, and the
        // static type of the first argument picks between them. An untyped null as the state
        // therefore does not compile.
        super(customState, componentId, messageKey, -1, -1);
    }

    public FeatureNotSupportedException(
        String customState,
        int componentId,
        String messageKey,
        int row,
        int column)
    {
        super(customState, componentId, messageKey, row, column);
    }

    public FeatureNotSupportedException(
        String customState,
        int componentId,
        String messageKey,
        int row,
        int column,
        Throwable th)
    {
        super(customState, componentId, messageKey, row, column, th);
    }

    public FeatureNotSupportedException(String customState, int componentId, String messageKey, String[] parameters)
    {
        super(customState, componentId, messageKey, parameters, -1, -1);
    }

    public FeatureNotSupportedException(
        String customState,
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column)
    {
        super(customState, componentId, messageKey, parameters, row, column);
    }

    public FeatureNotSupportedException(
        String customState,
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column,
        Throwable th)
    {
        super(customState, componentId, messageKey, parameters, row, column, th);
    }

    public FeatureNotSupportedException(
        String customState,
        int componentId,
        String messageKey,
        String[] parameters,
        Throwable th)
    {
        super(customState, componentId, messageKey, parameters, -1, -1, th);
    }

    public FeatureNotSupportedException(String customState, int componentId, String messageKey, Throwable th)
    {
        super(customState, componentId, messageKey, -1, -1, th);
    }

    public FeatureNotSupportedException(String customState, String message, int nativeErrorCode)
    {
        // Two Strings lead here, state first and message second, so swapping them still compiles
        // but swaps their roles.
        super(customState, message, nativeErrorCode, -1, -1);
    }

    public FeatureNotSupportedException(
        String customState,
        String message,
        int nativeErrorCode,
        int row,
        int column)
    {
        super(customState, message, nativeErrorCode, row, column);
    }

    public FeatureNotSupportedException(
        String customState,
        String message,
        int nativeErrorCode,
        int row,
        int column,
        Throwable th)
    {
        super(customState, message, nativeErrorCode, row, column, th);
    }

    public FeatureNotSupportedException(String customState, String message, int nativeErrorCode, Throwable th)
    {
        // Like every form without a position, this puts -1, -1 ahead of the cause.
        super(customState, message, nativeErrorCode, -1, -1, th);
    }
}
