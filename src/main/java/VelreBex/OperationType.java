package VelreBex;

/**
 * The operation of a batch item, as QueryHelper names it: the same values as StatementKind.
 */
final class OperationType
{
  static final StatementKind INSERT = StatementKind.INSERT;

  private OperationType()
  {
  }
}
