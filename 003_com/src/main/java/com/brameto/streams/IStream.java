package com.brameto.streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * Represents a stream opened by a result set.
 */
public interface IStream
{
    @Deprecated
    public static final int MAX_FETCH_SIZE = 4000;
    /**
     * Returned by reads at end of data, and also used as the stream length meaning the length is
     * unknown.
     */
    public static final int NO_MORE_DATA = -1;

    /**
     * Closes the stream, freeing up resources needed to support it.
     */
    void close() throws IOException;

    public static class Util
    {
        /**
         * Wraps a Closeable so that closing the returned stream closes it.
         */
        public static IStream wrapCloseable(final Closeable closeable)
        {
            // Only close is forwarded; the returned object keeps a reference to the closeable.
            return new IStream()
            {
                @Override
                public void close() throws IOException
                {
                    closeable.close();
                }
            };
        }
    }
}
