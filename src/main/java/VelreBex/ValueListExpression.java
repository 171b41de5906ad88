package VelreBex;

/**
 * A list of values in parentheses (ExpressionGroup), as the right side of IN.
 */
interface ValueListExpression
{
  java.util.List<Expression> getItems();
}
