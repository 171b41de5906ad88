package VelreBex;

/**
 * Thrown by a continue element to end the current pass of the enclosing loop; the loop catches it and goes on.
 */
public class ContinueSignal extends OperationException
{
  public final ElementData element;

  public ContinueSignal(ElementData element)
  {
    super(element.name, "continue outside of a loop");
    this.element = element;
  }
}
