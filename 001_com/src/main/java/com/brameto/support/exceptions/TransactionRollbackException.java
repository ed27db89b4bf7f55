/*
 * Creates an ErrorException subtype through constructor overloads only, each forwarding its
 * arguments to a matching superclass constructor, with a serialization id as the only field. The
 * overloads take one of two shapes: a component id and exception code with optional String[]
 * params, or a free message with a native code. Each shape takes the diagnostic state in one of
 * three ways: omitted, as a DiagState, or as a String. Any omitted state or position is filled in
 * here before delegation.
 */
package com.brameto.support.exceptions;

public class TransactionRollbackException extends ErrorException {
  /**
   * Fixed serialization id. Changing it makes Java refuse to deserialize instances written under
   * the old value, with an InvalidClassException.
   */
  private static final long serialVersionUID = 2527187692800857953L;

  /**
   * With no state supplied, DiagState.DIAG_GENERAL_ERROR is passed and column and row both become
   * -1. For example, new TransactionRollbackException(3, "X") reaches the superclass as
   * (DIAG_GENERAL_ERROR, 3, "X", -1, -1).
   */
  public TransactionRollbackException(int componentId, String exceptionCode) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, -1, -1);
  }

  /**
   * Keeps the default state, but the caller's column and row pass through unchanged, with no range
   * check here.
   */
  public TransactionRollbackException(int componentId, String exceptionCode, int column, int row) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, column, row);
  }

  public TransactionRollbackException(int componentId, String exceptionCode, int column, int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, column, row, cause);
  }

  /**
   * The params array goes up as given, so a null or empty array is left to the superclass. A bare
   * null as the third argument will not compile, because it matches both this overload and the
   * Throwable overload at the same position.
   */
  public TransactionRollbackException(int componentId, String exceptionCode, String[] exceptionParams) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransactionRollbackException(int componentId, String exceptionCode, String[] exceptionParams, int column,
      int row) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransactionRollbackException(int componentId, String exceptionCode, String[] exceptionParams, int column,
      int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  public TransactionRollbackException(int componentId, String exceptionCode, String[] exceptionParams, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransactionRollbackException(int componentId, String exceptionCode, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * Message form: the text and native code go to the superclass's message-based constructor rather
   * than the componentId one, still under DIAG_GENERAL_ERROR with position -1, -1.
   */
  public TransactionRollbackException(String message, int nativeCode) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, -1, -1);
  }

  public TransactionRollbackException(String message, int nativeCode, int column, int row) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, column, row);
  }

  public TransactionRollbackException(String message, int nativeCode, int column, int row, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, column, row, cause);
  }

  public TransactionRollbackException(String message, int nativeCode, Throwable cause) {
    super(DiagState.DIAG_GENERAL_ERROR, message, nativeCode, -1, -1, cause);
  }

  /**
   * From here on the caller's DiagState replaces the general-error default. Position defaulting
   * works as in the overloads above.
   */
  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode) {
    super(diagState, componentId, exceptionCode, -1, -1);
  }

  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode, int column, int row) {
    super(diagState, componentId, exceptionCode, column, row);
  }

  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode, int column, int row,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, column, row, cause);
  }

  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams, int column, int row) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams, int column, int row, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode,
      String[] exceptionParams, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransactionRollbackException(DiagState diagState, int componentId, String exceptionCode, Throwable cause) {
    super(diagState, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * Argument order picks the overload: (state, "text", 7) lands here, while (state, 7, "code")
   * lands in the componentId group.
   */
  public TransactionRollbackException(DiagState diagState, String message, int nativeCode) {
    super(diagState, message, nativeCode, -1, -1);
  }

  public TransactionRollbackException(DiagState diagState, String message, int nativeCode, int column, int row) {
    super(diagState, message, nativeCode, column, row);
  }

  public TransactionRollbackException(DiagState diagState, String message, int nativeCode, int column, int row,
      Throwable cause) {
    super(diagState, message, nativeCode, column, row, cause);
  }

  public TransactionRollbackException(DiagState diagState, String message, int nativeCode, Throwable cause) {
    super(diagState, message, nativeCode, -1, -1, cause);
  }

  /**
   * These overloads forward the state as a String to the superclass's String-state constructors,
   * so no DiagState is built here. A literal null first argument matches both this and the
   * DiagState overload, so it needs a cast to compile.
   */
  public TransactionRollbackException(String diagState, int componentId, String exceptionCode) {
    super(diagState, componentId, exceptionCode, -1, -1);
  }

  public TransactionRollbackException(String diagState, int componentId, String exceptionCode, int column, int row) {
    super(diagState, componentId, exceptionCode, column, row);
  }

  public TransactionRollbackException(String diagState, int componentId, String exceptionCode, int column, int row,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, column, row, cause);
  }

  public TransactionRollbackException(String diagState, int componentId, String exceptionCode, String[] exceptionParams) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1);
  }

  public TransactionRollbackException(String diagState, int componentId, String exceptionCode, String[] exceptionParams,
      int column, int row) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row);
  }

  public TransactionRollbackException(String diagState, int componentId, String exceptionCode, String[] exceptionParams,
      int column, int row, Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, column, row, cause);
  }

  public TransactionRollbackException(String diagState, int componentId, String exceptionCode, String[] exceptionParams,
      Throwable cause) {
    super(diagState, componentId, exceptionCode, exceptionParams, -1, -1, cause);
  }

  public TransactionRollbackException(String diagState, int componentId, String exceptionCode, Throwable cause) {
    super(diagState, componentId, exceptionCode, -1, -1, cause);
  }

  /**
   * String state with a message and native code; the position defaults to -1, -1.
   */
  public TransactionRollbackException(String diagState, String message, int nativeCode) {
    super(diagState, message, nativeCode, -1, -1);
  }

  public TransactionRollbackException(String diagState, String message, int nativeCode, int column, int row) {
    super(diagState, message, nativeCode, column, row);
  }

  public TransactionRollbackException(String diagState, String message, int nativeCode, int column, int row,
      Throwable cause) {
    super(diagState, message, nativeCode, column, row, cause);
  }

  /**
   * Keeps the cause alongside a String state and message, while defaulting the position.
   */
  public TransactionRollbackException(String diagState, String message, int nativeCode, Throwable cause) {
    super(diagState, message, nativeCode, -1, -1, cause);
  }
}
