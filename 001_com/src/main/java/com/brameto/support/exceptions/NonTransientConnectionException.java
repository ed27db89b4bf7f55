package com.brameto.support.exceptions;

/**
 * Adds no fields or behaviour to ErrorException, and every constructor forwards directly to a
 * matching super constructor, so only the type sets it apart for catch blocks. Overloads without a
 * row or column pass -1 for both. Those naming neither a DiagState nor a custom state use
 * DIAG_GENERAL_ERROR.
 */
public class NonTransientConnectionException extends ErrorException
{
  /** Defines the serial version ID for the exception class. */
  private static final long serialVersionUID = 8559054302257251576L;

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey)
  {
    // This gives the same exception as the four-argument form called with -1, -1.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state and the specified row and column numbers.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // Row and column are forwarded without a range check, so any int, negative included, reaches
    // ErrorException.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, rowNumber,
          columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state and the specified row and column numbers. Enables the user to wrap an
   * internal exception which caused this exception to be thrown.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // The cause is held only by ErrorException, since this class declares no field besides
    // serialVersionUID.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, rowNumber,
          columnNumber, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state. The message substitution parameters represent values to be
   * substituted into the message.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams)
  {
    // A bare null as the third argument matches both this overload and the (int, String,
    // Throwable) one, so the call does not compile until the null is cast.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state and the specified row and column numbers. The message substitution
   * parameters represent values to be substituted into the message.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // msgParams comes before the positions, matching the order ErrorException is called with
    // throughout this class.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams,
          rowNumber, columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state and the specified row and column numbers. The message substitution
   * parameters represent values to be substituted into the message. Enables the
   * user to wrap an internal exception which caused this exception to be
   * thrown.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // This is the widest general-state form. The shorter general-state overloads make this call
    // with -1 positions or without msgParams or cause.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams,
          rowNumber, columnNumber, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state. The message substitution parameters represent values to be
   * substituted into the message. Enables the user to wrap an internal
   * exception which caused this exception to be thrown.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final Throwable cause)
  {
    // Equivalent to the six-argument general-state form with -1 for row and column.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, msgParams, -1, -1,
          cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state. Enables the user to wrap an internal exception which caused this
   * exception to be thrown.
   * 
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final int componentId,
                                         final String msgKey,
                                         final Throwable cause)
  {
    // Positions default to -1. A bare null cause is ambiguous with the (int, String, String[])
    // overload.
    super(DiagState.DIAG_GENERAL_ERROR, componentId, msgKey, -1, -1, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state and a client-defined message key and native error code.
   *
   * @param message
   *            The client-defined message string.
   * @param nativeErrorCode
   *            The client-defined native error code.
   */
  public NonTransientConnectionException(final String message,
                                         final int nativeErrorCode)
  {
    // (String, int) means a literal message plus native error code, while (int, String) means a
    // component ID plus message key. Exchanging the two arguments compiles and selects the other
    // family.
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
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
  public NonTransientConnectionException(final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // In this family the positions follow the native error code rather than a message key.
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, rowNumber,
          columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
   * state and a client-defined message key and native error code. Also enables
   * the user to wrap an internal exception which caused this exception to be
   * thrown.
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
  public NonTransientConnectionException(final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // Forwards all arguments after DIAG_GENERAL_ERROR, unchecked.
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, rowNumber,
          columnNumber, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a general diagnostic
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
  public NonTransientConnectionException(final String message,
                                         final int nativeErrorCode,
                                         final Throwable cause)
  {
    // Positions default to -1. A bare null as cause also fits the (String, int, String)
    // custom-state overload and needs a cast to Throwable.
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeErrorCode, -1, -1,
          cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey)
  {
    // The caller's DiagState replaces DIAG_GENERAL_ERROR. A bare null for diagState is ambiguous
    // with the (String, int, String) custom-state overload.
    super(diagState, componentId, msgKey, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState
   * and the specified row and column numbers.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // Passes the given DiagState with the caller's row and column.
    super(diagState, componentId, msgKey, rowNumber, columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState
   * and the specified row and column numbers. Enables the user to wrap an
   * internal exception which caused this exception to be thrown.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // Mirrors the general-state form with positions and cause, apart from the state argument.
    super(diagState, componentId, msgKey, rowNumber, columnNumber, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState.
   * The message substitution parameters represent values to be substituted into
   * the message.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams)
  {
    // A bare null fourth argument fits both this overload and the (DiagState, int, String,
    // Throwable) one, so it must be cast.
    super(diagState, componentId, msgKey, msgParams, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState
   * and the specified row and column numbers. The message substitution
   * parameters represent values to be substituted into the message.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // Substitution parameters precede the positions, as in every overload taking both.
    super(diagState, componentId, msgKey, msgParams, rowNumber, columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState
   * and the specified row and column numbers. The message substitution
   * parameters represent values to be substituted into the message. Enables the
   * user to wrap an internal exception which caused this exception to be
   * thrown.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // This is the widest DiagState form built from a component ID and message key.
    super(diagState, componentId, msgKey, msgParams, rowNumber, columnNumber,
          cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState.
   * The message substitution parameters represent values to be substituted into
   * the message. Enables the user to wrap an internal exception which caused
   * this exception to be thrown.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final Throwable cause)
  {
    // Equivalent to the seven-argument DiagState form with -1 for row and column.
    super(diagState, componentId, msgKey, msgParams, -1, -1, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState.
   * Enables the user to wrap an internal exception which caused this exception
   * to be thrown.
   * 
   * @param diagState
   *          The predefined diagnostic state enum representing the SQLState.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final int componentId,
                                         final String msgKey,
                                         final Throwable cause)
  {
    // Positions default to -1. A bare null cause is ambiguous with the (DiagState, int, String,
    // String[]) overload.
    super(diagState, componentId, msgKey, -1, -1, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState
   * and a client-defined message key and native error code.
   *
   * @param diagState
   *            The predefined diagnostic state enum representing the
   *            SQLState.
   * @param message
   *            The client-defined message string.
   * @param nativeErrorCode
   *            The client-defined native error code.
   */
  public NonTransientConnectionException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode)
  {
    // (DiagState, String, int) takes a literal message and native code, while (DiagState, int,
    // String) takes a component ID and key. Swapping the middle arguments compiles and picks the
    // other.
    super(diagState, message, nativeErrorCode, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined
   * SQLState, a client-defined message key and native error code and the
   * specified row and column numbers.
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
  public NonTransientConnectionException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // The positions follow the native error code and are forwarded unchecked.
    super(diagState, message, nativeErrorCode, rowNumber, columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState
   * and a client-defined message key and native error code. Also enables the
   * user to wrap an internal exception which caused this exception to be
   * thrown.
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
  public NonTransientConnectionException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // All six arguments go to ErrorException in the order received.
    super(diagState, message, nativeErrorCode, rowNumber, columnNumber, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a predefined SQLState, a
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
  public NonTransientConnectionException(final DiagState diagState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final Throwable cause)
  {
    // Positions default to -1. This is the only four-argument overload shaped (DiagState, String,
    // int, ...), so a null cause needs no cast.
    super(diagState, message, nativeErrorCode, -1, -1, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   */
  public NonTransientConnectionException(final String customState,
                                         final int componentId,
                                         final String msgKey)
  {
    // customState is forwarded with no check here. Swapping the last two arguments turns this into
    // the (String, String, int) message-and-native-code overload. A bare null first argument is
    // ambiguous with the DiagState overload.
    super(customState, componentId, msgKey, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState and
   * the specified row and column numbers.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   */
  public NonTransientConnectionException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // Same as the DiagState form with positions, but with the caller's state string.
    super(customState, componentId, msgKey, rowNumber, columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState and
   * the specified row and column numbers. Enables the user to wrap an internal
   * exception which caused this exception to be thrown.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final String customState,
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
   * Constructs a new NonTransientConnectionException with a custom SQLState. The
   * message substitution parameters represent values to be substituted into the
   * message.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   */
  public NonTransientConnectionException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams)
  {
    // A bare null fourth argument matches both this overload and the (String, int, String,
    // Throwable) one and needs a cast.
    super(customState, componentId, msgKey, msgParams, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState and
   * the specified row and column numbers. The message substitution parameters
   * represent values to be substituted into the message.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   */
  public NonTransientConnectionException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // msgParams precedes row and column here as well.
    super(customState, componentId, msgKey, msgParams, rowNumber, columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState and
   * the specified row and column numbers. The message substitution parameters
   * represent values to be substituted into the message. Enables the user to
   * wrap an internal exception which caused this exception to be thrown.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param rowNumber
   *          The row that triggered the exception.
   * @param columnNumber
   *          The column that triggered the exception.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // This is the widest custom-state form with a message key. The shorter custom-state key
    // overloads fill in -1 positions or drop msgParams or cause.
    super(customState, componentId, msgKey, msgParams, rowNumber, columnNumber,
          cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState. The
   * message substitution parameters represent values to be substituted into the
   * message. Enables the user to wrap an internal exception which caused this
   * exception to be thrown.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param msgParams
   *          The parameters used by the message.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final String[] msgParams,
                                         final Throwable cause)
  {
    // Equivalent to the seven-argument custom-state form with -1 for row and column.
    super(customState, componentId, msgKey, msgParams, -1, -1, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState.
   * Enables the user to wrap an internal exception which caused this exception
   * to be thrown.
   * 
   * @param customState
   *          The custom five-character SQLState alpha-numeric string.
   * @param componentId
   *          The unique ID of the component that constructed the exception.
   * @param msgKey
   *          The unique key of the message.
   * @param cause
   *          The Throwable that caused the original exception.
   */
  public NonTransientConnectionException(final String customState,
                                         final int componentId,
                                         final String msgKey,
                                         final Throwable cause)
  {
    // Positions default to -1. A bare null cause is ambiguous with the (String, int, String,
    // String[]) overload.
    super(customState, componentId, msgKey, -1, -1, cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState and
   * a client-defined message key and native error code.
   *
   * @param customState
   *            The custom five-character SQLState alpha-numeric string.
   * @param message
   *            The client-defined message string.
   * @param nativeErrorCode
   *            The client-defined native error code.
   */
  public NonTransientConnectionException(final String customState,
                                         final String message,
                                         final int nativeErrorCode)
  {
    // The first string is the state and the second the message. Swapping them compiles, but it
    // exchanges state and text.
    super(customState, message, nativeErrorCode, -1, -1);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState, a
   * client-defined message key and native error code and the specified row and
   * column numbers.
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
  public NonTransientConnectionException(final String customState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber)
  {
    // The positions follow the native error code and are passed on as given.
    super(customState, message, nativeErrorCode, rowNumber, columnNumber);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState and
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
  public NonTransientConnectionException(final String customState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final int rowNumber,
                                         final int columnNumber,
                                         final Throwable cause)
  {
    // All six arguments are forwarded in order, with the custom state first.
    super(customState, message, nativeErrorCode, rowNumber, columnNumber,
          cause);
  }

  /**
   * Constructs a new NonTransientConnectionException with a custom SQLState, a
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
  public NonTransientConnectionException(final String customState,
                                         final String message,
                                         final int nativeErrorCode,
                                         final Throwable cause)
  {
    // Positions default to -1. No other four-argument overload has the shape (String, String, int,
    // ...), so a null cause resolves.
    super(customState, message, nativeErrorCode, -1, -1, cause);
  }
}
