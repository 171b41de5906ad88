package VelreBex;

/**
 * Marker interface extending {@link ProtocolHandler}.
 */
public interface ReportingContract extends ProtocolHandler
{
}
