package VelreBex;

public final class NotExpression extends AbstractExpression
{

	private final Expression inner;

	
    public NotExpression(Expression inner)
    {
		this.inner = inner;
	}

	/**
	 * Returns whether the inner expression can be reduced to a value at compilation time.
	 */
	@Override
	public boolean isConstant()
	{
		return inner.isConstant();
	}
	
	/**
	 * Returns the boolean inverse of the inner constant, or an empty value when
	 * the inner expression is not a boolean constant.
	 */
	@Override
	public Bounds evaluateConstant()
	{
		if (inner.isConstant())
		{
			Bounds result = inner.evaluateConstant();
			if (DataType.BOOLEAN == result.getType())
			{
				boolean innerIsTrue = false;
				
				try
				{
					// If the conversion throws, the inner value counts as false, so the result is
					// TRUE.
					innerIsTrue = result.toBoolean(false);
				}
				catch(Exception ignored)
				{
					//ignored
				}
				
				if (innerIsTrue)
					return new Bounds(DataType.BOOLEAN, "FALSE");
				else
					return new Bounds(DataType.BOOLEAN, "TRUE");
			}
		}
		
		// Non-constant and non-boolean inner expressions both give an empty value rather than an
		// error.
		return Bounds.empty();
	}
	
    /**
	 * Passes the visitor on to the inner expression.
     */
	@Override
	public void pushDown(FilterVisitor visitor) throws Exception
    {
		// Inner expressions that are not AbstractExpression never receive the visitor.
		if (inner instanceof AbstractExpression)
		{
			((AbstractExpression)inner).pushDown(visitor);
		}
    }
	
	public Expression getInner()
	{
		return inner;
	}
	
	@Override
	public Object clone()
	{
		Expression tempInner = getInner();
		// Only AbstractExpression inners are copied; any other inner is shared between the clone
		// and the original.
		if (tempInner instanceof AbstractExpression)
			tempInner = (Expression) ((AbstractExpression)tempInner).clone();
		
		return new NotExpression(tempInner);
	}
}
