package VelreBex;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The packet assembler of a TDS session: the socket hands it what it receives (through the TLS layer
 * while one is set for reading), it cuts that into TDS packets by the length in each 8-byte header, and
 * the response readers take the packets with {@link #nextFrame()}.
 */
public class ChunkSettings implements DataSink, DataDispatcher
{
  private static final Frame END = new Frame(new byte[0]);

  private final int packetSize;
  private final int timeout;
  private final TdsConnection host;
  private final LinkedBlockingQueue<Frame> frames;
  private byte[] pending = new byte[0];
  private SecureChannel tlsChannel;
  private ChunkedChannel channel;
  private volatile boolean closed;

  /**
   * @param timeout seconds a reader waits for the next packet; 0 waits as long as the session is open
   * @param maxPackets packets kept before the socket's reader waits for the response readers
   */
  public ChunkSettings(int packetSize, int timeout, int maxPackets, TdsConnection host)
  {
    this.packetSize = packetSize;
    this.timeout = timeout;
    this.host = host;
    this.frames = new LinkedBlockingQueue<Frame>(Math.max(maxPackets, 1));
  }

  /**
   * Decrypts what arrives with this TLS layer from now on; null reads plain bytes again.
   */
  public void setTlsChannel(SecureChannel tlsChannel)
  {
    this.tlsChannel = tlsChannel;
    if (tlsChannel != null) tlsChannel.setDispatcher(this);
  }

  /**
   * Ties the assembler to the session's channel once the login is done; what it receives is logged there.
   */
  public void attach(ChunkedChannel channel, long tdsVersion)
  {
    this.channel = channel;
  }

  @Override
  public void write(byte[] data, int offset, int length) throws Exception
  {
    SecureChannel tls = tlsChannel;
    if (tls != null) tls.feedEncrypted(data, offset, length);
    else dispatch(data, offset, length);
  }

  @Override
  public synchronized void dispatch(byte[] data, int offset, int length)
  {
    byte[] joined = new byte[pending.length + length];
    System.arraycopy(pending, 0, joined, 0, pending.length);
    System.arraycopy(data, offset, joined, pending.length, length);
    int start = 0;
    while (joined.length - start >= 8)
    {
      int packetLength = (joined[start + 2] & 0xFF) << 8 | (joined[start + 3] & 0xFF);
      if (packetLength < 8 || packetLength > Math.max(packetSize, 32767))
        throw new OperationException("Protocol", ErrorMessages.invalidLength(packetLength, "TDS packet"));
      if (joined.length - start < packetLength) break;
      byte[] packet = new byte[packetLength];
      System.arraycopy(joined, start, packet, 0, packetLength);
      start += packetLength;
      ChunkedChannel session = channel;
      if (session != null && session.logger != null)
        session.logger.log(4, session.logPrefix, "Packet received, type " + (packet[0] & 0xFF) + ", length " + packetLength);
      try
      {
        frames.put(new Frame(packet));
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        return;
      }
    }
    pending = new byte[joined.length - start];
    System.arraycopy(joined, start, pending, 0, pending.length);
  }

  /**
   * The next packet of the server's response.
   *
   * @throws IOException when the session ends or no packet arrives within the timeout
   */
  public Frame nextFrame() throws IOException
  {
    long waited = 0;
    while (true)
    {
      Frame frame;
      try
      {
        frame = frames.poll(100, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        throw new IOException("Interrupted while waiting for the server.");
      }
      if (frame == END || (frame == null && (closed || host != null && !host.isConnected())))
      {
        if (frame == END) frames.offer(END);
        throw new EOFException("The connection to the server was closed.");
      }
      if (frame != null) return frame;
      waited += 100;
      if (timeout > 0 && waited >= timeout * 1000L)
        throw new IOException("No response from the server within " + timeout + " seconds.");
    }
  }

  public void close()
  {
    closed = true;
    frames.clear();
    frames.offer(END);
  }
}
