package com.brameto.utilities;

/**
 * Position of the cursor of a forward-only result set.
 */
public enum CursorPosition
{
    /** Before the first row (no row fetched yet). */
    BEFORE_FIRST,

    /** On the first row, more rows may follow. */
    AT_FIRST,

    /** On the only row: first and last. */
    AT_FIRST_AT_LAST,

    /** On a row that is neither the first nor the last. */
    DURING,

    /** On the last row. */
    AT_LAST,

    /** After the last row. */
    AFTER_LAST,

    /** On a row, but whether it is the last one is not known. */
    UNKNOWN;
}
