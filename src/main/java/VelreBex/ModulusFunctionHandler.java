/*
 * Translates a two-argument MOD function call, matched by name without regard to case, into a
 * modulus arithmetic expression; any other argument count falls back to the default handling.
 */
package VelreBex;

class ModulusFunctionHandler extends FunctionHandler {
	private String operatorName = "MOD";

	@Override
	public Expression buildModulus(ExpressionNode exp, TranslationContext context)
			throws Exception {
		ExprList args = ((NamedFunctionCall) exp).getArguments();
		if (args.size() == 2) {
			ArithmeticExpression modulus = new ArithmeticExpression(
					ArithmeticOperator.MODULUS,
					(Expression) args.get(0),
					(Expression) args.get(1));

			// In a criteria clause the alias is dropped.
			return new AliasedExpression(
					(context.clause == ClauseKind.CRITERIA) ? null
							: exp.getAlias(), modulus);
		}

		return super.buildDefault(exp);
	}

	@Override
	public boolean matchesOperator(ExpressionNode exp, TranslationContext context) {
		if (exp instanceof NamedFunctionCall) {
			return ExceptionFormatter.equalsIgnoreCase(exp.getName(), operatorName);
		}

		return false;
	}
}
