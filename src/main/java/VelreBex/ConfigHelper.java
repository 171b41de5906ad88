package VelreBex;

import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Binds parameter values into a read statement: its ? markers take the values, in order, with the literals
 * SqlParameterResolver writes for them (N'' for Unicode types, 0x for binary), and its text gets them as literals.
 */
final class ConfigHelper
{
  private ConfigHelper()
  {
  }

  static void bindParameters(BatchItem item, ParameterList parameters, ValueFormatOptions options) throws Exception
  {
    SelectStatement statement = item.getStatement();
    if (statement == null || parameters == null) return;
    SqlParameterResolver resolver = new SqlParameterResolver();
    for (BoundsWrapper marker : statement.getParameters())
    {
      if (marker.isParameter() && marker.getParameterIndex() < parameters.size())
      {
        Parameter p = parameters.get(marker.getParameterIndex());
        marker.bind(boundsOf(p, options), resolver.formatValue(p));
      }
    }
    statement.setBoundText(new SqlParameterResolver().resolveParameters(statement.getText(), parameters));
  }

  private static Bounds boundsOf(Parameter p, ValueFormatOptions options)
  {
    Object value = p.getValue();
    if (value == null) return Bounds.empty();
    if (value instanceof Number) return new Bounds(DataType.NUMBER, value);
    if (value instanceof java.util.Date)
    {
      String pattern = value instanceof java.sql.Date ? options.dateFormat : options.datetimeFormat;
      if (pattern != null && pattern.length() > 0 && !(value instanceof java.sql.Time))
        return new Bounds(DataType.STRING, new SimpleDateFormat(pattern).format((java.util.Date) value));
      return new Bounds(DataType.DATETIME, value);
    }
    return new Bounds(p.getType() == Types.BOOLEAN ? DataType.NUMBER : DataType.STRING, value);
  }
}
