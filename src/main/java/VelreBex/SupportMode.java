package VelreBex;

/**
 * How a source supports a clause (QueryRewriter.getSupportModes): fully, or only as aggregates of one table.
 */
public enum SupportMode
{
  FULL, AGGREGATE, NONE
}
