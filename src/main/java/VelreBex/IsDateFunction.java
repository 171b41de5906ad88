package VelreBex;

public class IsDateFunction extends MathFunction
{
    public IsDateFunction() {
        super("ISDATE", 4, 1, 2);
    }
    
    @Override
    public Object evaluate(final EvaluationContext expression, final Object[] array) throws Exception {
        this.checkArguments(array);
        if (this.isNull(array[0])) {
            return 0;
        }
        final String s = TypeConverter.toText(array[0], (String)null);
        String format = "";
        if (array.length > 1) {
            format = TypeConverter.toText(array[1], (String)null);
        }
        if (s == null || s.length() <= 0) {
            return 0;
        }
        int i = 0;
        try {
            if (format != null && format.length() > 0) {
                DateTimeValue.parseWithFormat(s, format);
            }
            else {
                DateTimeValue.parse(s);
            }
            i = 1;
        }
        catch (Exception ex) {}
        return i;
    }
}
