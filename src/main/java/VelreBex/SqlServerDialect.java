/*
 * Adapts the generic SQL layer to SQL Server. Its parse hooks accept SET, DECLARE and EXEC
 * sp_executesql, @@ system variables, exponent numbers and boolean literals. Its format hooks emit
 * COUNT_BIG, TRIM ... FROM, bracket escaping, and IDENTITY and uniqueidentifier columns. On the
 * execution side, toSql runs the inner rewriter for UnaryNode statements, then CriteriaTranslator,
 * then renderQuery, which emulates a limit plus offset with ROW_NUMBER(). Booleans are sent as 1
 * or 0, and timestamps are checked against the static minDate and maxDate. Each hook returns null
 * when none of its cases apply.
 */
package VelreBex;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SqlServerDialect extends SqlDialect
{

    public SqlServerDialect()
    {
    }

    @Override
    public SelectStatement parseStatement(SqlTokenizer parser) throws Exception
    {
        SelectStatement result = null;
        // Only peeks, so a token that matches no case is left in place for the caller.
        SqlToken token = parser.peek();
        if (token.is("SET"))
        {
            result = new SetStatement(parser, this);
        } else
        if (token.is("DECLARE"))
        {
            result = new DeclareStatement(parser, this);
        } else
        if (token.is("execute") || token.is("exec"))
        {
            // Remembers the position, so an EXEC that is not sp_executesql is rewound and returns
            // null with no tokens consumed.
            int srcPos = parser.position();
            parser.next();
            // For EXEC sp_executesql, the next token's text is parsed as its own batch, and that
            // batch's statement is returned.
            if (parser.next().is("sp_executesql"))
                result = BatchItem.parse(parser.next().text, this).getStatement();
            else
                parser.reset(srcPos);
        }
        return result;
    }

    @Override
    public Expression parseExpression(SqlTokenizer parser)
        throws Exception
    {
        SqlToken token = parser.peek();
        Expression result = null;
        // System variables keep their full text, "@@" included, as the name.
        if (token.type == TokenType.Parameter && token.text.startsWith("@@"))
        {
            parser.next();
            result = new SystemVariable(token.text);
        } else
        if (token.type == TokenType.Number)
        {
            String tokenValue = token.text.toUpperCase();
            // Only numbers with an E exponent that pass both isNumeric checks are rewritten; other
            // numbers are left unconsumed and give null. Example: "1e3" is parsed to 1000.0 and
            // wrapped as the text "1000.0".
            boolean isNumber = StringUtil.isNumeric(tokenValue, true) && !StringUtil.isNumeric(tokenValue, false);
            if (isNumber && tokenValue.indexOf("E") > -1)
            {
                double value = StringUtil.parseDouble(token.text, 0.0D);
                result = new BoundsWrapper(DataType.NUMBER, String.valueOf(value));
                parser.next();
            }
        } else
        if (token.type == TokenType.Bool)
        {
            // Booleans are written as 1 or 0
            parser.next();
            // "true" in any case becomes "1", any other text becomes "0", and a null text stays
            // null.
            result = new BoundsWrapper(DataType.NUMBER, token.text == null ? null : (StringUtil.equalsIgnoreCase("true", token.text) ? "1" : "0"));
        }
        return result;
    }

    @Override
    public String formatExpression(Expression expr)
        throws Exception
    {
        String result = null;
        if (expr instanceof SystemVariable)
        {
            result = ((SystemVariable)expr).getName();
        } else
        if (expr instanceof FunctionCall)
        {
            FunctionCall innerCall = (FunctionCall)expr;
            String funcName = innerCall.getName();
            // COUNT is rendered as COUNT_BIG with the same schema, arguments and options.
            if (StringUtil.equalsIgnoreCase("COUNT", funcName))
            {
                SettingsHolder templateOptions = SettingsHolder.forDialect(this);
                result = templateOptions.format(new FunctionCall("COUNT_BIG", innerCall.getSchema(), innerCall.getArguments(), innerCall.getOptions(), null));
            } else
            if (StringUtil.equalsIgnoreCase("TRIM", funcName) && (innerCall.getArguments().size() == 1 || innerCall.getArguments().size() == 2))
            {
                // TRIM with two arguments is written as TRIM(a FROM b) and with one as TRIM(a);
                // any other argument count falls through to null. The name keeps the caller's
                // casing.
                SettingsHolder options = SettingsHolder.forDialect(this);
                StringBuilder sb = new StringBuilder();
                sb.append(funcName).append("(");
                if (innerCall.getArguments().size() == 2)
                {
                    sb.append(options.format(innerCall.getArguments().get(0))).append(" FROM ");
                    sb.append(options.format(innerCall.getArguments().get(1)));
                } else
                {
                    sb.append(options.format(innerCall.getArguments().get(0)));
                }
                sb.append(")");
                result = sb.toString();
            }
        }
        return result;
    }

    @Override
    public String escapeIdentifier(String s, String openquote, String closequote)
        throws Exception
    {
        // Null or empty input is returned as is.
        if (null == s || 0 == s.length())
            return s;
        // An empty-string quote on either side means no escaping, while a null quote on either
        // side switches both quotes to square brackets.
        if ((null == openquote || 0 != openquote.length()) && (null == closequote || 0 != closequote.length()))
        {
            if (null == openquote || null == closequote)
            {
                openquote = "[";
                closequote = "]";
            }
            // Only the first character of the closing quote is doubled, and no quotes are added.
            // Example with "]": "a]b" becomes "a]]b".
            char rc = closequote.charAt(0);
            // Double every closing quote character
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++)
            {
                char ch = s.charAt(i);
                if (ch == rc)
                    sb.append(ch);
                sb.append(ch);
            }

            return sb.toString();
        } else
        {
            return s;
        }
    }

    @Override
    public String formatColumn(Column column)
        throws Exception
    {
        String result = null;
        // The type name must be exactly "UUID", and such a column gets no other attributes.
        if ("UUID".equals(column.dataType))
        {
            result = '[' + escapeIdentifier(column.name, "[", "]") + "] uniqueidentifier";
        } else
        if (StringUtil.equalsIgnoreCase(column.autoIncrement, "AUTOINCREMENT") || StringUtil.equalsIgnoreCase(column.autoIncrement, "AUTO_INCREMENT"))
        {
            // Auto-increment columns, spelled either way in any case, become IDENTITY columns; all
            // other columns return null. defaultValue must be non-null here, with an empty string
            // meaning no default.
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(escapeIdentifier(column.name, "[", "]")).append("]"); // bracketed, as the UUID branch and formatPrimaryKey write it
            sb.append(" ").append(TypeFormatter.format(column.dataType, column.size, column.scale));
            if (!column.nullable)
                sb.append(" NOT NULL");
            if (!column.autoIncrement.equals(""))
                sb.append(" ").append("IDENTITY");
            if (!column.defaultValue.equals(""))
                sb.append(" DEFAULT ").append(column.defaultValue);
            if (column.unique)
                sb.append(" UNIQUE");
            if (column.collation != null && column.collation.length() > 0)
                sb.append(" COLLATE ").append(column.collation);
            result = sb.toString();
        }
        return result;
    }

    @Override
    public String formatPrimaryKey(ExprList<Column> colList)
        throws Exception
    {
        // A primary key clause is produced only when some primary key column is a UUID; otherwise
        // the result is null.
        boolean hasUuid = false;
        for (Iterator itr = colList.iterator(); itr.hasNext();)
        {
            Column col = (Column)itr.next();

            if (col.primaryKey && "UUID".equals(col.dataType))
                hasUuid = true;
        }

        if (!hasUuid)
            return null;
        StringBuilder sb = new StringBuilder();
        for (Iterator itr = colList.iterator(); itr.hasNext();)
        {
            Column col = (Column)itr.next();

            if (!col.primaryKey)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            // Example: primary key columns id and code give "PRIMARY KEY([id], [code])".
            sb.append("[").append(escapeIdentifier(col.name, "[", "]")).append("]");
        }

        return "PRIMARY KEY(" + sb.toString() + ")";
    }

    @Override
    public String formatLiteral(BoundsWrapper lv)
    {
        Bounds data = lv.getBounds();
        // A null value is rendered as NULL whatever its declared type.
        if (data.getValue() == null || data.getType() == DataType.NULL)
            return "NULL";
        if (data.getType() == DataType.DATETIME)
            return "'" + data.format("") + "'";
        if (data.getType() == DataType.STRING)
        {
            StringBuilder sb = new StringBuilder();
            // Strings are quoted by appendQuoted. The US locale here and below keeps the text
            // independent of the platform locale, for example by using a dot as the decimal
            // separator.
            SqlLiteral.appendQuoted(sb, data.formatLocalized("", Locale.US));
            return sb.toString();
        } else
        {
            return data.formatLocalized("", Locale.US);
        }
    }

    // ---- the execution half: type mapping, quoting, MERGE, paging
  
  private static final TypeMapper typeMapper = new SqlServerTypeMapper();
  
  @Override
  public TypeMapper getTypeMapper()
  {
    return typeMapper;
  }
  
  @Override
  public String getDriverClassName()
  {
    return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  }
  
  @Override
  public String getIdentifierFormat()
  {
    return "[%s]";
  }
  
  // BOOLEAN (16) is sent as INTEGER (4)
  @Override
  public int mapSqlType(int type)
  {
    switch (type)
    {
    case Types.BOOLEAN: 
      return Types.INTEGER;
    }
    return type;
  }
  
  @Override
  public Object convertValue(Object value, int sqlType)
    throws SQLException
  {
    // Values of other SQL types, or values that are not of the expected Java class, pass through
    // unchanged.
    Object retVal = value;
    switch (sqlType) {
    case Types.BOOLEAN: 
      if ((value instanceof Boolean)) {
        retVal = ((Boolean)value).booleanValue() ? Integer.
          valueOf(1) : Integer.valueOf(0);
      }
      break;
    case Types.TIMESTAMP: 
    case Types.DATE: 
      // Only Timestamp instances are range-checked, and a value equal to minDate or maxDate is
      // accepted.
      if ((value instanceof Timestamp))
      {
        Timestamp ts = (Timestamp)value;
        if ((ts.after(maxDate)) || (ts.before(minDate))) {
          // With out-of-range handling on, the value becomes null instead of raising
          // ValueRangeException.
          if (isHandleOutofRangeExc()) {
            return null;
          }
          throw new ValueRangeException(ErrorFactory.format("Value [{0}] does not fall within the expected range,", new Object[] { value.toString() }));
        }
      }
      break;
    }
    
    return retVal;
  }
  
  class SqlServerRewriter
    extends QueryVisitor
  {
    private SqlDialect dialect;
    
    public SqlServerRewriter(SqlDialect dialect)
    {
      this.dialect = dialect;
    }
    
    // Turns SEARCH(...) operands into CONTAINS(...); a comparison with FALSE is wrapped in NOT.
    private Condition rewritePredict(Comparison nodeToPredict)
      throws Exception
    {
      // Example: SEARCH(col, 'x') = FALSE makes the left side CONTAINS(col, 'x') and sets the
      // operator to PREDICT TRUE and negated. The result is NOT over a comparison with FALSE first
      // and the CONTAINS call second.
      boolean negated = false;
      Expression leftExpression = nodeToPredict.getLeft();
      Expression rightExpression = nodeToPredict.getRight();
      boolean leftIsSearch = false;
      boolean rightIsSearch = false;
      String operator = nodeToPredict.getOperator();
      // rewriteSearch returns null for a function that is not SEARCH, which marks that side as not
      // a search.
      if ((leftExpression instanceof FunctionCall))
      {
        leftExpression = rewriteSearch((FunctionCall)leftExpression);
        leftIsSearch = leftExpression != null;
        if ((leftIsSearch) && ((rightExpression instanceof BoundsWrapper)))
        {
          Bounds bounds = rightExpression.getValue();
          if (bounds.getDataType() == DataType.BOOLEAN)
          {
            operator = "PREDICT TRUE";
            negated = !bounds.asBoolean(false);
          }
        }
      }
      if ((rightExpression instanceof FunctionCall))
      {
        rightExpression = rewriteSearch((FunctionCall)rightExpression);
        rightIsSearch = rightExpression != null;
        if ((rightIsSearch) && ((leftExpression instanceof BoundsWrapper)))
        {
          Bounds op = leftExpression.getValue();
          if (op.getDataType() == DataType.BOOLEAN)
          {
            operator = "PREDICT TRUE";
            negated = !op.asBoolean(false);
          }
        }
      }
      Comparison queryNode = null;
      // The new comparison puts the original other operand first and the CONTAINS call second,
      // which swaps the sides when the search was on the left.
      if ((leftIsSearch) && (rightIsSearch))
      {
        queryNode = new Comparison(rightExpression, nodeToPredict.getModifier(), operator, leftExpression, nodeToPredict.getOptions());
      }
      else if (leftIsSearch)
      {
        queryNode = new Comparison(nodeToPredict.getRight(), nodeToPredict.getModifier(), operator, leftExpression, nodeToPredict.getOptions());
      }
      else if (rightIsSearch)
      {
        queryNode = new Comparison(rightExpression, nodeToPredict.getModifier(), operator, nodeToPredict.getLeft(), nodeToPredict.getOptions());
      }
      if ((negated) && (queryNode != null)) {
        return new NotExpression(queryNode);
      }
      if (negated) {
        return new NotExpression(nodeToPredict);
      }
      if (queryNode != null) {
        return queryNode;
      }
      // A comparison with no search operand comes back as the same object, and visitCondition uses
      // that identity to fall back to the default visit.
      return nodeToPredict;
    }
    
    // All arguments but the last are grouped into one expression.
    private ExprList<Expression> groupSearchArgs(ExprList<Expression> src)
    {
      // Example: arguments [a, b, 'term'] become [group(a, b), 'term']; two or fewer arguments are
      // returned unchanged.
      if ((src != null) && (src.size() > 2))
      {
        int size = src.size();
        Expression[] tmp = new Expression[size - 1];
        for (int ii = 0; ii < size - 1; ii++) {
          tmp[ii] = src.get(ii);
        }
        ExprList<Expression> ret = new ExprList();
        ret.add(new ExpressionGroup(tmp));
        ret.add(src.get(size - 1));
        return ret;
      }
      return src;
    }
    
    private FunctionCall rewriteSearch(FunctionCall parentNode)
    {
      // Returns null for any other name, and the callers rely on that null.
      if (ExceptionFormatter.matchesName(parentNode.getName(), "search")) {
        if (parentNode.hasOwner()) {
          return new FunctionCall("CONTAINS", 
            parentNode.getOwner(), groupSearchArgs(parentNode.getArguments()), 
            parentNode.getOptions());
        }
        return new FunctionCall("CONTAINS", 
          groupSearchArgs(parentNode.getArguments()), parentNode.getOptions());
      }
      return null;
    }
    
    // Boolean literals are replaced by the dialect's integer form.
    @Override
    protected Expression visitExpression(Expression node)
      throws Exception
    {
      if ((node instanceof BoundsWrapper))
      {
        BoundsWrapper wrapper = (BoundsWrapper)node;
        if ((wrapper.isLiteral()) && (!wrapper.isParameter()))
        {
          Object value = null;
          Bounds bounds = wrapper.getValue();
          // Example: a TRUE literal of type 16 maps to INTEGER (4), convertValue turns it into 1,
          // and a new INTEGER literal holding 1 replaces it. Parameters are left untouched.
          int nt = this.dialect.mapSqlType(IndexNameUtil.toJdbcType(bounds.getSqlType()));
          if ((nt == IndexNameUtil.toJdbcType(4)) && 
            (bounds.getSqlType() == 16))
          {
            Boolean bv = bounds.asBoolean(false);
            value = this.dialect.convertValue(bv, 
              IndexNameUtil.toJdbcType(bounds.getSqlType()));
            return new BoundsWrapper(new Bounds(nt, value, 
              null));
          }
        }
      }
      return super.visitExpression(node);
    }
    
    @Override
    protected Condition visitCondition(Condition node)
      throws Exception
    {
      Condition result = null;
      if ((node instanceof Comparison)) {
        result = rewritePredict((Comparison)node);
      }
      // Only a changed condition stops the visit; otherwise the default walk continues into the
      // node.
      if ((result != null) && (result != node)) {
        return result;
      }
      return super.visitCondition(node);
    }
    
    // Swaps the first two arguments of CHARINDEX.
    @Override
    protected ExpressionNode visitNode(ExpressionNode node)
      throws Exception
    {
      if ((node instanceof FunctionCall))
      {
        FunctionCall fcall = (FunctionCall)node;
        if (ExceptionFormatter.matchesName(fcall.getName(), "charindex"))
        {
          // The argument list is changed in place before the new call is built, and at least two
          // arguments are expected. Example: CHARINDEX(a, b) becomes CHARINDEX(b, a).
          ExprList<Expression> args = fcall.getArguments();
          Expression tmp = args.get(0);
          args.set(0, args.get(1));
          args.set(1, tmp);
          return new FunctionCall(fcall.getName(), 
            fcall.getOwner(), args);
        }
      }
      return node;
    }
  }
  
  @Override
  public boolean usesDoubleQuotes()
  {
    return false;
  }
  
  @Override
  public boolean supportsMerge()
  {
    return true;
  }
  
  @Override
  protected SqlDialect newInstance()
  {
    return new SqlServerDialect();
  }
  
  /**
   * Paging is done by renderQuery instead.
   */
  @Override
  public boolean supportsLimitOffset()
  {
    return false;
  }
  
  /**
   * Bounds of SQL Server's datetime type, filled by the static block below; they stay null if
   * parsing fails.
   */
  public static Timestamp maxDate;
  public static Timestamp minDate;
  
  // Paging is emulated with ROW_NUMBER() since the query has a limit and an offset.
  static String renderQuery(BatchItem batch, NameResolver nameResolver, TypeMapper typeMapper)
    throws Exception
  {
    ExprNode2 query = batch.getQuery();
    SettingsHolder sh = SettingsHolder.create(typeMapper);
    sh.setNameResolver(nameResolver);
    // A limit without an offset, or an offset without a limit, goes straight to renderStatement.
    if ((query != null) && (query.getLimit() > 0) && (query.getOffset() > 0))
    {
      // ROW_NUMBER() needs an ordering, so paging without ORDER BY fails with error 403.
      if (query.getOrderBy().size() <= 0) {
        throw QueryErrors.fromCode(403);
      }
      int rowOffset = query.getOffset();
      int limit = query.getLimit();
      // Two NUMBER parameters are added: first the limit plus the offset, then the limit.
      query.addParameter(new BoundsWrapper(
        DataType.NUMBER, query.getLimit() + rowOffset + ""));
      query.addParameter(new BoundsWrapper(
        DataType.NUMBER, limit + ""));
      String whereClause = "";
      if (!ExceptionFormatter.isNullOrEmpty(sh.renderCondition(query.getWhere()))) {
        whereClause = " WHERE " + sh.renderCondition(query.getWhere());
      }
      // the grouping is numbered too, and the outer query takes the query's own columns, RowNum last
      whereClause += sh.renderGrouping(query);
      String[] columns = sh.renderPagedColumns(query.getColumns());
      String rowNumber = buildOrderBy(query, nameResolver);
      // Example: offset 20 and limit 10 keep RowNum 21 to 30, expressed as RowNum >= 21 AND RowNum
      // < 31.
      return "SELECT " + columns[1] + " FROM (SELECT " + columns[0] + ", ROW_NUMBER() OVER " + "(" + rowNumber + ") AS RowNum" +
        " FROM " + query.getFrom().getSql() + 
        whereClause + ") AS " + "RowConstrainedResult WHERE RowNum >= " + (
        rowOffset + 1) + " AND RowNum < " + (limit + rowOffset + 1) + " ORDER BY RowNum";
    }
    return sh.renderStatement(batch.getStatement());
  }
  
  /**
   * Builds the window ordering from resolved column names. Example: a ascending and b descending
   * give "ORDER BY a ASC ,b DESC ".
   */
  private static String buildOrderBy(ExprNode2 query, NameResolver nameResolver)
  {
    String orderBy = "ORDER BY ";
    for (int ii = 0; ii < query.getOrderBy().size(); ii++)
    {
      String delim = ",";
      OrderItem order = query.getOrderBy().get(ii);
      String column = nameResolver.resolve(order.getExpression());
      boolean ascending = order.getDirection() == SortDirection.Asc;
      if (ii == 0) {
        delim = "";
      }
      orderBy = orderBy + delim + column + (ascending ? " ASC " : " DESC ");
    }
    return orderBy;
  }
  
  /**
   * Doubles each ] and wraps the value in brackets, so "a]b" becomes "[a]]b]".
   */
  @Override
  public String quoteIdentifier(String value)
  {
    if ((!ExceptionFormatter.isNullOrEmpty(value)) && 
      (value.indexOf(']') != -1)) {
      value = ExceptionFormatter.replaceAll(value, "]", "]]");
    }
    return String.format(getIdentifierFormat(), new Object[] { value });
  }
  
  /**
   * joinedIdentifiers holds indexes into identifiers. Those columns form the ON condition, joined
   * by AND; the remaining columns form the UPDATE SET list, and every column is inserted.
   */
  @Override
  public String buildMergeStatement(String targetName, String sourceName, List<String> identifiers, int[] joinedIdentifiers)
    throws Exception
  {
    StringBuilder joinStr = new StringBuilder();
    StringBuilder onStr = new StringBuilder();
    StringBuilder insertColumns = new StringBuilder();
    StringBuilder valueColumns = new StringBuilder();
    for (int i = 0; i < identifiers.size(); i++)
    {
      String identifier = identifiers.get(i);
      if (insertColumns.length() > 0) {
        insertColumns.append(",");
      }
      insertColumns.append(formatColumnName(identifier));
      boolean isJoinedIdentifier = false;
      for (int j = 0; j < joinedIdentifiers.length; j++) {
        if (joinedIdentifiers[j] == i)
        {
          isJoinedIdentifier = true;
          if (joinStr.length() > 0) {
            joinStr.append(" AND ");
          }
          joinStr.append("A.").append(formatColumnName(identifier)).append("=B.").append(formatColumnName(identifier));
        }
      }
      if (!isJoinedIdentifier)
      {
        if (onStr.length() > 0) {
          onStr.append(",");
        }
        onStr.append("A.").append(formatColumnName(identifier)).append("=B.").append(formatColumnName(identifier));
      }
      if (valueColumns.length() > 0) {
        valueColumns.append(",");
      }
      valueColumns.append("B.").append(formatColumnName(identifier));
    }
    StringBuilder query;
    // When every column is a join key there is nothing to update, so WHEN MATCHED is left out.
    // Example: identifiers [id, name] with joined [0] give ON (A.id=B.id), UPDATE SET
    // A.name=B.name and INSERT (id,name), with names passed through formatColumnName. SQL Server
    // requires MERGE to end with a semicolon, and both forms include one.
    if (onStr.length() > 0) {
      query = new StringBuilder("MERGE " + targetName + " AS A USING " + sourceName + " AS B ON (" + 
        joinStr.toString() + ")" + " WHEN MATCHED THEN UPDATE SET " + onStr.toString() + " WHEN NOT MATCHED THEN INSERT" + 
        " (" + insertColumns.toString() + ") VALUES (" + valueColumns.toString() + ");");
    } else {
      query = new StringBuilder("MERGE " + targetName + " AS A USING " + sourceName + " AS B ON (" + 
        joinStr.toString() + ")" + " WHEN NOT MATCHED THEN INSERT" + " (" + 
        insertColumns.toString() + ") VALUES (" + valueColumns.toString() + ");");
    }
    return query.toString();
  }
  
  @Override
  public String getServerVersion()
    throws Exception
  {
    return "10.0.0";
  }
  
  static
  {
    try
    {
      // Parsed in the default time zone; a parse failure is swallowed.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      maxDate = new Timestamp(sdf.parse("9999/12/31 23:59:59").getTime());
      minDate = new Timestamp(sdf.parse("1753/1/1 00:00:00").getTime());
    }
    catch (Exception ignored) {}
  }
  
  @Override
  public String toSql(BatchItem batch)
    throws Exception
  {
    // The predict option and the rewriter apply only to UnaryNode statements, while
    // CriteriaTranslator and rendering run for every batch, in that order.
    if ((batch.getStatement() != null) && ((batch.getStatement() instanceof UnaryNode)))
    {
      OptionsBuilder predictOptions = new OptionsBuilder();
      predictOptions.set(PredictionMode.PredictTrue, Boolean.valueOf(true));
      batch.applyOptions(predictOptions.build(), null);
      new SqlServerRewriter(this).visit(batch);
    }
    new CriteriaTranslator().visit(batch);
    return renderQuery(batch, getNameResolver(), getTypeMapper());
  }

  // The functions T-SQL writes otherwise, by upper-case name.
  private static final java.util.Map<String, FunctionMapper> functionMappers = new java.util.HashMap<String, FunctionMapper>();

  static
  {
    FunctionMapper[] mappers = { new CurTimeRewriter(), new CurrentDateFunction(), new CurrentTimestampDefault(),
        new DateTruncTranslator(), new DayNameFunction(), new DayOfMonthFunction(), new LcaseFunctionRewriter(),
        new LengthFunctionMapper(), new MonthNameFunction(), new QuarterFunction(), new SubstringFunctionMapper(),
        new TimestampDiffFunction(), new WeekDatePartTranslator() };
    // Keys are upper-cased with Locale.ROOT, so lookups do not depend on the platform locale; if
    // two mappers report the same name, the later one in the array wins.
    for (FunctionMapper m : mappers) functionMappers.put(m.getName().toUpperCase(Locale.ROOT), m);
  }

  @Override
  public FunctionMapper getFunctionMapper(String name)
  {
    // A null name yields null, and any other name is matched without regard to case.
    return name == null ? null : functionMappers.get(name.toUpperCase(Locale.ROOT));
  }
}
