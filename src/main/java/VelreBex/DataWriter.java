/*
 * Declares keyed output operations for text values, binary payloads, typed rows, coded messages
 * and named boolean arrays.
 */
package VelreBex;

public interface DataWriter {
   void writeString(String key, String value);

   void writeBinary(String key, String name, String type, byte[] data);

   void writeRow(String key, String name, String type, String value);

   void writeMessage(int code, String message);

   void writeBooleans(String key, String[] names, String type, boolean[] values);
}
