package VelreBex;

/** One of the buffers of a BufferSet. */
class Buffer
{
}
