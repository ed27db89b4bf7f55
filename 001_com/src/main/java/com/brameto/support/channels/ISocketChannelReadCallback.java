package com.brameto.support.channels;

import com.brameto.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * Receives the bytes a socket channel wrapper has read (plaintext, after TLS).
 */
public interface ISocketChannelReadCallback
{
    /**
     * @param readBuffer The bytes read, between its position and limit; the callback consumes them.
     * @throws ErrorException If the bytes cannot be handled.
     */
    void read(ByteBuffer readBuffer) throws ErrorException;
}
