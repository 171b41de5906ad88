/*
 * Upsert task that always prepares and fetches rows when present. Unlike InsertTask, it has no
 * read-only check. Validation, bulk selection and the target-table lookup build on the statement's
 * target.
 */
package VelreBex;

class UpsertTask extends UpdateTaskBase
{
	@Override
    protected void execute() throws Exception
	{
		prepare();
		
		if (hasRows())
			result = fetchResult();
	}
    
    @Override
    protected void validate() throws Exception
    {
		super.validate();

		// perform upsert validation checks
		if (validateProvider)
		{
			// Only when provider validation is on: a statement with a target fails if the
			// connection lacks capability 8.
			if (!connection.supports(8))
			{
				if (statement.getTarget() != null)
				{
					throw ErrorFactory.create("UpsertStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"UPSERT"});
				}
			}
		}
    }
        
    @Override
    protected boolean useBulkUpsert()
    {
    	// Bulk mode needs the table's option to contain BULK_UPSERT and the BatchOperationMode
    	// property not to equal "General", ignoring case.
    	return (
    		StringUtil.contains(connection.getOption(statement.getTableName()), "BULK_UPSERT") &&
    		!StringUtil.equalsIgnoreCase("General", connection.getProperty(ConnectionProperty.BatchOperationMode)));
    }
    
    @Override
    protected int countExisting(MetadataSource schema, SelectStatement select) throws Exception
    {
		return 0;
    }
    
    @Override
    protected boolean hasTargetTable()
    {
    	// Each link is null-checked so a missing statement, target or table yields false rather
    	// than an exception.
    	return (statement != null && 
    		statement.getTarget() != null &&
    		statement.getTarget().getTable() != null);
    }
    
    @Override
    protected TableReference getTargetTable()
    {
    	// Uses the same null guard as hasTargetTable and returns null whenever it would be false.
    	return (statement != null && 
    		statement.getTarget() != null &&
    		statement.getTarget().getTable() != null) ? statement.getTarget().getTable().getReference()
    		: null;
    }
    
    @Override
    protected String buildUpdateSql(ExprList<ExpressionNode> cols) throws Exception
    {
		return null;
    }
    
    @Override
    protected String buildInsertSql(ExprList<ExpressionNode> exprs, ColumnInfo[] cols) throws Exception
    {
		return null;
    }
    
    @Override
    protected String buildSelectSql(ExprList<ExpressionNode> cols) throws Exception
    {
		return null;
    }
}
