package com.brameto.dsi.dataengine.utilities;

/**
 * The kind of result an ExecutionResult holds.
 */
public enum ExecutionResultType
{
    /** An IErrorResult standing where a result set was expected. */
    ERROR_RESULT_SET,

    /** An IErrorResult standing where a row count was expected. */
    ERROR_ROW_COUNT,

    /** A result set. */
    RESULT_SET,

    /** A row count (IRowCountResult). */
    ROW_COUNT
}
