package VelreBex;

/**
 * A column named in a statement, as the reader and the rewrite rules make it. As an INSERT's or UPDATE's
 * column = value pair it has the value as its one argument and a compound operator (+= ...) as its options.
 */
public class ColumnReference extends ColumnExpr
{
  private String operator;

  public ColumnReference(String name)
  {
    super(name);
  }

  public ColumnReference(String qualifier, String name)
  {
    super(qualifier, name, null);
  }

  // The pair column = value (operator null) or column operator value.
  ColumnReference(ColumnExpr column, Expression value, String operator)
  {
    this(column.getQualifier(), column.getName());
    quoted = column.isQuoted();
    getArguments().add(value);
    this.operator = operator;
  }

  @Override
  public String getOptions() { return operator; }

  // The table the column is qualified by, under that name as its alias; null when it is not qualified.
  public TableRef getTable()
  {
    return qualifier == null ? null : new TableRef(qualifier, (TableRef) null);
  }

  // The value a pair gives the column, or null.
  public Expression getAssignedValue() { return getArguments().isEmpty() ? null : getArguments().get(0); }
}
