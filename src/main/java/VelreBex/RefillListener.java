package VelreBex;

import java.io.IOException;

/**
 * Told when a bit reader has run dry, to give it more input.
 */
public interface RefillListener
{
  void refill() throws IOException;
}
