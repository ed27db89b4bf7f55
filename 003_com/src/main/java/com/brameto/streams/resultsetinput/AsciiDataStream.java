package com.brameto.streams.resultsetinput;

import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.exceptions.ExceptionConverter;
import com.brameto.exceptions.JDBCMessageKey;
import com.brameto.streams.TruncatedInputStream;
import com.brameto.support.IWarningListener;
import com.brameto.support.Pair;
import com.brameto.support.exceptions.ExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Data stream that handles AsciiStream data.
 * Inheritors should override methods not available in this class.
 */
public class AsciiDataStream extends AbstractDataStream
{
    /**
     * Create a new AsciiDataStream.
     * @param stream input stream
     * @param streamLength length of stream
     * @param type datatype of data (ASCII)
     * @param warningListener warning listener
     */
    public AsciiDataStream(InputStream stream, long streamLength, int type, IWarningListener warningListener)
    {
        super(stream, streamLength, type, warningListener);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Return the next data value in the pipe. This data value is
     * character data built from the bytes read directly from the stream.
     * @throws SQLException If either the stream has been closed or
     *                      there is no more data to be read
     */
    @Override
    public Pair<DataWrapper, Long> getNextValue() throws SQLException
    {            
        if (isClosed()) 
        {
            throw ExceptionConverter.getInstance().toSQLException(
                      JDBCMessageKey.STREAM_CLOSED, 
                      m_warningListener, ExceptionType.DATA);
        }

        if (!hasMoreData())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                      JDBCMessageKey.STREAM_EMPTY, 
                      m_warningListener, ExceptionType.DATA);
        }

        int numBytesToFetch = getNumToFetch();

        // Retrieve binary data from the stream.
        byte[] byteArray = new byte[numBytesToFetch];
        int numBytesRead = 0;

        try
        {
            numBytesRead = m_stream.read(byteArray, 0, numBytesToFetch);
        }
        catch (IOException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }

        // Increment the number of bytes read so far.
        m_numRead += numBytesRead;

        // With a known length the chunk is returned as read, and a short read yields only the
        // bytes actually read.
        if (-1 != m_streamLength)
        {
            // Verify that we have retrieved all the specified bytes.
            if (-1 == numBytesRead)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                          JDBCMessageKey.STREAM_UNEXPECTED_END, 
                          m_warningListener, ExceptionType.DATA);
            }

            // Create a value encapsulating the buffer.
            DataWrapper data = new DataWrapper();
            if (Types.VARCHAR == m_type)
            {
                // new String(byte[]) decodes with the platform default charset, not US-ASCII as
                // getAsReader uses.
                data.setVarChar(new String(byteArray, 0, numBytesRead));
            }
            else
            {
                data.setLongVarChar(new String(byteArray, 0, numBytesRead));
            }
            return new Pair<DataWrapper, Long>(data, (long)numBytesRead);
         }                                                                

        // Reaching here means the length is unknown; a full chunk keeps its size so hasMoreData
        // requests another.
        m_lastChunkReadSize = numBytesRead;

        // We allocate a temp buffer to grab the data, but if the last
        // chunk wasn't full, we need to copy just what we read 
        //  down into the final array and indicate the last chunk flag.
        if (numBytesRead < byteArray.length && -1 != numBytesRead)
        {
            byte[] temp = new byte[numBytesRead];
            System.arraycopy(byteArray, 0, temp,
                0, numBytesRead);
            byteArray = temp;
            // Set the status flag so we will know at the next fetch that
            // we have read all the values previously ( i.e. it will indicate that
            // its already fetched ).
            m_lastChunkReadSize = -1;
        }
        else if (-1 == numBytesRead)
        {
            byteArray = new byte[0];
        }

        // Create a value encapsulating the buffer.
        DataWrapper data = new DataWrapper();
        if (Types.VARCHAR == m_type)
        {
            data.setVarChar(new String(byteArray));
        }
        else
        {
            data.setLongVarChar(new String(byteArray));
        }
        // At end of stream the returned length is -1 and the value wraps an empty string.
        return new Pair<DataWrapper, Long>(data, (long)numBytesRead);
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

        // A known length caps the reader at m_streamLength bytes; -1 passes the stream through
        // whole.
        Reader result =
                new InputStreamReader(m_streamLength >= 0 ? new TruncatedInputStream(m_stream, m_streamLength) : m_stream,
                                      Charset.forName("US-ASCII"));
        // Clearing m_stream before close keeps the handed-over stream open for the returned
        // reader.
        m_stream = null;
        close();

        return result;
    }
}
