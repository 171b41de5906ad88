package VelreBex;

public class JsonMinFunction extends MathFunction {
   public JsonMinFunction() {
      super("JSON_MIN", 8, 1, 2);
   }

   @Override
   public Object evaluate(EvaluationContext expression, Object[] args) throws Exception {
      ScriptEngine document = null;
      this.checkArgs(args);
      String[] values = new String[args.length];

      for (int i = 0; i < args.length; ++i) {
         Object arg = args[i];
         if (i == 0 && arg instanceof ScriptEngine) {
            document = (ScriptEngine)arg;
         } else {
            values[i] = JsonMinFunction.converter.asString(arg, null);
         }
      }

      if (document != null) {
         String path = JsonPaths.normalize(values[1]);

         try {
            return new Double(minAt(document, path));
         } catch (Exception e) {
            ConnectionContext context = expression.getContext();
            if (context != null) {
               LogWriter logger = context.getLogger();
               if (logger != null) {
                  logger.log(3, LogCategory.EVAL, "{0}: {1}", "JSON_MIN", ErrorMessages.describe(e));
               }
            }

            return null;
         }
      } else {
         Object min = null;

         for (String value : ValueLists.flatten(values)) {
            if (!ExceptionFormatter.isEmpty(value)) {
               try {
                  double number = JsonMinFunction.converter.asDouble(value, 0.0);
                  if (min == null) {
                     min = new Double(number);
                  } else if (number < (Double)min) {
                     min = new Double(number);
                  }
               } catch (Exception e) {
                  throw Errors.create("Function", Errors.format("The value {0} is not a numeric.", new Object[]{value}), new Object[0]);
               }
            }
         }

         return min;
      }
   }

   private static double minAt(ScriptEngine document, String path) throws Exception {
      Object min = findMin(document, path);
      if (min == null) {
         return 0.0;
      } else {
         return (Double)min;
      }
   }

   // "[x]" in the path is expanded to every array index and the smallest value wins
   private static Object findMin(ScriptEngine document, String path) throws Exception {
      if (!path.contains("[x]")) {
         if (!document.hasPath(path)) {
            return null;
         } else {
            document.select(path);
            return ExceptionFormatter.isNumeric(document.getValue()) ? new Double(ExceptionFormatter.toDouble(document.getValue(), 0.0)) : null;
         }
      } else {
         Object min = null;
         int length = path.length();
         int wildcardIndex = path.indexOf("[x]");
         String prefix = path.substring(0, wildcardIndex);
         String suffix = path.substring(wildcardIndex + "[x]".length(), length);
         document.select(prefix);
         int count = document.getCount();

         for (int i = 0; i < count; ++i) {
            StringBuilder builder = new StringBuilder();
            builder.append(prefix);
            builder.append("[");
            builder.append(i);
            builder.append("]");
            builder.append(suffix);
            Object candidate = findMin(document, builder.toString());
            if (candidate != null) {
               if (min == null) {
                  min = candidate;
               } else if ((Double)candidate < (Double)min) {
                  min = candidate;
               }
            }
         }

         return min;
      }
   }
}
