package com.brameto.streams.resultset;

import com.brameto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.dsi.exceptions.InputOutputException;
import com.brameto.exceptions.JDBCMessageKey;

import java.io.IOException;

/**
 * Abstract base class for Reader and ASCIIStream.
 * Fetches column data in chunks and converts it on the fly to the requested format (ASCII or UTF-16).
 */
public abstract class AbstractCharacterStream extends AbstractInputStream
{
    /**
     * The charset this Reader/Stream will return its content as.
     */
    private final String m_charSet;

    /**
     * Create new AbstractCharacterStream.
     *
     * @param result result set of the data
     * @param column column of the data
     * @param charSet charset
     * @param bufferSize buffer size to process data in
     */
    protected AbstractCharacterStream(IResultSet result, int column, String charSet, int bufferSize)
    {
        super(result, column, bufferSize);
        m_charSet = charSet;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException
    {
        if (isClosed()) 
        {
            throw new InputOutputException(1, 
                                           JDBCMessageKey.STREAM_CLOSED.name());
        }

        /*
         * No bytes are reported as readable without blocking.
         */
        return 0;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Read data and convert it on the fly to the requested format (ASCII or UTF-16).
     */
    @Override
    public int read() throws IOException
    {
        if (isClosed()) 
        {
            throw new InputOutputException(1, 
                                           JDBCMessageKey.STREAM_CLOSED.name());
        }

        if (m_buffer.length <= m_bufferOffset)
        {
            if (!m_moreData)
            {
                return -1;
            }

            fetchNewData();

            // An empty fetch is treated as end of data even when m_moreData said more was
            // available.
            if (0 == m_buffer.length)
            {
                return -1;
            }
        }

        // Masking with 0xFF keeps bytes 0x80 to 0xFF positive, so -1 only ever means end of
        // stream.
        return m_buffer[m_bufferOffset++] & 0xFF;
    }

    /**
     * Fetch new data and convert it on the fly to the requested format (ASCII or UTF-16).
     *
     * @throws IOException if an I/O error occurs
     */
    private void fetchNewData() throws IOException
    {
        try
        {
            final DataWrapper data = new DataWrapper();
            m_moreData = m_result.getData(
                m_column,
                m_readOffset,
                m_bufferSize,
                data);

            m_bufferOffset = 0;
            // The offset is reset before the new buffer is in place, so a failed conversion leaves
            // read() seeing an empty buffer.
            final String chunk = (String) data.getObject();
            m_buffer = chunk.getBytes(m_charSet);
            // The offset counts UTF-16 bytes, two per character fetched, as getData expects,
            // independent of the encoding and of any BOM added by the conversion.
            m_readOffset += 2L * chunk.length();

            /*
             * For a Reader we use UTF-16 and as any decent stream we check and
             * remove the BOM, if present.
             */
            if (1 < m_buffer.length && m_charSet.startsWith("UTF-16"))
            {
                final byte bomNormal = ((byte)0xff);
                final byte bomReverse = ((byte)0xfe);
                if ((bomNormal == m_buffer[0] && bomReverse == m_buffer[1]) ||
                    (bomReverse == m_buffer[0] && bomNormal == m_buffer[1]))
                {
                    /*
                     * Skip the BOM and leave BOM-handling to the reader in
                     * java.
                     */
                    m_bufferOffset = 2;
                }
            }
        }
        catch (Exception e)
        {
            throw new InputOutputException(1, 
                                           JDBCMessageKey.STREAM_READ_ERROR.name(), e);
        }
    }
}
