package VelreBex;

/**
 * What a statement does, as the driver routes it: a query, a change, a procedure call, or anything else
 * (UNPARSED), which goes to the server as it is.
 */
public enum StatementKind
{
  SELECT, INSERT, UPDATE, DELETE, MERGE, UPSERT, GETDELETED, CALL, SP, UNPARSED
}
