package VelreBex;

/**
 * How far an element is from a schema node: 0 is an exact match, higher is worse.
 */
public class MatchScore
{
  private int value;

  public void setValue(int value) { this.value = value; }

  public int getValue() { return value; }
}
