package VelreBex;

/**
 * The operators of a LogicalExpression, as its getOperator gives them.
 */
interface LogicalOperator
{
  String And = "AND";
}
