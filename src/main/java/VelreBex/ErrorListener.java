package VelreBex;

public interface ErrorListener {
   void onError(int code, String message);

   void onDetail(String name, String value, String[] details);

   void onStatus(long offset, int code, int length, boolean[] handled);

   void onMessage(String name, String message);

   void onNotice(String source, String name, String message);

   void onWarning(String message);

   void onCount(String name, int count);
}
