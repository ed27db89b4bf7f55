package com.brameto.streams.parameters;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.exceptions.InputOutputException;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.streams.IStream;
import com.brameto.streams.TruncatedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Types;

/**
 * Adapter for reading in ASCII streams.
 */
public class AsciiParameterStream extends AbstractParameterStream
{
    /**
     * @param stream - The stream to read from
     * @param streamLength - The length of the stream
     */
    public AsciiParameterStream(InputStream stream, long streamLength)
    {
        super(stream, streamLength);
    }

    /**
     * @param stream
     * @param streamLength
     * @param paramMeta
     * @param type
     */
    @Deprecated
    public AsciiParameterStream(InputStream stream, long streamLength, ParameterMetadata paramMeta, int type)
    {
        super(stream, streamLength, paramMeta, type);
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

        // Marks that at least one chunk has been produced from this stream.
        if (!m_valuesPushed)
        {
            m_valuesPushed = true;
        }

        int numBytesToFetch = getNumToFetch();
        byte [] byteArray = new byte[numBytesToFetch];
        int numBytesRead = 0;
        try
        {
            // An IOException from the source is reported as an unexpected end of stream.
            numBytesRead = m_stream.read(byteArray, 0, numBytesToFetch);
        }
        catch (IOException e)
        {
            throw new InputOutputException(
                1,
                JDBCMessageKey.STREAM_UNEXPECTED_END.name());
        }

        // Update number of bytes read
        m_numRead += numBytesRead;

        DataWrapper data = new DataWrapper();

        // Known number of bytes to be read
        if (IStream.NO_MORE_DATA != m_streamLength)
        {
            // Check for stream that is too short.
            if (IStream.NO_MORE_DATA == numBytesRead)
            {
                // With a declared length, running out before that length is an error rather than a
                // final empty chunk.
                throw new InputOutputException(1,
                    JDBCMessageKey.STREAM_UNEXPECTED_END.name());
            }
            if (numBytesRead < byteArray.length)
            {
                byte [] temp = new byte [numBytesRead];
                System.arraycopy(byteArray, 0, temp, 0, numBytesRead);
                byteArray = temp;
            }
        }
        else
        {
            // Unknown length; a short read marks the last chunk
            m_lastChunkReadSize = numBytesRead;
            // A short read is trimmed to its real size and flagged as the last chunk, e.g. 4000
            // requested and 150 read gives a 150 byte array.
            if (numBytesRead < byteArray.length && IStream.NO_MORE_DATA != numBytesRead)
            {
                byte [] temp = new byte [numBytesRead];
                System.arraycopy(byteArray, 0, temp, 0, numBytesRead);
                byteArray = temp;
                m_lastChunkReadSize = IStream.NO_MORE_DATA;
            }
            else if (IStream.NO_MORE_DATA == numBytesRead)
            {
                // End of stream gives an empty value; m_lastChunkReadSize keeps -1.
                byteArray = new byte [0];
            }
        }

        if (Types.VARCHAR == m_parameterMetadata.getTypeMetadata().getType())
        {
            // The bytes are decoded with the platform default charset, not US-ASCII.
            data.setVarChar(new String(byteArray));
        }
        else
        {
            data.setLongVarChar(new String(byteArray));
        }

        return new ParameterInputValue(m_parameterMetadata, data);
    }

    @Override
    public Reader getAsReader() {
        if (isClosed()) {
            throw new RuntimeException("Already closed!");
        }
        // A known length is enforced by truncation; with unknown length the reader runs to the end
        // of the source.
        Reader result = new InputStreamReader(
            m_streamLength >= 0 ? new TruncatedInputStream(m_stream, m_streamLength) : m_stream,
            Charset.forName("US-ASCII")
            );

        // Cleared before close so closing this object does not close the stream now owned by the
        // returned reader.
        m_stream = null;
        close();

        return result;
    }

    @Override
    public boolean canGetAsReader() {
        return true;
    }
}
