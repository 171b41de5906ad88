package VelreBex;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer that hands over what was written and starts empty again.
 */
public class ByteArraySink extends ByteArrayOutputStream
{
  public synchronized byte[] takeBytes() {
    byte[] data = toByteArray();
    reset();
    return data;
  }
}
