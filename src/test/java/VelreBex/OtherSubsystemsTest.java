package VelreBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.zip.Inflater;
import org.junit.Test;

/**
 * Compression, streams, XPath and ASN.1 classes outside the driver's paths, on plain input.
 */
public class OtherSubsystemsTest
{
  @Test
  public void matchFinderStartsEmptyOnItsNextStream() throws Exception
  {
    byte[] data = "abcdabcdabcdabcdabcdabcdabcdabcd".getBytes(StandardCharsets.US_ASCII);
    BinTreeMatchFinder finder = new BinTreeMatchFinder();
    finder.configure(1 << 16, 4096, 273, 274);
    int[] matches = new int[600];
    finder.setStream(new ByteArrayInputStream(data));
    finder.reset();
    for (int i = 0; i < data.length; i++) finder.getMatches(matches);
    finder.setStream(new ByteArrayInputStream(data));
    finder.reset();
    // nothing precedes the first byte of a stream
    assertEquals(0, finder.getMatches(matches));
  }

  @Test
  public void xpathPredicatesBeyondTheMatchingChildrenSelectNothing() throws Exception
  {
    XPathNode root = new XPathNode(null, "root", 0);
    root.appendChild(new XPathNode(root, "a", 1));
    root.appendChild(new XPathNode(root, "a", 1));
    root.appendChild(new XPathNode(root, "b", 1));
    assertEquals("b", root.selectTokens(new StringTokenizer("root/b[1]", "/"), true, false).getName());
    assertNull(root.selectTokens(new StringTokenizer("root/b[2]", "/"), true, false));
    assertNull(root.selectTokens(new StringTokenizer("root/b[last()-1]", "/"), true, false));
    assertNull(root.selectTokens(new StringTokenizer("root/c[last()]", "/"), true, false));
    PathToken last = new PathToken();
    last.setPath("[last()-3]");
    last.moveNext();
    assertNull(root.selectPath(last));
    PathToken second = new PathToken() {
      @Override
      public String getText() { return "b[1]"; }
      @Override
      public boolean moveNext() { return false; }
    };
    assertNull(root.selectPath(second));
  }

  @Test
  public void emptyBerElementIsCheckedForItsTag()
  {
    BerElement expected = new BerElement();
    expected.decodeAll(new byte[] {0x05, 0x00});
    try {
      new BerElement().decodeAll(new byte[] {0x04, 0x00});
      fail("an empty OCTET STRING taken for a NULL");
    }
    catch (ErrorCodeException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("ASN type mismatch"));
    }
  }

  @Test
  public void bitReaderCountsTheBitsItHolds() throws Exception
  {
    BitReader reader = new BitReader();
    reader.fill(new ByteArrayInputStream(new byte[16]));
    assertTrue(reader.hasBits(8));
    assertTrue(reader.hasBits(128));
    assertFalse(reader.hasBits(129));
    for (int i = 0; i < 16; i++) reader.readBits(8);
    assertFalse(reader.hasBits(8));
  }

  @Test
  public void encoderHandsItsBlocksToTheSink() throws Exception
  {
    byte[] data = new byte[5000];
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 % 251);
    final ByteArrayOutputStream got = new ByteArrayOutputStream();
    EncoderOptions options = new EncoderOptions(512);
    options.setSink(new ByteSink() {
      @Override
      public void writeBytes(byte[] bytes) { got.write(bytes, 0, bytes.length); }
    });
    Encoder encoder = new Encoder(new EncodingStream(new ByteArrayOutputStream(), null), options);
    encoder.encode(data, 0, data.length);
    encoder.finish();
    Inflater inflater = new Inflater(true);
    inflater.setInput(got.toByteArray());
    byte[] back = new byte[data.length];
    assertEquals(data.length, inflater.inflate(back));
    assertArrayEquals(data, back);
  }
}
