package com.brameto.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * Metadata type of a parameter.
 */
public enum ParameterType{
    /**
     * Type could not be determined.
     */
    UNKNOWN(0),

    /**
     * Parameter marker is for an input parameter.
     */
    INPUT(1),

    /**
     * Parameter marker is for an input/output parameter.
     * This is used for bi-directional parameters e.g.
     * pass in a file name to be opened and pass out an
     * error status value.
     */
    INPUT_OUTPUT(2),

    /**
     * Parameter marker is for an output parameter.
     */
    OUTPUT(4),

    /**
     * Parameter holds the return value of a procedure call.
     */
    RETURN_VALUE(5);

    // These must be final and static for thread safety.
    private final static HashMap<Integer, ParameterType> s_enumMap =
            new HashMap<Integer, ParameterType>();

    // Initialize the map of values by ordinal.
    static {
        // Each constant is keyed by its own number, not its ordinal, so the gap at 3 has no entry.
        // Two constants sharing a number would leave only the later one in the map.
        for (ParameterType code : ParameterType.values()) {
            s_enumMap.put(code.getIntValue(), code);
        }
    }

    /**
     * Returns the enum whose ordinal value corresponds to the given number.
     * 
     * @param value the ordinal value of the desired enum
     * @return the enum with that ordinal value
     */
    public static ParameterType getEnumByValue(final int value) {
        // With assertions off, an unknown value such as 3 returns null rather than failing here.
        assert(s_enumMap.containsKey(value));
        return s_enumMap.get(value);
    }

    private final int m_enumNum;

    /**
     * Constructs an instance of the enum with the specified ordinal value.
     * 
     * @param enumNum The ordinal value for this enum
     */
    private ParameterType(final int enumNum) {
        m_enumNum = enumNum;
    }

    /**
     * This is the number stored in the map, not ordinal(). Here INPUT_OUTPUT is 2 but OUTPUT is 4.
     */
    public int getIntValue() {
        return m_enumNum;
    }
}
