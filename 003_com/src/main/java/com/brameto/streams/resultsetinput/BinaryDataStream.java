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
import java.sql.SQLException;
import java.sql.Types;

/**
 * Data stream that handles BinaryDataStream data.
 * Inheritors should override methods not available in this class.
 */
public class BinaryDataStream extends AbstractDataStream
{

    /**
     * Create a new BinaryDataStream
     * @param stream stream
     * @param streamLength length of stream
     * @param type data type (BinaryDataStream)
     * @param warningListener warning listener
     */
    public BinaryDataStream(InputStream stream, long streamLength, int type, IWarningListener warningListener)
    {
        super(stream, streamLength, type, warningListener);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Return the next data value in the pipe. This data value is
     * binary data read directly from the stream.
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

        // Retrieve binary data from the stream.
        int numBytesToFetch = getNumToFetch();
        byte[] byteArray = new byte[numBytesToFetch];
        int numBytesRead = 0;
        try
        {
            // Retrieve binary data from the stream.
            numBytesRead = m_stream.read(byteArray, 0, numBytesToFetch);
        }
        catch (IOException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }

        // Increment the number of bytes read so far.
        if (-1 != numBytesRead)
        {
            m_numRead += numBytesRead;
        }

        // With a known length only the bytes actually read are wrapped, so the returned count
        // matches the array.
        if (-1 != m_streamLength)
        {

            // Verify that we have retrieved all the specified bytes.
            if (-1 == numBytesRead)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                          JDBCMessageKey.STREAM_UNEXPECTED_END, 
                          m_warningListener, ExceptionType.DATA);
            }

            if (numBytesRead < byteArray.length)
            {
                byte[] temp = new byte[numBytesRead];
                System.arraycopy(byteArray, 0, temp, 0, numBytesRead);
                byteArray = temp;
            }

            // Create a value encapsulating the buffer.
            DataWrapper data = new DataWrapper();
            if (Types.VARBINARY == m_type)
            {
               data.setVarBinary(byteArray);
            }
            else
            {
               data.setLongVarBinary(byteArray);
            }
            return new Pair<DataWrapper, Long>(data, (long)numBytesRead);
         }                                                                

        // Reaching here means the length is unknown, marked by -1; a full chunk keeps its size so
        // another fetch is made.
        m_lastChunkReadSize = numBytesRead;

        // We allocate a temp buffer to grab the data, but if the last 
        // chunk wasn't full, we need to copy just what we read 
        //  down into the final array and indicate the last chunk flag.
        if (numBytesRead < byteArray.length && -1 != numBytesRead)
        {
            byte[] temp = new byte[numBytesRead];
            System.arraycopy(byteArray, 0, temp, 0, numBytesRead);
            byteArray = temp;

            // Set the status flag so we will know at the next fetch that
            // we have read all the values previously ( i.e. it will indicate that
            // its already fetched ).
            m_lastChunkReadSize = -1;
        }
        else if (-1 == numBytesRead)
        {
            // End of stream: an empty value, returned with length -1.
            byteArray = new byte[0];
        }

        // Create a value encapsulating the buffer.
        DataWrapper data = new DataWrapper();
        // Only VARBINARY is stored as VarBinary; any other type falls back to LongVarBinary.
        if (Types.VARBINARY== m_type)
        {
           data.setVarBinary(byteArray);
        }
        else
        {
           data.setLongVarBinary(byteArray);
        }
        return new Pair<DataWrapper, Long>(data, (long)numBytesRead);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Will always return true for binary streams since we can just directly stream the data.
     */
   @Override
   public boolean canGetAsInputStream()
   {
       return true;
   }

   /**
    * {@inheritDoc}
    * @throws RuntimeException if stream already closed
    */
   @Override
   public InputStream getAsInputStream()
   {
       if (isClosed()) 
       {
           throw new RuntimeException("Already closed!");
       }
       try
       {
           // A non-negative length limits the caller to that many bytes; -1 returns the raw
           // stream.
           if (m_streamLength >= 0)
           {
               return new TruncatedInputStream(m_stream, m_streamLength);
           }
           return m_stream;
       }
       finally
       {
           // This runs after the return value is computed, so the caller owns the stream and this
           // object stops using it without closing it.
           m_stream = null;
       }
   }
}
