package VelreBex;

import java.util.Locale;

/**
 * A mapper whose call names an interval: SQL_TSI_DAY and the other ODBC interval names are T-SQL's dateparts
 * (SQL_TSI_FRAC_SECOND, in billionths of a second, is nanosecond); a datepart written as such stays as it is.
 */
abstract class DatePartFunctionMapper extends FunctionMapper
{
  protected String resolveDatePart(NameReference interval)
  {
    String part = interval.getName();
    if (part.toUpperCase(Locale.ROOT).startsWith("SQL_TSI_")) part = part.substring(8).toLowerCase(Locale.ROOT);
    return part.equals("frac_second") ? "nanosecond" : part;
  }
}
