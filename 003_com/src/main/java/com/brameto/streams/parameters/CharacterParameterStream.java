package com.brameto.streams.parameters;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.exceptions.InputOutputException;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.streams.IStream;
import com.brameto.streams.TruncatedReader;
import com.brameto.utilities.ReferenceEqualityWrapper;

import java.io.IOException;
import java.io.Reader;
import java.sql.Types;

/**
 * Adapter for reading a character stream.
 */
public class CharacterParameterStream extends AbstractParameterStream
{
    private Reader m_reader = null;

    /**
     * @param reader - The underlying reader to be read from.
     * @param streamLength - The length of the stream.  If this is unknown, -1.
     */
    public CharacterParameterStream(Reader reader, long streamLength)
    {
        // No byte stream exists here; the reader replaces it and isClosed checks the reader.
        super(null, streamLength);
        this.m_reader = reader;
        // The wrapper refers to the reader, so equality follows the reader's identity.
        m_streamWrapper = new ReferenceEqualityWrapper(m_reader);
    }

    /**
     * @deprecated
     * @param reader
     * @param streamLength
     * @param paramMeta
     */
    @Deprecated
    public CharacterParameterStream(Reader reader, long streamLength, ParameterMetadata paramMeta,
        int type)
    {
        super(null, streamLength, paramMeta, type);
        this.m_reader = reader;
        m_streamWrapper = new ReferenceEqualityWrapper(m_reader);
    }

    @Override
    public void close()
    {
        super.close();
        // Both super.close and this branch run; the reader is closed only while still set.
        if (!isClosed())
        {
            try
            {
                m_reader.close();
            }
            catch (Exception e)
            {
                // Attempt to close but will swallow if not possible
            }
            // Setting null makes isClosed true, so close can be called again safely.
            m_reader = null;
        }
    }

    @Override
    public ParameterInputValue getNextValue() throws IOException
    {
        // Check to make sure the underlying stream is not closed
        if (isClosed())
        {
            throw new InputOutputException(
                1,
                JDBCMessageKey.STREAM_CLOSED.name());
        }

        // Check to make sure we have not already read the stream size
        if (!hasMoreData())
        {
            throw new InputOutputException(
                1,
                JDBCMessageKey.STREAM_EMPTY.name());
        }

        // Check to make sure we have a parameter metadata set for this stream
        if (null == m_parameterMetadata)
        {
            throw new InputOutputException(
                1,
                JDBCMessageKey.NULL_PARAM_METADATA.name());
        }

        if (!m_valuesPushed)
        {
            m_valuesPushed = true;
        }

        int numCharsToFetch = getNumToFetch();
        char [] buffer = new char [numCharsToFetch];
        // The reader may fill less than the buffer; only chars read count.
        int numCharsRead = m_reader.read(buffer);
        // Unlike the byte streams there is no catch here, so an IOException from the reader passes
        // through unchanged.
        m_numRead += numCharsRead;

        DataWrapper data = new DataWrapper();

        // Known number of chars to be read
        if (IStream.NO_MORE_DATA != m_streamLength)
        {
            // Check for stream that is too short.
            if (IStream.NO_MORE_DATA == numCharsRead)
            {
                throw new InputOutputException(1,
                    JDBCMessageKey.STREAM_UNEXPECTED_END.name());
            }
            else if (numCharsRead < buffer.length)
            {
                char [] temp = new char [numCharsRead];
                System.arraycopy(buffer, 0, temp, 0, numCharsRead);
                buffer = temp;
            }
        }
        else
        {
            // Unknown length; a short read marks the last chunk
            m_lastChunkReadSize = numCharsRead;
            // With unknown length a short read is trimmed and marks the last chunk.
            if (numCharsRead < buffer.length && IStream.NO_MORE_DATA != numCharsRead)
            {
                char [] temp = new char [numCharsRead];
                System.arraycopy(buffer, 0, temp, 0, numCharsRead);
                buffer = temp;
                m_lastChunkReadSize = IStream.NO_MORE_DATA;
            }
            else if (IStream.NO_MORE_DATA == numCharsRead)
            {
                buffer = new char [0];
            }
        }
        try
        {
            if (Types.VARCHAR == m_parameterMetadata.getTypeMetadata().getType())
            {
                data.setVarChar(new String (buffer));
            }
            else
            {
                data.setLongVarChar(new String (buffer));
            }
        }
        catch (Exception e)
        {
            // Any failure while building the string is reported as corrupt UTF data.
            throw new InputOutputException(
                1,
                JDBCMessageKey.STREAM_CORRUPT_UTF.name());
        }

        return new ParameterInputValue(m_parameterMetadata, data);
    }

    @Override
    protected boolean isClosed()
    {
        // Closed state depends only on the reader, not on the base class stream.
        return null == m_reader;
    }

    @Override
    public Reader getAsReader() {
        if (isClosed()) {
            throw new RuntimeException("Already closed!");
        }

        // Ownership of the reader moves to the caller; it is cleared so the following close does
        // not close it.
        Reader result = m_streamLength >= 0 ? new TruncatedReader(m_reader, m_streamLength) : m_reader;
        m_reader = null;
        close();

        return result;
    }

    @Override
    public boolean canGetAsReader() {
        return true;
    }
}
