package com.brameto.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * The convenience class that defines the enumerations of the
 * nullability constants.
 */
public enum Nullable {
    NO_NULLS(0),
    NULLABLE(1),
    UNKNOWN(2);

    private final static HashMap<Integer, Nullable> s_enumMap = new HashMap<Integer, Nullable>();

    static
    {
        for(Nullable code : Nullable.values())
        {
            s_enumMap.put(code.getIntValue(), code);
        }
    }

    /**
     * A integer represented for the type
     */
    private final int m_enumNum;

    /**
     * Constructor which accepts an integer type representation
     *
     * @param enumNum
     *        The integer representation for this type
     */
    private Nullable(int enumNum)
    {
        m_enumNum = enumNum;
    }

    /**
     * Get the Nullable enum value given the integer value. Note that this method uses an internal
     * HashMap so access is expected to be reasonably efficient.
     *
     * @param value
     * @return the Nullable represented by the given int.
     */
    public static Nullable getEnumByValue(int value) {
        assert s_enumMap.containsKey(value);
        return s_enumMap.get(value);
    }

    /**
     * Get the integer representation of the Nullable.
     * @return the integer value
     */
    public int getIntValue()
    {
        return m_enumNum;
    }

    /**
     * Get the nullability as text: "No", "Yes" or an empty string when unknown.
     * @return the nullability text
     */
    public String isNullable() {
        String isNullable = null;
        // An unknown value returns null from the lookup, and switching on null throws
        // NullPointerException.
        Nullable nullableByValue = Nullable.getEnumByValue(this.m_enumNum);
        switch (nullableByValue) {
            case NO_NULLS: {
                isNullable = "No";
                break;
            }
            case NULLABLE: {
                isNullable = "Yes";
                break;
            }
            case UNKNOWN: {
                // An empty string, not null, marks unknown nullability; only a constant added
                // without a case leaves this method returning null.
                isNullable = "";
                break;
            }

        }

        return isNullable;
    }
}
