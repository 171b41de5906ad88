package VelreBex;

/**
 * An arithmetic operator as T-SQL writes it.
 */
public enum ArithmeticOperator
{
  MODULUS("%");

  final String symbol;

  ArithmeticOperator(String symbol)
  {
    this.symbol = symbol;
  }
}
