/*
 * SQL function SPLIT(text, separator, position) that returns one field of text split on the
 * separator's first character. Any null argument, a blank separator or a position outside the
 * fields gives null.
 */
package VelreBex;

import java.sql.Types;

public class SplitFunction extends MathFunction {
  public SplitFunction() {
    super("SPLIT", Types.VARCHAR, 3, 3);
  }

  @Override
  public Object evaluate(EvaluationContext exp, Object[] params) throws Exception {
    checkArgs(params);
    if (isNull(params[0]) || isNull(params[1]) || (isNull(params[2]))) {
      return null;
    }

    String s = converter.toStringValue(params[0], (String)null);
    String separatorText = converter.toStringValue(params[1], (String)null);
    if (ExceptionFormatter.isBlank(separatorText)) return null;

    // 1 is passed to toIntValue as the default position.
    int fieldPosition = converter.toIntValue(params[2], 1);

    String[] ss = ExceptionFormatter.split(s, separatorText.charAt(0));
    // negative positions count from the end, positive ones are 1-based
    if (fieldPosition < 0) fieldPosition += ss.length;
    else fieldPosition--;
    // E.g. "a,b,c" with "," and 2 gives index 1, "b"; -1 gives index 2, "c"; 0 gives -1, so null.
    if (fieldPosition >= 0 && fieldPosition < ss.length) {
      return ss[fieldPosition];
    }
    else return null;
  }

}
