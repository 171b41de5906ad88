package VelreBex;

/** Base of the object marker interfaces (TypedMarker). */
public interface ObjectMarker
{
}
