package VelreBex;

/** Receives progress (MessageProgressSink.onProgress: the amount done and the step). */
interface ProgressSink extends MessageProgressSink
{
}
