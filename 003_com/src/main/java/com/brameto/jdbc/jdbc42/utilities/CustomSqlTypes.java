/*
 * SQLType constants for types outside java.sql.JDBCType, each carrying an int type code that is
 * exposed as its vendor type number; valueOf(int) maps a code back to its constant by scanning all
 * constants.
 */
package com.brameto.jdbc.jdbc42.utilities;

import java.sql.SQLType;

/**
 * SQL types the driver knows beyond {@link java.sql.JDBCType}: the GUID type and the interval
 * types, with the type codes the data conversions use. They can be passed wherever a
 * {@link SQLType} is taken, e.g. PreparedStatement.setObject(int, Object, SQLType).
 */
public enum CustomSqlTypes implements SQLType
{
    GUID(-11),
    INTERVAL_YEAR(101),
    INTERVAL_MONTH(102),
    INTERVAL_DAY(103),
    INTERVAL_HOUR(104),
    INTERVAL_MINUTE(105),
    INTERVAL_SECOND(106),
    INTERVAL_YEAR_TO_MONTH(107),
    INTERVAL_DAY_TO_HOUR(108),
    INTERVAL_DAY_TO_MINUTE(109),
    INTERVAL_DAY_TO_SECOND(110),
    INTERVAL_HOUR_TO_MINUTE(111),
    INTERVAL_HOUR_TO_SECOND(112),
    INTERVAL_MINUTE_TO_SECOND(113);

    /**
     * The type code.
     */
    private final int m_typeCode;

    CustomSqlTypes(int typeCode)
    {
        m_typeCode = typeCode;
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public String getVendor()
    {
        // Every constant reports the same vendor string, whatever its code.
        return "com.brameto";
    }

    @Override
    public Integer getVendorTypeNumber()
    {
        // Boxed from the int field, so this is never null.
        return m_typeCode;
    }

    /**
     * Returns the type with the given type code.
     *
     * @param typeCode
     *            The type code.
     * @return The type.
     * @throws IllegalArgumentException
     *             If no type has that code.
     */
    public static CustomSqlTypes valueOf(int typeCode)
    {
        // Overloads the generated valueOf(String), which looks up by constant name instead; this
        // one scans values() linearly, and since every code here is distinct the first match is
        // the only one, e.g. valueOf(107) returns INTERVAL_YEAR_TO_MONTH.
        for (CustomSqlTypes type : values())
        {
            if (type.m_typeCode == typeCode)
            {
                return type;
            }
        }
        // An unknown code such as 0 throws instead of returning null, so callers need no null
        // check.
        throw new IllegalArgumentException("Type:" + typeCode + " is not a valid CustomSqlTypes value.");
    }
}
