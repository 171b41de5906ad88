package VelreBex;

/** A session that buffers its data in blocks of bufferSize. */
class BufferedSession
{
    protected int bufferSize;
}
