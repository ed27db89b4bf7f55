/*
 * Holds a request id, an op code and a byte count, with setters that return this so calls can be
 * chained. The fields start at -1, null and -1 to mark them as unset. setByteCount rejects counts
 * outside the int range before narrowing. equals and hashCode use all three fields, so headers
 * compare by value.
 */
package com.brameto.client.communication;

import com.brameto.client.core.SCDriver;
import com.brameto.client.exceptions.SCMessageKey;
import com.brameto.client.protocol.Razor;
import com.brameto.support.exceptions.ErrorException;

/**
 * A container for the components of a message header.
 */
public class MessageHeader {
    private long m_requestId;
    private Razor.OpCode m_opCode;
    private int m_byteCount;

    /**
     * Create an empty message header.
     */
    public MessageHeader() {
        // -1 and null mark fields not yet set.
        m_requestId = -1;
        m_opCode = null;
        m_byteCount = -1;
    }

    /**
     * @return the request identifier
     */
    public long getRequestId() {
        return m_requestId;
    }

    /**
     * Set the request identifier.
     *
     * @param requestId the request identifier
     * @return this header
     */
    public MessageHeader setRequestId(long requestId) {
        m_requestId = requestId;
        return this;
    }

    public Razor.OpCode getOpCode() {
        return m_opCode;
    }

    public MessageHeader setOpCode(Razor.OpCode opCode) {
        m_opCode = opCode;
        return this;
    }

    public int getByteCount() {
        return m_byteCount;
    }

    public MessageHeader setByteCount(long byteCount) throws ErrorException {
        // For example, 3000000000 exceeds 2147483647 and is rejected, so the int cast below never
        // truncates.
        if (byteCount < 0 || byteCount > Integer.MAX_VALUE) {
            throw SCDriver.s_SCExceptionBuilder.createGeneralException(SCMessageKey.INVALID_RESPONSE_SIZE.name(),
                    new String[]{String.valueOf(byteCount)});
        }
        m_byteCount = (int) byteCount;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a MessageHeader.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MessageHeader that = (MessageHeader) o;

        if (m_byteCount != that.m_byteCount) {
            return false;
        }
        if (m_requestId != that.m_requestId) {
            return false;
        }
        return m_opCode == that.m_opCode;
    }

    @Override
    public int hashCode() {
        int result = m_byteCount;
        result = 31 * result + (m_opCode != null ? m_opCode.hashCode() : 0);
        // Folds the long into an int by XORing its high and low halves.
        result = 31 * result + (int) (m_requestId ^ (m_requestId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return String.format("MessageHeader{requestId=%d, opCode=%s, byteCount=%d}",
                m_requestId, m_opCode, m_byteCount);
    }
}
