package VelreBex;

class TwoPartCodec extends AsnNode {
   AsnField headerSection = new AsnField();
   AsnField bodySection = new AsnField();

   public TwoPartCodec() {
      super.tag = 48;
   }

   @Override
   public void writeTo(DerWriter target) throws ErrorCodeException {
      DerBuffer content = new DerBuffer();
      this.headerSection.writeTo(content);
      this.bodySection.writeTo(content);
      content.wrap(super.tag);
      target.write(content.toByteArray());
   }

   @Override
   protected int decodeContent(byte[] data, int offset) {
      int position = this.headerSection.decode(data, offset);
      if (!this.headerSection.complete) {
         return position;
      } else {
         int next = this.bodySection.decode(data, position);
         if (!this.bodySection.complete) {
            return next;
         } else {
            return this.skipEndOfContents(data, next);
         }
      }
   }
}
