package VelreBex;

/**
 * A literal value in a statement, or a ? parameter marker that takes its value when the parameters are bound.
 */
public class BoundsWrapper extends ValueExpression
{
  private Bounds bounds;
  private final int parameterIndex;
  private boolean bound;
  private String boundLiteral;

  public BoundsWrapper(DataType type, String value)
  {
    this(new Bounds(type, value));
  }

  public BoundsWrapper(Bounds bounds)
  {
    this(bounds, -1);
  }

  private BoundsWrapper(Bounds bounds, int parameterIndex)
  {
    this.bounds = bounds;
    this.parameterIndex = parameterIndex;
  }

  // The marker of the parameter at index (from 0) of the statement's ? markers.
  static BoundsWrapper marker(int index)
  {
    return new BoundsWrapper(Bounds.empty(), index);
  }

  public Bounds getBounds() { return bounds; }

  @Override
  public Bounds getValue() { return bounds; }

  public DataType getType() { return bounds.getType(); }

  public String getName() { return isParameter() ? "?" : String.valueOf(bounds.getValue()); }

  public boolean isParameter() { return parameterIndex >= 0; }

  // A marker that has its value is written as that value, as the literal it was bound with when it has one.
  boolean isBound() { return bound; }

  String getBoundLiteral() { return boundLiteral; }

  @Override
  public boolean isLiteral() { return !isParameter(); }

  // A marker's name as the statement's parameters are named: p1, p2 ...
  @Override
  public String getParameterName() { return isParameter() ? "p" + (parameterIndex + 1) : null; }

  @Override
  public boolean isConstant() { return !isParameter(); }

  @Override
  public Bounds evaluateConstant() { return bounds; }

  int getParameterIndex() { return parameterIndex; }

  void bind(Bounds value)
  {
    this.bounds = value;
    this.bound = true;
  }

  void bind(Bounds value, String literal)
  {
    bind(value);
    this.boundLiteral = literal;
  }
}
