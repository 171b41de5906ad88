package VelreBex;

/** Base of the service contracts (ServiceContract). */
public interface ServiceBase
{
}
