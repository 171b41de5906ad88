package VelreBex;

import java.sql.SQLSyntaxErrorException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads one statement of T-SQL text into its tree, from the tokens of the one SqlTokenizer: queries (WITH, TOP,
 * DISTINCT, joins, derived tables, GROUP BY/HAVING, ORDER BY, LIMIT/OFFSET, set operations), INSERT, UPSERT,
 * UPDATE, DELETE, MERGE, CREATE TABLE, ALTER TABLE, DROP, EXEC and CALL. The dialect is offered each statement
 * and each primary expression first. Statements of other kinds are kept as their text. A statement that does not
 * read raises an SQLException that names the line and column.
 */
final class SqlReader
{
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
      "HAVING", "ORDER", "UNION", "EXCEPT", "INTERSECT", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER",
      "ON", "LIMIT", "OFFSET", "FETCH", "OPTION", "FOR", "WITH", "SET", "VALUES", "USING", "OUTPUT", "WHEN", "THEN",
      "ELSE", "END", "AND", "OR", "NOT", "INTO", "AS", "CASE", "IS", "IN", "LIKE", "BETWEEN", "EXISTS", "ASC",
      "DESC", "NULL", "BY", "APPLY", "PIVOT", "UNPIVOT", "COLLATE", "DEFAULT", "ESCAPE", "TOP", "DISTINCT", "ALL",
      "GO", "INSERT", "UPDATE", "DELETE", "MERGE", "EXEC", "EXECUTE", "DECLARE", "IF", "BEGIN", "RETURN", "WHILE"));
  private static final Set<String> NILADIC = new HashSet<String>(Arrays.asList("CURRENT_TIMESTAMP", "CURRENT_USER",
      "SESSION_USER", "SYSTEM_USER", "USER", "CURRENT_DATE", "CURRENT_TIME"));
  private static final String[] COMPARE = { "=", "<>", "!=", "<", ">", "<=", ">=", "!<", "!>" };

  static boolean isReserved(String word) { return RESERVED.contains(word.toUpperCase()); }

  // Whether the next token starts a statement of its own (T-SQL needs no ';' between statements).
  boolean atStatement() throws Exception
  {
    for (String w : new String[] { "SELECT", "WITH", "INSERT", "UPDATE", "DELETE", "MERGE", "UPSERT", "CREATE", "ALTER",
        "DROP", "EXEC", "EXECUTE", "SET", "DECLARE", "IF", "BEGIN", "COMMIT", "ROLLBACK", "USE", "PRINT", "TRUNCATE",
        "GRANT", "REVOKE", "DENY", "RAISERROR", "THROW", "WHILE", "RETURN", "GO", "CALL", "{" })
      if (at(w)) return true;
    return false;
  }

  private final SqlTokenizer t;
  private final SqlDialect dialect;
  private final String sql;
  private final ExprList<BoundsWrapper> params = new ExprList<BoundsWrapper>();
  // NOT ENFORCED of the primary key of the table being read (Synapse's key constraints are not enforced).
  private String pkActions, pkOptions, pkName;
  private int markers;

  SqlReader(String sql, SqlTokenizer tokenizer, SqlDialect dialect)
  {
    this.sql = sql;
    this.t = tokenizer;
    this.dialect = dialect;
  }

  // ---- tokens

  private SqlToken peek() throws Exception { return t.peek(); }

  private boolean at(String word) throws Exception { return t.peek().is(word); }

  private boolean at2(String a, String b) throws Exception
  {
    SqlToken[] two = t.peek(2);
    return two[0].is(a) && two[1].is(b);
  }

  private boolean accept(String word) throws Exception
  {
    if (!at(word)) return false;
    t.next();
    return true;
  }

  private void expect(String word) throws Exception
  {
    if (!accept(word)) throw error("'" + word + "' expected");
  }

  SQLSyntaxErrorException error(String what) throws Exception
  {
    int pos = t.peek().start, line = 1, col = 1;
    for (int i = 0; i < pos && i < sql.length(); i++, col++) if (sql.charAt(i) == '\n') { line++; col = 0; }
    SqlToken near = t.peek();
    return new SQLSyntaxErrorException("Syntax error at line " + line + ", column " + col + " ("
        + (near.type == TokenType.End ? "at the end" : "near '" + sql.substring(near.start, near.end) + "'") + "): "
        + what + ".", "42000");
  }

  private boolean isAliasToken(SqlToken k)
  {
    return k.type == TokenType.QuotedIdentifier || k.type == TokenType.Identifier && !RESERVED.contains(k.text.toUpperCase());
  }

  // A name: a plain or quoted identifier.
  private String ident() throws Exception
  {
    SqlToken k = peek();
    if (!k.isName()) throw error("a name expected");
    t.next();
    return k.text;
  }

  // [AS] alias; a string alias too where strings is set.
  private String alias(boolean strings) throws Exception
  {
    if (accept("AS"))
    {
      SqlToken k = t.next();
      if (k.isName() || k.type == TokenType.String) return k.text;
      throw error("an alias expected");
    }
    SqlToken k = peek();
    if (isAliasToken(k) || strings && k.type == TokenType.String)
    {
      t.next();
      return k.text;
    }
    return null;
  }

  // A dotted name of up to four parts (the server part is dropped): catalog.schema.name, db..name.
  private ColumnRef dotted() throws Exception
  {
    String[] parts = new String[4];
    boolean[] quoted = new boolean[4];
    int n = 0;
    do
    {
      quoted[n] = peek().type == TokenType.QuotedIdentifier;
      if (at(".")) parts[n++] = null;
      else parts[n++] = ident();
    }
    while (n < 4 && accept("."));
    String catalog = n >= 3 ? parts[n - 3] : null, schema = n >= 2 ? parts[n - 2] : null;
    ColumnRef ref = new ColumnRef(catalog, schema, parts[n - 1]);
    ref.quoted = quoted[n - 1];
    ref.qualifierQuoted = n >= 2 && quoted[n - 2];
    return ref;
  }

  // Text as written from a position to the end of the last token read.
  private String textFrom(int start) { return sql.substring(start, t.position()).trim(); }

  // Skips a bracketed group from its '(' and returns its text.
  private String group() throws Exception
  {
    int start = peek().start, depth = 0;
    do
    {
      SqlToken k = t.next();
      if (k.type == TokenType.End) throw error("')' expected");
      depth += k.is("(") ? 1 : k.is(")") ? -1 : 0;
    }
    while (depth > 0);
    return textFrom(start);
  }

  // ---- statements

  SelectStatement statement() throws Exception
  {
    while (accept(";")) { }
    SelectStatement s = dialect == null ? null : dialect.parseStatement(t);
    if (s == null) s = statement0();
    if (s != null) s.parameters.addAll(params);
    return s;
  }

  private SelectStatement statement0() throws Exception
  {
    SqlToken first = peek();
    String rest = sql.substring(first.start).trim();
    if (first.is("SELECT") || first.is("WITH") || first.is("(")) return query();
    if (first.is("INSERT") || first.is("UPSERT") || first.is("UPDATE") || first.is("DELETE")) return change(rest);
    if (first.is("MERGE")) return merge(rest);
    if (first.is("CREATE") && t.peek(2)[1].is("TABLE")) return createTable(rest);
    if (first.is("ALTER") && t.peek(2)[1].is("TABLE")) return alterTable(rest);
    if (first.is("DROP") && (t.peek(2)[1].is("TABLE") || t.peek(2)[1].is("VIEW"))) return drop(rest);
    if (first.is("{") || first.is("CALL")) return call(rest);
    if (first.is("EXEC") || first.is("EXECUTE"))
    {
      // EXEC [@status =] name ...; EXEC (string) runs text and is left as it is
      t.next();
      if (peek().type == TokenType.Parameter && t.peek(2)[1].is("=")) { t.next(); t.next(); }
      if (!peek().isName()) return null;
      SelectStatement sp = new SelectStatement(rest, StatementKind.SP);
      sp.table = new TableRef(dotted());
      BatchItem.readToEnd(t);
      return sp;
    }
    return null;
  }

  // {[? =] call name[(args)]} or CALL name[(args)]
  private SelectStatement call(String rest) throws Exception
  {
    boolean escape = accept("{");
    if (escape && peek().isParameter() && t.peek(2)[1].is("=")) { t.next(); t.next(); }
    if (!accept("CALL")) return null;
    SelectStatement c = new SelectStatement(rest, StatementKind.CALL);
    c.table = new TableRef(dotted());
    BatchItem.readToEnd(t);
    return c;
  }

  // ---- queries

  ExprNode2 query() throws Exception
  {
    int start = peek().start;
    ExprList<TableRef> ctes = new ExprList<TableRef>();
    if (accept("WITH"))
    {
      do
      {
        String name = ident();
        ExprList<String> columns = at("(") ? names() : null;
        expect("AS");
        expect("(");
        TableRef cte = new TableRef(query(), name, name);
        cte.columnNames = columns;
        ctes.add(cte);
        expect(")");
      }
      while (accept(","));
    }
    ExprNode2 q = term();
    while (at("UNION") || at("EXCEPT") || at("INTERSECT"))
    {
      String op = t.next().text.toUpperCase();
      if (accept("ALL")) op += " ALL";
      q = new WrappedNode(q, op, term(), textFrom(start));
    }
    q.with.addAll(ctes);
    if (accept("ORDER"))
    {
      expect("BY");
      q.orderBy = orderList();
    }
    if (accept("LIMIT"))
    {
      q.limit = expression();
      if (accept("OFFSET")) q.offset = expression();
    }
    else if (accept("OFFSET"))
    {
      q.offset = expression();
      if (!accept("ROWS")) accept("ROW");
      if (accept("FETCH"))
      {
        if (!accept("NEXT")) expect("FIRST");
        q.limit = expression();
        if (!accept("ROWS")) expect("ROW");
        expect("ONLY");
      }
    }
    if (at("OPTION") || at("FOR"))
    {
      int s = peek().start;
      while (!at(";") && !at(")") && peek().type != TokenType.End) if (at("(")) group(); else t.next();
      q.tail = textFrom(s);
    }
    return q;
  }

  private ExprNode2 term() throws Exception
  {
    if (accept("("))
    {
      ExprNode2 q = query();
      expect(")");
      return q;
    }
    return spec();
  }

  private ExprNode2 spec() throws Exception
  {
    int start = peek().start;
    expect("SELECT");
    UnaryNode q = new UnaryNode(sql.substring(start));
    if (accept("DISTINCT")) q.distinct = true;
    else accept("ALL");
    if (accept("TOP"))
    {
      if (accept("("))
      {
        q.limit = expression();
        expect(")");
      }
      else q.limit = primary();
      q.percent = accept("PERCENT");
      if (at2("WITH", "TIES")) { t.next(); t.next(); q.withTies = true; }
    }
    do q.columns.add(selectItem());
    while (accept(","));
    if (accept("INTO")) q.into = new TableRef(dotted());
    if (accept("FROM")) q.tables = fromList();
    if (accept("WHERE")) q.where = condition();
    if (accept("GROUP"))
    {
      expect("BY");
      do
      {
        if (at2("GROUPING", "SETS"))
        {
          // GROUPING SETS ((a, b), (a), ()) as written
          int s = peek().start;
          t.next();
          t.next();
          group();
          q.groupBy.add(new BoundsWrapper(DataType.UNKNOWN, textFrom(s)));
        }
        else q.groupBy.add(expression());
      }
      while (accept(","));
      if (at2("WITH", "ROLLUP") || at2("WITH", "CUBE")) { t.next(); q.groupByModifier = "WITH " + t.next().text.toUpperCase(); }
    }
    if (accept("HAVING")) q.having = condition();
    return q;
  }

  // * | t.* | alias = expr | expr [[AS] alias]; a value that is not a column or call is wrapped.
  private FunctionCall selectItem() throws Exception
  {
    SqlToken[] two = t.peek(2);
    String alias = null;
    if (two[0].isName() && two[1].is("="))
    {
      alias = ident();
      t.next();
    }
    Expression e = expression();
    FunctionCall item = e instanceof FunctionCall ? (FunctionCall) e : new SubExpression(e);
    item.position = e.position;
    if (alias == null) alias = alias(true);
    if (alias != null) item.setAlias(alias);
    return item;
  }

  private ExprList<OrderItem> orderList() throws Exception
  {
    ExprList<OrderItem> items = new ExprList<OrderItem>();
    do
    {
      int pos = peek().start;
      Expression e = expression();
      SortDirection dir = accept("DESC") ? SortDirection.Desc : (accept("ASC") ? SortDirection.Asc : SortDirection.Asc);
      String nulls = null;
      if (accept("NULLS")) nulls = t.next().text.toUpperCase();
      items.add(new OrderItem(e, dir, nulls, Integer.valueOf(pos)));
    }
    while (accept(","));
    return items;
  }

  private ExprList<String> names() throws Exception
  {
    ExprList<String> names = new ExprList<String>();
    expect("(");
    do
    {
      names.add(ident());
      if (!accept("ASC")) accept("DESC");
    }
    while (accept(","));
    expect(")");
    return names;
  }

  ExprList<TableRef> fromList() throws Exception
  {
    ExprList<TableRef> items = new ExprList<TableRef>();
    do items.add(joined());
    while (accept(","));
    return items;
  }

  private TableRef joined() throws Exception
  {
    TableRef left = tableItem();
    while (true)
    {
      JoinType type;
      if (accept("JOIN")) type = JoinType.INNER;
      else if (at2("INNER", "JOIN")) { t.next(); t.next(); type = JoinType.INNER; }
      else if (at("LEFT") || at("RIGHT") || at("FULL"))
      {
        type = JoinType.valueOf(t.next().text.toUpperCase());
        accept("OUTER");
        expect("JOIN");
      }
      else if (at2("CROSS", "JOIN")) { t.next(); t.next(); type = JoinType.CROSS; }
      else if (at2("CROSS", "APPLY")) { t.next(); t.next(); type = JoinType.CROSS_APPLY; }
      else if (at2("OUTER", "APPLY")) { t.next(); t.next(); type = JoinType.OUTER_APPLY; }
      else return left;
      TableRef right = tableItem();
      Condition on = null;
      if (type == JoinType.INNER || type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL)
      {
        expect("ON");
        on = condition();
      }
      left = TableRef.join(left, type, right, on);
    }
  }

  // name [(args)] [[AS] alias] [WITH (hints)] | (query) [AS] alias [(columns)] | (joined items)
  private TableRef tableItem() throws Exception
  {
    TableRef item;
    if (accept("("))
    {
      if (accept("VALUES"))
      {
        item = new TableRef((String) null);
        item.values = new ExprList<ExprList<Expression>>();
        do item.values.add(row());
        while (accept(","));
        expect(")");
        item.alias = alias(false);
        if (at("(")) item.columnNames = names();
        return item;
      }
      if (at("SELECT") || at("WITH"))
      {
        ExprNode2 q = query();
        expect(")");
        item = new TableRef(q, alias(false), null);
        if (at("(")) item.columnNames = names();
        return item;
      }
      item = new TableRef((String) null, joined());
      expect(")");
      item.alias = alias(false);
      return item;
    }
    int pos = peek().start;
    ColumnRef name = dotted();
    if (at("("))
    {
      ExprList<Expression> args = new ExprList<Expression>();
      if (name.getSchema() == null && name.getName().toUpperCase().matches("OPEN(ROWSET|QUERY|DATASOURCE|XML)"))
      {
        // their arguments (BULK 'path', FORMAT = 'PARQUET' ...) go as written
        String raw = group();
        args.add(new BoundsWrapper(DataType.UNKNOWN, raw.substring(1, raw.length() - 1)));
      }
      else
      {
        t.next();
        if (!at(")")) do args.add(expression()); while (accept(","));
        expect(")");
      }
      FunctionCall f = new NamedFunctionCall(name.getName(), name.getSchema(), args, null);
      f.position = pos;
      item = new TableRef(f);
    }
    else item = new TableRef(name);
    item.alias = alias(false);
    int s = peek().start;
    if (at2("WITH", "("))
    {
      t.next();
      group();
    }
    // PIVOT and UNPIVOT go with the hints, as written
    while (at("PIVOT") || at("UNPIVOT"))
    {
      t.next();
      group();
      alias(false);
    }
    if (t.position() > s) item.hints = textFrom(s);
    if (item.alias == null && item.hints != null && (item.alias = alias(false)) != null) item.hintsFirst = true;
    return item;
  }

  // ---- changes

  private SelectStatement change(String rest) throws Exception
  {
    String verb = t.next().text.toUpperCase();
    ChangeStatement c = new ChangeStatement(rest, StatementKind.valueOf(verb));
    if (accept("TOP"))
    {
      expect("(");
      c.top = expression();
      expect(")");
      c.percent = accept("PERCENT");
    }
    if (verb.equals("DELETE")) accept("FROM");
    else if (!verb.equals("UPDATE")) accept("INTO");
    c.table = new TableRef(dotted());
    c.table.alias = verb.equals("UPDATE") || verb.equals("DELETE") ? null : alias(false);
    if (at2("WITH", "(")) { int s = peek().start; t.next(); group(); c.table.hints = textFrom(s); }
    if (verb.equals("UPDATE"))
    {
      expect("SET");
      do c.assignments.add(assignment());
      while (accept(","));
    }
    if (verb.equals("INSERT") || verb.equals("UPSERT"))
    {
      if (at("(") && !t.peek(2)[1].is("SELECT") && !t.peek(2)[1].is("WITH"))
      {
        t.next();
        do c.columns.add((ColumnExpr) column(primary()));
        while (accept(","));
        expect(")");
      }
    }
    output(c.output);
    if (c.output.size() > 0 && accept("INTO")) c.outputInto = new TableRef(dotted());
    if (verb.equals("INSERT") || verb.equals("UPSERT"))
    {
      if (accept("VALUES"))
      {
        do c.rows.add(row());
        while (accept(","));
        if (c.rows.size() > 0)
          for (int i = 0; i < c.columns.size() && i < c.rows.get(0).size(); i++)
            c.assignments.add(pair(c.columns.get(i), c.rows.get(0).get(i), null));
      }
      else if (at2("DEFAULT", "VALUES")) { t.next(); t.next(); }
      else if (at("EXEC") || at("EXECUTE"))
      {
        int s = peek().start;
        BatchItem.readToEnd(t);
        c.sourceQuery = new SelectStatement(textFrom(s), StatementKind.SP);
        return c;
      }
      else c.sourceQuery = query();
    }
    else
    {
      if (accept("FROM")) c.from = fromList();
      if (accept("WHERE")) c.where = condition();
      if (at("OPTION")) { t.next(); group(); }
    }
    return c;
  }

  // (value, ...)
  private ExprList<Expression> row() throws Exception
  {
    expect("(");
    ExprList<Expression> row = new ExprList<Expression>();
    do row.add(expression());
    while (accept(","));
    expect(")");
    return row;
  }

  private ColumnExpr column(Expression e) throws Exception
  {
    if (!(e instanceof ColumnExpr)) throw error("a column name expected");
    return (ColumnExpr) e;
  }

  // column = value, column += value ...: a call named by the column with the value as its argument.
  private FunctionCall assignment() throws Exception
  {
    ColumnExpr col = column(primary());
    SqlToken op = t.next();
    if (!op.text.endsWith("=")) throw error("'=' expected");
    return pair(col, expression(), op.is("=") ? null : op.text);
  }

  private static FunctionCall pair(ColumnExpr col, Expression value, String op)
  {
    return new ColumnReference(col, value, op);
  }

  private void output(ExprList<FunctionCall> items) throws Exception
  {
    if (!accept("OUTPUT")) return;
    do items.add(selectItem());
    while (accept(","));
  }

  private SelectStatement merge(String rest) throws Exception
  {
    t.next();
    MergeStatement m = new MergeStatement(rest);
    if (accept("TOP"))
    {
      expect("(");
      m.top = expression();
      expect(")");
    }
    accept("INTO");
    m.table = new TableRef(dotted());
    m.table.alias = alias(false);
    expect("USING");
    m.using = tableItem();
    expect("ON");
    m.on = condition();
    while (accept("WHEN"))
    {
      MergeStatement.When w = new MergeStatement.When();
      w.matched = !accept("NOT");
      expect("MATCHED");
      if (accept("BY")) w.by = t.next().text.toUpperCase();
      if (accept("AND")) w.and = condition();
      expect("THEN");
      w.action = t.next().text.toUpperCase();
      if (w.action.equals("UPDATE"))
      {
        expect("SET");
        do w.assignments.add(assignment());
        while (accept(","));
      }
      else if (w.action.equals("INSERT"))
      {
        if (accept("("))
        {
          do w.columns.add(column(primary()));
          while (accept(","));
          expect(")");
        }
        if (at2("DEFAULT", "VALUES")) { t.next(); t.next(); }
        else
        {
          expect("VALUES");
          expect("(");
          w.values = new ExprList<Expression>();
          do w.values.add(expression());
          while (accept(","));
          expect(")");
        }
      }
      else if (!w.action.equals("DELETE")) throw error("UPDATE, DELETE or INSERT expected");
      m.whens.add(w);
    }
    output(m.output);
    if (m.whens.isEmpty()) throw error("WHEN expected");
    return m;
  }

  // ---- DDL

  private SelectStatement createTable(String rest) throws Exception
  {
    t.next();
    t.next();
    CreateTableStatement c = new CreateTableStatement(rest);
    c.table = new TableRef(dotted());
    // CREATE TABLE ... AS SELECT, with or without its column names, goes as written
    if (!at("(") || t.peek(3)[2].is(",") || t.peek(3)[2].is(")")) return null;
    expect("(");
    do
    {
      if (at("CONSTRAINT") || at("PRIMARY") || at("UNIQUE") || at("FOREIGN") || at("CHECK"))
      {
        String name = accept("CONSTRAINT") ? ident() : null;
        ConstraintNode k = constraint(name);
        if (k.getKind() == ConstraintKind.PRIMARY_KEY)
        {
          pkName = name;
          pkOptions = k.options;
          pkActions = k.actions;
          for (String col : k.columns) for (Column d : c.columns) if (d.name.equalsIgnoreCase(col)) d.primaryKey = true;
        }
        else c.constraints.add(k);
      }
      else c.columns.add(columnDef(c.constraints));
    }
    while (accept(","));
    expect(")");
    c.pkName = pkName;
    c.pkOptions = pkOptions;
    c.pkActions = pkActions;
    if (peek().type != TokenType.End && !at(";"))
    {
      int s = peek().start;
      BatchItem.readToEnd(t);
      c.tail = textFrom(s);
    }
    return c;
  }

  // PRIMARY KEY | UNIQUE [CLUSTERED|NONCLUSTERED] (columns) | FOREIGN KEY (columns) REFERENCES t [(columns)] | CHECK (c)
  private ConstraintNode constraint(String name) throws Exception
  {
    return constraint(name, null);
  }

  // ...; column: the one column of a key written with its column (no list follows).
  private ConstraintNode constraint(String name, String column) throws Exception
  {
    if (accept("CHECK"))
    {
      expect("(");
      CheckNode k = new CheckNode(condition());
      expect(")");
      k.name = name;
      return k;
    }
    ConstraintNode k;
    if (accept("PRIMARY"))
    {
      expect("KEY");
      k = new ConstraintNode(ConstraintKind.PRIMARY_KEY, name);
    }
    else if (accept("UNIQUE")) k = new ConstraintNode(ConstraintKind.UNIQUE, name);
    else
    {
      expect("FOREIGN");
      expect("KEY");
      k = new ConstraintNode(ConstraintKind.FOREIGN_KEY, name);
      k.columns.addAll(names());
      references(k);
      return k;
    }
    if (at("CLUSTERED") || at("NONCLUSTERED")) k.options = t.next().text.toUpperCase();
    if (column != null) k.columns.add(column);
    else k.columns.addAll(names());
    if (at2("NOT", "ENFORCED")) { t.next(); t.next(); k.actions = "NOT ENFORCED"; }
    return k;
  }

  private void references(ConstraintNode k) throws Exception
  {
    expect("REFERENCES");
    k.referencedTable = new TableRef(dotted());
    if (at("(")) k.referencedColumns.addAll(names());
    int s = peek().start;
    while (at("ON") || at("NOT"))
    {
      if (accept("NOT")) { expect("FOR"); expect("REPLICATION"); continue; }
      t.next();
      t.next();
      if (!accept("CASCADE") && !accept("RESTRICT"))
      {
        if (accept("NO")) expect("ACTION");
        else { expect("SET"); t.next(); }
      }
    }
    if (t.position() > s) k.actions = textFrom(s);
  }

  // name type[(size[, scale]) | (max)] [COLLATE c] [[NOT] NULL] [IDENTITY[(s, i)]] [DEFAULT e] [constraints]
  private int number() throws Exception
  {
    if (peek().type != TokenType.Number) throw error("a number expected");
    return Integer.parseInt(t.next().text);
  }

  private Column columnDef(ExprList<ConstraintNode> constraints) throws Exception
  {
    Column c = new Column();
    c.name = ident();
    if (at("AS"))
    {
      // a computed column: AS (expression) [PERSISTED], kept as written
      int s = peek().start;
      t.next();
      group();
      if (accept("PERSISTED")) { }
      c.dataType = textFrom(s);
      return c;
    }
    c.dataType = ident();
    if (accept("("))
    {
      if (accept("MAX")) c.dataType += "(max)";
      else
      {
        c.size = number();
        if (accept(",")) c.scale = number();
      }
      expect(")");
    }
    while (true)
    {
      if (accept("COLLATE")) c.collation = ident();
      else if (accept("NULL")) c.nullable = true;
      else if (at2("NOT", "NULL")) { t.next(); t.next(); c.nullable = false; }
      else if (at("IDENTITY"))
      {
        int s = peek().start;
        t.next();
        if (at("(")) group();
        c.autoIncrement = textFrom(s);
      }
      else if (at("AUTO_INCREMENT") || at("AUTOINCREMENT")) c.autoIncrement = t.next().text.toUpperCase();
      else if (accept("DEFAULT")) c.defaultValue = defaultValue();
      else if (at("CONSTRAINT") || at("PRIMARY") || at("UNIQUE") || at("REFERENCES") || at("CHECK"))
      {
        String name = accept("CONSTRAINT") ? ident() : null;
        if (at("PRIMARY") || at("UNIQUE"))
        {
          // a key of one column, kept as the table's key (or a UNIQUE of the table)
          ConstraintNode k = constraint(name, c.name);
          if (k.getKind() == ConstraintKind.UNIQUE) constraints.add(k);
          else
          {
            c.primaryKey = true;
            pkName = name;
            pkOptions = k.options;
            pkActions = k.actions;
          }
        }
        else if (at("DEFAULT")) { t.next(); c.defaultValue = defaultValue(); }
        else if (at("CHECK")) constraints.add(constraint(name));
        else
        {
          ConstraintNode k = new ConstraintNode(ConstraintKind.FOREIGN_KEY, name);
          k.columns.add(c.name);
          references(k);
          constraints.add(k);
        }
      }
      else return c;
    }
  }

  private String defaultValue() throws Exception
  {
    return SettingsHolder.forDialect(dialect).format(unary());
  }

  private SelectStatement alterTable(String rest) throws Exception
  {
    t.next();
    t.next();
    AlterTableStatement a = new AlterTableStatement(rest);
    a.table = new TableRef(dotted());
    if (accept("ADD"))
    {
      do
      {
        String name = null;
        AlterTableAction action;
        if (at("CONSTRAINT") || at("PRIMARY") || at("UNIQUE") || at("FOREIGN") || at("CHECK"))
        {
          name = accept("CONSTRAINT") ? ident() : null;
          ConstraintNode k = constraint(name);
          if (k.getKind() != ConstraintKind.FOREIGN_KEY) action = new AddConstraintAction(k);
          else
          {
            ExprList<FunctionCall> local = new ExprList<FunctionCall>(), referenced = new ExprList<FunctionCall>();
            for (String col : k.columns) local.add(new ColumnExpr(col));
            for (String col : k.referencedColumns) referenced.add(new ColumnExpr(col));
            action = new AddForeignKeyOp(local, k.referencedTable, referenced);
            a.fkActions.add(k.actions);
          }
        }
        else
        {
          ExprList<Column> cols = new ExprList<Column>();
          cols.add(columnDef(new ExprList<ConstraintNode>()));
          action = new AddColumnStatement(cols, false, false);
        }
        a.actions.add(action);
        a.names.add(name);
      }
      while (accept(","));
    }
    else if (accept("ALTER"))
    {
      expect("COLUMN");
      ExprList<Column> cols = new ExprList<Column>();
      cols.add(columnDef(new ExprList<ConstraintNode>()));
      a.actions.add(new AlterColumnCommand(cols));
      a.names.add(null);
    }
    else if (accept("DROP"))
    {
      do
      {
        boolean constraint = accept("CONSTRAINT");
        if (!constraint) accept("COLUMN");
        String ifExists = at2("IF", "EXISTS") ? "IF EXISTS" : null;
        if (ifExists != null) { t.next(); t.next(); }
        if (constraint) a.actions.add(new DropConstraintStatement(new TableRef(ident())));
        else
        {
          ExprList<Column> cols = new ExprList<Column>();
          Column c = new Column();
          c.name = ident();
          cols.add(c);
          a.actions.add(new DropColumnAction(cols));
        }
        a.names.add(ifExists);
      }
      while (accept(","));
    }
    else throw error("ADD, ALTER COLUMN or DROP expected");
    return a;
  }

  private SelectStatement drop(String rest) throws Exception
  {
    t.next();
    String type = t.next().text.toUpperCase();
    boolean ifExists = at2("IF", "EXISTS");
    if (ifExists) { t.next(); t.next(); }
    DropStatement d = new DropStatement(rest, type, ifExists);
    do d.names.add(new TableRef(dotted()));
    while (accept(","));
    return d;
  }

  // ---- expressions

  Expression expression() throws Exception
  {
    Expression l = and();
    while (accept("OR")) l = new LogicalCondition("OR", l, and());
    return l;
  }

  // A search condition; a value standing for one (WHERE flag) is the value PREDICT TRUE, which PredictTrue writes
  // as value = 1.
  private Condition condition() throws Exception
  {
    int pos = peek().start;
    Expression e = expression();
    if (e instanceof Condition) return (Condition) e;
    return at(pos, new Comparison(e, null, "PREDICT TRUE", new BoundsWrapper(DataType.BOOLEAN, "TRUE"), null));
  }

  private Expression and() throws Exception
  {
    Expression l = not();
    while (accept("AND")) l = new LogicalCondition("AND", l, not());
    return l;
  }

  private Expression not() throws Exception
  {
    if (accept("NOT")) return new NotExpression(not());
    return predicate();
  }

  private Expression predicate() throws Exception
  {
    int pos = peek().start;
    if (accept("EXISTS"))
    {
      expect("(");
      ExistsCondition e = new ExistsCondition(query());
      expect(")");
      e.position = pos;
      return e;
    }
    Expression l = additive();
    for (String op : COMPARE)
    {
      if (!at(op)) continue;
      t.next();
      String mod = at("ANY") || at("ALL") || at("SOME") ? t.next().text.toUpperCase() : null;
      return at(pos, new Comparison(l, mod, op, mod != null ? subquery() : additive(), null));
    }
    boolean not = accept("NOT");
    String neg = not ? "NOT " : "";
    if (accept("LIKE"))
    {
      Expression r = additive();
      return at(pos, new Comparison(l, null, neg + "LIKE", r, accept("ESCAPE") ? primary() : null));
    }
    if (accept("IN"))
    {
      if (t.peek(2)[1].is("SELECT") || t.peek(2)[1].is("WITH")) return at(pos, new Comparison(l, null, neg + "IN", subquery(), null));
      expect("(");
      ExprList<Expression> items = new ExprList<Expression>();
      do items.add(expression());
      while (accept(","));
      expect(")");
      return at(pos, new Comparison(l, null, neg + "IN", new ExpressionGroup(items.toArray(new Expression[0])), null));
    }
    if (accept("BETWEEN"))
    {
      Expression lo = additive();
      expect("AND");
      Expression hi = additive();
      return at(pos, new Comparison(l, null, neg + "BETWEEN", new ExpressionGroup(new Expression[] { lo, hi }), null));
    }
    if (not) throw error("LIKE, IN or BETWEEN expected");
    if (accept("IS"))
    {
      String op = accept("NOT") ? "IS NOT" : "IS";
      expect("NULL");
      return at(pos, new Comparison(l, null, op, new BoundsWrapper(DataType.NULL, null), null));
    }
    return l;
  }

  private static Condition at(int pos, Condition c)
  {
    c.position = pos;
    return c;
  }

  private SubqueryExpression subquery() throws Exception
  {
    expect("(");
    SubqueryExpression q = new SubqueryExpression(query());
    expect(")");
    return q;
  }

  private Expression additive() throws Exception
  {
    Expression l = multiplicative();
    while (at("+") || at("-") || at("&") || at("|") || at("^") || at("||"))
    {
      int pos = l.position;
      l = new OperatorExpression(t.next().text, l, multiplicative());
      l.position = pos;
    }
    return l;
  }

  private Expression multiplicative() throws Exception
  {
    Expression l = unary();
    while (at("*") || at("/") || at("%"))
    {
      int pos = l.position;
      l = new OperatorExpression(t.next().text, l, unary());
      l.position = pos;
    }
    return l;
  }

  private Expression unary() throws Exception
  {
    int pos = peek().start;
    if (at("-") || at("+") || at("~"))
    {
      String op = t.next().text;
      if (op.equals("-") && peek().type == TokenType.Number)
      {
        Expression n = primary();
        if (n instanceof BoundsWrapper && ((BoundsWrapper) n).getType() == DataType.NUMBER)
          return new BoundsWrapper(DataType.NUMBER, "-" + ((BoundsWrapper) n).getLiteral().asString(null));
        return new OperatorExpression(op, null, n);
      }
      Expression e = new OperatorExpression(op, null, unary());
      e.position = pos;
      return e;
    }
    return primary();
  }

  Expression primary() throws Exception
  {
    int pos = peek().start;
    Expression e = primary0();
    if (e.position < 0) e.position = pos;
    if (at2("AT", "TIME"))
    {
      t.next();
      t.next();
      expect("ZONE");
      e = new OperatorExpression("AT TIME ZONE", e, primary());
      e.position = pos;
    }
    if (accept("COLLATE"))
    {
      ExprList<Expression> args = new ExprList<Expression>();
      args.add(e);
      args.add(new BoundsWrapper(DataType.UNKNOWN, ident()));
      e = new OperatorExpression("COLLATE", e, args.get(1));
      e.position = pos;
    }
    return e;
  }

  private Expression primary0() throws Exception
  {
    Expression own = dialect == null ? null : dialect.parseExpression(t);
    if (own != null) return own;
    SqlToken k = peek();
    switch (k.type)
    {
      case Number:
        t.next();
        return new BoundsWrapper(DataType.NUMBER, k.text);
      case String:
        t.next();
        return new BoundsWrapper(DataType.STRING, k.text);
      case Bool:
        t.next();
        return new BoundsWrapper(DataType.BOOLEAN, k.text.toUpperCase());
      case Parameter:
        t.next();
        if (!k.isParameter()) return new SystemVariable(k.text);
        BoundsWrapper marker = BoundsWrapper.marker(markers++);
        params.add(marker);
        return marker;
      case End:
        throw error("an expression expected");
      default:
        break;
    }
    if (k.is("("))
    {
      t.next();
      if (at("SELECT") || at("WITH"))
      {
        SubqueryExpression q = new SubqueryExpression(query());
        expect(")");
        return q;
      }
      Expression inner = expression();
      if (at(","))
      {
        ExprList<Expression> items = new ExprList<Expression>();
        items.add(inner);
        while (accept(",")) items.add(expression());
        expect(")");
        return new ExpressionGroup(items.toArray(new Expression[0]));
      }
      expect(")");
      if (inner instanceof Condition)
      {
        ((Condition) inner).parenthesized = true;
        return inner;
      }
      return new ExpressionGroup(new Expression[] { inner });
    }
    if (k.is("{"))
    {
      // JDBC escapes: {fn call}, {d|t|ts 'literal'}
      t.next();
      Expression e;
      if (accept("fn")) e = expression();
      else if (accept("d") || accept("t") || accept("ts"))
      {
        SqlToken literal = t.next();
        if (literal.type != TokenType.String) throw error("a date or time literal expected");
        e = new BoundsWrapper(DataType.STRING, literal.text);
      }
      else throw error("fn, d, t or ts expected");
      expect("}");
      return e;
    }
    if (k.is("NULL"))
    {
      t.next();
      return new BoundsWrapper(DataType.NULL, null);
    }
    if (k.is("CASE")) return caseExpression();
    if (k.is("*"))
    {
      t.next();
      return new ColumnExpr("*");
    }
    if (!k.isName() || k.type == TokenType.Identifier && RESERVED.contains(k.text.toUpperCase()) && !k.is("LEFT")
        && !k.is("RIGHT"))
      throw error("an expression expected");
    String[] parts = new String[4];
    boolean quoted = false, qualifierQuoted = false;
    int n = 0;
    do
    {
      if (at("*")) { t.next(); parts[n++] = "*"; break; }
      SqlToken part = t.next();
      if (!part.isName()) { t.reset(part.start); throw error("a name expected"); }
      qualifierQuoted = quoted;
      quoted = part.type == TokenType.QuotedIdentifier;
      parts[n++] = part.text;
    }
    while (n < 4 && accept("."));
    String name = parts[n - 1];
    if (at("(") && !quoted) return call(n > 1 ? parts[n - 2] : null, name);
    if (n == 1 && !quoted && NILADIC.contains(name.toUpperCase())) return new NamedIdentifier(name.toUpperCase());
    ColumnExpr c = new ColumnReference(n > 1 ? parts[n - 2] : null, name);
    c.quoted = quoted;
    c.qualifierQuoted = qualifierQuoted;
    if (n > 2) c.prefix = Arrays.copyOf(parts, n - 2);
    return c;
  }

  // name(...): CAST(x AS type), CONVERT(type, x[, style]), COUNT(*), f([DISTINCT|ALL] args) [OVER (...)]
  private Expression call(String owner, String name) throws Exception
  {
    t.next();
    String upper = name.toUpperCase();
    ExprList<Expression> args = new ExprList<Expression>();
    String options = null;
    if (owner == null && (upper.equals("CAST") || upper.equals("TRY_CAST")))
    {
      args.add(expression());
      expect("AS");
      args.add(new BoundsWrapper(DataType.UNKNOWN, typeName()));
    }
    else if (owner == null && (upper.equals("CONVERT") || upper.equals("TRY_CONVERT")))
    {
      args.add(new BoundsWrapper(DataType.UNKNOWN, typeName()));
      while (accept(",")) args.add(expression());
    }
    else if (owner == null && upper.equals("TRIM"))
    {
      // TRIM([characters FROM] string): the characters first, as the dialect writes them back
      args.add(expression());
      if (accept("FROM")) args.add(expression());
    }
    else if (!at(")"))
    {
      if (at("DISTINCT") || at("ALL")) options = t.next().text.toUpperCase();
      do args.add(at("*") && t.peek(2)[1].is(")") ? new ColumnExpr(t.next().text) : expression());
      while (accept(","));
    }
    expect(")");
    NamedFunctionCall f = new NamedFunctionCall(name, owner, args, options);
    if (at2("WITHIN", "GROUP"))
    {
      t.next();
      t.next();
      expect("(");
      expect("ORDER");
      expect("BY");
      f.over = new WindowSpec();
      f.over.frame = "WITHIN GROUP";
      f.over.orderBy.addAll(orderList());
      expect(")");
    }
    else if (accept("OVER"))
    {
      expect("(");
      WindowSpec w = new WindowSpec();
      if (accept("PARTITION"))
      {
        expect("BY");
        do w.partitionBy.add(expression());
        while (accept(","));
      }
      if (accept("ORDER"))
      {
        expect("BY");
        w.orderBy.addAll(orderList());
      }
      if (!at(")"))
      {
        int s = peek().start;
        while (!at(")") && peek().type != TokenType.End) t.next();
        w.frame = textFrom(s);
      }
      expect(")");
      f.over = w;
    }
    return f;
  }

  // A type as written: name [(n[, m]) | (max)].
  private String typeName() throws Exception
  {
    int s = peek().start;
    ident();
    if (at("(")) group();
    return textFrom(s);
  }

  private Expression caseExpression() throws Exception
  {
    t.next();
    CaseExpression c = new CaseExpression();
    if (!at("WHEN")) c.operand = expression();
    while (accept("WHEN"))
    {
      c.whens.add(expression());
      expect("THEN");
      c.thens.add(expression());
    }
    if (c.whens.isEmpty()) throw error("WHEN expected");
    if (accept("ELSE")) c.elseValue = expression();
    expect("END");
    return c;
  }
}
