/*
 * Immutable result of parsePrepResponse: a parameter count and a flag for a possible result set,
 * both fixed once by the constructor.
 */
package com.brameto.client.protocol;

public class PrepareResult
{
    public PrepareResult(int numParams,
                         boolean isPossibleResultSet)
    {
        m_argCount = numParams;
        m_isResultSet = isPossibleResultSet;
    }

    public final int m_argCount;
    public final boolean m_isResultSet;        
}
