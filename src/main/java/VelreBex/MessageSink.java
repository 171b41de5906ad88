package VelreBex;

/**
 * Where the messages of the server's replies go, with a level and their source.
 */
interface MessageSink
{
    void send(int level, String source, String text);
}
