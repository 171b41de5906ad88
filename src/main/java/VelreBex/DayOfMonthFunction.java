/*
 * Registers the DAYOFMONTH name and translates its single-argument calls into DATEPART calls;
 * other argument counts use the base mapper's translation.
 */
package VelreBex;

class DayOfMonthFunction extends FunctionMapper {
   private String functionName = "DAYOFMONTH";

   public DayOfMonthFunction() {
      super.name = this.functionName;
   }

   // DAYOFMONTH(x) is rewritten as DATEPART(day, x).
   @Override
   public Expression translate(ExpressionNode node) throws Exception {
      ExprList args = ((FunctionCall)node).getArguments();
      if (args.size() == 1) {
         ExprList datePartList = new ExprList(2);
         // The day unit goes first, as an UNKNOWN-typed wrapped literal, ahead of the date.
         datePartList.add(new BoundsWrapper(DataType.UNKNOWN, "day"));
         datePartList.add(args.get(0));
         return new FunctionCall("DATEPART", node.getLocation(), datePartList);
      } else {
         // Zero or several arguments fall back to the inherited translation.
         return super.translate(node);
      }
   }
}
