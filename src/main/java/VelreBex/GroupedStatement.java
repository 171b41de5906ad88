package VelreBex;

/**
 * A statement that can group its rows: its GROUP BY items (empty when it has none).
 */
interface GroupedStatement
{
  ExprList<Expression> getGroupBy();
}
