package VelreBex;

/**
 * The AMQP connection (transport) a link state belongs to; held, not called.
 */
public interface Transport
{
}
