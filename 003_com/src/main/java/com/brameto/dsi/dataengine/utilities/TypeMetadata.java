/*
 * Holds the attributes of one SQL type and builds them with defaults for each code.
 * createTypeMetadata looks the name up with getDefaultTypeName, rejects codes that get no name,
 * then chooses the precision and interval precision by code. The one-argument factory takes the
 * sign from TypeUtilities.isNumericType, so numeric types come out signed and all others unsigned.
 * Every attribute except the code can be changed afterwards through setters, and the type
 * predicates pass the stored code on to TypeUtilities.
 */
package com.brameto.dsi.dataengine.utilities;

import com.brameto.dsi.exceptions.DSIException;
import com.brameto.dsi.utilities.DSIMessageKey;
import com.brameto.support.exceptions.DiagState;
import com.brameto.support.exceptions.ErrorException;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Describes an SQL type: the type code, its name, precision, scale, interval (leading field)
 * precision and whether it is signed.
 * <p>
 * The precision is the number of digits for the numeric types and the fractional seconds
 * precision for TIME, TIMESTAMP and the interval types with a seconds field; the character and
 * binary types keep their length in the column (ColumnMetadata), not here.
 */
public class TypeMetadata
{
    /** Leading field precision of an interval when none is given (SQL default). */
    private static final int DEFAULT_INTERVAL_PRECISION = 2;

    /** Fractional seconds precision of TIME and TIMESTAMP: java.sql.Time holds milliseconds. */
    private static final short DEFAULT_DATETIME_PRECISION = 3;

    /** Fractional seconds precision of the interval types with a seconds field. */
    private static final short DEFAULT_INTERVAL_SECONDS_PRECISION = 6;

    /** Precision of DECIMAL and NUMERIC when none is given. */
    private static final short DEFAULT_DECIMAL_PRECISION = 38;

    /** The SQL type code. */
    private short m_type;

    /** The name of the type. */
    private String m_typeName;

    /** The precision: digits, or fractional seconds digits for the time types. */
    private short m_precision;

    /** The scale: digits right of the decimal point. */
    private short m_scale;

    /** The leading field precision of an interval type. */
    private int m_intervalPrecision;

    /** Whether values of the type are signed. */
    private boolean m_isSigned;

    /**
     * Constructs a type with every attribute given.
     *
     * @param type              The SQL type code.
     * @param typeName          The name of the type.
     * @param precision         The precision.
     * @param scale             The scale.
     * @param intervalPrecision The leading field precision of an interval type.
     * @param isSigned          Whether values are signed.
     */
    public TypeMetadata(
        short type,
        String typeName,
        short precision,
        short scale,
        int intervalPrecision,
        boolean isSigned)
    {
        m_type = type;
        m_typeName = typeName;
        m_precision = precision;
        m_scale = scale;
        m_intervalPrecision = intervalPrecision;
        m_isSigned = isSigned;
    }

    /**
     * Creates the type with the defaults of its type code. The numeric types are signed.
     *
     * @param sqlType The SQL type code.
     * @return The new type.
     * @throws ErrorException If the type code is not a known SQL type.
     */
    public static TypeMetadata createTypeMetadata(int sqlType) throws ErrorException
    {
        // The sign is decided once, here: an INTEGER code gives a signed type, while a DATE code
        // or an interval code gives an unsigned one.
        return createTypeMetadata(sqlType, TypeUtilities.isNumericType(sqlType));
    }

    /**
     * Creates the type with the defaults of its type code.
     *
     * @param sqlType  The SQL type code.
     * @param isSigned Whether values are signed.
     * @return The new type.
     * @throws ErrorException If the type code is not a known SQL type.
     */
    public static TypeMetadata createTypeMetadata(int sqlType, boolean isSigned) throws ErrorException
    {
        String typeName = getDefaultTypeName(sqlType);
        // A null name is the only test of whether a code is known, so the accepted codes are
        // exactly those that getDefaultTypeName names; the error carries the rejected code as
        // text.
        if (null == typeName)
        {
            throw new DSIException(
                DiagState.DIAG_GENERAL_ERROR,
                DSIMessageKey.INVALID_SQL_TYPE.name(),
                new String[] { String.valueOf(sqlType) });
        }

        // Scale stays 0 for every code, DECIMAL and NUMERIC included; codes not matched below,
        // such as DATE and the character and binary types, keep precision 0 as well.
        short precision = 0;
        short scale = 0;
        int intervalPrecision = 0;

        switch (sqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                precision = 1;
                break;

            case Types.TINYINT:
                // TINYINT, SMALLINT and INTEGER use the digit count of their largest value, which
                // is the same for both signs, so unlike BIGINT they do not depend on isSigned.
                precision = 3;
                break;

            case Types.SMALLINT:
                precision = 5;
                break;

            case Types.INTEGER:
                precision = 10;
                break;

            case Types.BIGINT:
                // 2^64 - 1 has one digit more than 2^63 - 1.
                precision = (short) (isSigned ? 19 : 20);
                break;

            case Types.REAL:
                precision = 7;
                break;

            case Types.FLOAT:
            case Types.DOUBLE:
                precision = 15;
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                // With no precision given, DECIMAL and NUMERIC get 38 digits and scale 0, so
                // TypeUtilities.getDisplaySize reports 38 + 2 = 40 characters for them.
                precision = DEFAULT_DECIMAL_PRECISION;
                break;

            case Types.TIME:
            case Types.TIMESTAMP:
                // TIME and TIMESTAMP get 3 fractional digits, so a default TIMESTAMP displays in
                // 19 + 4 = 23 characters.
                precision = DEFAULT_DATETIME_PRECISION;
                break;

            default:
                // This branch also receives every code not listed above, including DATE and the
                // character and binary types; only interval codes get any values here.
                if (TypeUtilities.isIntervalType(sqlType))
                {
                    intervalPrecision = DEFAULT_INTERVAL_PRECISION;
                    // Only intervals that end in a seconds field gain a fractional precision:
                    // INTERVAL DAY TO SECOND gets leading precision 2 and precision 6, while
                    // INTERVAL DAY TO MINUTE gets leading precision 2 and precision 0.
                    if (TypeUtilities.hasSecondsField(sqlType))
                    {
                        precision = DEFAULT_INTERVAL_SECONDS_PRECISION;
                    }
                }
                break;
        }

        return new TypeMetadata((short) sqlType, typeName, precision, scale, intervalPrecision, isSigned);
    }

    /**
     * @param sqlType The SQL type code.
     * @return The default name of the type, or null if the code is not a known SQL type.
     */
    private static String getDefaultTypeName(int sqlType)
    {
        // The DSI codes are matched first, and any other code is looked up in java.sql.JDBCType.
        switch (sqlType)
        {
            // The DSI codes that differ from (or are missing in) java.sql.Types.
            case TypeUtilities.WCHAR:
                // Because these cases are checked before the JDBCType lookup, a code listed here
                // always gets the name written here, even when JDBCType defines the same number
                // under another name.
                return "WCHAR";
            case TypeUtilities.WVARCHAR:
                return "WVARCHAR";
            case TypeUtilities.WLONGVARCHAR:
                return "WLONGVARCHAR";
            case TypeUtilities.GUID:
                return "GUID";
            case TypeUtilities.INTERVAL_YEAR:
                return "INTERVAL YEAR";
            case TypeUtilities.INTERVAL_MONTH:
                return "INTERVAL MONTH";
            case TypeUtilities.INTERVAL_DAY:
                return "INTERVAL DAY";
            case TypeUtilities.INTERVAL_HOUR:
                return "INTERVAL HOUR";
            case TypeUtilities.INTERVAL_MINUTE:
                return "INTERVAL MINUTE";
            case TypeUtilities.INTERVAL_SECOND:
                return "INTERVAL SECOND";
            case TypeUtilities.INTERVAL_YEAR_TO_MONTH:
                return "INTERVAL YEAR TO MONTH";
            case TypeUtilities.INTERVAL_DAY_TO_HOUR:
                return "INTERVAL DAY TO HOUR";
            case TypeUtilities.INTERVAL_DAY_TO_MINUTE:
                return "INTERVAL DAY TO MINUTE";
            case TypeUtilities.INTERVAL_DAY_TO_SECOND:
                return "INTERVAL DAY TO SECOND";
            case TypeUtilities.INTERVAL_HOUR_TO_MINUTE:
                return "INTERVAL HOUR TO MINUTE";
            case TypeUtilities.INTERVAL_HOUR_TO_SECOND:
                return "INTERVAL HOUR TO SECOND";
            case TypeUtilities.INTERVAL_MINUTE_TO_SECOND:
                return "INTERVAL MINUTE TO SECOND";

            default:
                try
                {
                    // JDBCType.valueOf throws IllegalArgumentException for a code it does not
                    // define, and that becomes the null which createTypeMetadata rejects; for
                    // Types.INTEGER the name is "INTEGER".
                    return JDBCType.valueOf(sqlType).getName();
                }
                catch (IllegalArgumentException e)
                {
                    return null;
                }
        }
    }

    /**
     * @return The SQL type code.
     */
    public short getType()
    {
        return m_type;
    }

    /**
     * @return The name of the type.
     */
    public String getTypeName()
    {
        return m_typeName;
    }

    /**
     * @param typeName The name of the type.
     */
    public void setTypeName(String typeName)
    {
        // Only the name changes; the code stays as it was, so the predicates below keep answering
        // for the original code.
        m_typeName = typeName;
    }

    /**
     * @return The precision: digits, or fractional seconds digits for the time types.
     */
    public short getPrecision()
    {
        return m_precision;
    }

    /**
     * @param precision The precision.
     */
    public void setPrecision(short precision)
    {
        // The precision feeds TypeUtilities.getDisplaySize: setting 6 on a TIMESTAMP raises its
        // display size from 23 to 26, and setting 0 drops the fraction and gives 19.
        m_precision = precision;
    }

    /**
     * @return The scale.
     */
    public short getScale()
    {
        return m_scale;
    }

    /**
     * @param scale The scale.
     */
    public void setScale(short scale)
    {
        m_scale = scale;
    }

    /**
     * @return The leading field precision of an interval type (0 for other types).
     */
    public int getIntervalPrecision()
    {
        return m_intervalPrecision;
    }

    /**
     * @param intervalPrecision The leading field precision of an interval type.
     */
    public void setIntervalPrecision(int intervalPrecision)
    {
        // Only the interval cases of TypeUtilities.getDisplaySize read this value, adding one
        // place for the sign: a leading precision of 4 on INTERVAL DAY gives a display size of 5.
        m_intervalPrecision = intervalPrecision;
    }

    /**
     * @return Whether values of the type are signed.
     */
    public boolean isSigned()
    {
        return m_isSigned;
    }

    /**
     * @param isSigned Whether values of the type are signed.
     */
    public void setSigned(boolean isSigned)
    {
        // For TINYINT, SMALLINT and INTEGER this flag changes the display size by one sign place;
        // BIGINT and the other types ignore it there.
        m_isSigned = isSigned;
    }

    /**
     * @return Whether the type is a character type.
     */
    public boolean isCharacterType()
    {
        // These predicates depend only on the stored code, so changing the name or the precision
        // never alters their answers.
        return TypeUtilities.isCharacterType(m_type);
    }

    /**
     * @return Whether the type is a binary type.
     */
    public boolean isBinaryType()
    {
        return TypeUtilities.isBinaryType(m_type);
    }

    /**
     * @return Whether the type is a character or binary type.
     */
    public boolean isCharacterOrBinaryType()
    {
        return TypeUtilities.isCharacterOrBinaryType(m_type);
    }

    /**
     * @return Whether the type is an interval type.
     */
    public boolean isIntervalType()
    {
        return TypeUtilities.isIntervalType(m_type);
    }

    @Override
    public String toString()
    {
        // Precision and scale are always printed, even where both are 0: a DATE type made from its
        // code prints "DATE(0,0)".
        return m_typeName + "(" + m_precision + "," + m_scale + ")";
    }
}
