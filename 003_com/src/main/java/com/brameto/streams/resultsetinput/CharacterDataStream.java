package com.brameto.streams.resultsetinput;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.streams.TruncatedReader;
import com.brameto.support.IWarningListener;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ExceptionType;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Data stream that handles IReader data.
 * Inheritors should override methods not available in this class.
 */
public class CharacterDataStream extends AbstractDataStream
{
    /**
     * The reader that supplies the data to be streamed.
     */
    private Reader m_reader;
    
    /**
     * Create a new CharacterDataStream.
     *
     * @param reader stream
     * @param streamLength length of stream
     * @param type data type (VARCHAR or LONGVARCHAR)
     * @param warningListener warning listener
     */
    public CharacterDataStream(Reader reader, long streamLength, int type, IWarningListener warningListener)
    {
        // The base stream is null because all data comes from m_reader, and isClosed is overridden
        // to test the reader.
        super(null, streamLength, type, warningListener);
        m_reader = reader;
    }

    /**
     * {@inheritDoc}
     * <p>
     * this will also close the reader associated with this stream.
     */
    @Override
    public void close()
    {
        super.close();
        // isClosed checks only m_reader, so the reader is closed exactly once and is then nulled,
        // which marks this stream closed.
        if (!isClosed())
        {
            try
            {
                m_reader.close();
            }
            catch (Exception e)
            {
                // ignore
            }
            m_reader = null;
        }
    }

    /**
     * {@inheritDoc}
     *<p>
     * Read the next data chunk from the stream. If the number of characters
     * to fetch is unknown then this method will read the entire stream.
     * @throws SQLException If either the stream has been closed or is empty
     */
    @Override
    public Pair<DataWrapper, Long> getNextValue() throws SQLException
    {
        if (isClosed()) 
        {                  
            throw ExceptionConverter.getInstance().toSQLException(
                      JDBCMessageKey.STREAM_CLOSED, 
                      m_warningListener, ExceptionType.DEFAULT);
        }

        if (!hasMoreData())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                      JDBCMessageKey.STREAM_EMPTY, 
                      m_warningListener, ExceptionType.DEFAULT);
        }

        // The fetch count is compared with the running total m_numRead plus the characters read,
        // so it is taken as a target position, not a chunk size.
        int numCharsToFetch = getNumToFetch();

        //  If the reader knows the length of the data and we know the length
        //  so that we know when to stop reading, or if its a -1 length meaning
        //  that we don't know when to stop reading until the data is exhausted
        StringBuffer charBuffer = new StringBuffer();
        int numCharsRead = 0;
        // The start value is any non -1 value, so the unknown-length loop enters at least once.
        int unicodeChar = Integer.MAX_VALUE;
        // An unknown length reads until the reader ends, pulling the whole remainder into one
        // chunk; a known length reads until the running total reaches the target.
        while ((-1 == m_streamLength && -1 != unicodeChar) ||
                (-1 != m_streamLength && (numCharsRead + m_numRead) < numCharsToFetch))
        {
            // Read the next character from the reader.
            try
            {
                unicodeChar = m_reader.read();
            }
            catch (IOException e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
            }

            // If we read a valid character add it to our read character buffer
            if ((-1 == m_streamLength && -1 != unicodeChar) || (-1 != m_streamLength))
            {
                charBuffer.append((char)unicodeChar);
                numCharsRead++;
            }
        }

        if (-1 == unicodeChar)
        {
            // End of data before the promised length is an error; for an unknown length it marks
            // the last chunk.
            if (-1 != m_streamLength)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                          JDBCMessageKey.STREAM_UNEXPECTED_END, 
                          m_warningListener, ExceptionType.DEFAULT);
            }

            // If we stopped reading because we hit the end of stream value is -1
            m_lastChunkReadSize = -1;
        }
        else
        {
            // Otherwise remember how many characters were read.
            m_lastChunkReadSize = numCharsRead;
        }

        // m_numRead counts characters here, while the returned length below counts bytes.
        m_numRead += numCharsRead;

        // Create a value encapsulating the character buffer.
        DataWrapper data = new DataWrapper();
        try
        {
            if (Types.VARCHAR == m_type)
            {
                data.setVarChar(charBuffer.toString());
            }
            else
            {
                data.setLongVarChar(charBuffer.toString());
            }
        }
        catch (Exception e)
        {
            
             throw ExceptionConverter.getInstance().toSQLException(
                       JDBCMessageKey.STREAM_CORRUPT_UTF, 
                       m_warningListener, ExceptionType.DEFAULT);
        }                                                                                      

        // Length in bytes, two per character.
        return new Pair<DataWrapper, Long>(data, (long)(numCharsRead * 2));
    }
    
    @Override
    protected boolean isClosed()
    {
        return null == m_reader;
    }

    @Override
    public boolean canGetAsReader()
    {
        return true;
    }
    
    @Override
    public Reader getAsReader()
    {
        if (isClosed())
        {
            throw new RuntimeException("Already closed!");
        }

        // A known length caps the returned reader at m_streamLength characters; -1 passes the
        // reader through whole.
        Reader result = m_streamLength >= 0 ? new TruncatedReader(m_reader, m_streamLength) : m_reader;
        // Nulling m_reader before close keeps the handed-over reader open, since close then sees
        // this stream as already closed.
        m_reader = null;
        close();

        return result;
    }
}
