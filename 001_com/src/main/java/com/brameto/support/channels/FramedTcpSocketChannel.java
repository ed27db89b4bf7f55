package com.brameto.support.channels;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/**
 * Implementation of FramedSocketChannel using TCP.
 */
class FramedTcpSocketChannel extends FramedSocketChannel {

  /**
   * Creates a new FramedTcpSocketChannel for the given channel.
   * @param channel The underlying TCP socket channel.
   */
  FramedTcpSocketChannel(SocketChannel channel) {
    m_channel = channel;
    // The header is little-endian, so a length of 258 is sent as the bytes 0x02 0x01. Both sides
    // must use the same byte order.
    m_lenBuf.order(ByteOrder.LITTLE_ENDIAN);
  }

  /*
   * @see FramedSocketChannel#getChannel()
   */
  @Override
  public SelectableChannel getChannel() {
    return m_channel;
  }

  /*
   * @see FramedSocketChannel#connect(SocketAddress)
   */
  @Override
  public boolean connect(SocketAddress remote) throws IOException {
    return m_channel.connect(remote);
  }

  /*
   * @see FramedSocketChannel#readFrame(ByteBuffer)
   */
  @Override
  public int readFrame(ByteBuffer dst) throws IOException {
    if (m_lenBuf.hasRemaining()) {
      // A return of -1 means end of stream and 0 means no bytes were available on a non-blocking
      // channel; either is passed back to the caller unchanged.
      int readLen = m_channel.read(m_lenBuf);

      // Only proceed if all bytes have been obtained.
      if (readLen <= 0) {
        return readLen;
      } else if (m_lenBuf.hasRemaining()) {
        // Part of the header has arrived. It stays in m_lenBuf, and the next call continues
        // filling it.
        return 0;
      }

      // Read the length header to see how many bytes to read.
      m_lenBuf.flip();
      // char is unsigned, so the full range 0 to 65535 is read without sign extension.
      char frameLen = m_lenBuf.getChar();

      // Set buffer limit and determine how many bytes will be truncated if necessary.
      dst.limit(Math.min(frameLen, dst.capacity()));
      // Example: a 100-byte frame read into a 60-byte buffer sets the limit to 60 and leaves 40
      // bytes to discard.
      m_truncatedLen = (char)(frameLen - dst.limit());
    }

    // This step is reached again on later calls while m_lenBuf is full, because the header is
    // cleared only after the whole frame is consumed.
    if (dst.hasRemaining()) {
      // Only proceed if all bytes of the frame data fitting in dst are read.
      int readLen = m_channel.read(dst);
      if (readLen <= 0) {
        return readLen;
      } else if (dst.hasRemaining()) {
        return 0;
      }
    }

    // The skipped bytes must be drained, or they would be read as the next frame's header.
    if (m_truncatedLen > 0) {
      // Read and discard remaining part of the frame that won't be written to dst.
      ByteBuffer truncatedData = ByteBuffer.allocate(m_truncatedLen);
      int readLen = m_channel.read(truncatedData);
      if (readLen <= 0) {
        return readLen;
      }
      m_truncatedLen -= truncatedData.position();
      if (m_truncatedLen > 0) {
        return 0;
      }
    }

    // Done reading frame for the current header, reset relevant state and return.
    m_lenBuf.clear();
    // For a zero-length frame the limit is 0, which is the same value returned for an incomplete
    // frame.
    return dst.limit();
  }

  /*
   * @see FramedSocketChannel#writeFrame(ByteBuffer)
   */
  @Override
  public int writeFrame(ByteBuffer src) throws IOException {
    if (m_lenBuf.hasRemaining()) {
      // Write the frame length.
      if (m_lenBuf.position() == 0) {
        // The header has two bytes, so at most 65535 data bytes can be sent in one frame.
        assert(src.limit() <= 65535);
        // The header is built only on the first attempt. A retry after a partial write keeps the
        // bytes that are still pending.
        m_lenBuf.putChar((char)src.limit());
        m_lenBuf.flip();
      }

      // Only proceed if all bytes have been sent.
      int writeLen = m_channel.write(m_lenBuf);
      if (writeLen <= 0) {
        return writeLen;
      } else if (m_lenBuf.hasRemaining()) {
        // The caller must pass the same src again until a nonzero value is returned, or the header
        // and data will no longer match.
        return 0;
      }
    }

    // Needs to write all bytes out for the current header before a new header is written.
    int writeLen = m_channel.write(src);
    if (writeLen <= 0) {
      return writeLen;
    } else if (src.hasRemaining()) {
      // Incomplete send, don't reset the state.
      return 0;
    }

    // Done writing frame for the current header, reset relevant state and return.
    m_lenBuf.clear();
    // For a zero-length src, success returns 0, the same value returned for an incomplete write.
    return src.limit();
  }

  private final SocketChannel m_channel;
  // Storage for the length header of the current frame.
  private final ByteBuffer m_lenBuf = ByteBuffer.allocate(2);
  // Number of bytes of the current frame that do not fit in the destination buffer and are still to be discarded.
  private char m_truncatedLen = 0;
}
