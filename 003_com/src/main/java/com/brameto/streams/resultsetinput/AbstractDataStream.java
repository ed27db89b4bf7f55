/*
 * Shared state and bookkeeping for stream values passed to result set updates. hasMoreData and
 * getNumToFetch decide from m_numRead and m_lastChunkReadSize, which getNextValue implementations
 * must keep current for a read loop to end. Unlike the parameter streams there is no first-value
 * flag, so a known length of 0 reports no data at all, and a known length is fetched in a single
 * piece rather than in chunks.
 */
package com.brameto.streams.resultsetinput;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.streams.IStream;
import com.brameto.support.IWarningListener;
import com.brameto.support.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Base of the stream values given to the update methods of a result set (updateAsciiStream,
 * updateBinaryStream, updateCharacterStream): the stream is read into values of the column's
 * type, each returned with the number of bytes it holds.
 * <p>
 * A stream length of -1 means the length is unknown: chunks are read until a short read. With a
 * known length the rest of the stream is read at once.
 */
public abstract class AbstractDataStream implements IStream
{
    /** The most bytes read into one value of an unknown-length stream. */
    protected static final int CHUNK_SIZE = 4000;

    /** The stream read from; null once closed (or for reader based subclasses). */
    protected InputStream m_stream;

    /** The length of the stream, or -1 if unknown. */
    protected long m_streamLength;

    /** The SQL type of the values (e.g. VARCHAR or LONGVARCHAR). */
    protected int m_type;

    /** Receives the warnings of the conversions. */
    protected IWarningListener m_warningListener;

    /** The number of bytes or characters read so far. */
    protected long m_numRead = 0;

    /** The size of the last chunk of an unknown-length stream; -1 once the end was reached. */
    protected int m_lastChunkReadSize = 0;

    /**
     * @param stream          The stream to read from.
     * @param streamLength    The length of the stream, or -1 if unknown.
     * @param type            The SQL type of the values.
     * @param warningListener Receives the warnings.
     */
    protected AbstractDataStream(InputStream stream, long streamLength, int type, IWarningListener warningListener)
    {
        m_stream = stream;
        m_streamLength = streamLength;
        m_type = type;
        m_warningListener = warningListener;
    }

    /**
     * Reads the next value of the stream.
     *
     * @return The value and the number of bytes it holds (-1 at the end of an unknown-length
     *         stream).
     * @throws SQLException If the stream is closed, exhausted, too short, or fails.
     */
    public abstract Pair<DataWrapper, Long> getNextValue() throws SQLException;

    /**
     * @return Whether getNextValue has a value to give.
     */
    public boolean hasMoreData()
    {
        // A closed stream reports no data even if unread bytes remain.
        if (isClosed())
        {
            return false;
        }
        if (IStream.NO_MORE_DATA != m_streamLength)
        {
            // Known length: e.g. length 10 with 10 read gives false; with length 0 it is false
            // from the start, so no value is ever requested.
            return m_numRead < m_streamLength;
        }
        // Unknown length: data remains until m_lastChunkReadSize is set to -1; its initial 0 makes
        // the first call return true.
        return IStream.NO_MORE_DATA != m_lastChunkReadSize;
    }

    /**
     * @return For a known length, the rest of the stream (subclasses read it at once); for an
     *         unknown length, the chunk size.
     */
    protected int getNumToFetch()
    {
        if (IStream.NO_MORE_DATA != m_streamLength)
        {
            // The rest of the stream, capped at Integer.MAX_VALUE so the int cast cannot wrap, and
            // floored at 0 when more was read than declared; e.g. length 5000 with nothing read
            // asks for all 5000 at once, not a 4000-unit chunk.
            return (int) Math.max(0, Math.min(Integer.MAX_VALUE, m_streamLength - m_numRead));
        }
        // CHUNK_SIZE applies only when the length is unknown.
        return CHUNK_SIZE;
    }

    /**
     * @return Whether the stream is closed.
     */
    protected boolean isClosed()
    {
        // Closed means m_stream is null, so a reader based subclass that leaves it null reports
        // closed unless it overrides this.
        return null == m_stream;
    }

    /**
     * Closes the source stream; errors while closing are ignored.
     */
    @Override
    public void close()
    {
        if (null != m_stream)
        {
            try
            {
                // Exceptions from closing are dropped, so close never throws.
                m_stream.close();
            }
            catch (IOException e)
            {
                // Nothing more is read from it either way.
            }
            // Cleared whatever the outcome of the close, which makes repeated close calls do
            // nothing.
            m_stream = null;
        }
    }

    /**
     * @return Whether getAsInputStream can hand the source over.
     */
    public boolean canGetAsInputStream()
    {
        // Hand-over is off by default; because the getters here always throw, a subclass that
        // enables it must override this and the matching getter together.
        return false;
    }

    /**
     * @return Whether getAsReader can hand the source over.
     */
    public boolean canGetAsReader()
    {
        return false;
    }

    /**
     * Hands the source over as an InputStream and closes this object; only when
     * canGetAsInputStream is true.
     *
     * @return The source.
     */
    public InputStream getAsInputStream()
    {
        // Always throws IllegalStateException naming the concrete class, so callers must check
        // canGetAsInputStream first.
        throw new IllegalStateException(getClass().getSimpleName() + " cannot be read as an InputStream");
    }

    /**
     * Hands the source over as a Reader and closes this object; only when canGetAsReader is true.
     *
     * @return The source.
     */
    public Reader getAsReader()
    {
        throw new IllegalStateException(getClass().getSimpleName() + " cannot be read as a Reader");
    }
}
