/*
 * Holds the expression of a CHECK constraint and passes the CHECK kind to the base constraint
 * class.
 */
package VelreBex;

public class CheckNode extends ConstraintNode {
   private Expression expression;

   public CheckNode(Expression expression) {
      super(ConstraintKind.CHECK, null);
      this.expression = expression;
   }

   public Expression getExpression() {
      return this.expression;
   }
}
