package com.brameto.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * Indicates whether the column might be updatable or not.
 */
public enum Updatable {
    /**
     * The column is not updatable.
     */
    READ_ONLY(0),

    /**
     * The column is updatable.
     */
    WRITE(1),

    /**
     * It is unknown if the column is updatable or not.
     */
    UNKNOWN(2);

    // These must be final and static for thread safety
    private final static HashMap<Integer, Updatable> s_enumMap =
            new HashMap<Integer, Updatable>();

    // Initialize the map of values by ordinal
    static {
        // The map is filled once, when the class loads, and it is only read after that.
        for (Updatable code : Updatable.values()) {
            s_enumMap.put(code.getIntValue(), code);
        }
    }

    /**
     * Returns the enum whose ordinal value corresponds to the given number.
     * 
     * @param value The ordinal value of the desired enum
     * @return the enum with that ordinal value
     */
    public static Updatable getEnumByValue(final int value) {
        // If assertions are off, a value outside 0 to 2 returns null.
        assert(s_enumMap.containsKey(value));
        return s_enumMap.get(value);
    }

    private final int m_enumNum;

    /**
     * Constructs an instance of the enum with the specified ordinal value.
     * 
     * @param enumNum The ordinal value for this enum
     */
    private Updatable(final int enumNum) {
        m_enumNum = enumNum;
    }

    public int getIntValue() {
        return m_enumNum;
    }
}
