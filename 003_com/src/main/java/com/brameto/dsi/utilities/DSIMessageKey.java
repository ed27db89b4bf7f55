/*
 * Names the messages the DSI component reports. A constant's name() is the bundle key, so renaming
 * a constant breaks its lookup unless the bundle entry is renamed with it, while order has no
 * effect. Each key's comment gives the parameters that fill its placeholders, in order.
 */
package com.brameto.dsi.utilities;

/**
 * Message keys of the DSI component. The key name (name()) is looked up in the DSI message
 * bundle, and the parameters given with an exception fill the placeholders of the message.
 */
public enum DSIMessageKey
{
    /** The directory for the log files cannot be created. Parameter: the path. */
    CANNOT_CREATE_LOGGING_PATH,

    /** An interval field is too large for its leading field precision. */
    INTERVAL_FIELD_OVERFLOW,

    /** The action is not supported by an SQL engine based data engine. */
    INVALID_ACTION_SQLENGINE,

    /** A column number is out of range. Parameter: the column number. */
    INVALID_COLNUM,

    // Malformed interval literals, one key per interval type. Parameter: the literal.
    INVALID_INTERVAL_DAY_FORMAT,
    /**
     * Each interval type has its own format key, so a new interval type needs a new key and a
     * matching bundle entry.
     */
    INVALID_INTERVAL_DAY_HOUR_FORMAT,
    INVALID_INTERVAL_DAY_MINUTE_FORMAT,
    INVALID_INTERVAL_DAY_SECOND_FORMAT,
    INVALID_INTERVAL_HOUR_FORMAT,
    INVALID_INTERVAL_HOUR_MINUTE_FORMAT,
    INVALID_INTERVAL_HOUR_SECOND_FORMAT,
    INVALID_INTERVAL_MINUTE_FORMAT,
    INVALID_INTERVAL_MINUTE_SECOND_FORMAT,
    INVALID_INTERVAL_MONTH_FORMAT,
    INVALID_INTERVAL_SECOND_FORMAT,
    INVALID_INTERVAL_YEAR_FORMAT,
    INVALID_INTERVAL_YEAR_MONTH_FORMAT,

    /** A required argument is null. Parameter: the argument name. */
    INVALID_NULL_ARG,

    /** A property key is not known. Parameter: the key. */
    INVALID_PROPKEY,

    /** The property map is missing or not usable. */
    INVALID_PROPMAP,

    /** A default parameter value was pushed where none is allowed. Parameters: row, column. */
    INVALID_PUSHED_DEFAULT_PARAM,

    /** An SQL type code is not supported. Parameter: the type code. */
    INVALID_SQL_TYPE,

    /** The operation is not implemented. Parameter: the operation. */
    NOT_IMPLEMENTED,

    /** A property value does not fit its numeric type. */
    PROP_NUMERIC_OVERFLOW,

    /** A property value has the wrong type. */
    PROP_VALTYPE_MISMATCH,

    /** Sorting the rows of a metadata result failed. */
    SORTING_ERROR
}
