/*
 * Pairs a DiagRecord with a relative row and a column number; all three fields are final, set once
 * by the constructor and only read back through getters.
 */
package com.brameto.client.protocol;

public class RowsDiagRecord
{

    public RowsDiagRecord(long relativeRow, int column, DiagRecord record)
    {
        m_relativeRow = relativeRow;
        m_column = column;
        m_record = record;
    }

    public DiagRecord getRecord()
    {
        return m_record;
    }

    public long getRelativeRow()
    {
        return m_relativeRow;
    }

    public int getColumn()
    {
        return m_column;
    }

    private final long m_relativeRow;

    private final int m_column;

    private final DiagRecord m_record;

}
