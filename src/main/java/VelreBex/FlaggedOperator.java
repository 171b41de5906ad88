/*
 * Base for operators whose enabled state is fixed at construction and which always report
 * themselves as deterministic.
 */
package VelreBex;

abstract class FlaggedOperator extends OperatorBase
{
	private boolean enabled;
	
	public FlaggedOperator(String name, int opcode, boolean enabled)
	{
		// Both counts passed to the base are fixed at 1 for every subclass.
		super(name, opcode, 1, 1);
		this.enabled = enabled;
	}

	@Override
	public boolean isDeterministic()
	{
		return true;
	}
	
	@Override
	public boolean isEnabled()
	{
		return enabled;
	}
}
