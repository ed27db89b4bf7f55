/*
 * Carries frames over a DatagramChannel: each frame is one datagram that starts with a two-byte
 * little-endian length. readFrame reads one datagram into a reused buffer, reads the header, and
 * copies as much of the frame as fits into the destination. writeFrame builds a new datagram from
 * the header and the source bytes and sends it in one write, restoring the source's position if
 * nothing was sent. connect only fixes the peer, and reads and writes then go to that peer.
 */
package com.brameto.support.channels;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;

/**
 * Implementation of FramedSocketChannel using UDP: one datagram is one frame, with the same two-byte
 * little-endian length header as over TCP.
 */
class UdpSocketChannel extends FramedSocketChannel {

  /** Largest datagram. */
  private static final int MAX_DATAGRAM = 65535;

  /**
   * Creates a new UdpSocketChannel for the given channel.
   * @param channel The underlying datagram channel.
   */
  UdpSocketChannel(DatagramChannel channel) {
    m_channel = channel;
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
    // A datagram channel connects at once: it only fixes the peer.
    m_channel.connect(remote);
    return true;
  }

  /*
   * @see FramedSocketChannel#readFrame(ByteBuffer)
   */
  @Override
  public int readFrame(ByteBuffer dst) throws IOException {
    // The packet buffer is cleared on every call, so only this call's datagram is parsed.
    m_packet.clear();
    int readLen = m_channel.read(m_packet);
    // No datagram pending, or one too short to hold a header.
    if (readLen <= 0 || m_packet.position() < 2) {
      return 0;
    }
    m_packet.flip();
    // The frame length is the header's value capped at the bytes actually received; for example, a
    // header of 300 followed by 200 bytes gives 200.
    int frameLen = Math.min(m_packet.getChar(), m_packet.remaining());

    // The rest of the frame beyond dst's capacity is dropped with the datagram.
    dst.limit(Math.min(frameLen, dst.capacity()));
    // The packet's limit is cut to the room left in dst so that put cannot overflow it; for
    // example, with room for 100 bytes and a 200-byte frame, 100 bytes are copied and the rest is
    // dropped.
    m_packet.limit(m_packet.position() + dst.remaining());
    dst.put(m_packet);
    // Returns dst's new limit, which is the frame length capped at dst's capacity.
    return dst.limit();
  }

  /*
   * @see FramedSocketChannel#writeFrame(ByteBuffer)
   */
  @Override
  public int writeFrame(ByteBuffer src) throws IOException {
    assert(src.limit() <= 65535);
    int start = src.position();
    // A new buffer is made on every call to hold the header and the source's remaining bytes.
    ByteBuffer datagram = ByteBuffer.allocate(2 + src.remaining()).order(ByteOrder.LITTLE_ENDIAN);
    datagram.putChar((char)src.limit());
    datagram.put(src);
    datagram.flip();
    // A datagram is sent whole or not at all.
    if (m_channel.write(datagram) <= 0) {
      // When no datagram was sent, src's position is restored so the caller can retry with the
      // same bytes.
      src.position(start);
      return 0;
    }
    return src.limit();
  }

  /**
   * Set once in the constructor; getChannel exposes it as a SelectableChannel.
   */
  private final DatagramChannel m_channel;
  // Receives one datagram.
  private final ByteBuffer m_packet = ByteBuffer.allocate(MAX_DATAGRAM).order(ByteOrder.LITTLE_ENDIAN);
}
