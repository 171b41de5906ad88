/*
 * Runs an insert only when the connection is writable, and reports no target table.
 */
package VelreBex;

class InsertTask extends UpdateTaskBase
{
	@Override
    protected void execute() throws Exception
	{
		// On a read-only connection nothing is prepared and result keeps its prior value.
		if (!connection.isReadOnly())
		{
			prepare();
			
			if (hasRows())
				result = fetchResult();
		}
	}
    
	@Override
	protected boolean hasTargetTable()
	{
		return false;
	}
}
