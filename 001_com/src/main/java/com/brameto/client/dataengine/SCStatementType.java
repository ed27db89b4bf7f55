package com.brameto.client.dataengine;

/**
 * The kinds of statements: select, row count DML or procedure call.
 *
 */
public enum SCStatementType
{
    /**
     * This indicates that this statement will return a result set upon execution.
     */
    SELECT_STATEMENT,

    /**
     * This indicates that this statement will return an affected row count upon execution.
     */
    ROW_COUNT_DML_STATEMENT,

    /**
     * This indicates that this statement is actually a call to a stored procedure.
     */
    PROCEDURE_STATEMENT,
}
