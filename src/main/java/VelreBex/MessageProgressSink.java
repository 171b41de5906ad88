/*
 * Callback for leveled text messages and for stepped numeric progress reports.
 */
package VelreBex;

public interface MessageProgressSink {
   void onMessage(int level, String message);

   void onProgress(long value, int step);
}
