/*
 * Supplies an ErrorException subtype made only of constructor overloads that delegate directly to
 * superclass constructors, plus a serialization id. Two identification shapes are offered:
 * component id with exception code and optional String[] params, or message with native code. Each
 * shape accepts the diagnostic state as a DiagState, as a String, or not at all. An absent state
 * is replaced by DIAG_GENERAL_ERROR and an absent column and row by -1 each before the super call.
 */
package com.brameto.support.exceptions;

public class TransientException extends ErrorException {
  /**
   * Serialization id. Altering it makes previously serialized instances fail to deserialize with
   * an InvalidClassException.
   */
  private static final long serialVersionUID = 4725317543038552362L;

  /**
   * Both defaults apply: new TransientException(5, "T") becomes super(DIAG_GENERAL_ERROR, 5, "T",
   * -1, -1).
   */
  public TransientException(int componentId, String exceptionCode) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, -1, -1);
  }

  public TransientException(int componentId, String exceptionCode, int column, int row) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, column, row);
  }

  /**
   * The caller's column, row and cause pass through untouched; only the state is defaulted.
   */
  public TransientException(int componentId, String exceptionCode, int column, int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, column, row, cause);
  }

  /**
   * The params array is handed on as given. A bare null in third place does not compile, because
   * the Throwable overload accepts it too.
   */
  public TransientException(int componentId, String exceptionCode, String[] exceptionParams) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransientException(int componentId, String exceptionCode, String[] exceptionParams, int column, int row) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransientException(int componentId, String exceptionCode, String[] exceptionParams, int column, int row,
      Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  /**
   * Keeps params and cause but sets the position to -1, -1.
   */
  public TransientException(int componentId, String exceptionCode, String[] exceptionParams, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransientException(int componentId, String exceptionCode, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * The message shape routes to the superclass's message-based constructor, under
   * DIAG_GENERAL_ERROR and position -1, -1 here.
   */
  public TransientException(String message, int nativeCode) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, -1, -1);
  }

  public TransientException(String message, int nativeCode, int column, int row) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, column, row);
  }

  public TransientException(String message, int nativeCode, int column, int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, column, row, cause);
  }

  public TransientException(String message, int nativeCode, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, -1, -1, cause);
  }

  /**
   * The caller's DiagState replaces the default state; omitted column and row still become -1.
   */
  public TransientException(DiagState diagState, int componentId, String exceptionCode) {
    super(diagState, componentId, exceptionCode, -1, -1);
  }

  public TransientException(DiagState diagState, int componentId, String exceptionCode, int column, int row) {
    super(diagState, componentId, exceptionCode, column, row);
  }

  public TransientException(DiagState diagState, int componentId, String exceptionCode, int column, int row,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, column, row, cause);
  }

  public TransientException(DiagState diagState, int componentId, String exceptionCode, String[] exceptionParams) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransientException(DiagState diagState, int componentId, String exceptionCode, String[] exceptionParams,
      int column, int row) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransientException(DiagState diagState, int componentId, String exceptionCode, String[] exceptionParams,
      int column, int row, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  public TransientException(DiagState diagState, int componentId, String exceptionCode, String[] exceptionParams,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransientException(DiagState diagState, int componentId, String exceptionCode, Throwable cause) {
    super(diagState, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * Argument order decides between shapes: (state, "msg", 4) lands here and (state, 4, "code")
   * lands in the componentId group.
   */
  public TransientException(DiagState diagState, String message, int nativeCode) {
    super(diagState, message, nativeCode, -1, -1);
  }

  public TransientException(DiagState diagState, String message, int nativeCode, int column, int row) {
    super(diagState, message, nativeCode, column, row);
  }

  public TransientException(DiagState diagState, String message, int nativeCode, int column, int row, Throwable cause) {
    super(diagState, message, nativeCode, column, row, cause);
  }

  public TransientException(DiagState diagState, String message, int nativeCode, Throwable cause) {
    super(diagState, message, nativeCode, -1, -1, cause);
  }

  /**
   * The state travels as a String to the superclass's String-state constructors. A literal null
   * first argument needs a cast, since the DiagState overload matches it as well.
   */
  public TransientException(String diagState, int componentId, String exceptionCode) {
    super(diagState, componentId, exceptionCode, -1, -1);
  }

  public TransientException(String diagState, int componentId, String exceptionCode, int column, int row) {
    super(diagState, componentId, exceptionCode, column, row);
  }

  public TransientException(String diagState, int componentId, String exceptionCode, int column, int row,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, column, row, cause);
  }

  public TransientException(String diagState, int componentId, String exceptionCode, String[] exceptionParams) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransientException(String diagState, int componentId, String exceptionCode, String[] exceptionParams,
      int column, int row) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransientException(String diagState, int componentId, String exceptionCode, String[] exceptionParams,
      int column, int row, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  public TransientException(String diagState, int componentId, String exceptionCode, String[] exceptionParams,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransientException(String diagState, int componentId, String exceptionCode, Throwable cause) {
    super(diagState, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * String state with message and native code; the position defaults to -1, -1.
   */
  public TransientException(String diagState, String message, int nativeCode) {
    super(diagState, message, nativeCode, -1, -1);
  }

  public TransientException(String diagState, String message, int nativeCode, int column, int row) {
    super(diagState, message, nativeCode, column, row);
  }

  public TransientException(String diagState, String message, int nativeCode, int column, int row, Throwable cause) {
    super(diagState, message, nativeCode, column, row, cause);
  }

  /**
   * Last overload: forwards a String state, message, native code and cause, and defaults the
   * position.
   */
  public TransientException(String diagState, String message, int nativeCode, Throwable cause) {
    super(diagState, message, nativeCode, -1, -1, cause);
  }
}
