/*
 * Names the JDBC API functions that can raise warnings.
 */
package com.brameto.utilities;

/**
 * Identifies the JDBC API function being run, for the warnings it raises.
 */
public enum FunctionID
{
    CONNECTION_SET_PROPERTY,
    STATEMENT_EXECUTE,
    STATEMENT_PREPARE;
}
