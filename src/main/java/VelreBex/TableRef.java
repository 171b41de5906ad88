package VelreBex;

/**
 * A table named by its dotted name; in a statement, a table, procedure or table function with its name parts.
 */
public class TableRef
{
  private final String qualifiedName;
  private ColumnRef reference;
  private FunctionCall function;

  public TableRef(String qualifiedName)
  {
    this.qualifiedName = qualifiedName;
  }

  // A table or procedure of a statement.
  public TableRef(ColumnRef reference)
  {
    this(reference.getFullName());
    this.reference = reference;
  }

  // A table function of a FROM clause.
  public TableRef(FunctionCall function)
  {
    this(function.getName());
    this.function = function;
  }

  public String getQualifiedName()
  {
    return qualifiedName;
  }

  public ColumnRef getReference()
  {
    return reference;
  }

  public String getName()
  {
    if (function != null) return function.getName();
    return reference != null ? reference.getName() : qualifiedName;
  }

  public boolean isFunction()
  {
    return function != null;
  }

  public FunctionCall getFunction()
  {
    return function;
  }
}
