package VelreBex;

/**
 * Turns a call into an operator where the translator meets it: matchesOperator tells whether the node is its
 * call, build gives what stands for it; buildDefault is the call as it is.
 */
abstract class FunctionHandler
{
  public abstract boolean matchesOperator(ExpressionNode exp, TranslationContext context);

  public abstract Expression buildModulus(ExpressionNode exp, TranslationContext context) throws Exception;

  public Expression buildDefault(ExpressionNode exp)
  {
    return exp;
  }
}
