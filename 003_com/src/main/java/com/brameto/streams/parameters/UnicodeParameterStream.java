package com.brameto.streams.parameters;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.dsi.exceptions.InputOutputException;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.streams.TruncatedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Arrays;

/**
 * Parameter stream that converts the bytes read from an InputStream into
 * UTF-8 decoded character parameter values.
 */
public class UnicodeParameterStream extends AbstractParameterStream
{
    /**
     * Create a new UnicodeParameterStream.
     * 
     * @param stream                    Stream
     * @param streamLength              Stream length
     */
    public UnicodeParameterStream(InputStream stream, int streamLength)
    {
        super(stream, streamLength);
    }

    /**
     * Constructor.
     * @deprecated Use Unicode constructor without type
     * @param stream Stream
     * @param streamLength Stream length
     * @param paramMeta Parameter metadata
     * @param type Type
     */
    @Deprecated
    public UnicodeParameterStream(InputStream stream, int streamLength, ParameterMetadata paramMeta, int type)
    {
        super(stream, streamLength, paramMeta, type);
    }

    @Override
    public ParameterInputValue getNextValue() throws IOException
    {
        if (isClosed())
        {
            throw new InputOutputException(1,
                JDBCMessageKey.STREAM_CLOSED.name());
        }

        if (!hasMoreData())
        {
            throw new InputOutputException(1,
                JDBCMessageKey.STREAM_EMPTY.name());
        }

        if (null == m_parameterMetadata)
        {
            throw new InputOutputException(1,
                JDBCMessageKey.NULL_PARAM_METADATA.name());
        }

        if (!m_valuesPushed)
        {
            m_valuesPushed = true;
        }

        // The buffer is sized in bytes even though the name counts characters; a multi-byte UTF-8
        // character cut at its end is completed below, before decoding.
        int numCharsToFetch = getNumToFetch();

        // Read the bytes.
        byte[] buffer = new byte[numCharsToFetch];
        int numBytesRead = m_stream.read(buffer);
        // A read of -1 at end of stream lowers m_numRead by one; with a known length that case
        // throws just below, so the count only drifts in the unknown-length path.
        m_numRead += numBytesRead;

        final DataWrapper data = new DataWrapper();

        // A length of -1 means unknown; any other value means the caller promised that many bytes,
        // so hitting end of stream early is an error.
        if (-1 != m_streamLength  )
        {
            if ( -1 == numBytesRead)
            {
                throw new InputOutputException(1,
                        JDBCMessageKey.STREAM_UNEXPECTED_END.name());
            }

            // Trim byte array to size read.
            if (numBytesRead < buffer.length)
            {
                byte[] temp = new byte[numBytesRead];
                System.arraycopy(buffer, 0, temp,
                    0, numBytesRead);
                buffer = temp;
            }
        }
        else
        {
            // If we stopped reading because we hit the end of stream
            m_lastChunkReadSize = numBytesRead;

            // Trim byte array to size read.
            if (numBytesRead < buffer.length && -1 != numBytesRead)
            {
                byte[] temp = new byte[numBytesRead];
                System.arraycopy(buffer, 0, temp,
                    0, numBytesRead);
                buffer = temp;

                // Set the status flag so we will know at the next fetch that
                // we have read all the values previously ( i.e. it will indicate that
                // its already fetched ).
                m_lastChunkReadSize = -1;
            }
            else if ( -1 ==  numBytesRead)
            {
                // Set buffer to the size of last chunk read == 0
                buffer = new byte[0];
            }
        }

        // Read the rest of a UTF-8 character cut at the end of the chunk, so each chunk decodes whole.
        int lead = buffer.length - 1;
        while (lead > 0 && lead > buffer.length - 4 && 0x80 == (buffer[lead] & 0xC0))
        {
            lead--;
        }
        if (0 <= lead && 0xC0 == (buffer[lead] & 0xC0))
        {
            int size = (0xC0 == (buffer[lead] & 0xE0)) ? 2 : (0xE0 == (buffer[lead] & 0xF0)) ? 3 : 4;
            int missing = size - (buffer.length - lead);
            if (0 < missing)
            {
                byte[] temp = Arrays.copyOf(buffer, buffer.length + missing);
                int numMore = m_stream.readNBytes(temp, buffer.length, missing);
                m_numRead += numMore;
                buffer = Arrays.copyOf(temp, buffer.length + numMore);
            }
        }

        try
        {
            // Only VARCHAR is stored as VarChar; every other parameter type falls back to
            // LongVarChar.
            if (Types.VARCHAR == m_parameterMetadata.getTypeMetadata().getType())
            {
                data.setVarChar(new String(buffer, "UTF-8"));
            }
            else
            {
                data.setLongVarChar(new String(buffer, "UTF-8"));
            }
        }
        catch (Exception e)
        {
            throw new InputOutputException(1,
                JDBCMessageKey.STREAM_CORRUPT_UTF.name());
        }

        return new ParameterInputValue(m_parameterMetadata, data);
    }

    @Override
    public Reader getAsReader()
    {
        if (isClosed())
        {
            throw new RuntimeException("Already closed!");
        }

        // With a known length the reader stops after m_streamLength bytes, not characters; -1
        // passes the whole stream through.
        Reader result =
                new InputStreamReader(m_streamLength >= 0 ? new TruncatedInputStream(m_stream, m_streamLength) : m_stream,
                                      Charset.forName("UTF-8"));
        // Clearing m_stream before close hands the stream to the returned reader, so closing this
        // object leaves it open.
        m_stream = null;
        close();

        return result;
    }

    @Override
    public boolean canGetAsReader()
    {
        return true;
    }
}
