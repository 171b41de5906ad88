package VelreBex;

public enum ClauseType
{
	NONE,
	COLUMNS,
	TABLE,
	CRITERIA,
	GROUPBY,
	WITH,
	HAVING,
	ORDERBY,
	NESTED_QUERY,
	OFFSET,
	LIMIT,
	VALUES,
	// the grouping capability a source reports (QueryRewriter.getSupportModes)
	Grouping;
}
