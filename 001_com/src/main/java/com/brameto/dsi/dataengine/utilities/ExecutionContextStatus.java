package com.brameto.dsi.dataengine.utilities;

import java.util.HashMap;

/**
 * Possible status for the Execution Context
 */
public enum ExecutionContextStatus {
    /**
     * Successfully executed the Execute or prepared the query
     */
    SUCCESS(0),
    /**
     * The Execution is not executed
     */
    NOT_EXECUTED(-1),
    /**
     * Execution ended with error
     */
    ERROR(4);

    private final static HashMap<Integer, ExecutionContextStatus> s_enumMap = new HashMap<Integer, ExecutionContextStatus>();

    static
    {
        for(ExecutionContextStatus code : ExecutionContextStatus.values())
        {
            // Each code must be distinct; a repeated value would overwrite the earlier constant
            // and make it unreachable from getEnumByValue.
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
    private ExecutionContextStatus(int enumNum)
    {
        m_enumNum = enumNum;
    }

    /**
     * Get the ExecutionContextStatus enum value given the integer value. Note that this method uses an internal
     * HashMap so access is expected to be reasonably efficient.
     *
     * @param value
     * @return the ExecutionContextStatus represented by the given int.
     */
    public static ExecutionContextStatus getEnumByValue(int value) {
        // With assertions disabled an unknown value such as 1 yields null rather than an error, so
        // callers must handle null.
        assert s_enumMap.containsKey(value);
        return s_enumMap.get(value);
    }

    /**
     * Get the integer representation of the ExecutionContextStatus.
     * @return the integer value
     */
    public int getIntValue()
    {
        return m_enumNum;
    }
}
