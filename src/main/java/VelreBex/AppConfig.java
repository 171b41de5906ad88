package VelreBex;

/** The configuration of the installation classes are loaded for. */
public interface AppConfig
{
}
