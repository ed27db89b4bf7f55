/*
 * Holds the cursor state for reading one column of a result set's current row as an InputStream:
 * the last fetched part in m_buffer, the position within it, the column offset of the next fetch
 * and whether more parts remain. read() is left to subclasses. Closing only drops this object's
 * references and leaves the result set itself open.
 */
package com.brameto.streams.resultset;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.streams.IStream;

import java.io.InputStream;

/**
 * Base of the streams over one column of the current row of a result set (getAsciiStream,
 * getCharacterStream, ...). Subclasses fetch the column data in parts of m_bufferSize with
 * IResultSet.getData and serve read() from m_buffer.
 */
public abstract class AbstractInputStream extends InputStream implements IStream
{
    /** The result set read from; null once closed. */
    protected IResultSet m_result;

    /** The column read. */
    protected int m_column;

    /** The most bytes fetched in one getData call. */
    protected int m_bufferSize;

    /** The data fetched last. */
    protected byte[] m_buffer = new byte[0];

    /** The next byte of m_buffer to return. */
    protected int m_bufferOffset = 0;

    /** The offset in the column data of the next fetch. */
    protected long m_readOffset = 0;

    /** Whether the column has data after the part fetched last. */
    protected boolean m_moreData = true;

    /**
     * @param result     The result set, positioned on the row to read.
     * @param column     The column to read.
     * @param bufferSize The most bytes fetched in one getData call.
     */
    protected AbstractInputStream(IResultSet result, int column, int bufferSize)
    {
        m_result = result;
        m_column = column;
        m_bufferSize = bufferSize;
    }

    /**
     * @return Whether the stream is closed.
     */
    public boolean isClosed()
    {
        // Closed is signalled by a null result set, which close sets.
        return null == m_result;
    }

    /**
     * Closes the stream; the result set stays open.
     */
    @Override
    public void close()
    {
        m_result = null;
        // Empties the buffer and clears m_moreData, so state read after close reports no buffered
        // or pending data.
        m_buffer = new byte[0];
        m_bufferOffset = 0;
        m_moreData = false;
    }
}
