package VelreBex;

import java.util.List;

/**
 * Writes a read statement or expression back as T-SQL for a dialect: the dialect's hooks first (a null answer
 * means the default form), else the default form. build() hands the statement to the dialect's toSql, which
 * comes back to renderStatement. A name is written bare, or quoted by the dialect when it was written quoted or
 * is not a plain name.
 */
public class SettingsHolder
{
  private final SqlFormatter dialect;
  private FormatOptions options = FormatOptions.DEFAULTS;
  private SelectStatement statement;
  private NameResolver nameResolver;

  private SettingsHolder(SqlFormatter dialect)
  {
    this.dialect = dialect;
  }

  public static SettingsHolder create(SqlDialect dialect)
  {
    return new SettingsHolder(dialect);
  }

  public static SettingsHolder forDialect(SqlDialect dialect)
  {
    return new SettingsHolder(dialect);
  }

  // The writer of the dialect a type mapper belongs to.
  public static SettingsHolder create(TypeMapper typeMapper)
  {
    return new SettingsHolder(typeMapper instanceof SqlServerTypeMapper ? new SqlServerDialect() : null);
  }

  // The writer of the SQL Server dialect.
  public static SettingsHolder getInstance()
  {
    return new SettingsHolder(new SqlServerDialect());
  }

  public void setOptions(FormatOptions options) { this.options = options; }

  public void setStatement(SelectStatement statement) { this.statement = statement; }

  public void setNameResolver(NameResolver nameResolver) { this.nameResolver = nameResolver; }

  public String build() throws Exception
  {
    if (statement == null) return "";
    if (dialect instanceof SqlDialect)
      return ((SqlDialect) dialect).toSql(new BatchItem(statement.getText(), statement, statement.getKind()));
    return renderStatement(statement);
  }

  // The statement as T-SQL text (a local view's query, kept in its file).
  public String serialize(SelectStatement statement) throws Exception
  {
    setStatement(statement);
    return build();
  }

  // The key an expression is matched by: its text.
  public String keyOf(Expression expr) throws Exception
  {
    return format(expr).toLowerCase();
  }

  public String renderCondition(Condition condition) throws Exception
  {
    return condition == null ? "" : format(condition);
  }

  public String renderColumns(List<? extends FunctionCall> columns) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (FunctionCall c : columns)
    {
      if (sb.length() > 0) sb.append(", ");
      sb.append(format(c));
      if (c.hasAlias()) sb.append(" AS ").append(name(c.getAlias(), true));
    }
    return sb.toString();
  }

  // GROUP BY and HAVING of a query spec, each with a space before it; empty when it has neither.
  public String renderGrouping(ExprNode2 q) throws Exception
  {
    String sql = q.groupBy.isEmpty() ? "" : " GROUP BY " + list(q.groupBy);
    if (q.groupByModifier != null) sql += " " + q.groupByModifier;
    return q.having == null ? sql : sql + " HAVING " + format(q.having);
  }

  /**
   * The select list of a paged query's numbered subquery, and the list the outer query takes from it: each item
   * under a name of its own (an expression or a repeated name gets one), or * when the list has a *.
   */
  public String[] renderPagedColumns(List<FunctionCall> columns) throws Exception
  {
    StringBuilder inner = new StringBuilder(), outer = new StringBuilder();
    java.util.Set<String> seen = new java.util.HashSet<String>();
    boolean star = false;
    for (int i = 0; i < columns.size(); i++)
    {
      FunctionCall c = columns.get(i);
      String n = c.hasAlias() ? c.getAlias() : c instanceof ColumnExpr ? c.getName() : null;
      star |= c instanceof ColumnExpr && ((ColumnExpr) c).isStar();
      String as = n == null || !seen.add(n.toLowerCase()) ? "Expr" + (i + 1) : n;
      inner.append(i > 0 ? ", " : "").append(format(c));
      if (c.hasAlias() || !as.equals(n)) inner.append(" AS ").append(name(as, true));
      outer.append(i > 0 ? ", " : "").append(name(as, true));
    }
    return new String[] { inner.toString(), star ? "*" : outer.toString() };
  }

  public String renderStatement(SelectStatement s) throws Exception
  {
    if (s instanceof ExprNode2) return query((ExprNode2) s);
    if (s instanceof ChangeStatement) return change((ChangeStatement) s);
    if (s instanceof MergeStatement) return merge((MergeStatement) s);
    if (s instanceof CreateTableStatement) return createTable((CreateTableStatement) s);
    if (s instanceof AlterTableStatement) return alterTable((AlterTableStatement) s);
    if (s instanceof DropStatement)
    {
      DropStatement d = (DropStatement) s;
      return "DROP " + d.objectType + (d.ifExists ? " IF EXISTS " : " ") + list(d.names);
    }
    return s.toString();
  }

  // ---- names

  String name(String name, boolean quoted) throws Exception
  {
    if (name == null) return "";
    if (!quoted && name.matches("[A-Za-z_#][A-Za-z0-9_#$@]*") && !SqlReader.isReserved(name)) return name;
    return dialect != null ? dialect.quoteIdentifier(name) : "\"" + name.replace("\"", "\"\"") + "\"";
  }

  // A table's name, its name and schema quoted where they were written quoted.
  private String tableName(ColumnRef ref) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    if (ref.getCatalog() != null) sb.append(name(ref.getCatalog(), false)).append('.');
    if (ref.getSchema() != null) sb.append(name(ref.getSchema(), ref.qualifierQuoted)).append('.');
    else if (sb.length() > 0) sb.append('.');
    return sb.append(name(ref.getName(), ref.isQuoted())).toString();
  }

  private String alias(String alias) throws Exception
  {
    return alias == null ? "" : " AS " + name(alias, true);
  }

  // ---- expressions

  public String format(Expression expr) throws Exception
  {
    FunctionMapper mapper = expr instanceof NamedFunctionCall && dialect != null
        ? dialect.getFunctionMapper(((NamedFunctionCall) expr).getName()) : null;
    Expression mapped = mapper == null ? expr : mapper.apply((NamedFunctionCall) expr);
    if (mapped != expr) return format(mapped);
    if (!(expr instanceof ColumnExpr) && dialect != null)
    {
      String own = dialect.formatExpression(expr);
      if (own != null) return own;
    }
    String sql = format0(expr);
    return expr instanceof Condition && ((Condition) expr).parenthesized ? "(" + sql + ")" : sql;
  }

  private String format0(Expression expr) throws Exception
  {
    if (expr instanceof BoundsWrapper)
    {
      BoundsWrapper v = (BoundsWrapper) expr;
      if (v.isParameter() && !v.isBound()) return "?";
      if (v.getBoundLiteral() != null) return v.getBoundLiteral();
      if (v.getType() == DataType.UNKNOWN) return v.getLiteral().asString(null);
      String literal = dialect == null ? null : dialect.formatLiteral(v);
      if (literal != null) return literal;
      Bounds b = v.getBounds();
      if (b.getValue() == null || b.getType() == DataType.NULL) return "NULL";
      return b.getType() == DataType.STRING || b.getType() == DataType.DATETIME
          ? "'" + b.format("").replace("'", "''") + "'" : b.format("");
    }
    if (expr instanceof ColumnExpr)
    {
      ColumnExpr c = (ColumnExpr) expr;
      StringBuilder sb = new StringBuilder();
      if (c.prefix != null) for (String p : c.prefix) sb.append(p == null ? "" : name(p, false)).append('.');
      if (c.getQualifier() != null) sb.append(name(c.getQualifier(), c.qualifierQuoted)).append('.');
      return sb.append(c.isStar() ? "*" : name(c.getName(), c.isQuoted())).toString();
    }
    if (expr instanceof SubExpression) return format(((SubExpression) expr).getInner());
    if (expr instanceof SystemVariable) return ((SystemVariable) expr).getName();
    if (expr instanceof SubqueryExpression) return "(" + query(((SubqueryExpression) expr).getQuery()) + ")";
    if (expr instanceof ExpressionGroup) return "(" + list(((ExpressionGroup) expr).getItems()) + ")";
    if (expr instanceof ExistsCondition) return "EXISTS (" + query(((ExistsCondition) expr).getQuery()) + ")";
    if (expr instanceof NotExpression)
    {
      Expression inner = ((NotExpression) expr).getInner();
      String sql = format(inner);
      return inner instanceof ExistsCondition || sql.startsWith("(") ? "NOT " + sql : "NOT (" + sql + ")";
    }
    if (expr instanceof LogicalCondition)
    {
      LogicalCondition l = (LogicalCondition) expr;
      return side(l.getLeft(), l.getOperator()) + " " + l.getOperator() + " " + side(l.getRight(), l.getOperator());
    }
    if (expr instanceof Comparison) return comparison((Comparison) expr);
    if (expr instanceof OperatorExpression)
    {
      OperatorExpression o = (OperatorExpression) expr;
      ExprList<Expression> a = o.getArguments();
      return o.isUnary() ? o.getName() + format(a.get(0)) : format(a.get(0)) + " " + o.getName() + " " + format(a.get(1));
    }
    if (expr instanceof CaseExpression)
    {
      CaseExpression c = (CaseExpression) expr;
      StringBuilder sb = new StringBuilder("CASE");
      if (c.getOperand() != null) sb.append(' ').append(format(c.getOperand()));
      for (int i = 0; i < c.getWhens().size(); i++)
        sb.append(" WHEN ").append(format(c.getWhens().get(i))).append(" THEN ").append(format(c.getThens().get(i)));
      if (c.getElse() != null) sb.append(" ELSE ").append(format(c.getElse()));
      return sb.append(" END").toString();
    }
    if (expr instanceof FunctionCall && ((FunctionCall) expr).getName() != null) return formatFunction((FunctionCall) expr);
    // another expression is written as its value (toString would come back here)
    Object value = expr.getValue().getValue();
    return value == null ? "NULL" : value.toString();
  }

  // A side of AND/OR: in parentheses when it is the other operator.
  private String side(Expression e, String operator) throws Exception
  {
    String sql = format(e);
    boolean other = e instanceof LogicalCondition && !((LogicalCondition) e).getOperator().equals(operator)
        && !((Condition) e).parenthesized;
    return other ? "(" + sql + ")" : sql;
  }

  private String comparison(Comparison c) throws Exception
  {
    String op = c.getOperator();
    if (op.equals("PREDICT TRUE")) return format(c.getLeft() instanceof BoundsWrapper ? c.getRight() : c.getLeft());
    String left = format(c.getLeft());
    if (op.endsWith("BETWEEN"))
    {
      ExprList<Expression> r = ((ExpressionGroup) c.getRight()).getItems();
      return left + " " + op + " " + format(r.get(0)) + " AND " + format(r.get(1));
    }
    if (op.startsWith("IS")) return left + " " + op + " NULL";
    String sql = left + " " + op + " " + (c.getModifier() != null ? c.getModifier() + " " : "") + format(c.getRight());
    return c.getOptions() != null ? sql + " ESCAPE " + format(c.getOptions()) : sql;
  }

  public String formatFunction(FunctionCall call) throws Exception
  {
    if (call instanceof Identifiable) return call.getName();
    StringBuilder sb = new StringBuilder();
    if (call.getSchema() != null) sb.append(name(call.getSchema(), false)).append('.');
    sb.append(call.getName()).append('(');
    if (call.getOptions() != null) sb.append(call.getOptions()).append(' ');
    ExprList<Expression> args = call.getArguments();
    String upper = call.getName().toUpperCase();
    if ((upper.equals("CAST") || upper.equals("TRY_CAST")) && args.size() == 2)
      sb.append(format(args.get(0))).append(" AS ").append(format(args.get(1)));
    else sb.append(list(args));
    sb.append(')');
    WindowSpec w = call.getOver();
    if (w != null)
    {
      boolean within = "WITHIN GROUP".equals(w.frame);
      sb.append(within ? " WITHIN GROUP (" : " OVER (");
      if (!w.getPartitionBy().isEmpty()) sb.append("PARTITION BY ").append(list(w.getPartitionBy()));
      if (!w.getOrderBy().isEmpty()) sb.append(w.getPartitionBy().isEmpty() ? "" : " ").append(orderBy(w.getOrderBy()));
      if (w.frame != null && !within) sb.append(' ').append(w.frame);
      sb.append(')');
    }
    return sb.toString();
  }

  private String list(List<?> items) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (Object o : items)
    {
      if (sb.length() > 0) sb.append(", ");
      sb.append(o instanceof Expression ? format((Expression) o) : o instanceof TableRef ? formatTable((TableRef) o)
          : name(String.valueOf(o), false));
    }
    return sb.toString();
  }

  private String orderBy(List<OrderItem> items) throws Exception
  {
    StringBuilder sb = new StringBuilder("ORDER BY ");
    for (int i = 0; i < items.size(); i++)
    {
      OrderItem o = items.get(i);
      sb.append(i > 0 ? ", " : "").append(format(o.getExpression()));
      if (o.getDirection() == SortDirection.Desc) sb.append(" DESC");
      if (o.getNulls() instanceof String) sb.append(" NULLS ").append(o.getNulls());
    }
    return sb.toString();
  }

  // ---- queries

  public String formatTable(TableRef r) throws Exception
  {
    if (r.items != null) return list(r.items);
    if (r.isJoin())
    {
      String sql = formatTable(r.getLeft()) + " " + r.getJoinType().sql + " " + formatTable(r.getRight());
      return r.getCondition() == null ? sql : sql + " ON " + format(r.getCondition());
    }
    String sql;
    if (r.getNested() != null) sql = "(" + formatTable(r.getNested()) + ")";
    else if (r.isDerived()) sql = "(" + query(r.getSubquery()) + ")";
    else if (r.values != null)
    {
      StringBuilder rows = new StringBuilder("(VALUES ");
      for (int i = 0; i < r.values.size(); i++) rows.append(i > 0 ? ", (" : "(").append(list(r.values.get(i))).append(')');
      sql = rows.append(')').toString();
    }
    else if (r.isFunction()) sql = format(r.getFunction());
    else if (r.getReference() != null) sql = tableName(r.getReference());
    else return name(r.getQualifiedName(), false);
    if (r.hintsFirst) return sql + " " + r.hints + alias(r.getAlias());
    sql += alias(r.getAlias());
    if (r.columnNames != null) sql += " (" + list(r.columnNames) + ")";
    return r.hints == null ? sql : sql + " " + r.hints;
  }

  String query(ExprNode2 q) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < q.with.size(); i++)
    {
      TableRef cte = q.with.get(i);
      sb.append(i == 0 ? "WITH " : ", ").append(name(cte.getAlias(), false));
      if (cte.columnNames != null) sb.append(" (").append(list(cte.columnNames)).append(')');
      sb.append(" AS (").append(query(cte.getSubquery())).append(')');
    }
    if (sb.length() > 0) sb.append(' ');
    // a limit alone (or after OFFSET 0) is TOP
    boolean top = q.limit != null && (q.offset == null || q.getOffset() == 0 && q.offset.isConstant());
    if (q instanceof WrappedNode)
    {
      WrappedNode w = (WrappedNode) q;
      String body = part(w.getLeft()) + " " + w.getOperator() + " " + part(w.getRight());
      sb.append(top ? "SELECT " + top(q) + " * FROM (" + body + ") AS [_union]" : body);
    }
    else
    {
      sb.append("SELECT ");
      if (q.distinct) sb.append("DISTINCT ");
      if (top) sb.append(top(q)).append(' ');
      sb.append(renderColumns(q.columns));
      if (q.into != null) sb.append(" INTO ").append(formatTable(q.into));
      if (!q.tables.isEmpty()) sb.append(" FROM ").append(list(q.tables));
      if (q.where != null) sb.append(" WHERE ").append(format(q.where));
      if (!q.groupBy.isEmpty()) sb.append(" GROUP BY ").append(list(q.groupBy));
      if (q.groupByModifier != null) sb.append(' ').append(q.groupByModifier);
      if (q.having != null) sb.append(" HAVING ").append(format(q.having));
    }
    if (!q.orderBy.isEmpty()) sb.append(' ').append(orderBy(q.orderBy));
    if (q.offset != null && !top)
    {
      sb.append(" OFFSET ").append(format(q.offset)).append(" ROWS");
      if (q.limit != null) sb.append(" FETCH NEXT ").append(format(q.limit)).append(" ROWS ONLY");
    }
    if (q.tail != null) sb.append(' ').append(q.tail);
    return sb.toString();
  }

  private String part(ExprNode2 q) throws Exception
  {
    boolean own = q instanceof WrappedNode || !q.orderBy.isEmpty() || q.limit != null || !q.with.isEmpty();
    return own ? "(" + query(q) + ")" : query(q);
  }

  private String top(ExprNode2 q) throws Exception
  {
    String n = format(q.limit);
    return "TOP " + (q.limit instanceof BoundsWrapper && !((BoundsWrapper) q.limit).isParameter() ? n : "(" + n + ")")
        + (q.percent ? " PERCENT" : "") + (q.withTies ? " WITH TIES" : "");
  }

  // ---- changes

  private String assignments(List<FunctionCall> pairs) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (FunctionCall f : pairs)
    {
      if (sb.length() > 0) sb.append(", ");
      if (f.getQualifier() != null) sb.append(name(f.getQualifier(), false)).append('.');
      sb.append(name(f.getName(), f.isQuoted())).append(' ').append(f.getOptions() == null ? "=" : f.getOptions())
          .append(' ').append(format(f.getArguments().get(0)));
    }
    return sb.toString();
  }

  private String output(ExprList<FunctionCall> items) throws Exception
  {
    return items.isEmpty() ? "" : " OUTPUT " + renderColumns(items);
  }

  private String change(ChangeStatement c) throws Exception
  {
    if (c.getKind() == StatementKind.UPSERT && c.keys != null && dialect instanceof SqlDialect) return upsert(c);
    StringBuilder sb = new StringBuilder(c.getKind().name());
    if (c.top != null) sb.append(" TOP (").append(format(c.top)).append(')').append(c.percent ? " PERCENT" : "");
    StatementKind k = c.getKind();
    sb.append(k == StatementKind.UPDATE ? " " : k == StatementKind.DELETE ? " FROM " : " INTO ").append(formatTable(c.table));
    if (k == StatementKind.UPDATE) sb.append(" SET ").append(assignments(c.assignments));
    if (!c.columns.isEmpty()) sb.append(" (").append(list(c.columns)).append(')');
    sb.append(output(c.output));
    if (c.outputInto != null) sb.append(" INTO ").append(formatTable(c.outputInto));
    if (k == StatementKind.INSERT || k == StatementKind.UPSERT)
    {
      if (c.sourceQuery instanceof ExprNode2) sb.append(' ').append(query((ExprNode2) c.sourceQuery));
      else if (c.sourceQuery != null) sb.append(' ').append(c.sourceQuery);
      else if (c.rows.isEmpty()) sb.append(" DEFAULT VALUES");
      else
      {
        sb.append(" VALUES ");
        for (int i = 0; i < c.rows.size(); i++) sb.append(i > 0 ? ", (" : "(").append(list(c.rows.get(i))).append(')');
      }
      return sb.toString();
    }
    if (!c.from.isEmpty()) sb.append(" FROM ").append(list(c.from));
    if (c.where != null) sb.append(" WHERE ").append(format(c.where));
    return sb.toString();
  }

  /**
   * UPSERT as the dialect's MERGE: the rows (or the query) under the listed columns are the source, joined to the
   * table on its primary key, which the columns must hold.
   */
  private String upsert(ChangeStatement c) throws Exception
  {
    java.util.List<String> names = new java.util.ArrayList<String>();
    for (ColumnExpr col : c.columns) names.add(col.getName());
    int[] joined = new int[c.keys.size()];
    for (int i = 0; i < joined.length; i++)
    {
      joined[i] = -1;
      for (int j = 0; j < names.size(); j++) if (names.get(j).equalsIgnoreCase(c.keys.get(i))) joined[i] = j;
      if (joined[i] < 0)
        throw new java.sql.SQLException("UPSERT INTO " + c.getTableName() + " must give its key column " + c.keys.get(i) + ".", "42000");
    }
    if (joined.length == 0) throw new java.sql.SQLException("UPSERT INTO " + c.getTableName() + ": the table has no primary key.", "42000");
    String rows;
    if (c.sourceQuery instanceof ExprNode2) rows = "(" + query((ExprNode2) c.sourceQuery) + ")";
    else
    {
      StringBuilder sb = new StringBuilder("(VALUES ");
      for (int i = 0; i < c.rows.size(); i++) sb.append(i > 0 ? ", (" : "(").append(list(c.rows.get(i))).append(')');
      rows = sb.append(')').toString();
    }
    String source = "(SELECT * FROM " + rows + " AS [v] (" + list(c.columns) + "))";
    return ((SqlDialect) dialect).buildMergeStatement(formatTable(c.table), source, names, joined);
  }

  private String merge(MergeStatement m) throws Exception
  {
    StringBuilder sb = new StringBuilder("MERGE ");
    if (m.top != null) sb.append("TOP (").append(format(m.top)).append(") ");
    sb.append("INTO ").append(formatTable(m.table)).append(" USING ").append(formatTable(m.using)).append(" ON ")
        .append(format(m.on));
    for (MergeStatement.When w : m.whens)
    {
      sb.append(w.matched ? " WHEN MATCHED" : " WHEN NOT MATCHED").append(w.by == null ? "" : " BY " + w.by);
      if (w.and != null) sb.append(" AND ").append(format(w.and));
      sb.append(" THEN ").append(w.action);
      if (w.action.equals("UPDATE")) sb.append(" SET ").append(assignments(w.assignments));
      if (w.action.equals("INSERT"))
      {
        if (!w.columns.isEmpty()) sb.append(" (").append(list(w.columns)).append(')');
        sb.append(w.values == null ? " DEFAULT VALUES" : " VALUES (" + list(w.values) + ")");
      }
    }
    return sb.append(output(m.output)).append(';').toString();
  }

  // ---- DDL

  private String column(Column c) throws Exception
  {
    String own = dialect == null ? null : dialect.formatColumn(c);
    if (own != null) return own;
    StringBuilder sb = new StringBuilder(name(c.name, true)).append(' ')
        .append(TypeFormatter.format(c.dataType, c.size, c.scale));
    if (c.collation != null) sb.append(" COLLATE ").append(c.collation);
    if (!c.nullable) sb.append(" NOT NULL");
    if (c.autoIncrement.length() > 0) sb.append(' ').append(c.autoIncrement);
    if (c.defaultValue.length() > 0) sb.append(" DEFAULT ").append(c.defaultValue);
    if (c.unique) sb.append(" UNIQUE");
    return sb.toString();
  }

  private String constraint(ConstraintNode k, String actions) throws Exception
  {
    String sql = k.getName() == null ? "" : "CONSTRAINT " + name(k.getName(), true) + " ";
    if (k instanceof CheckNode) return sql + "CHECK (" + format(((CheckNode) k).getExpression()) + ")";
    if (k.getKind() == ConstraintKind.FOREIGN_KEY)
    {
      sql += "FOREIGN KEY (" + list(k.columns) + ") REFERENCES " + formatTable(k.referencedTable);
      if (!k.referencedColumns.isEmpty()) sql += " (" + list(k.referencedColumns) + ")";
      return actions == null ? sql : sql + " " + actions;
    }
    return sql + (k.getKind() == ConstraintKind.UNIQUE ? "UNIQUE " : "PRIMARY KEY ")
        + (k.options == null ? "" : k.options + " ") + "(" + list(k.columns) + ")" + (actions == null ? "" : " " + actions);
  }

  private String createTable(CreateTableStatement c) throws Exception
  {
    StringBuilder sb = new StringBuilder("CREATE TABLE ").append(formatTable(c.table)).append(" (");
    ConstraintNode pk = new ConstraintNode(ConstraintKind.PRIMARY_KEY, c.pkName);
    pk.options = c.pkOptions;
    for (int i = 0; i < c.columns.size(); i++)
    {
      sb.append(i > 0 ? ", " : "").append(column(c.columns.get(i)));
      if (c.columns.get(i).primaryKey) pk.columns.add(c.columns.get(i).name);
    }
    if (!pk.columns.isEmpty())
    {
      String own = dialect == null ? null : dialect.formatPrimaryKey(c.columns);
      sb.append(", ").append(own == null ? constraint(pk, c.pkActions)
          : (c.pkName == null ? "" : "CONSTRAINT " + name(c.pkName, true) + " ") + own);
    }
    for (ConstraintNode k : c.constraints) sb.append(", ").append(constraint(k, k.actions));
    sb.append(')');
    return c.tail == null ? sb.toString() : sb.append(' ').append(c.tail).toString();
  }

  private String alterTable(AlterTableStatement a) throws Exception
  {
    StringBuilder sb = new StringBuilder("ALTER TABLE ").append(formatTable(a.table));
    String verb = null;
    for (int i = 0, fk = 0; i < a.actions.size(); i++)
    {
      AlterTableAction action = a.actions.get(i);
      String name = a.names.get(i);
      AlterCommandType type = action.getActionType();
      String v = type == AlterCommandType.ALTER_COLUMN ? "ALTER COLUMN" : type.name().startsWith("DROP") ? "DROP" : "ADD";
      sb.append(v.equals(verb) ? ", " : " " + v + " ");
      verb = v;
      if (action instanceof AddForeignKeyOp)
      {
        AddForeignKeyOp f = (AddForeignKeyOp) action;
        ConstraintNode k = new ConstraintNode(ConstraintKind.FOREIGN_KEY, name);
        for (FunctionCall col : f.getLocalColumns()) k.columns.add(col.getName());
        for (FunctionCall col : f.getReferencedColumns()) k.referencedColumns.add(col.getName());
        k.referencedTable = f.getReferencedTable();
        sb.append(constraint(k, a.fkActions.get(fk++)));
      }
      else if (action instanceof AddConstraintAction)
      {
        ConstraintNode k = ((AddConstraintAction) action).getConstraint();
        sb.append(constraint(k, k.actions));
      }
      else if (action instanceof DropConstraintStatement)
        sb.append("CONSTRAINT ").append(name == null ? "" : name + " ").append(formatTable(((DropConstraintStatement) action).getConstraint()));
      else if (action instanceof DropColumnAction)
        sb.append("COLUMN ").append(name == null ? "" : name + " ").append(name(action.getParameters().get(0).name, true));
      else sb.append(column(action.getParameters().get(0)));
    }
    return sb.toString();
  }
}
