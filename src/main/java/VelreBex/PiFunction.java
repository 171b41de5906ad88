package VelreBex;

import java.sql.Types;

public class PiFunction extends MathFunction {
   public PiFunction() {
      super("PI", Types.DOUBLE, 0, 0);
   }

   @Override
   public Object evaluate(EvaluationContext expression, Object[] args) throws Exception {
      this.checkArgs(args);
      return new Double(Math.PI);
   }
}
