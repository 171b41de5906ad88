package VelreBex;

public interface LogSink2 {
   void onMessage(int level, String message);

   void onProgress(long value, int step);
}
