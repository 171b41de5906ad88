package VelreBex;

/**
 * {@link CursorResult} under the name the data connection creates it by.
 */
class ProcedureResultCursor extends CursorResult
{
  ProcedureResultCursor(RowStreamReader reader, TypeMapping mapping, PrivilegeInfo[] privileges, SchemaContext context, LoginSettings settings) throws Exception
  {
    super(reader, mapping, privileges, context, settings);
  }
}
