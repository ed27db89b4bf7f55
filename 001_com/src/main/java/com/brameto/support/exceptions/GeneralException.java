/*
 * Reports an error as an ErrorException subtype whose twelve constructors all pass
 * DiagState.DIAG_GENERAL_ERROR as the state and forward everything else unchanged. Eight of them
 * build from a componentId and messageKey, with optional parameters, position and cause. The other
 * four build from a message and nativeErrorCode, with optional position and cause, and -1 is
 * passed for both row and column wherever no position is taken.
 */
package com.brameto.support.exceptions;

/**
 * Indicates that a general error has occurred.
 */
public class GeneralException extends ErrorException
{
    /**
     * Java serialization checks this value on reading, so changing it makes instances written
     * under the old value unreadable.
     */
    private static final long serialVersionUID = 6876617258587742935L;

    public GeneralException(int componentId, String messageKey)
    {
        // new GeneralException(3, "key") therefore reaches ErrorException as (DIAG_GENERAL_ERROR,
        // 3, "key", -1, -1).
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1);
    }

    public GeneralException(int componentId, String messageKey, int row, int column)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, row, column);
    }

    public GeneralException(
        int componentId,
        String messageKey,
        int row,
        int column,
        Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, row, column, th);
    }

    public GeneralException(int componentId, String messageKey, String[] parameters)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, -1, -1);
    }

    public GeneralException(
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, row, column);
    }

    public GeneralException(
        int componentId,
        String messageKey,
        String[] parameters,
        int row,
        int column,
        Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, row, column, th);
    }

    public GeneralException(
        int componentId,
        String messageKey,
        String[] parameters,
        Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, parameters, -1, -1, th);
    }

    public GeneralException(int componentId, String messageKey, Throwable th)
    {
        // new GeneralException(3, "key", null) does not compile, because a bare null fits both
        // this Throwable form and the String[] form; cast it to choose.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, -1, -1, th);
    }

    public GeneralException(String message, int nativeErrorCode)
    {
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1);
    }

    public GeneralException(String message, int nativeErrorCode, int row, int column)
    {
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, row, column);
    }

    public GeneralException(
        String message,
        int nativeErrorCode,
        int row,
        int column,
        Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, row, column, th);
    }

    public GeneralException(String message, int nativeErrorCode, Throwable th)
    {
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1, th);
    }
}
