package VelreBex;

/**
 * A table named by its dotted name; in a statement, an item of a FROM list: a table (or the procedure of a
 * call), a table function, a derived query, a join of two items, or an item in parentheses; with its alias,
 * its table hints (WITH (...), as written) and the column names a derived query or CTE gives.
 */
public class TableRef
{
  private final String qualifiedName;
  private ColumnRef reference;
  private FunctionCall function;
  private ExprNode2 subquery;
  String alias;
  String hints;
  // Whether the hints (or a WITH of OPENROWSET or OPENJSON) come before the alias.
  boolean hintsFirst;
  ExprList<String> columnNames;
  // The rows of a table value constructor: (VALUES (...), ...).
  ExprList<ExprList<Expression>> values;
  // The items of a FROM list taken together.
  ExprList<TableRef> items;
  // A join: left type JOIN right [ON condition]; a nested item: (nested).
  private TableRef left, right, nested;
  private JoinType joinType;
  private Condition condition;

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

  // A table by its catalog, schema and name.
  public TableRef(String catalog, String schema, String name)
  {
    this(new ColumnRef(catalog, schema, name));
  }

  // A table function of a FROM clause.
  public TableRef(FunctionCall function)
  {
    this(function.getName());
    this.function = function;
  }

  // A derived query under an alias.
  public TableRef(ExprNode2 subquery, String alias, String table)
  {
    this(table);
    this.subquery = subquery;
    this.alias = alias;
  }

  // An item in parentheses.
  public TableRef(String alias, TableRef nested)
  {
    this((String) null);
    this.alias = alias;
    this.nested = nested;
  }

  static TableRef join(TableRef left, JoinType type, TableRef right, Condition condition)
  {
    TableRef j = new TableRef((String) null);
    j.left = left;
    j.joinType = type;
    j.right = right;
    j.condition = condition;
    return j;
  }

  public String getQualifiedName() { return qualifiedName; }

  // The name as T-SQL writes it (a status table's).
  public String getFullName() { return reference != null ? reference.getFullName() : qualifiedName; }

  public ColumnRef getReference() { return reference; }

  public String getName()
  {
    if (function != null) return function.getName();
    return reference != null ? reference.getName() : qualifiedName;
  }

  public String getCatalog() { return reference == null ? null : reference.getCatalog(); }

  public String getSchema() { return reference == null ? null : reference.getSchema(); }

  public String getTable() { return getName(); }

  public String getAlias() { return alias; }

  public boolean isFunction() { return function != null; }

  public FunctionCall getFunction() { return function; }

  public boolean isDerived() { return subquery != null; }

  public ExprNode2 getSubquery() { return subquery; }

  public boolean isJoin() { return joinType != null; }

  public TableRef getLeft() { return left; }

  public TableRef getRight() { return right; }

  public JoinType getJoinType() { return joinType; }

  public Condition getCondition() { return condition; }

  void setCondition(Condition condition) { this.condition = condition; }

  public TableRef getNested() { return nested; }

  // The item as T-SQL.
  public String getSql()
  {
    try { return SettingsHolder.getInstance().formatTable(this); }
    catch (Exception e) { return String.valueOf(qualifiedName); }
  }

  @Override
  public String toString() { return getSql(); }

  /** The server-side source of the rows: a table-valued function such as NativeQuery, else null. */
  public TableRef getSource() { return isFunction() ? this : null; }

  /** Whether the rows come from the server as its own query gives them (a table-valued function). */
  public boolean isRemote() { return isFunction(); }

  /** Whether the table is a T-SQL temporary table (#name or ##name). */
  public boolean isTemporary() { String name = getName(); return name != null && name.startsWith("#"); }
}
