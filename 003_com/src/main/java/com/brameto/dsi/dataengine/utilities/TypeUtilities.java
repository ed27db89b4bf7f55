/*
 * Sorts SQL type codes into families and derives catalog values and display sizes from them; every
 * method is a static function of its arguments alone. The family predicates build on each other,
 * so isNumericType, getNumPrecRadix and getDisplaySize all follow the lists in the integer, exact
 * and approximate tests. The interval handling relies on the interval codes being consecutive, and
 * TypeMetadata.createTypeMetadata uses these predicates to pick its defaults.
 */
package com.brameto.dsi.dataengine.utilities;

import java.sql.Types;

/**
 * Static predicates and helpers on SQL type codes. Type codes are the java.sql.Types values plus
 * the DSI codes for wide characters (-8 WCHAR, -9 WVARCHAR, -10 WLONGVARCHAR), GUID (-11) and the
 * intervals (101 INTERVAL_YEAR to 113 INTERVAL_MINUTE_TO_SECOND).
 */
public final class TypeUtilities
{
    /** DSI code of a fixed length wide character string. */
    public static final int WCHAR = -8;

    /** DSI code of a variable length wide character string. */
    public static final int WVARCHAR = -9;

    /** DSI code of a long wide character string. */
    public static final int WLONGVARCHAR = -10;

    /** DSI code of a GUID (UUID). */
    public static final int GUID = -11;

    // Interval type codes.
    public static final int INTERVAL_YEAR = 101;
    /**
     * The interval codes run without a gap from 101 to 113: isIntervalType tests that range and
     * getIntervalCodeFromConciseType subtracts 100, so any code added or renumbered here must keep
     * that order.
     */
    public static final int INTERVAL_MONTH = 102;
    public static final int INTERVAL_DAY = 103;
    public static final int INTERVAL_HOUR = 104;
    public static final int INTERVAL_MINUTE = 105;
    public static final int INTERVAL_SECOND = 106;
    public static final int INTERVAL_YEAR_TO_MONTH = 107;
    public static final int INTERVAL_DAY_TO_HOUR = 108;
    public static final int INTERVAL_DAY_TO_MINUTE = 109;
    public static final int INTERVAL_DAY_TO_SECOND = 110;
    public static final int INTERVAL_HOUR_TO_MINUTE = 111;
    public static final int INTERVAL_HOUR_TO_SECOND = 112;
    public static final int INTERVAL_MINUTE_TO_SECOND = 113;

    /** Verbose type of DATE, TIME and TIMESTAMP (SQL_DATA_TYPE of the catalog). */
    private static final short VERBOSE_DATETIME = 9;

    /** Verbose type of every interval type. */
    private static final short VERBOSE_INTERVAL = 10;

    /**
     * The constructor is private because the class has only static members, so no instance can be
     * made outside it.
     */
    private TypeUtilities()
    {
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is a character type (narrow or wide, fixed, variable or long).
     */
    public static boolean isCharacterType(int sqlType)
    {
        // Any code without a case here returns false, so a character code must be listed here
        // before isCharacterOrBinaryType and TypeMetadata.isCharacterType treat it as one.
        switch (sqlType)
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
            case WCHAR:
            case WVARCHAR:
            case WLONGVARCHAR:
                return true;

            default:
                return false;
        }
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is a binary type.
     */
    public static boolean isBinaryType(int sqlType)
    {
        switch (sqlType)
        {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return true;

            default:
                return false;
        }
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is a character or a binary type.
     */
    public static boolean isCharacterOrBinaryType(int sqlType)
    {
        return isCharacterType(sqlType) || isBinaryType(sqlType);
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is an exact numeric type with a scale (DECIMAL, NUMERIC).
     */
    public static boolean isExactNumericType(int sqlType)
    {
        return (Types.DECIMAL == sqlType) || (Types.NUMERIC == sqlType);
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is an approximate numeric type (REAL, FLOAT, DOUBLE).
     */
    public static boolean isApproximateNumericType(int sqlType)
    {
        return (Types.REAL == sqlType) || (Types.FLOAT == sqlType) || (Types.DOUBLE == sqlType);
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is an integer type (TINYINT, SMALLINT, INTEGER, BIGINT).
     */
    public static boolean isIntegerType(int sqlType)
    {
        switch (sqlType)
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return true;

            default:
                return false;
        }
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is a numeric type (integer, exact or approximate).
     */
    public static boolean isNumericType(int sqlType)
    {
        // Numeric means exactly the nine integer, exact and approximate codes; BIT and BOOLEAN are
        // not among them, so createTypeMetadata makes those types unsigned.
        return isIntegerType(sqlType) || isExactNumericType(sqlType) || isApproximateNumericType(sqlType);
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is DATE, TIME or TIMESTAMP.
     */
    public static boolean isDateTimeType(int sqlType)
    {
        return (Types.DATE == sqlType) || (Types.TIME == sqlType) || (Types.TIMESTAMP == sqlType);
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is one of the interval types.
     */
    public static boolean isIntervalType(int sqlType)
    {
        // The range is inclusive at both ends: 101 and 113 are intervals, 100 and 114 are not.
        return (INTERVAL_YEAR <= sqlType) && (INTERVAL_MINUTE_TO_SECOND >= sqlType);
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is a year-month interval (YEAR, MONTH, YEAR TO MONTH).
     */
    public static boolean isYearMonthIntervalType(int sqlType)
    {
        return (INTERVAL_YEAR == sqlType)
            || (INTERVAL_MONTH == sqlType)
            || (INTERVAL_YEAR_TO_MONTH == sqlType);
    }

    /**
     * @param sqlType The SQL type code.
     * @return Whether the type is an interval with a seconds field, which has a fractional
     *         seconds precision.
     */
    public static boolean hasSecondsField(int sqlType)
    {
        // These four are exactly the interval codes that TypeMetadata gives a fractional precision
        // of 6 and that getDisplaySize extends by a fraction.
        return (INTERVAL_SECOND == sqlType)
            || (INTERVAL_DAY_TO_SECOND == sqlType)
            || (INTERVAL_HOUR_TO_SECOND == sqlType)
            || (INTERVAL_MINUTE_TO_SECOND == sqlType);
    }

    /**
     * Maps a concise type to its verbose type (SQL_DATA_TYPE of the catalog): DATE, TIME and
     * TIMESTAMP give 9, the intervals give 10, any other type is its own verbose type.
     *
     * @param sqlType The concise SQL type code.
     * @return The verbose type code.
     */
    public static short getVerboseTypeFromConciseType(int sqlType)
    {
        // No code is both a datetime and an interval, so the order of the two tests does not
        // matter: TIME gives 9, INTERVAL HOUR gives 10, and INTEGER gives its own code 4.
        if (isDateTimeType(sqlType))
        {
            return VERBOSE_DATETIME;
        }
        if (isIntervalType(sqlType))
        {
            return VERBOSE_INTERVAL;
        }
        return (short) sqlType;
    }

    /**
     * Maps a concise type to its datetime/interval sub-code (SQL_DATETIME_SUB of the catalog):
     * DATE 1, TIME 2, TIMESTAMP 3, the intervals 1 (YEAR) to 13 (MINUTE TO SECOND), and 0 for
     * every other type.
     *
     * @param sqlType The concise SQL type code.
     * @return The sub-code, or 0.
     */
    public static short getIntervalCodeFromConciseType(int sqlType)
    {
        switch (sqlType)
        {
            case Types.DATE:
                return 1;

            case Types.TIME:
                return 2;

            case Types.TIMESTAMP:
                return 3;

            default:
                if (isIntervalType(sqlType))
                {
                    // Subtracting 100 gives the position of the interval within the range:
                    // INTERVAL HOUR (104) gives 4 and INTERVAL MINUTE TO SECOND (113) gives 13.
                    return (short) (sqlType - 100);
                }
                // Every code that is neither a datetime nor an interval, the character types for
                // example, gets 0.
                return 0;
        }
    }

    /**
     * @param sqlType The SQL type code.
     * @return The radix of the precision: 2 for approximate numeric types, 10 for exact and
     *         integer types, 0 for the others.
     */
    public static int getNumPrecRadix(int sqlType)
    {
        // BIT, BOOLEAN and the non-numeric types get radix 0, so only the nine numeric codes
        // produce a radix.
        if (isApproximateNumericType(sqlType))
        {
            return 2;
        }
        if (isExactNumericType(sqlType) || isIntegerType(sqlType))
        {
            return 10;
        }
        return 0;
    }

    /**
     * Computes the maximum number of characters needed to display a value of the type.
     *
     * @param metadata     The type.
     * @param columnLength The column length, used by the character and binary types.
     * @return The display size.
     */
    public static long getDisplaySize(TypeMetadata metadata, long columnLength)
    {
        // The fraction, fraction size and leading width are computed for every type but are used
        // only by the TIME, TIMESTAMP and interval cases; DECIMAL and NUMERIC read the precision
        // separately.
        int sqlType = metadata.getType();
        int fraction = metadata.getPrecision();
        // A fractional seconds part takes the point plus its digits.
        int fractionSize = (0 < fraction) ? fraction + 1 : 0;
        // Interval values show a sign in front of the leading field.
        int leading = metadata.getIntervalPrecision() + 1;

        switch (sqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;

            case Types.TINYINT:
                // The signed width adds one place for the minus sign: signed TINYINT needs 4 for
                // -128, unsigned TINYINT needs 3 for 255.
                return metadata.isSigned() ? 4 : 3;

            case Types.SMALLINT:
                return metadata.isSigned() ? 6 : 5;

            case Types.INTEGER:
                return metadata.isSigned() ? 11 : 10;

            case Types.BIGINT:
                // One width fits both signs: signed BIGINT has 19 digits plus a sign, and unsigned
                // BIGINT has 20 digits.
                return 20;

            case Types.REAL:
                return 14;

            case Types.FLOAT:
            case Types.DOUBLE:
                return 24;

            // A precision of 10 gives 12, as in -12345.67890.
            case Types.DECIMAL:
            case Types.NUMERIC:
                // Digits plus sign and decimal point.
                return metadata.getPrecision() + 2;

            case Types.DATE:
                // yyyy-mm-dd
                return 10;

            // With the default precision 3 this is 12, as in 10:15:30.125; a precision of 0 drops
            // the point and gives 8.
            case Types.TIME:
                // hh:mm:ss[.fff]
                return 8 + fractionSize;

            // With the default precision 3 this is 23, as in 2000-01-31 10:15:30.125.
            case Types.TIMESTAMP:
                // yyyy-mm-dd hh:mm:ss[.fff]
                return 19 + fractionSize;

            case GUID:
                return 36;

            // The column length is used rather than the precision: a 16-byte VARBINARY column
            // displays in 32 characters, and a column length of 0 gives 0.
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                // Two hex digits per byte.
                return 2 * columnLength;

            case INTERVAL_YEAR:
            case INTERVAL_MONTH:
            case INTERVAL_DAY:
            case INTERVAL_HOUR:
            case INTERVAL_MINUTE:
                // Single-field intervals show only the signed leading field: the default leading
                // precision 2 gives 3, as in -12.
                return leading;

            case INTERVAL_SECOND:
                return leading + fractionSize;

            // With the default leading precision 2 this gives 6, as in -12 05 for DAY TO HOUR.
            case INTERVAL_YEAR_TO_MONTH:
            case INTERVAL_DAY_TO_HOUR:
            case INTERVAL_HOUR_TO_MINUTE:
                // One separator plus a two-digit field.
                return leading + 3;

            case INTERVAL_DAY_TO_MINUTE:
                // Two separated two-digit fields follow the leading field: -12 05:30 takes 3 + 6 =
                // 9.
                return leading + 6;

            case INTERVAL_MINUTE_TO_SECOND:
                // With the defaults this is 3 + 3 + 7 = 13, as in -12:30.123456.
                return leading + 3 + fractionSize;

            case INTERVAL_HOUR_TO_SECOND:
                // With the defaults this is 3 + 6 + 7 = 16, as in -12:30:45.123456.
                return leading + 6 + fractionSize;

            case INTERVAL_DAY_TO_SECOND:
                // With the defaults this is 3 + 9 + 7 = 19, as in -12 05:30:45.123456.
                return leading + 9 + fractionSize;

            // The character types and any code not listed above get the column length itself, so a
            // 40-character VARCHAR column displays in 40.
            default:
                // Character and other types show as many characters as the column holds.
                return columnLength;
        }
    }
}
