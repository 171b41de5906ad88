package VelreBex;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the procedure of a call: EXEC/EXECUTE [@status =] name ..., CALL name(...), {call name(...)}.
 */
final class ProcedureCallParser
{
  /** The value of a positional DEFAULT argument: sent as NULL with the fDefaultValue status flag (0x02). */
  static final Object DEFAULT = new Object();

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

  /**
   * The arguments of EXEC [@status =] name arg, ...: each a literal, NULL or ? marker (the next of the parameters),
   * named when written @name = value; an OUTPUT after it is left to the procedure's metadata, a named DEFAULT argument is
   * not sent and a positional one keeps its place with the value {@link #DEFAULT}. A positional argument has no name, so
   * that it goes to the procedure's parameter at its position.
   */
  static ParameterList arguments(SqlText text, ParameterList parameters) throws Exception
  {
    List<SqlToken> t = new ArrayList<SqlToken>();
    int depth = 0;
    for (SqlTokenizer tokenizer = new SqlTokenizer(text.toString()); !tokenizer.isEnd(); )
    {
      SqlToken token = tokenizer.next();
      if (depth == 0 && token.is(";")) break;
      depth += token.is("(") ? 1 : token.is(")") ? -1 : 0;
      t.add(token);
    }
    int i = 1;
    if (i + 1 < t.size() && t.get(i).type == TokenType.Parameter && !t.get(i).isParameter() && t.get(i + 1).is("=")) i += 2;
    while (i < t.size() && (t.get(i).isName() || t.get(i).is("."))) i++;
    // CALL name(args) and {call name(args)} (whose CALL is passed over with the name): the arguments inside ( and )
    if (t.get(t.size() - 1).is("}")) t.remove(t.size() - 1);
    if (i < t.size() && t.get(i).is("("))
    {
      t.remove(t.size() - 1);
      i++;
    }
    ParameterList arguments = new ParameterList();
    int marker = 0;
    while (i < t.size())
    {
      int end = i;
      while (end < t.size() && !t.get(end).is(",")) end++;
      String name = "";
      int from = i;
      if (end - from > 2 && t.get(from).type == TokenType.Parameter && !t.get(from).isParameter() && t.get(from + 1).is("="))
      {
        name = t.get(from).text;
        from += 2;
      }
      int to = end;
      if (to - from > 1 && (t.get(to - 1).is("OUTPUT") || t.get(to - 1).is("OUT"))) to--;
      SqlToken value = t.get(from);
      boolean negative = value.is("-") && to - from == 2;
      if (negative) value = t.get(++from);
      if (to - from != 1)
        throw new Exception("The argument " + text.toString().substring(t.get(i).start, t.get(end - 1).end) + " of the procedure call is not a value.");
      if (value.isParameter())
      {
        Parameter parameter = parameters.get(marker++);
        arguments.add(new Parameter(name, parameter.getType(), parameter.getValue()));
      }
      else if (value.type == TokenType.String) arguments.add(new Parameter(name, Types.NVARCHAR, value.text));
      else if (value.type == TokenType.Number) arguments.add(new Parameter(name, Types.NUMERIC, number(negative ? "-" + value.text : value.text)));
      else if (value.type == TokenType.Bool) arguments.add(new Parameter(name, Types.BOOLEAN, Boolean.valueOf(value.text)));
      else if (value.is("NULL")) arguments.add(new Parameter(name, Types.NULL, null));
      else if (value.is("DEFAULT") && name.isEmpty()) arguments.add(new Parameter(name, Types.NULL, DEFAULT));
      else if (!value.is("DEFAULT"))
        throw new Exception("The argument " + value.text + " of the procedure call is not a value.");
      i = end + 1;
    }
    return arguments;
  }

  // A number literal as an Integer or Long when it is whole and fits, else a BigDecimal.
  private static Object number(String text)
  {
    try
    {
      long value = Long.parseLong(text);
      return value == (int) value ? Integer.valueOf((int) value) : (Object) Long.valueOf(value);
    }
    catch (NumberFormatException e)
    {
      return new BigDecimal(text);
    }
  }
}
