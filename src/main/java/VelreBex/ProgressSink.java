package VelreBex;

/** Receives progress (LogSink2.onProgress: the amount done and the step). */
interface ProgressSink extends LogSink2
{
}
