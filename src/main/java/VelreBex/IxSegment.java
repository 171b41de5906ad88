package VelreBex;

/**
 * Defines a segment within a hierarchical identifier.
 */
class IxSegment extends PathSegment
{
	private IndexOperand operand;
	
	public IxSegment(IndexOperand operand)
	{
		this.operand = operand;
	}
	
	/**
	 * Returns the type of this segment.
	 */
	@Override
	public String getType()
	{
		return "IX";
	}
	
	/**
	 * Returns the value of this segment.
	 */
	@Override
	public String getValue()
	{
		// The operand must be set here, since a null operand fails on this call.
		return operand.getText();
	}
	
	@Override
	public int getKind()
	{
		return 3;
	}
	
	@Override
	public IndexOperand getOperand()
	{
		return this.operand;
	}
	
	/**
	 * The index and the operand are the same object.
	 */
	@Override
	public IndexOperand getIndex()
	{
		return this.operand;
	}
}
