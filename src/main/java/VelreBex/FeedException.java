package VelreBex;

/**
 * A feed's response could not be read.
 */
public class FeedException extends Exception
{
  public FeedException(String message)
  {
    super(message);
  }
}
