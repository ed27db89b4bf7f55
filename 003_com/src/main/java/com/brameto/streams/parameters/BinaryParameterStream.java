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
import java.sql.Types;

/**
 * Adapter class for reading an underlying stream of binary data.
 */
public class BinaryParameterStream extends AbstractParameterStream
{
    /**
     * @param stream - The underlying stream to be read from.
     * @param streamLength - The length of the stream.  If this is unknown, -1.
     */
    public BinaryParameterStream(InputStream stream, long streamLength)
    {
        super(stream, streamLength);
    }

    @Deprecated
    public BinaryParameterStream(InputStream stream, long streamLength, ParameterMetadata paramMeta, int type)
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

        if (!m_valuesPushed)
        {
            m_valuesPushed = true;
        }

        int numBytesToFetch = getNumToFetch();
        byte [] byteArray = new byte[numBytesToFetch];
        int numBytesRead = 0;
        try
        {
            // Source read failures are turned into an unexpected end error.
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

        // Known number of bytes to be read
        if (IStream.NO_MORE_DATA != m_streamLength)
        {
            // Check for stream that is too short.
            if (IStream.NO_MORE_DATA == numBytesRead)
            {
                // With a declared length, end of stream before that length is an error.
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
            // A short read marks the last chunk when the length is unknown; the array is trimmed
            // to the bytes read.
            if (numBytesRead < byteArray.length && IStream.NO_MORE_DATA != numBytesRead)
            {
                byte [] temp = new byte [numBytesRead];
                System.arraycopy(byteArray, 0, temp, 0, numBytesRead);
                byteArray = temp;
                m_lastChunkReadSize = IStream.NO_MORE_DATA;
            }
            else if (IStream.NO_MORE_DATA == numBytesRead)
            {
                // End of stream yields an empty array so an empty value is still sent.
                byteArray = new byte [0];
            }
        }

        DataWrapper data = new DataWrapper();

        // Only VARBINARY gets setVarBinary; every other type is sent as LONGVARBINARY.
        if (Types.VARBINARY == m_parameterMetadata.getTypeMetadata().getType())
        {
            data.setVarBinary(byteArray);
        }
        else
        {
            data.setLongVarBinary(byteArray);
        }

        return new ParameterInputValue(m_parameterMetadata, data);
    }
    
    @Override
    public boolean canGetAsInputStream() {
        return true;
    }

    @Override
    public InputStream getAsInputStream() {
        if (isClosed()) {
            throw new RuntimeException("Already closed!");
        }

        try {
            // The stream handed out keeps the declared length limit when the length is known.
            return m_streamLength >= 0 ? new TruncatedInputStream(m_stream, m_streamLength) : m_stream;
        } finally {
            // Runs after the return value is built; clearing first keeps close from closing the
            // stream the caller now owns.
            m_stream = null;
            close();
        }
    }
}
