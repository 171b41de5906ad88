package VelreBex;

class DeflateCodec {
   private static final byte[] TRAILER_MARKER = new byte[]{0, 0, -1, -1};
   private ByteArraySink output = null;
   private RawDeflaterStream deflater = null;

   public DeflateCodec() {
      this.output = new ByteArraySink();
      this.deflater = new RawDeflaterStream(this.output);
   }

   public byte[] compress(byte[] data, int offset, int length, boolean finish) {
      try {
         this.deflater.write(data, offset, length);
         if (finish) {
            this.deflater.close();
         } else {
            this.deflater.flush();
         }

         return this.output.takeBytes();
      } catch (Exception e) {
         throw new ErrorCodeException(0, "Failed to compress the data: " + ErrorCodeException.describe(e));
      }
   }

   public static byte[] toggleMarker(byte[] data) {
      if (data != null && data.length != 0) {
         if (TextBuilder.endsWith(data, TRAILER_MARKER)) {
            data = ByteUtil.copyRange(data, 0, data.length - 4);
         } else {
            byte[] extended = new byte[data.length + 1];
            System.arraycopy(data, 0, extended, 0, data.length);
            extended[data.length] = 0;
            data = extended;
         }

         return data;
      } else {
         return data;
      }
   }

   public static byte[] addMarker(byte[] data) {
      if (data != null && !TextBuilder.endsWith(data, TRAILER_MARKER)) {
         byte[] extended = new byte[data.length + 4];
         System.arraycopy(data, 0, extended, 0, data.length);
         System.arraycopy(TRAILER_MARKER, 0, extended, data.length, 4);
         return extended;
      } else {
         return data;
      }
   }
}
