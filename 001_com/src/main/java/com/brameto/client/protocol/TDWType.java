/*
 * Maps a type's JDBC type code and signedness to the numeric value written on the wire. Each
 * constant holds a wire value and a key pair made of its JDBC type and signedness. A static map
 * built from those pairs lets getEnumByValue find a constant from TypeMetadata, and getIntValue
 * then gives the value to send.
 */
package com.brameto.client.protocol;

import com.brameto.dsi.dataengine.utilities.TypeMetadata;
import com.brameto.support.Pair;

import java.util.HashMap;

/**
 * Each constant lists its wire value, its JDBC type (null when it has none) and whether it is
 * signed. The wire value and the pair need not be unique across constants.
 */
public enum TDWType
{
    //JDBC Compliant Types
    //Standard types
    CHAR                    (0x27, 1,                               false),
    VARCHAR                 (0x28, 12,                              false),
    LONGVARCHAR             (0x29, -1,                              false),
    WCHAR                   (0x2A, -8,                              false),
    WVARCHAR                (0x2B, -9,                              false),
    WLONGVARCHAR            (0x2C, -10,                             false),
    BOOLEAN                 (0x2D, 16,                              false),
    /**
     * BIT shares wire value 0x2D with BOOLEAN. Their different JDBC types (-7 and 16) keep them
     * apart in the lookup map, yet both are sent as the same value.
     */
    BIT                     (0x2D, -7,                              false),
    BINARY                  (0x2E, -2,                              false),
    VARBINARY               (0x2F, -3,                              false),
    LONGVARBINARY           (0x30, -4,                              false),
    NUMERIC                 (0x31, 2,                               true),
    DECIMAL                 (0x32, 3,                               true),
    /**
     * STINYINT and UTINYINT both carry JDBC type -6, so only the signed flag decides which one a
     * lookup returns. The same holds for the SMALLINT, INTEGER and BIGINT pairs below.
     */
    STINYINT                (0x33, -6,                              true),
    UTINYINT                (0x34, -6,                              false),
    SSMALLINT               (0x35, 5,                               true),
    USMALLINT               (0x36, 5,                               false),
    SINTEGER                (0x37, 4,                               true),
    UINTEGER                (0x38, 4,                               false),
    SBIGINT                 (0x39, -5,                              true),
    UBIGINT                 (0x3A, -5,                              false),
    REAL                    (0x3B, 7,                               true),
    FLOAT                   (0x3C, 6,                               true),
    DOUBLE                  (0x3D, 8,                               true),
    TYPE_DATE               (0x3E, 91,                              false),
    TYPE_TIME               (0x3F, 92,                              false),
    TYPE_TIMESTAMP          (0x40, 93,                              false),
    /**
     * Every interval type and NOTYPE carry the same (null, false) pair, so their map keys are all
     * built from identical values.
     */
    INTERVAL_DAY            (0x41, null,                            false),
    INTERVAL_DAY_TO_HOUR    (0x42, null,                            false),
    INTERVAL_DAY_TO_MINUTE  (0x43, null,                            false),
    INTERVAL_DAY_TO_SECOND  (0x44, null,                            false),
    INTERVAL_HOUR           (0x45, null,                            false),
    INTERVAL_HOUR_TO_MINUTE (0x46, null,                            false),
    INTERVAL_HOUR_TO_SECOND (0x47, null,                            false),
    INTERVAL_MINUTE         (0x48, null,                            false),
    INTERVAL_MINUTE_TO_SECOND(0x49,null,                            false),
    INTERVAL_MONTH          (0x4A, null,                            false),
    INTERVAL_SECOND         (0x4B, null,                            false),
    INTERVAL_YEAR           (0x4C, null,                            false),
    INTERVAL_YEAR_TO_MONTH  (0x4D, null,                            false),
    GUID                    (0x4E, -11,                             false),
    NOTYPE                  (0x4F, null,                            false);

    /**
     * Keyed by each constant's (JDBC type, signed) pair, filled once when the class initializes.
     */
    private static final HashMap<Pair<Integer, Boolean>, TDWType> s_enumMap;

    /**
     * Enum constants are built before a static block runs, so every m_typePair is already set when
     * this loop reads it.
     */
    static
    {
        s_enumMap = new HashMap<Pair<Integer, Boolean>, TDWType>();
        // Use each type's type pair as a key.
        for (TDWType code : TDWType.values())
        {
            // HashMap.put replaces any earlier entry whose key is equal, so among constants with
            // equal pairs the one declared last is the one stored.
            s_enumMap.put(code.getTypePair(), code);
        }
    }

    /*************************************************************************************
     * CTOR.
     ************************************************************************************/
    private TDWType(int in_enumNum, Integer in_jdbcType,
                    boolean in_isSigned)
    {
        m_enumNum = in_enumNum;
        // The pair keeps the JDBC type boxed so constants without one can hold null.
        m_typePair = new Pair<Integer, Boolean>(in_jdbcType, in_isSigned);
    }

    /**
     * Shorthand that records the type as unsigned.
     */
    private TDWType(int in_enumNum, Integer in_jdbcType)
    {
        this(in_enumNum, in_jdbcType, false);
    }

    /*************************************************************************************
     * Retrieves the TDWType for TypeMetaData, tm.
     *
     * @param tm - the TypeMetadata we're looking for.
     * @return The correct TDW type for the TypeMetaData.
     ************************************************************************************/
    public static TDWType getEnumByValue (TypeMetadata tm)
    {
        // The signed flag must match the constant's flag exactly. For example, type 4 with
        // isSigned() true builds (4, true), which finds SINTEGER and wire value 0x37. Type 4 with
        // isSigned() false finds UINTEGER and 0x38.
        Pair<Integer, Boolean> type = new Pair<Integer, Boolean>((int)tm.getType(), tm.isSigned());
        // This check runs only when assertions are enabled. Without it, a pair that is not in the
        // map makes HashMap.get return null.
        assert s_enumMap.containsKey(type);
        return s_enumMap.get(type);
    }

    /*************************************************************************************
     * Gets the wire value of this type.
     *
     * @return The integer equivalent of the WireType.
     ************************************************************************************/
    public int getIntValue()
    {
        // This is the value fixed in the constant's declaration, for example 0x27 for CHAR.
        return m_enumNum;
    }

    /****************************************************
     * Get the pair used to identify this enumerated value.
     *
     * @return The integer/boolean Pair associated with this enumerated value.
     ***************************************************/
    private Pair<Integer, Boolean> getTypePair()
    {
        return m_typePair;
    }

    // The wire value of this type.
    private final int m_enumNum;

    // The JDBC type and signedness used to look up this value.
    private final Pair<Integer, Boolean> m_typePair;
}
