/*
 * Turns java.sql.Types codes into readable names through the JDBCType enum, falling back to a
 * marked text for codes the enum lacks.
 */
package com.brameto.utilities;

import java.sql.JDBCType;

/**
 * Names of the SQL type codes of java.sql.Types.
 */
public final class TypeNames
{
    private TypeNames()
    {
    }

    /**
     * Returns the name of a SQL type code, e.g. "VARCHAR" for java.sql.Types.VARCHAR.
     *
     * @param sqlType the type code.
     * @return the name; "UNKNOWN(code)" for a code that is not a java.sql.Types code.
     */
    public static String getTypeName(int sqlType)
    {
        try
        {
            return JDBCType.valueOf(sqlType).getName();
        }
        catch (IllegalArgumentException e)
        {
            // JDBCType.valueOf throws for any code outside the enum, e.g. -999 gives
            // "UNKNOWN(-999)".
            return "UNKNOWN(" + sqlType + ")";
        }
    }
}
