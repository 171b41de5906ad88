package VelreBex;

import java.sql.Types;

public class SubstringFunction extends MathFunction {
   public SubstringFunction() {
      super("SUBSTRING", Types.VARCHAR, 2, 3);
   }

   @Override
   public Object evaluate(EvaluationContext expression, Object[] args) throws Exception {
      this.checkArgs(args);
      if (isNull(args[0])) {
         return null;
      } else {
         String text = SubstringFunction.converter.asString(args[0], (String) null);
         int start = SubstringFunction.converter.asInt(args[1], 0) - 1;
         if (start < 0) {
            start = 0;
         }

         if (start >= text.length()) {
            return "";
         } else {
            int length = text.length() - start;
            if (args.length > 2) {
               length = SubstringFunction.converter.asInt(args[2], 0);
            }

            if (length < 0) {
               throw Errors.create("Function", Errors.localize("You must specify a positive number for the length."), new Object[0]);
            } else {
               return text.substring(start, Math.min(text.length(), start + length));
            }
         }
      }
   }
}
