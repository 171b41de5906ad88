package VelreBex;

public interface LogSink {
   void logEntry(int level, String message);

   void logWarning(int code, String message);

   void setLogLevel(int level);

   void logError(int code, String message);

   void logField(String name, String value);

   void logValue(String name, String value);

   void logRecord(String source, String name, String type, String value);

   void logEvent(String source, String name, String type, String value, String detail, boolean enabled);

   void logBinary(String source, String name, String type, byte[] data);

   void logBlob(byte[] data, String source, String name, String type, boolean[] handled);

   void logText(String text);

   void logCount(int count);

   void logList(String name, String[] values, String type, boolean[] handled);

   void logPacket(int direction, long offset, int length, byte[] data);
}
