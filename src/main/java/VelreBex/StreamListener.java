package VelreBex;

public interface StreamListener {
   void onFlags(int code, boolean[] flags);

   void onCode(int code);

   void onRecord(String name, int index, int length, String value, boolean[] handled);

   void onList(String[] values, boolean[] handled);

   void onPacket(byte[] data, String name, long offset, int length);
}
