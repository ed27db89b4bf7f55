package com.brameto.support.channels;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/**
 * Defines a datagram interface that exposes the socket channel as a framed I/O channel. A frame contains a two
 * byte length header n, followed by n bytes of arbitrary data. When this channel is operating at blocking mode,
 * the calling thread will be blocked until data has finished being transmitted. When non-blocking mode is enabled,
 * data may not be written or read completely.
 * Null frames (zero length) are allowed. Data beyond the range of data indicated by the length header is not
 * read or transmitted.
 */
public abstract class FramedSocketChannel {

  /**
   * Opens a FramedSocketChannel that will communicate over the specified transfer protocol.
   * @param isTcp True for TCP, false for UDP.
   * @return FramedTcpSocketChannel if TCP, UdpSocketChannel if UDP.
   * @throws IOException If the channel could not be opened.
   */
  public static FramedSocketChannel open(boolean isTcp) throws IOException {
    // The flag picks the transport; both channels are opened unconnected and start in blocking
    // mode.
    if (isTcp) {
      return new FramedTcpSocketChannel(SocketChannel.open());
    } else {
      // UDP preserves message boundaries itself, so this side does not need to reassemble frames
      // across reads.
      return new UdpSocketChannel(DatagramChannel.open());
    }
  }

  /**
   * Returns the SelectableChannel associated with this channel.
   * @return The subclass of SelectableChannel associated with this channel.
   */
  public abstract SelectableChannel getChannel();

  /**
   * Attempts to initiate a connection to the given remote address.
   * @param remote The agreed address to connect to.
   * @return False if a connection attempt is in progress; true otherwise.
   * @throws IOException If the connection is already established, or an error occurs while connecting.
   */
  public abstract boolean connect(SocketAddress remote) throws IOException;

  /**
   * Read a frame. If there is less data in the frame than the dst buffer allows, the remainder of dst will not be
   * modified. If there is more data in the frame than can be held in dst, this method will return the data that fits
   * in dst and discard the rest of the frame. The limit of dst is set to the number of frame bytes stored in it.
   * @param dst The destination buffer for the frame.
   * @return The number of frame bytes stored in dst once the frame is completely read; 0 if the frame is incomplete.
   * @throws IOException If an error occurs during I/O.
   */
  public abstract int readFrame(ByteBuffer dst) throws IOException;

  /**
   * Write a frame. writeFrame will prepend a two-byte length header holding the number of bytes to transmit.
   * src buffer length must be smaller than 2^16.
   * @param src The bytes to be transmitted. Read only. The value of {@link ByteBuffer#limit()} will be used for the
   *            length.
   * @return The number of bytes written, not including the header, once the frame is completely written; 0 if the
   *         frame is incomplete.
   * @throws IOException If an error occurs during I/O.
   */
  public abstract int writeFrame(ByteBuffer src) throws IOException;
}
