package VelreBex;

/** {@link MathFunction} as an operator definition, which says whether it is deterministic and enabled. */
abstract class OperatorBase extends MathFunction
{
  protected OperatorBase(String name, int opcode, int minArgs, int maxArgs) { super(name, opcode, minArgs, maxArgs); }

  public abstract boolean isDeterministic();

  public abstract boolean isEnabled();
}
