package VelreBex;

/**
 * A security layer of a connection.
 */
public interface SecurityFeature {
}
