package com.brameto.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * Indicates whether and how the column can be used in a WHERE clause predicate.
 */
public enum Searchable {
    /**
     * The column cannot be used in a WHERE clause predicate.
     */
    PREDICATE_NONE(0),

    /**
     * The column can be used in a WHERE clause only with the LIKE keyword.
     */
    PREDICATE_CHAR(1),

    /**
     * The column can be used in a WHERE clause with any comparison operator
     * except the LIKE keyword.
     */
    PREDICATE_BASIC(2),

    /**
     * The column can be used in a WHERE clause that uses any comparison operator or the LIKE keyword.
     */
    SEARCHABLE(3);

    // These must be final and static for thread safety
    private final static HashMap<Integer, Searchable> s_enumMap =
            new HashMap<Integer, Searchable>();

    // Initialize the map of values by ordinal
    static {
        // The map is keyed by the number given to each constant. Here those numbers happen to
        // equal the declaration order, 0 to 3.
        for (Searchable code : Searchable.values()) {
            s_enumMap.put(code.getIntValue(), code);
        }
    }

    /**
     * Returns the enum whose ordinal value corresponds to the given number.
     * 
     * @param value The ordinal value of the desired enum
     * @return the enum with that ordinal value
     */
    public static Searchable getEnumByValue(final int value) {
        // When assertions are disabled, a value outside 0 to 3 yields null instead of an error.
        assert(s_enumMap.containsKey(value));
        return s_enumMap.get(value);
    }

    private final int m_enumNum;

    /**
     * Constructs an instance of the enum with the specified ordinal value.
     * 
     * @param enumNum The ordinal value for this enum
     */
    private Searchable(final int enumNum) {
        m_enumNum = enumNum;
    }

    public int getIntValue() {
        return m_enumNum;
    }
}
