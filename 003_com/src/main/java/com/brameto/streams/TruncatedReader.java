package com.brameto.streams;

import java.io.IOException;
import java.io.Reader;

/**
 * Truncates a Reader after a set number of chars have been read.
 */
public class TruncatedReader extends Reader
{
    private final Reader m_wrapped;
    /**
     * Chars still allowed; zero means the limit is reached.
     */
    private long m_allowedLength;

    /**
     * @param toWrap - The reader to read from.
     * @param allowedLength - The maximum number of chars that should be read from toWrap.  Must be non-negative.
     */
    public TruncatedReader(Reader toWrap, long allowedLength)
    {
        if (toWrap == null)
        {
            throw new NullPointerException();
        }
        if (allowedLength < 0)
        {
            throw new IllegalArgumentException("allowedLength cannot be negative!");
        }
        m_wrapped = toWrap;
        m_allowedLength = allowedLength;
    }

    @Override
    public void close() throws IOException
    {
        m_wrapped.close();
    }

    /**
     * @inheritDoc
     * Returns -1 when the allowed length has been read.
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        if (m_allowedLength == 0)
        {
            return -1;
        }
        // Caps the request so no char past the limit is consumed from the wrapped reader.
        len = (int)Math.min(len, m_allowedLength);
        int result = m_wrapped.read(cbuf, off, len);
        if (result != -1)
        {
            // A read returning 0 leaves the count unchanged.
            m_allowedLength -= result;
        }
        return result;
    }

    /**
     * @inheritDoc
     * Returns -1 when the allowed length has been read.
     */
    @Override
    public int read() throws IOException
    {
        // At the limit returns end of stream without reading the wrapped reader.
        if (m_allowedLength == 0)
        {
            return -1;
        }
        int result = m_wrapped.read();
        if (result != -1)
        {
            --m_allowedLength;
        }
        return result;
    }

}
