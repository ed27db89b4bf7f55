package com.brameto.support.exceptions;

/**
 * Exception thrown when the user is not authorized to perform an operation.
 */
public class InvalidAuthorizationException extends ErrorException
{
    /** Defines the serial version ID for the exception class. */
    private static final long serialVersionUID = 1435972171884284280L;

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey)
    {
        // Every overload without a row or column passes -1 for both, so this call gives the same
        // exception as the four-argument form called with -1, -1. Overloads that name neither a
        // DiagState nor a custom state use DIAG_GENERAL_ERROR.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state and the specified row and column numbers.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // Row and column are passed on as given, with no range check here, so zero or negative
        // values reach ErrorException unchanged.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, rowNumber,
            columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state and the specified row and column numbers. Enables the user
     * to wrap an internal exception which caused this exception to be thrown.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // This class keeps no state of its own. The cause, like every other argument, is held only
        // by ErrorException.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, rowNumber,
            columnNumber, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic state. The
     * message substitution parameters represent values to be substituted into the message.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams)
    {
        // A bare null as the third argument fits both this overload and the (int, String,
        // Throwable) one, so the call does not compile. Cast the null to String[] or Throwable to
        // choose.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams, -1,
            -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state and the specified row and column numbers. The message substitution
     * parameters represent values to be substituted into the message.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // In every ErrorException call the substitution parameters come before row and column,
        // which matches this constructor's own parameter order.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams,
            rowNumber, columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state and the specified row and column numbers. The message substitution
     * parameters represent values to be substituted into the message. Enables
     * the user to wrap an internal exception which caused this exception to be
     * thrown.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // This is the widest general-state form. The shorter general-state overloads make the same
        // call with -1 for the positions, or without msgParams or cause.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams,
            rowNumber, columnNumber, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state. The message substitution parameters represent values to be
     * substituted into the message. Enables the user to wrap an internal
     * exception which caused this exception to be thrown.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final Throwable cause)
    {
        // Same as the six-argument form above with -1 for row and column. A bare null for cause
        // resolves here, since no other four-argument overload starts with (int, String,
        // String[]).
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams, -1,
            -1, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state. Enables the user to wrap an internal exception which caused this
     * exception to be thrown.
     * 
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final int componentId,
                                         final String msgKey,
                                         final Throwable cause)
    {
        // Positions default to -1. A bare null for cause is ambiguous with the (int, String,
        // String[]) overload and needs a cast.
        super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, -1, -1, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state and a client-defined message key and native error code.
     *
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     */
    public InvalidAuthorizationException(final String message,
                                         final int nativeErrorCode)
    {
        // Argument order picks the family. (String, int) builds from a literal message and native
        // error code, while (int, String) builds from a component ID and message key. Swapping the
        // two arguments still compiles but selects the other family.
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state, a client-defined message key and native error code and the
     * specified row and column numbers.
     *
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // In this family row and column follow the native error code. In the component-ID family
        // they follow msgKey or msgParams.
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode,
            rowNumber, columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state and a client-defined message key and native error code. Also
     * enables the user to wrap an internal exception which caused this
     * exception to be thrown.
     *
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // All arguments are forwarded, with DIAG_GENERAL_ERROR in front. Row and column are not
        // checked here.
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode,
            rowNumber, columnNumber, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a general diagnostic
     * state, a client-defined message key and a native error code. Enables the
     * user to wrap an error that caused this exception to be thrown.
     *
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String message,
                                         final int nativeErrorCode,
                                         final Throwable cause)
    {
        // Positions default to -1. A bare null as cause also fits the (String, int, String)
        // custom-state overload, so it must be cast to Throwable.
        super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1,
            cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey)
    {
        // The caller's DiagState replaces DIAG_GENERAL_ERROR. A bare null for diagState also
        // matches the (String, int, String) custom-state overload and fails to compile, so cast it
        // to DiagState.
        super(diagState, componentId, msgKey, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState
     * and the specified row and column numbers.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // Passes the given DiagState and the caller's row and column unchanged.
        super(diagState, componentId, msgKey, rowNumber, columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState
     * and the specified row and column numbers. Enables the user to wrap an
     * internal exception which caused this exception to be thrown.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // This is the DiagState counterpart of the general-state form with positions and cause.
        // Only the state argument differs.
        super(diagState, componentId, msgKey, rowNumber, columnNumber, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState. The
     * message substitution parameters represent values to be substituted into
     * the message.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams)
    {
        // A bare null as the fourth argument fits both this overload and the (DiagState, int,
        // String, Throwable) one. Without a cast the call does not compile.
        super(diagState, componentId, msgKey, msgParams, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState
     * and the specified row and column numbers. The message substitution
     * parameters represent values to be substituted into the message.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // The substitution parameters go before the positions, the same order ErrorException
        // receives them in every call here.
        super(diagState, componentId, msgKey, msgParams, rowNumber,
            columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState
     * and the specified row and column numbers. The message substitution
     * parameters represent values to be substituted into the message. Enables
     * the user to wrap an internal exception which caused this exception to be
     * thrown.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // This is the widest DiagState form built from a component ID and message key. The other
        // DiagState key overloads are this call with defaults filled in.
        super(diagState, componentId, msgKey, msgParams, rowNumber,
            columnNumber, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState.
     * The message substitution parameters represent values to be substituted
     * into the message. Enables the user to wrap an internal exception which
     * caused this exception to be thrown.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final Throwable cause)
    {
        // Equivalent to the seven-argument DiagState form with -1 for row and column.
        super(diagState, componentId, msgKey, msgParams, -1, -1, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState.
     * Enables the user to wrap an internal exception which caused this
     * exception to be thrown.
     * 
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final Throwable cause)
    {
        // Positions default to -1. A bare null cause is ambiguous with the (DiagState, int,
        // String, String[]) overload.
        super(diagState, componentId, msgKey, -1, -1, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState and
     * a client-defined message key and native error code.
     *
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode)
    {
        // (DiagState, String, int) takes a literal message and native code, while (DiagState, int,
        // String) takes a component ID and message key. Exchanging the middle two arguments
        // compiles and silently picks the other.
        super(diagState, message, nativeErrorCode, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState,
     * a client-defined message key and native error code and the specified row
     * and column numbers.
     *
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // Row and column come after the native error code and are forwarded unchecked.
        super(diagState, message, nativeErrorCode, rowNumber, columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState and
     * a client-defined message key and native error code. Also enables the user
     * to wrap an internal exception which caused this exception to be thrown.
     *
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // All six arguments go to ErrorException in the same order they arrive.
        super(diagState, message, nativeErrorCode, rowNumber, columnNumber,
            cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a predefined SQLState, a
     * client-defined message key and a native error code. Enables the user to
     * wrap an error that caused this exception to be thrown.
     *
     * @param diagState
     *            The predefined diagnostic state enum representing the
     *            SQLState.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final Throwable cause)
    {
        // Positions default to -1. This is the only four-argument overload shaped (DiagState,
        // String, int, ...), so a bare null cause resolves without a cast.
        super(diagState, message, nativeErrorCode, -1, -1, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey)
    {
        // customState is passed through with no length or content check here. (String, int,
        // String) and (String, String, int) differ only in order, so swapping the last two
        // arguments yields a message and native code instead of a component ID and key. A bare
        // null first argument is ambiguous with the DiagState overload.
        super(customState, componentId, msgKey, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState and the
     * specified row and column numbers.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // Same as the DiagState form with positions, except that the state is the caller's string.
        super(customState, componentId, msgKey, rowNumber, columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState and the
     * specified row and column numbers. Enables the user to wrap an internal
     * exception which caused this exception to be thrown.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // Forwards the custom state, key, positions and cause unchanged.
        super(customState, componentId, msgKey, rowNumber, columnNumber, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState. The
     * message substitution parameters represent values to be substituted into
     * the message.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams)
    {
        // A bare null fourth argument fits both this overload and the (String, int, String,
        // Throwable) one and does not compile without a cast.
        super(customState, componentId, msgKey, msgParams, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState and the
     * specified row and column numbers. The message substitution parameters
     * represent values to be substituted into the message.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // Substitution parameters precede the positions, as in every other overload that takes
        // both.
        super(customState, componentId, msgKey, msgParams, rowNumber,
            columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState and the
     * specified row and column numbers. The message substitution parameters
     * represent values to be substituted into the message. Enables the user to
     * wrap an internal exception which caused this exception to be thrown.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // This is the widest custom-state form with a message key. The shorter custom-state key
        // overloads make this call with -1 positions or without msgParams or cause.
        super(customState, componentId, msgKey, msgParams, rowNumber,
            columnNumber, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState. The
     * message substitution parameters represent values to be substituted into
     * the message. Enables the user to wrap an internal exception which caused
     * this exception to be thrown.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param msgParams
     *            The parameters used by the message.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final Throwable cause)
    {
        // Equivalent to the seven-argument custom-state form with -1 for row and column.
        super(customState, componentId, msgKey, msgParams, -1, -1, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState. Enables
     * the user to wrap an internal exception which caused this exception to be
     * thrown.
     * 
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param componentId
     *            The unique ID of the component that constructed the exception.
     * @param msgKey
     *            The unique key of the message.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final Throwable cause)
    {
        // Positions default to -1. A bare null cause is ambiguous with the (String, int, String,
        // String[]) overload.
        super(customState, componentId, msgKey, -1, -1, cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState and
     * a client-defined message key and native error code.
     *
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     */
    public InvalidAuthorizationException(final String customState,
                                         final String message,
                                         final int nativeErrorCode)
    {
        // Both leading arguments are strings: the first is the state and the second the message
        // text. Swapping them still compiles, but it exchanges the state and the message.
        super(customState, message, nativeErrorCode, -1, -1);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState, a
     * client-defined message key and native error code and the specified row
     * and column numbers.
     *
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber)
    {
        // Row and column follow the native error code and are passed on as given.
        super(customState, message, nativeErrorCode, rowNumber, columnNumber);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState and
     * a client-defined message key and native error code. Also enables the user
     * to wrap an internal exception which caused this exception to be thrown.
     *
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param rowNumber
     *            The row that triggered the exception.
     * @param columnNumber
     *            The column that triggered the exception.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
    {
        // All six arguments are forwarded in order, with the caller's custom state in front.
        super(customState, message, nativeErrorCode, rowNumber, columnNumber,
            cause);
    }

    /**
     * Constructs a new InvalidAuthorizationException with a custom SQLState, a
     * client-defined message key and a native error code. Enables the user to
     * wrap an error that caused this exception to be thrown.
     *
     * @param customState
     *            The custom five-character SQLState alpha-numeric string.
     * @param message
     *            The client-defined message string.
     * @param nativeErrorCode
     *            The client-defined native error code.
     * @param cause
     *            The Throwable that caused the original exception.
     */
    public InvalidAuthorizationException(final String customState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final Throwable cause)
    {
        // Positions default to -1. No other four-argument overload has the shape (String, String,
        // int, ...), so a bare null cause needs no cast.
        super(customState, message, nativeErrorCode, -1, -1, cause);
    }
}
