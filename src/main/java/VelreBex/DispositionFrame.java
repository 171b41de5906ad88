/*
 * Builds and reads a composite described frame with descriptor code 21 and format 192, keeping
 * values in numbered fields: 0 role, 1 first delivery id, 2 last delivery id, 3 settled, 4 state
 * and 5 batchable. The getters return 0 or false when a field is absent.
 */
package VelreBex;

class DispositionFrame extends FieldBase {
   public long getFirstDeliveryId() {
      return this.asLong(this.getField(1), 0L);
   }

   public long getLastDeliveryId() {
      return this.asLong(this.getField(2), 0L);
   }

   public boolean isSettled() {
      return this.asBoolean(this.getField(3), false);
   }

   public ModifiedOutcome getState() {
      ModifiedOutcome state = new ModifiedOutcome();
      state.readFrom(this.getField(4));
      return state;
   }

   /**
    * getLastDeliveryId reports 0 for an absent field, so this tells absence apart from a real id
    * of 0.
    */
   public boolean hasLastDeliveryId() {
      return this.hasField(2);
   }

   public void setRole(boolean receiver) {
      this.setField(this.wrapBoolean(receiver), 0);
   }

   public void setFirstDeliveryId(long firstDeliveryId) {
      this.setField(this.wrapLong(firstDeliveryId), 1);
   }

   public void setSettled(boolean settled) {
      this.setField(this.wrapBoolean(settled), 3);
   }

   public void setState(ModifiedOutcome state) {
      this.setField(state, 4);
   }

   public void setBatchable(boolean batchable) {
      this.setField(this.wrapBoolean(batchable), 5);
   }

   public DispositionFrame() {
      this.setDescriptor(this.wrapCode(21L));
      this.setFormat(192);
      this.setComposite(true);
   }
}
