package com.brameto.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Truncates an input stream after a certain number of bytes have been read.
 */
public class TruncatedInputStream extends InputStream
{
    private final InputStream m_wrapped;
    /**
     * Counts down as bytes are read; zero means the limit is reached.
     */
    private long m_allowedLength;
    
    /**
     * @param toWrap - The stream to read from.
     * @param allowedLength - The maximum number of bytes that should be read from the stream.
     * Must be non-negative.
     */
    public TruncatedInputStream(InputStream toWrap, long allowedLength)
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
    
    /**
     * @inheritDoc
     * Returns -1 if allowedLength has been met.
     */
    @Override
    public int read() throws IOException
    {
        // At the limit the wrapped stream is not touched, so nothing past the limit is consumed.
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
    
    /**
     * @inheritDoc
     * Returns -1 if allowed length has been met.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (m_allowedLength == 0)
        {
            return -1;
        }
        // Caps the request at what remains, e.g. a 4000 byte request with 10 left reads at most
        // 10; the cast is safe since the result is no larger than len.
        len = (int)Math.min(len, m_allowedLength);
        int result = m_wrapped.read(b, off, len);
        if (result != -1)
        {
            assert (result <= m_allowedLength);
            m_allowedLength -= result;
        }
        return result;
    }

    /**
     * @inheritDoc
     * Returns a value constrained by the allowed length.
     */
    @Override
    public int available() throws IOException
    {
        // Never reports more than remains within the limit.
        return (int)Math.min(m_wrapped.available(), m_allowedLength);
    }

    /**
     * @inheritDoc
     * Closes the underlying stream.
     */
    @Override
    public void close() throws IOException
    {
        m_wrapped.close();
    }
}
