package VelreBex;

/**
 * Marker interface.
 */
public interface TypedMarker extends ObjectMarker
{
}
