package VelreBex;

/**
 * A request to the server; executing it sends it and returns the reader of the reply.
 */
interface Transition
{
    ReplyReader execute() throws Exception;
}
