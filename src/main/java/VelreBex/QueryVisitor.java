package VelreBex;

import java.util.Stack;

/**
 * Walks a statement's tree, clause by clause, and puts back what its hooks return: visitExpression for each
 * expression (the FunctionCall form first for select-list nodes), visitCondition for conditions, visitNode for
 * each node after its arguments, visitOrderItem and visitList. clause is the clause being walked; scopes holds
 * the clauses of the queries around a nested query (empty at the top).
 */
abstract class QueryVisitor
{
  static final class Scope
  {
    final ClauseType clause;

    Scope(ClauseType clause)
    {
      this.clause = clause;
    }
  }

  protected final Stack<Scope> scopes = new Stack<Scope>();
  protected ClauseType clause = ClauseType.NONE;

  public void visit(BatchItem batch) throws Exception
  {
    SelectStatement s = batch.getStatement();
    if (s instanceof ExprNode2) visitQuery((ExprNode2) s);
    else if (s instanceof ChangeStatement)
    {
      ChangeStatement c = (ChangeStatement) s;
      clause = ClauseType.VALUES;
      for (FunctionCall pair : c.assignments) visitList(pair.getArguments());
      for (ExprList<Expression> row : c.rows) visitList(row);
      if (c.sourceQuery instanceof ExprNode2) nested((ExprNode2) c.sourceQuery);
      clause = ClauseType.TABLE;
      visitTables(c.from);
      clause = ClauseType.CRITERIA;
      if (c.where != null) c.where = visitCondition(c.where);
    }
    clause = ClauseType.NONE;
  }

  protected void visitQuery(ExprNode2 q) throws Exception
  {
    clause = ClauseType.WITH;
    for (TableRef cte : q.with) nested(cte.getSubquery());
    if (q instanceof WrappedNode)
    {
      WrappedNode w = (WrappedNode) q;
      clause = ClauseType.NESTED_QUERY;
      visitQuery(w.getLeft());
      visitQuery(w.getRight());
    }
    else
    {
      clause = ClauseType.COLUMNS;
      q.columns = visitList(q.columns);
      clause = ClauseType.TABLE;
      visitTables(q.tables);
      clause = ClauseType.CRITERIA;
      if (q.where != null) q.where = visitCondition(q.where);
      clause = ClauseType.GROUPBY;
      q.groupBy = visitList(q.groupBy);
      clause = ClauseType.HAVING;
      if (q.having != null) q.having = visitCondition(q.having);
    }
    clause = ClauseType.ORDERBY;
    q.orderBy = visitList(q.orderBy);
    clause = ClauseType.LIMIT;
    if (q.limit != null) q.limit = visitExpression(q.limit);
    clause = ClauseType.OFFSET;
    if (q.offset != null) q.offset = visitExpression(q.offset);
  }

  private void visitTables(ExprList<TableRef> tables) throws Exception
  {
    for (TableRef t : tables) visitTable(t);
  }

  private void visitTable(TableRef t) throws Exception
  {
    if (t == null) return;
    if (t.isDerived()) nested(t.getSubquery());
    if (t.isFunction()) visitList(t.getFunction().getArguments());
    visitTable(t.getNested());
    visitTable(t.getLeft());
    visitTable(t.getRight());
    if (t.getCondition() != null) t.setCondition(visitCondition(t.getCondition()));
  }

  // A query inside the one walked: its clauses are walked with the clause around it on the scopes.
  private void nested(ExprNode2 q) throws Exception
  {
    ClauseType outer = clause;
    scopes.push(new Scope(outer));
    visitQuery(q);
    scopes.pop();
    clause = outer;
  }

  protected Expression visitExpression(Expression e) throws Exception
  {
    if (e instanceof Condition) return visitCondition((Condition) e);
    if (e instanceof FunctionCall)
    {
      FunctionCall f = visitExpression((FunctionCall) e);
      if (f != e) return f;
      visitList(f.getArguments());
      if (f instanceof SubExpression)
      {
        Expression inner = ((SubExpression) f).getInner(), in2 = visitExpression(inner);
        if (in2 != inner)
        {
          SubExpression s = new SubExpression(in2);
          s.copyFrom(f);
          f = s;
        }
      }
      if (f instanceof CaseExpression)
      {
        CaseExpression c = (CaseExpression) f;
        if (c.operand != null) c.operand = visitExpression(c.operand);
        visitList(c.whens);
        visitList(c.thens);
        if (c.elseValue != null) c.elseValue = visitExpression(c.elseValue);
      }
      return visitNode(f);
    }
    if (e instanceof ExpressionGroup) visitList(((ExpressionGroup) e).getItems());
    if (e instanceof SubqueryExpression) nested(((SubqueryExpression) e).getQuery());
    return e;
  }

  protected FunctionCall visitExpression(FunctionCall e) throws Exception
  {
    return e;
  }

  protected ExpressionNode visitNode(ExpressionNode node) throws Exception
  {
    return node;
  }

  // A condition with its parts walked; a new condition when a part changed.
  protected Condition visitCondition(Condition c) throws Exception
  {
    Condition r = c;
    if (c instanceof Comparison)
    {
      Comparison k = (Comparison) c;
      Expression l = visitExpression(k.getLeft()), rt = k.getRight() == null ? null : visitExpression(k.getRight());
      if (l != k.getLeft() || rt != k.getRight()) r = new Comparison(l, k.getModifier(), k.getOperator(), rt, k.getOptions());
    }
    else if (c instanceof LogicalCondition)
    {
      LogicalCondition k = (LogicalCondition) c;
      Expression l = visitExpression(k.getLeft()), rt = visitExpression(k.getRight());
      if (l != k.getLeft() || rt != k.getRight()) r = new LogicalCondition(k.getOperator(), l, rt);
    }
    else if (c instanceof NotExpression)
    {
      Expression inner = ((NotExpression) c).getInner(), in2 = visitExpression(inner);
      if (in2 != inner) r = new NotExpression(in2);
    }
    else if (c instanceof ExistsCondition) nested(((ExistsCondition) c).getQuery());
    r.parenthesized = c.parenthesized;
    return r;
  }

  protected OrderItem visitOrderItem(OrderItem item) throws Exception
  {
    Expression e = visitExpression(item.getExpression());
    return e == item.getExpression() ? item : new OrderItem(e, item.getDirection(), item.getNulls(), item.getPosition());
  }

  // Walks the items of a list in place.
  @SuppressWarnings("unchecked")
  protected <T> ExprList<T> visitList(ExprList<T> list) throws Exception
  {
    for (int i = 0; i < list.size(); i++)
    {
      Object o = list.get(i);
      if (o instanceof OrderItem) list.set(i, (T) visitOrderItem((OrderItem) o));
      else if (o instanceof Expression) list.set(i, (T) visitExpression((Expression) o));
    }
    return list;
  }
}
