package VelreBex;

/**
 * The clauses of {@link ClauseType} under the name the function handlers use.
 */
final class ClauseKind
{
  static final ClauseType CRITERIA = ClauseType.CRITERIA;

  private ClauseKind()
  {
  }
}
