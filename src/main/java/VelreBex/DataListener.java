package VelreBex;

/** Base of the data listeners (ResultSetListener). */
public interface DataListener
{
}
