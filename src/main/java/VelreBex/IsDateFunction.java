package VelreBex;

public class IsDateFunction extends MathFunction
{
    public IsDateFunction() {
        super("ISDATE", java.sql.Types.INTEGER, 1, 2);
    }
    
    /**
     * Returns 1 when the text parses as a date, else 0; NULL or empty input gives 0, not null. A
     * non-empty second argument is used as the parse format.
     */
    @Override
    public Object evaluate(final EvaluationContext context, final Object[] args) throws Exception {
        this.checkArguments(args);
        if (this.isNull(args[0])) {
            return 0;
        }
        final String value = TypeConverter.toText(args[0], null);
        String format = "";
        if (args.length > 1) {
            format = TypeConverter.toText(args[1], null);
        }
        if (value == null || value.length() <= 0) {
            return 0;
        }
        int result = 0;
        try {
            if (format != null && format.length() > 0) {
                DateTimeValue.parseWithFormat(value, format);
            }
            else {
                DateTimeValue.parse(value);
            }
            result = 1;
        }
        catch (Exception ex) {}
        return result;
    }
}
