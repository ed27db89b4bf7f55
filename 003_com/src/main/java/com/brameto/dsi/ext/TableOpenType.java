package com.brameto.dsi.ext;

/**
 * How SqlDataEngine.openTable opens a table.
 */
public enum TableOpenType
{
    /** The table is only read. */
    READ_ONLY,

    /** Rows of the table may be inserted, updated or deleted. */
    READ_WRITE
}
