package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors met while parsing OpenPGP packets.
 */
public class PacketErrors
{
  private final List<String> errors = new ArrayList<>();

  public void add(String error) { errors.add(error); }

  public int getCount() { return errors.size(); }

  public String getError(int index) { return errors.get(index); }
}
