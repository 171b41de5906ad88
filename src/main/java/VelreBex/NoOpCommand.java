/*
 * Command that yields an empty cursor with a count of 0, leaving initialization and
 * post-processing as no-ops.
 */
package VelreBex;

class NoOpCommand extends CommandBase
{
    @Override
    protected void initialize() throws Exception
    {
    }
    
    @Override
    protected Cursor postProcess(Cursor cursor) throws Exception
    {
    	return cursor;
    }
    
    @Override
    protected Cursor createCursor() throws Exception
    {
		String currentDb = context.getSession().getCurrentDatabase();
		// Reselects the session's current database first, skipping null or empty names.
		if (!StringUtil.isNullOrEmpty(currentDb))
			DatabaseSelector.select(currentDb, false);

    	return new CursorBuilder(scope, null)
    		.withCount(0)
    		.build();
    }
}
