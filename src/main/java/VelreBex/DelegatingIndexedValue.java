package VelreBex;

/**
 * Supports multi-key based indexable objects.
 */
class DelegatingIndexedValue extends WrappedValue implements IndexedValue
{
	protected DelegatingIndexedValue(ScriptContext context, Cursor source, ScriptValue owner)
	{
		super(context, source, owner);
	}
	
	/**
     * Returns the key names of the inner value, or an empty list.
     */
    @Override
    public KeyInfo[] getKeys()
    {
    	if (value instanceof IndexedValue)
    		return ((IndexedValue)value).getKeys();
    	else
    		return new KeyInfo[0];
    }
    
    /**
     * Returns the value for the given key from the inner value, or null.
     */
    @Override
    public Object get(String key, int line) throws Exception
    {
    	if (value instanceof IndexedValue)
    	{
			if (emitter != null && !suppressed)
				emitter.emit(node, 3, 1);
    			
    		return ((IndexedValue)value).get(key, line);
    	}
    	else
    		return null;
    }
	 
	/**
	 * Returns the value at the specified index from the inner value, or null.
	 */
	@Override
	public Object get(int index) throws Exception
	{
    	if (value instanceof IndexedValue)
    	{
			if (emitter != null && !suppressed)
				emitter.emit(node, 3, 1);
    			
    		return ((IndexedValue)value).get(index);
    	}
    	else
    		return null;
	}
}
