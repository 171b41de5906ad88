package VelreBex;

/**
 * A literal value in a statement, or a ? parameter marker that takes its value when the parameters are bound.
 */
public class BoundsWrapper extends Expression
{
  private Bounds bounds;
  private final int parameterIndex;

  public BoundsWrapper(DataType type, String value)
  {
    this(new Bounds(type, value));
  }

  public BoundsWrapper(Bounds bounds)
  {
    this(bounds, -1, bounds.getValue() == null ? "NULL" : String.valueOf(bounds.getValue()));
  }

  private BoundsWrapper(Bounds bounds, int parameterIndex, String text)
  {
    super(text);
    this.bounds = bounds;
    this.parameterIndex = parameterIndex;
  }

  // The marker of the parameter at index (from 0) of the statement's ? markers.
  static BoundsWrapper marker(int index)
  {
    return new BoundsWrapper(Bounds.empty(), index, "?");
  }

  public Bounds getBounds() { return bounds; }

  @Override
  public Bounds getValue() { return bounds; }

  public boolean isParameter() { return parameterIndex >= 0; }

  int getParameterIndex() { return parameterIndex; }

  void bind(Bounds value) { this.bounds = value; }
}
