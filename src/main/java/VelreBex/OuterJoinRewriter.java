/*
 * Rewrites SELECT statements so their comma-separated tables become one join tree of a configured
 * type. Set operations are handled by recursing into both sides. A plain query is first bound to
 * metadata, and it is only changed when JoinAnalyzer reports that it needs rewriting.
 */
package VelreBex;

import java.util.List;

public class OuterJoinRewriter
  extends QueryRewriter
{
  private JoinType joinType;
  
  public OuterJoinRewriter(QueryRewriter root, List<Exception> exceptions, JoinType joinType)
  {
    super(root, exceptions);
    this.joinType = joinType;
  }
  
  // Folds the table list into one chain of joins of the given type, keeping the WHERE clause.
  @Override
  public void rewrite(SelectStatement selectStatement, MetadataSource metadataSource)
    throws Exception
  {
    // Statements that are not ExprNode2 are left unchanged.
    if (!(selectStatement instanceof ExprNode2)) {
      return;
    }
    if ((selectStatement instanceof WrappedNode))
    {
      WrappedNode setOperation = (WrappedNode)selectStatement;
      rewrite(setOperation.getFirst(), metadataSource);
      rewrite(setOperation.getSecond(), metadataSource);
    }
    else
    {
      UnaryNode queryStatement = (UnaryNode)selectStatement;
      // Binding must happen before needsRewrite, which inspects the bound query.
      queryStatement.accept(new MetadataBinder(this, errors, 
        metadataSource));
      if (!JoinAnalyzer.needsRewrite(queryStatement)) {
        return;
      }
      ExprList<TableRef> tables = queryStatement.getTables();
      // The WHERE clause is captured before the tables are replaced and set again afterwards.
      Condition whereCondition = selectStatement.getWhere();
      
      // The fold runs right to left, so tables A, B, C become join(A, join(B, C)); a single table
      // skips the loop and stays as it is.
      TableRef join = tables.get(tables.size() - 1);
      for (int j = tables.size() - 1; j >= 1; j--)
      {
        TableRef leftTable = tables.get(j - 1);
        boolean nullSupplying = (this.joinType == JoinType.LEFT) || (
          this.joinType == JoinType.RIGHT) || (this.joinType == JoinType.FULL);
        // For LEFT, RIGHT or FULL joins, an existing join is wrapped in a new TableRef before it
        // becomes the right operand; other join types take it unwrapped.
        if ((join.isJoin()) && (nullSupplying)) {
          join = new TableRef(null, join);
        }
        join = JoinBuilder.join(leftTable, join, this.joinType, false, 
          false, null);
      }
      ExprList<TableRef> newTables = new ExprList();
      newTables.add(join);
      queryStatement.setTables(newTables);
      queryStatement.setWhere(whereCondition);
    }
  }
}
