package VelreBex;

/**
 * Checks a statement before it joins a batch: a batch runs statements that change data, and a query's rows have
 * nowhere to go, so a SELECT is refused.
 */
final class StatementValidator
{
  private StatementValidator()
  {
  }

  static void validate(BatchItem item, SqlConnection connection) throws Exception
  {
    if (item.getStatementType() == StatementKind.SELECT)
    {
      throw new OperationException("Batch", "A statement that returns rows cannot be run in a batch: " + item.getSql());
    }
  }
}
