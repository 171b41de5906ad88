package VelreBex;

public interface ServiceContract extends ServiceBase
{
}
