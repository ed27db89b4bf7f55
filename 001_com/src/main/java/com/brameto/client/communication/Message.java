package com.brameto.client.communication;

import com.brameto.client.protocol.Razor;
import com.brameto.client.protocol.ResizableByteBuffer;

/**
 * Transfers data between waiting stream objects.
 */
public class Message {
    /**
     * The opcode and request id are fixed. The buffer is null until attach is called.
     */
    public final Razor.OpCode m_opCode;
    public final long m_requestId;
    private ResizableByteBuffer m_buffer;

    /**
     * Create the message.
     *
     * @param opCode the operation code for this message
     * @param requestId the identifier of the request associated with this message
     */
    public Message(final Razor.OpCode opCode, final long requestId) {
        m_opCode = opCode;
        m_requestId = requestId;
    }

    /**
     * Attach a buffer containing the message data.
     *
     * @param buffer the input buffer containing the message data
     */
    public void attach(final ResizableByteBuffer buffer) {
        // Stores the reference only, so later writes to that buffer show through getBuffer. A
        // second call replaces the first buffer.
        m_buffer = buffer;
    }

    /**
     * Return the resizable buffer that contains message data.
     *
     * @return the resizable buffer that contains message data
     */
    public ResizableByteBuffer getBuffer() {
        return m_buffer;
    }
}
