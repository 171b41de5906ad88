package VelreBex;

/**
 * A token that carries a server error message (ERROR and its kin), under the name the COPY batch operation
 * reads it by.
 */
public class ErrorElement extends Element
{
  public final String message;

  public ErrorElement(int type, String message)
  {
    super(type);
    this.message = message;
  }
}
