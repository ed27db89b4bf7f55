/*
 * Shared state and bookkeeping for parameter values read from a stream in chunks of at most
 * CHUNK_SIZE units. hasMoreData and getNumToFetch decide from m_numRead, m_lastChunkReadSize and
 * m_valuesPushed, so getNextValue implementations must update these after each read, or the read
 * loop never ends. Callers loop on hasMoreData and getNextValue, then call close, which releases
 * the source and makes hasMoreData false.
 */
package com.brameto.streams.parameters;

import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.streams.IStream;
import com.brameto.utilities.ReferenceEqualityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Base of the stream parameter values (setAsciiStream, setBinaryStream, setCharacterStream,
 * setUnicodeStream): the value is read from the stream chunk by chunk, each chunk becoming one
 * ParameterInputValue pushed to the query executor.
 * <p>
 * A stream length of -1 (IStream.NO_MORE_DATA) means the length is unknown: chunks are read
 * until a short read. At least one value is always produced, so an empty stream gives one
 * empty value.
 */
public abstract class AbstractParameterStream implements IStream
{
    /** The most bytes or characters read into one value. */
    protected static final int CHUNK_SIZE = 4000;

    /** The stream read from; null once closed (or for reader based subclasses). */
    protected InputStream m_stream;

    /** The length of the stream, or -1 if unknown. */
    protected long m_streamLength;

    /** The parameter the values are for; must be set before getNextValue. */
    protected ParameterMetadata m_parameterMetadata;

    /** The SQL type given with the metadata by the deprecated constructor, or 0. */
    protected int m_type;

    /** The number of bytes or characters read so far. */
    protected long m_numRead = 0;

    /** The size of the last chunk of an unknown-length stream; -1 once the end was reached. */
    protected int m_lastChunkReadSize = 0;

    /** Whether a value has been produced. */
    protected boolean m_valuesPushed = false;

    /** Identifies the source stream (or reader) by reference. */
    protected ReferenceEqualityWrapper<?> m_streamWrapper;

    /**
     * @param stream       The stream to read from.
     * @param streamLength The length of the stream, or -1 if unknown.
     */
    protected AbstractParameterStream(InputStream stream, long streamLength)
    {
        m_stream = stream;
        m_streamLength = streamLength;
        if (null != stream)
        {
            // The wrapper identifies the stream by reference rather than by equals; a null stream
            // leaves the wrapper null.
            m_streamWrapper = new ReferenceEqualityWrapper<InputStream>(stream);
        }
    }

    /**
     * @param stream       The stream to read from.
     * @param streamLength The length of the stream, or -1 if unknown.
     * @param paramMeta    The parameter the values are for.
     * @param type         The SQL type of the parameter.
     */
    @Deprecated
    protected AbstractParameterStream(InputStream stream, long streamLength, ParameterMetadata paramMeta, int type)
    {
        // Sets the metadata and type up front instead of through setParameterMetadata; the other
        // constructor leaves m_type at 0.
        this(stream, streamLength);
        m_parameterMetadata = paramMeta;
        m_type = type;
    }

    /**
     * Reads the next chunk of the stream.
     *
     * @return The chunk as a value of the parameter.
     * @throws IOException If the stream is closed, exhausted, too short, or fails.
     */
    public abstract ParameterInputValue getNextValue() throws IOException;

    /**
     * @param paramMeta The parameter the values are for.
     */
    public void setParameterMetadata(ParameterMetadata paramMeta)
    {
        m_parameterMetadata = paramMeta;
    }

    /**
     * @return The parameter the values are for, or null.
     */
    public ParameterMetadata getParameterMetadata()
    {
        return m_parameterMetadata;
    }

    /**
     * @return Whether getNextValue has a value to give.
     */
    public boolean hasMoreData()
    {
        // A closed stream never reports data, even if unread bytes remain.
        if (isClosed())
        {
            return false;
        }
        // Before any value is produced the answer is always true, which is what makes an empty or
        // zero-length stream still yield one empty value.
        if (!m_valuesPushed)
        {
            return true;
        }
        if (IStream.NO_MORE_DATA != m_streamLength)
        {
            // Known length: finished once the count read reaches it; e.g. length 9000 gives chunks
            // of 4000, 4000 and 1000, after which 9000 < 9000 is false.
            return m_numRead < m_streamLength;
        }
        // Unknown length: more data remains until a read marks the end by setting
        // m_lastChunkReadSize to -1.
        return IStream.NO_MORE_DATA != m_lastChunkReadSize;
    }

    /**
     * @return The number of bytes or characters to read into the next value.
     */
    protected int getNumToFetch()
    {
        if (IStream.NO_MORE_DATA != m_streamLength)
        {
            // Remaining units, capped at CHUNK_SIZE and floored at 0, so a stream read past its
            // declared length asks for 0 rather than a negative count; e.g. length 9000 with 8000
            // read gives min(4000, 1000) = 1000, and the cast cannot overflow because the value is
            // at most 4000.
            return (int) Math.max(0, Math.min(CHUNK_SIZE, m_streamLength - m_numRead));
        }
        // With an unknown length a full chunk is always requested; the end shows only as a read
        // shorter than this.
        return CHUNK_SIZE;
    }

    /**
     * @return Whether the stream is closed.
     */
    protected boolean isClosed()
    {
        // Closed means m_stream is null, so a reader based subclass that leaves m_stream null
        // reports closed unless it overrides this.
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
                // Close errors are swallowed, so close itself never throws.
                m_stream.close();
            }
            catch (IOException e)
            {
                // Nothing more is read from it either way.
            }
            // Cleared after the close attempt even when it failed, so a second close does nothing
            // and hasMoreData returns false.
            m_stream = null;
        }
    }

    /**
     * @return Whether getAsInputStream can hand the source over.
     */
    public boolean canGetAsInputStream()
    {
        // Neither hand-over is possible here; a subclass that allows one must override both the
        // can-method and the matching getter.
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
        // Always throws at this level, so callers must check canGetAsInputStream first.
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
