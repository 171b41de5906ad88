package VelreBex;

/**
 * A bare name in a statement (a datepart such as month, an interval such as SQL_TSI_DAY): the reader reads it
 * as a column ({@link ColumnExpr}).
 */
public interface IdentifierExpression
{
  String getName();
}
