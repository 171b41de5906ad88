package VelreBex;

/**
 * Reads the procedure of a call: EXEC/EXECUTE [@status =] name ..., CALL name(...), {call name(...)}.
 */
final class ProcedureCallParser
{
  private ProcedureCallParser()
  {
  }

  // The procedure's name; an error when the text calls none.
  static ColumnRef parse(SqlText text, SqlDialect dialect) throws Exception
  {
    TableRef procedure = BatchItem.parse(text.toString(), dialect).getProcedure();
    if (procedure == null || procedure.getReference() == null)
      throw new Exception("The statement does not call a procedure: " + text);
    return procedure.getReference();
  }
}
