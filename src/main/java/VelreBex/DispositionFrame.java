package VelreBex;

class DispositionFrame extends FieldBase {
   public long getConnectTimeout() {
      return this.asLong(this.getField(1), 0L);
   }

   public long getLoginTimeout() {
      return this.asLong(this.getField(2), 0L);
   }

   public boolean isEncrypted() {
      return this.asBoolean(this.getField(3), false);
   }

   public ModifiedOutcome getFlags() {
      ModifiedOutcome flags = new ModifiedOutcome();
      flags.readFrom(this.getField(4));
      return flags;
   }

   public boolean isPooled() {
      return this.hasField(2);
   }

   public void setFlag(boolean f1) {
      this.setField(this.wrapBoolean(f1), 0);
   }

   public void setTimeout(long timeout) {
      this.setField(this.wrapLong(timeout), 1);
   }

   public void setEncrypted(boolean isEncrypted) {
      this.setField(this.wrapBoolean(isEncrypted), 3);
   }

   public void setFlags(ModifiedOutcome flags) {
      this.setField(flags, 4);
   }

   public void setPooled(boolean f1) {
      this.setField(this.wrapBoolean(f1), 5);
   }

   public DispositionFrame() {
      this.setDescriptor(this.wrapCode(21L));
      this.setFormat(192);
      this.setComposite(true);
   }
}
