package VelreBex;

/**
 * A literal that stands where a node of the statement stood (at its position).
 */
public class LiteralExpression extends BoundsWrapper
{
  public LiteralExpression(int position, BoundsWrapper literal)
  {
    super(literal.getBounds());
    this.position = position;
  }
}
