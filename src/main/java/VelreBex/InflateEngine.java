package VelreBex;

import java.util.zip.Inflater;

/**
 * Inflates raw deflate data: the stream around it reads its own header and trailer.
 */
public class InflateEngine extends Inflater
{
  public InflateEngine() { super(true); }
}
