package VelreBex;

/**
 * What a relative date-range literal is made with: the arguments it was written with and the format its dates
 * are written in.
 */
class ExpressionContext
{
  private final ExprList<Expression> arguments;
  private final DateFormatter dateFormatter;

  ExpressionContext(ExprList<Expression> arguments, DateFormatter dateFormatter)
  {
    this.arguments = arguments;
    this.dateFormatter = dateFormatter;
  }

  // The first argument as a whole number (0 without one).
  int getCount()
  {
    if (arguments.isEmpty()) return 0;
    Object value = arguments.get(0).evaluateConstant().getValue();
    return value == null ? 0 : (int) Double.parseDouble(value.toString());
  }

  DateFormatter getDateFormatter()
  {
    return dateFormatter;
  }
}
