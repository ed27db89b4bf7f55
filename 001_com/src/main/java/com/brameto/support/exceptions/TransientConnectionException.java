/*
 * Declares an ErrorException subtype whose only behaviour is its constructor overloads, each
 * passing its arguments in the same order to a matching superclass constructor. Callers identify
 * the error either by component id and exception code, optionally with String[] params, or by a
 * message and native code. They give the diagnostic state as a DiagState, as a String, or not at
 * all. Missing state becomes DIAG_GENERAL_ERROR and a missing position becomes -1 for both column
 * and row, so every path ends in a fully specified superclass call.
 */
package com.brameto.support.exceptions;

public class TransientConnectionException extends ErrorException {
  /**
   * Serialization id for this class. Keeping it fixed lets serialized instances stay readable,
   * while a different value makes Java reject them on deserialization.
   */
  private static final long serialVersionUID = 8889682733767243834L;

  /**
   * Defaults both the state and the position. new TransientConnectionException(2, "C") is
   * forwarded as (DIAG_GENERAL_ERROR, 2, "C", -1, -1).
   */
  public TransientConnectionException(int componentId, String exceptionCode) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, -1, -1);
  }

  public TransientConnectionException(int componentId, String exceptionCode, int column, int row) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, column, row);
  }

  /**
   * Column, row and cause are all kept; only the state is defaulted.
   */
  public TransientConnectionException(int componentId, String exceptionCode, int column, int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, column, row, cause);
  }

  /**
   * Params are forwarded without a copy or check. Passing an untyped null third argument is a
   * compile error, since the Throwable overload fits equally well.
   */
  public TransientConnectionException(int componentId, String exceptionCode, String[] exceptionParams) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransientConnectionException(int componentId, String exceptionCode, String[] exceptionParams, int column,
      int row) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransientConnectionException(int componentId, String exceptionCode, String[] exceptionParams, int column,
      int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  /**
   * Params and cause without a position: the position drops to -1, -1 and both other values
   * survive.
   */
  public TransientConnectionException(int componentId, String exceptionCode, String[] exceptionParams, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransientConnectionException(int componentId, String exceptionCode, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * The message and native code choose the superclass's message-based constructor. With the state
   * and position omitted, they become DIAG_GENERAL_ERROR and -1, -1.
   */
  public TransientConnectionException(String message, int nativeCode) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, -1, -1);
  }

  public TransientConnectionException(String message, int nativeCode, int column, int row) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, column, row);
  }

  public TransientConnectionException(String message, int nativeCode, int column, int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, column, row, cause);
  }

  public TransientConnectionException(String message, int nativeCode, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, -1, -1, cause);
  }

  /**
   * An explicit DiagState overrides the general-error default used above. Column and row still
   * fall back to -1 when absent.
   */
  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode) {
    super(diagState, componentId, exceptionCode, -1, -1);
  }

  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode, int column, int row) {
    super(diagState, componentId, exceptionCode, column, row);
  }

  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode, int column, int row,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, column, row, cause);
  }

  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams, int column, int row) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams, int column, int row, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransientConnectionException(DiagState diagState, int componentId, String exceptionCode, Throwable cause) {
    super(diagState, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * DiagState with message form. Parameter order separates it from the componentId form: (state,
   * "m", 9) resolves here, (state, 9, "c") resolves above.
   */
  public TransientConnectionException(DiagState diagState, String message, int nativeCode) {
    super(diagState, message, nativeCode, -1, -1);
  }

  public TransientConnectionException(DiagState diagState, String message, int nativeCode, int column, int row) {
    super(diagState, message, nativeCode, column, row);
  }

  public TransientConnectionException(DiagState diagState, String message, int nativeCode, int column, int row,
      Throwable cause) {
    super(diagState, message, nativeCode, column, row, cause);
  }

  public TransientConnectionException(DiagState diagState, String message, int nativeCode, Throwable cause) {
    super(diagState, message, nativeCode, -1, -1, cause);
  }

  /**
   * A String state selects the superclass's String-state constructors, so the conversion, if any,
   * happens there. A literal null first argument is ambiguous with the DiagState overload and
   * needs a cast.
   */
  public TransientConnectionException(String diagState, int componentId, String exceptionCode) {
    super(diagState, componentId, exceptionCode, -1, -1);
  }

  public TransientConnectionException(String diagState, int componentId, String exceptionCode, int column, int row) {
    super(diagState, componentId, exceptionCode, column, row);
  }

  public TransientConnectionException(String diagState, int componentId, String exceptionCode, int column, int row,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, column, row, cause);
  }

  public TransientConnectionException(String diagState, int componentId, String exceptionCode, String[] exceptionParams) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransientConnectionException(String diagState, int componentId, String exceptionCode,
      String[] exceptionParams, int column, int row) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransientConnectionException(String diagState, int componentId, String exceptionCode,
      String[] exceptionParams, int column, int row, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  public TransientConnectionException(String diagState, int componentId, String exceptionCode, String[] exceptionParams,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransientConnectionException(String diagState, int componentId, String exceptionCode, Throwable cause) {
    super(diagState, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * String state plus message and native code, with position -1, -1.
   */
  public TransientConnectionException(String diagState, String message, int nativeCode) {
    super(diagState, message, nativeCode, -1, -1);
  }

  public TransientConnectionException(String diagState, String message, int nativeCode, int column, int row) {
    super(diagState, message, nativeCode, column, row);
  }

  public TransientConnectionException(String diagState, String message, int nativeCode, int column, int row,
      Throwable cause) {
    super(diagState, message, nativeCode, column, row, cause);
  }

  /**
   * Final variant: String state, message, native code and cause are forwarded, and the position is
   * defaulted.
   */
  public TransientConnectionException(String diagState, String message, int nativeCode, Throwable cause) {
    super(diagState, message, nativeCode, -1, -1, cause);
  }
}
